/*
 * Extends CardDisplay with the card's author and network for admin views. Each of its three
 * constructors passes straight to the matching CardDisplay constructor, and the two extra values
 * stay null until their setters run.
 */
package com.sb.data.client.document.card;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.user.UserDisplay;

public class AdminCardDisplay extends CardDisplay {

    private static final long serialVersionUID = 1L;

    private UserDisplay author;

    private NetworkDisplay network;

    public UserDisplay getAuthor() {
        return author;
    }

    public void setAuthor(UserDisplay author) {
        this.author = author;
    }

    public NetworkDisplay getNetwork() {
        return network;
    }

    public void setNetwork(NetworkDisplay network) {
        this.network = network;
    }

    public AdminCardDisplay() {
        super();
    }

    public AdminCardDisplay(CardKey cardKey) {
        super(cardKey);
    }

    public AdminCardDisplay(int cardID) {
        super(cardID);
    }

}
