/*
 * Packages one pending card change for saving: the kind of change, the document and user it
 * belongs to, the card itself and whether an earlier attempt failed. Static factories build each
 * event with its type already set, and for new and borrowed cards a flag chooses between the
 * at-end and in-middle variants. The class implements both Serializable and GWT's IsSerializable,
 * and GWT RPC needs the public no-arg constructor.
 */
package com.sb.data.client.document.card;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * Event for saving any changes that needs to be done on a card.
 *
 */
public class CardAutoSaveEvent implements Serializable, IsSerializable
{

    /**
     * The factories here produce seven of these eight values; TOGGLE_MASTRY can only be set
     * through setType.
     */
    public enum TYPE
    {
        DELETE, EDIT, MOVE, NEW_AT_END, NEW_IN_MIDDLE, BORROW_AT_END, BORROW_IN_MIDDLE, TOGGLE_MASTRY
    };

    private static final long serialVersionUID = 1L;

    private TYPE type;

    private DocumentKey doc;

    private UserKey user;

    private CardDisplay card;

    /**
     * Starts false on every factory-built event, and only setFailedBefore changes it.
     */
    private boolean failedBefore;

    /**
     * Leaves type, doc, user and card null and failedBefore false.
     */
    public CardAutoSaveEvent()
    {

    }

    /**
     * All factories share this constructor, which stores the three arguments as given without
     * checking for null.
     */
    private CardAutoSaveEvent(DocumentKey doc, UserKey user, CardDisplay card)
    {
        this();
        this.doc = doc;
        this.user = user;
        this.card = card;
    }

    public static CardAutoSaveEvent getDeleteEvent(DocumentKey doc, UserKey user,
            CardDisplay card)
    {
        CardAutoSaveEvent event = new CardAutoSaveEvent(doc, user, card);
        event.setType(TYPE.DELETE);
        return event;
    }

    public static CardAutoSaveEvent getEditEvent(DocumentKey doc, UserKey user,
            CardDisplay card)
    {
        CardAutoSaveEvent event = new CardAutoSaveEvent(doc, user, card);
        event.setType(TYPE.EDIT);
        return event;
    }

    public static CardAutoSaveEvent getMoveEvent(DocumentKey doc, UserKey user,
            CardDisplay card)
    {
        CardAutoSaveEvent event = new CardAutoSaveEvent(doc, user, card);
        event.setType(TYPE.MOVE);
        return event;
    }

    /**
     * atEnd true gives BORROW_AT_END and false gives BORROW_IN_MIDDLE; getNewCardEvent makes the
     * same choice between NEW_AT_END and NEW_IN_MIDDLE.
     */
    public static CardAutoSaveEvent getBorrowEvent(DocumentKey doc, UserKey user,
            CardDisplay card, boolean atEnd)
    {
        CardAutoSaveEvent event = new CardAutoSaveEvent(doc, user, card);
        if (atEnd)
            event.setType(TYPE.BORROW_AT_END);
        else
            event.setType(TYPE.BORROW_IN_MIDDLE);
        return event;
    }

    public static CardAutoSaveEvent getNewCardEvent(DocumentKey doc, UserKey user,
            CardDisplay card, boolean atEnd)
    {
        CardAutoSaveEvent event = new CardAutoSaveEvent(doc, user, card);
        if (atEnd)
            event.setType(TYPE.NEW_AT_END);
        else
            event.setType(TYPE.NEW_IN_MIDDLE);
        return event;
    }

    public TYPE getType()
    {
        return type;
    }

    public void setType(TYPE type)
    {
        this.type = type;
    }

    public DocumentKey getDoc()
    {
        return doc;
    }

    public void setDoc(DocumentKey doc)
    {
        this.doc = doc;
    }

    public UserKey getUser()
    {
        return user;
    }

    public void setUser(UserKey user)
    {
        this.user = user;
    }

    public CardDisplay getCard()
    {
        return card;
    }

    public void setCard(CardDisplay card)
    {
        this.card = card;
    }

    public boolean isFailedBefore()
    {
        return failedBefore;
    }

    public void setFailedBefore(boolean failedBefore)
    {
        this.failedBefore = failedBefore;
    }

}
