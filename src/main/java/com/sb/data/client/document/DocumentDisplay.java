/*
 * Client-side view of one document that adds rendering URLs, a page count, view and like counters
 * and quality scores to the fields inherited from DocumentDisplayBase. Getters tagged with
 * @JsonProperty and @WebServiceValue fix the names under which values are mapped, and several
 * fields carry no such tags. Two overloads build per-page image paths from the stored preview and
 * blurred base URLs. getSize and getSizeUnits override the inherited size so that a known page
 * count wins for any type except DECK. Two shared placeholder instances are created at class load
 * from string resources.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.ContentNode;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;
import com.calnorel.R;
import com.calnorel.SbApplication;

/**
 * DataView object for documents
 *
 */
@LegacyType("com.sb.data.client.document.DocumentDisplay")
@WebServiceValue("document")
public class DocumentDisplay extends DocumentDisplayBase implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	int qualityScore;
	int qualityScoreRaw;
	
	/**
	 * Base locations for rendered forms of the document; the getters for these URLs are tagged
	 * with the DETAIL level, while counts such as views and likes are not.
	 */
	String pdfURL;
	String swfURL;
	String encrypedSwfURL;
	String htmlURL;
  	String previewURL;
  	String blurredURL;
  	
  	/**
  	 * Boxed so that an unknown page count stays null, which getSize and getSizeUnits treat as
  	 * absent before falling back to the inherited size.
  	 */
  	Integer pageCount;
  	int views;
  	int pendingIdeaViews;
  	int likes;
  	
  	boolean recentlyCreated;
  	
  	public DocumentDisplay() { }
  	
  	public DocumentDisplay(int documentKey) {
  		super(documentKey);
  	}
  	
  	/**
  	 * Named placeholder entry; the id is not stored.
  	 */
  	private DocumentDisplay(int id, String name) {
  		super();
  		setName(name);
  	}
  	
  	private static final int WITH_MY_INSTRUCTOR_ID = 1;
  	/**
  	 * Built during class initialisation from the application context's string resources, so the
  	 * context must be reachable before anything first touches this class; each constant is one
  	 * shared instance, so changing it through its setters changes it for every holder.
  	 */
  	public static final DocumentDisplay WITH_MY_INSTRUCTOR = new DocumentDisplay(WITH_MY_INSTRUCTOR_ID,
  			SbApplication.getAppContext().getString(R.string.with_my_instr));
  	
  	private static final int WITH_OTHER_INSTRUCTOR_ID = 2;
  	public static final DocumentDisplay WITH_OTHER_INSTRUCTORS = new DocumentDisplay(
  			WITH_OTHER_INSTRUCTOR_ID, SbApplication.getAppContext().getString(R.string.with_other_instr));
  	
  	@JsonProperty("pdfURL")
  	@WebServiceValue(value="pdfURL", level=WebServiceDetailLevel.DETAIL)
    public String getPdfURL() {
        return pdfURL;
    }
    public void setPdfURL(String pdfURL_) {
        this.pdfURL = pdfURL_;
    }
    
    @JsonProperty("swfURL")
    @WebServiceValue(value="swfURL", level=WebServiceDetailLevel.DETAIL)
    public String getSwfURL() {
        return swfURL;
    }
    public void setSwfURL(String swfURL_) {
        this.swfURL = swfURL_;
    }
    
    /**
     * Unlike the other URL accessors, this pair carries no mapping annotations.
     */
    public String getEncryptedSWF() {
    	return encrypedSwfURL;
    }
    public void setEncryptedSWF(String swf) {
    	encrypedSwfURL = swf;
    }

    @JsonProperty("htmlURL")
    @WebServiceValue(value="htmlURL", level=WebServiceDetailLevel.DETAIL)
    public String getHtmlURL() {
        return htmlURL;
    }
    public void setHtmlURL(String htmlURL_) {
        this.htmlURL = htmlURL_;
    }
    
    @JsonProperty("previewURL")
    @WebServiceValue(value="previewURL", level=WebServiceDetailLevel.DETAIL)
    public String getPreviewURL() {
        return previewURL;
    }

    @Android
    public String getPreviewURL(String documentKey) {
    	return getPreviewURL(documentKey, 0);
    }

    /**
     * Joins the base preview URL, the document key and a numbered image name, e.g. base "p", key
     * "42" and createdOn 7 give "p/42/preview7.jpg"; the one-argument overload passes 0.
     */
    @Android
    public String getPreviewURL(String documentKey, int createdOn) {
    	return previewURL + "/" + documentKey + "/" + "preview" + createdOn + ".jpg";
	}

    public void setPreviewURL(String previewURL_) {
        this.previewURL = previewURL_;
    }
    
    @Android
    public boolean hasBlurredURL() {
    	return blurredURL != null;
    }
    
    @JsonProperty("blurredURL")
    @WebServiceValue(value="blurredURL", level=WebServiceDetailLevel.DETAIL)
    public String getBlurredURL() {
        return blurredURL;
    }
    
    /**
     * Returns null when no blurred base is set, otherwise appends a fixed blur path with no
     * document key, e.g. base "b" and createdOn 3 give "b/blur/preview3.jpg".
     */
    @Android
    public String getBlurredURL(int createdOn) {
    	if (blurredURL != null) {
    		return blurredURL + "/blur/preview" + createdOn + ".jpg";
    	}
    	return null;
    }
    public void setBlurredURL(String blurredURL) {
        this.blurredURL = blurredURL;
    }
    
    @JsonProperty("pageCount")
    @WebServiceValue(value="pageCount")
    public Integer getPageCount() {
        return pageCount;
    }
    public void setPageCount(Integer pages) {
        this.pageCount = pages;
    }

    @JsonProperty("views")
    @WebServiceValue(value="views")
    public int getViews() {
        return views;
    }
    public void setViews(int views_) {
        this.views = views_;
    }
    
    public int getPendingIdeaViews() {
        return pendingIdeaViews;
    }
    public void setPendingIdeaViews(int views_) {
        this.pendingIdeaViews = views_;
    }
    
    @JsonProperty("likes")
    @WebServiceValue(value="likes")
    public int getLikes() {
        return likes;
    }
    public void setLikes(int likes_) {
        this.likes = likes_;
    }
    
    public int getQualityScore() {
        return qualityScore;
    }
    public void setQualityScore(int qualityScore) {
        this.qualityScore = qualityScore;
    }
    
    public int getQualityScoreRaw() {
        return qualityScoreRaw;
    }
    public void setQualityScoreRaw(int qualityScoreRaw) {
        this.qualityScoreRaw = qualityScoreRaw;
    }
    
    public boolean isRecentlyCreated() {
		return recentlyCreated;
	}
	public void setRecentlyCreated(boolean recentlyCreated) {
		this.recentlyCreated = recentlyCreated;
	}

	@Override
    @WebServiceValue(value = "size")
	public Integer getSize() {
	  // A stored page count replaces the inherited size unless the type is DECK, e.g. pageCount 12
	  // on a non-DECK document yields 12; getSizeUnits tests the same condition, so the two must
	  // be changed together.
	  if (pageCount != null &&
		  !getType().equals(DocumentBase.DOC_TYPE.DECK)) {
		return pageCount;
	  }
	  return super.getSize();
	}

	@Override
	@WebServiceValue(value = "sizeUnits")
	public ContentNode.SIZE_UNIT_TYPE getSizeUnits() {
	  if (pageCount != null &&
		  !getType().equals(DocumentBase.DOC_TYPE.DECK)) {
		return ContentNode.SIZE_UNIT_TYPE.PAGES;
	  }
	  return super.getSizeUnits();
	}
}
