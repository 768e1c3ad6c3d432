/*
 * Describes one author's contribution to an idea: the user's key and name, the document holding
 * the card and where that document sits, the original card, and per-author alternative media. The
 * document's place is recorded as network, family, group, subject and textbooks. Idea keeps a list
 * of these records, treats the first as the owner and reads its originalCard to produce its entity
 * key. The class is a plain serializable holder with JSON-annotated getters and no validation in
 * the setters.
 */
package com.sb.data.client.ideagraph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBookKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@LegacyType("com.sb.data.client.ideagraph.IdeaAuthorInfo")
public class IdeaAuthorInfo implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The user, document, family, group and subject keys start as keys built with -1 rather than
     * null. Their getters therefore return an object even when nothing was set, unless a setter
     * later stores null.
     */
    private UserKey userKey = new UserKey(-1);
    private String firstName;
    private String lastName;
    private DocumentKey docKey = new DocumentKey(-1);
    /**
     * Unlike the neighbouring keys, this one has no default and stays null until it is set.
     */
    private NetworkKey docNetworkKey;
    private FamilyKey docFamilyKey = new FamilyKey(-1);
    private GroupKey docGroupKey = new GroupKey(-1);
    private SubjectKey docSubjectKey = new SubjectKey(-1);
    /**
     * This list stays null until it is set or until the first addDocTextBook call, so readers must
     * handle a null result from getDocTextBooks.
     */
    private List<TextBookKey> docTextBooks;
    private String docNetworkName;
    /**
     * For the owning author, Idea.getEntityKey returns this value directly. Leaving it null makes
     * that idea's entity key null.
     */
    private CardKey originalCard;
    private String picLink;
    private int numberOfCards;
    /**
     * These alternative media values are kept per author, separately from the idea's own termMedia
     * and definitionMedia fields.
     */
    private String alternativeTermMedia;
    private String alternativeDefinitionMedia;
    private String folderName;
    private String documentName;

    @JsonProperty
    public UserKey getUserKey()
    {
        return userKey;
    }

    public void setUserKey(UserKey userKey)
    {
        this.userKey = userKey;
    }

    @JsonProperty
    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    @JsonProperty
    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    @JsonProperty
    public DocumentKey getDocKey()
    {
        return docKey;
    }

    public void setDocKey(DocumentKey docKey)
    {
        this.docKey = docKey;
    }

    @JsonProperty
    public NetworkKey getDocNetworkKey()
    {
        return docNetworkKey;
    }

    public void setDocNetworkKey(NetworkKey docNetworkKey)
    {
        this.docNetworkKey = docNetworkKey;
    }

    @JsonProperty
    public FamilyKey getDocFamilyKey()
    {
        return docFamilyKey;
    }

    public void setDocFamilyKey(FamilyKey docFamilyKey)
    {
        this.docFamilyKey = docFamilyKey;
    }

    @JsonProperty
    public GroupKey getDocGroupKey()
    {
        return docGroupKey;
    }

    public void setDocGroupKey(GroupKey docGroupKey)
    {
        this.docGroupKey = docGroupKey;
    }

    @JsonProperty
    public SubjectKey getDocSubjectKey()
    {
        return docSubjectKey;
    }

    public void setDocSubjectKey(SubjectKey docSubjectKey)
    {
        this.docSubjectKey = docSubjectKey;
    }

    @JsonProperty
    public List<TextBookKey> getDocTextBooks()
    {
        // Returns the live list or null. Changes made through the returned list affect this
        // object.
        return docTextBooks;
    }

    public void setDocTextBooks(List<TextBookKey> docTextBooks)
    {
        this.docTextBooks = docTextBooks;
    }

    public void addDocTextBook(TextBookKey textBookKey)
    {
        // The list is created on the first add, so this works on a fresh instance. Duplicates are
        // not checked, and adding the same key twice stores it twice.
        if (docTextBooks == null)
            docTextBooks = new ArrayList<TextBookKey>();

        docTextBooks.add(textBookKey);
    }

    @JsonProperty
    public String getDocNetworkName()
    {
        return docNetworkName;
    }

    public void setDocNetworkName(String docNetworkName)
    {
        this.docNetworkName = docNetworkName;
    }

    @JsonProperty
    public String getPicLink()
    {
        return picLink;
    }

    public void setPicLink(String picLink)
    {
        this.picLink = picLink;
    }

    @JsonProperty
    public CardKey getOriginalCard()
    {
        return originalCard;
    }

    public void setOriginalCard(CardKey originalCard)
    {
        this.originalCard = originalCard;
    }

    public void setNumberOfCards(int numberOfCards)
    {
        this.numberOfCards = numberOfCards;
    }

    @JsonProperty
    public int getNumberOfCards()
    {
        return numberOfCards;
    }

    @JsonProperty
    public String getAlternativeTermMedia()
    {
        return alternativeTermMedia;
    }

    public void setAlternativeTermMedia(String alternativeTermMedia)
    {
        this.alternativeTermMedia = alternativeTermMedia;
    }

    @JsonProperty
    public String getAlternativeDefinitionMedia()
    {
        return alternativeDefinitionMedia;
    }

    public void setAlternativeDefinitionMedia(String alternativeDefinitionMedia)
    {
        this.alternativeDefinitionMedia = alternativeDefinitionMedia;
    }

    @JsonProperty
    public String getFolderName()
    {
        return folderName;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    @JsonProperty
    public String getDocumentName()
    {
        return documentName;
    }

    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }
}
