/*
 * Maps a card's JSON record through Gson: term and definition text, two signatures, usage counts,
 * media references with their types and image-fill flags, creation and update times, an id and a
 * list of AuthorInfo entries. Every field is a String, a boxed number or Boolean, or a list, so
 * keys missing from the JSON stay null instead of becoming 0 or false. The getters and setters
 * read and write the fields directly, with no checks.
 */
package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardDataV2 {
    @SerializedName("term")
    @Expose
    private String term;
    @SerializedName("definition")
    @Expose
    private String definition;
    /**
     * The two signatures have different types: termSignature is a Long, while ideaSignature is a
     * String, like the ideaSignature kept on CardDisplay.
     */
    @SerializedName("termSignature")
    @Expose
    private Long termSignature;
    @SerializedName("ideaSignature")
    @Expose
    private String ideaSignature;
    /**
     * Initialized to null, so a response without "authorInfos" leaves no list at all, and callers
     * must check for null before iterating.
     */
    @SerializedName("authorInfos")
    @Expose
    private List<AuthorInfo> authorInfos = null;
    @SerializedName("frequency")
    @Expose
    private Long frequency;
    @SerializedName("views")
    @Expose
    private Long views;
    /**
     * termMedia and definitionMedia go with termMediaType and definitionMediaType and with the two
     * image-fill flags, one set for the term and one for the definition.
     */
    @SerializedName("termMedia")
    @Expose
    private String termMedia;
    @SerializedName("definitionMedia")
    @Expose
    private String definitionMedia;
    /**
     * A boxed Boolean, so callers can get three states: true, false, or null when the key was
     * absent.
     */
    @SerializedName("termImageFill")
    @Expose
    private Boolean termImageFill;
    @SerializedName("definitionImageFill")
    @Expose
    private Boolean definitionImageFill;
    @SerializedName("termMediaType")
    @Expose
    private String termMediaType;
    @SerializedName("definitionMediaType")
    @Expose
    private String definitionMediaType;
    /**
     * Both times are kept as the raw Long values that arrive, with no unit or conversion applied
     * here.
     */
    @SerializedName("timeCreated")
    @Expose
    private Long timeCreated;
    @SerializedName("timeUpdated")
    @Expose
    private Long timeUpdated;
    /**
     * The JSON "id" is a Long here, while CardDisplay builds its CardKey from an int id.
     */
    @SerializedName("id")
    @Expose
    private Long id;

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public Long getTermSignature() {
        return termSignature;
    }

    public void setTermSignature(Long termSignature) {
        this.termSignature = termSignature;
    }

    public String getIdeaSignature() {
        return ideaSignature;
    }

    public void setIdeaSignature(String ideaSignature) {
        this.ideaSignature = ideaSignature;
    }

    public Long getFrequency() {
        return frequency;
    }

    public void setFrequency(Long frequency) {
        this.frequency = frequency;
    }

    public Long getViews() {
        return views;
    }

    public void setViews(Long views) {
        this.views = views;
    }

    public String getTermMedia() {
        return termMedia;
    }

    public void setTermMedia(String termMedia) {
        this.termMedia = termMedia;
    }

    public String getDefinitionMedia() {
        return definitionMedia;
    }

    public void setDefinitionMedia(String definitionMedia) {
        this.definitionMedia = definitionMedia;
    }

    public Boolean getTermImageFill() {
        return termImageFill;
    }

    public void setTermImageFill(Boolean termImageFill) {
        this.termImageFill = termImageFill;
    }

    public Boolean getDefinitionImageFill() {
        return definitionImageFill;
    }

    public void setDefinitionImageFill(Boolean definitionImageFill) {
        this.definitionImageFill = definitionImageFill;
    }

    public String getTermMediaType() {
        return termMediaType;
    }

    public void setTermMediaType(String termMediaType) {
        this.termMediaType = termMediaType;
    }

    public String getDefinitionMediaType() {
        return definitionMediaType;
    }

    public void setDefinitionMediaType(String definitionMediaType) {
        this.definitionMediaType = definitionMediaType;
    }

    public Long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public Long getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(Long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<AuthorInfo> getAuthorInfos() {
        return authorInfos;
    }

    public void setAuthorInfos(List<AuthorInfo> authorInfos) {
        this.authorInfos = authorInfos;
    }
}
