/*
 * Holds one term and definition pair with optional media, counters, timestamps and signatures,
 * plus an ordered list of author records. The first author in the list is treated as the owner:
 * getOwnerDetails picks it, and getEntityKey derives the idea's key from that owner's original
 * card. The owner must therefore be added first. Reordering or replacing the list through the
 * setter or the live getter changes the key reported.
 */
package com.sb.data.client.ideagraph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.search.MaterialEntity;
import com.sb.data.client.webservice.WebServiceResult;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.ideagraph.Idea")
@WebServiceValue("idea")
public class Idea extends MaterialEntity implements WebServiceResult
{

    private static final long serialVersionUID = 1L;

    /**
     * The two kinds, media and text, are serializable for both Java and GWT transfer.
     */
    public enum IDEA_TYPE implements Serializable, IsSerializable
    {
        MEDIA, TEXT;
    }

    private String term;
    private String definition;
    private String termMedia;
    private String definitionMedia;
    private long termSignature;
    private int views;
    private Date timeUpdated;
    private Date timeCreated;
    private String ideaSignature;
    /**
     * Both fill flags start false, so a new idea reports no image fill until a setter changes it.
     */
    private boolean termImageFill = false;
    private boolean definitionImageFill = false;
    private int frequency;

    /**
     * The list starts empty. setAuthorInfos may replace it with null, and addAuthorInfo and
     * getOwnerDetails both handle that case.
     */
    private List<IdeaAuthorInfo> authors = new ArrayList<IdeaAuthorInfo>();

    @JsonProperty
    public String getTerm()
    {
        return term;
    }

    public void setTerm(String term)
    {
        this.term = term;
    }

    @JsonProperty
    public String getDefinition()
    {
        return definition;
    }

    public void setDefinition(String definition)
    {
        this.definition = definition;
    }

    @JsonProperty
    public String getTermMedia()
    {
        return termMedia;
    }

    public void setTermMedia(String termMedia)
    {
        this.termMedia = termMedia;
    }

    @JsonProperty
    public String getDefinitionMedia()
    {
        return definitionMedia;
    }

    public void setDefinitionMedia(String definitionMedia)
    {
        this.definitionMedia = definitionMedia;
    }

    @JsonProperty
    public long getTermSignature()
    {
        return termSignature;
    }

    public void setTermSignature(long termSignature)
    {
        this.termSignature = termSignature;
    }

    @JsonProperty
    public int getViews()
    {
        return views;
    }

    public void setViews(int views)
    {
        this.views = views;
    }

    @JsonProperty
    public Date getTimeUpdated()
    {
        return timeUpdated;
    }

    public void setTimeUpdated(Date timeUpdated)
    {
        this.timeUpdated = timeUpdated;
    }

    @JsonProperty
    public Date getTimeCreated()
    {
        return timeCreated;
    }

    public void setTimeCreated(Date timeCreated)
    {
        this.timeCreated = timeCreated;
    }

    @JsonProperty
    public String getIdeaSignature()
    {
        return ideaSignature;
    }

    public void setIdeaSignature(String ideaSignature)
    {
        this.ideaSignature = ideaSignature;
    }

    @JsonProperty
    public boolean isTermImageFill()
    {
        return termImageFill;
    }

    public void setTermImageFill(boolean termImageFill)
    {
        this.termImageFill = termImageFill;
    }

    @JsonProperty
    public boolean isDefinitionImageFill()
    {
        return definitionImageFill;
    }

    public void setDefinitionImageFill(boolean definitionImageFill)
    {
        this.definitionImageFill = definitionImageFill;
    }

    @Override
    public EntityKey getEntityKey()
    {
        // Returns the owner's original card, which is null if it was never set on that author.
        // Only when there is no owner at all does it fall back to a new CardKey(-1).
        if (getOwnerDetails() != null)
            return getOwnerDetails().getOriginalCard();
        else
            return new CardKey(-1);
    }

    @JsonProperty
    public List<IdeaAuthorInfo> getAuthorInfos()
    {
        // Returns the live list, so changes made through it also change the owner seen by
        // getOwnerDetails.
        return authors;
    }

    public void setAuthorInfos(List<IdeaAuthorInfo> authors)
    {
        this.authors = authors;
    }

    public void addAuthorInfo(IdeaAuthorInfo authorInfo)
    {
        // The list is recreated here when a setter left it null, so adding still succeeds.
        // Duplicates are not checked.
        if (authors == null)
            authors = new ArrayList<IdeaAuthorInfo>();
        authors.add(authorInfo);
    }

    public IdeaAuthorInfo getOwnerDetails()
    {
        // A null list and an empty list both yield null. For example, a newly built idea has no
        // owner.
        if (authors != null && !authors.isEmpty())
        {
            return authors.get(0);
        }
        return null;
    }

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

    @JsonProperty
    public int getFrequency()
    {
        return frequency;
    }
}
