/*
 * Carries one card as a document entity: its key, content chunks, position in the document,
 * creator, the card it was borrowed from and an idea signature. getEntityKey returns the same
 * CardKey held in cardKey. The emptiness checks walk the chunks, and the clientID flag combined
 * with originalCard places a card as unsaved-new, unsaved-borrowed or neither.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.document.card.CardDisplay")
@WebServiceValue("card")
public class CardDisplay extends Entity implements WebServiceObject
{

    private static final long serialVersionUID = 1L;

    /**
     * The key containing this card's identity.
     */
    private CardKey cardKey;

    /**
     * May be null; both emptiness checks treat a null list as empty.
     */
    private List<ChunkBase> chunks;

    /**
     * The position in this card is located in the document.
     */
    private int cardOrderNumber;

    /**
     * This is a flag, not an id; isUnsavedBorrowedCard and isUnsavedNewCard both need it to be
     * true before either can return true.
     */
    private boolean clientID;

    private UserKey creator;

    private CardKey originalCard;

    private String ideaSignature;

    /**
     * Leaves cardKey null, so getEntityKey returns null until setCardKey is called.
     */
    public CardDisplay()
    {
        super();
    }

    public CardDisplay(CardKey cardKey)
    {
        super();
        this.cardKey = cardKey;
    }

    /**
     * Builds the key from the integer, so new CardDisplay(5) holds new CardKey(5).
     */
    public CardDisplay(int cardId)
    {
        this(new CardKey(cardId));
    }

    @JsonProperty("cardKey")
    @WebServiceValue("cardKey")
    public CardKey getCardKey()
    {
        return cardKey;
    }

    public void setCardKey(CardKey aCardKey)
    {
        this.cardKey = aCardKey;
    }

    @Override
    public EntityKey getEntityKey()
    {
        return cardKey;
    }

    @JsonProperty("chunks")
    @WebServiceValue("chunks")
    public List<ChunkBase> getChunks()
    {
        return chunks;
    }

    public void setChunks(List<ChunkBase> chunks)
    {
        this.chunks = chunks;
    }

    @JsonProperty("cardOrderNumber")
    @WebServiceValue("cardOrderNumber")
    public int getCardOrderNumber()
    {
        return cardOrderNumber;
    }

    public void setCardOrderNumber(int cardOrderNumber)
    {
        this.cardOrderNumber = cardOrderNumber;
    }

    public boolean isClientID()
    {
        return clientID;
    }

    public void setClientID(boolean clientID)
    {
        this.clientID = clientID;
    }

    public UserKey getCreator()
    {
        return creator;
    }

    public void setCreator(UserKey creator)
    {
        this.creator = creator;
    }

    /**
     * Returns true when chunks is null, when the list is empty, or when every chunk reports empty;
     * the first non-empty chunk ends the loop with false.
     */
    public boolean isEmpty()
    {
        if (getChunks() != null)
        {
            for (ChunkBase chunk : getChunks())
            {
                if (!chunk.isEmpty())
                    return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Only chunks with side order number 2 are checked. A non-empty side 1 chunk plus an empty
     * side 2 chunk gives true here but false from isEmpty, and a card with no side 2 chunks counts
     * as back-empty.
     */
    public boolean isBackEmpty()
    {
        if (getChunks() != null)
        {
            for (ChunkBase chunk : getChunks())
            {
                // side 2 is the back of the card
                if (chunk.getSideOrderNumber() == 2)
                {
                    if (!chunk.isEmpty())
                        return false;
                }
            }
            return true;
        }
        return true;
    }

    public CardKey getOriginalCard()
    {
        return originalCard;
    }

    public void setOriginalCard(CardKey originalCard)
    {
        this.originalCard = originalCard;
    }

    /**
     * When clientID is set, exactly one of this and isUnsavedNewCard is true, depending on whether
     * originalCard is present; both are false when clientID is false.
     */
    public boolean isUnsavedBorrowedCard()
    {
        return clientID && originalCard != null;
    }

    public boolean isUnsavedNewCard()
    {
        return clientID && originalCard == null;
    }

    public String getIdeaSignature()
    {
        return ideaSignature;
    }

    public void setIdeaSignature(String ideaSignature)
    {
        this.ideaSignature = ideaSignature;
    }

    @Override
    @Android
    public String toString()
    {
        // Includes only the key, the order number and the chunks; creator, originalCard,
        // ideaSignature and the clientID flag are left out.
        return "CardDisplay{" + "cardKey=" + cardKey + ", cardOrderNumber="
                + cardOrderNumber + ", chunks=" + chunks + '}';
    }

}
