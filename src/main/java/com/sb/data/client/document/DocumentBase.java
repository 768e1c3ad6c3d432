/*
 * Holds one document's metadata as a mutable bean that Jackson and the web-service layer both read
 * through annotated getters, and places it in the ContentNode tree as a leaf. The node accessors
 * are thin views onto the fields: key returns the document key, groupKey the original group key,
 * owner the creator key, and itemType and itemSubType the type pair. updateFrom copies most fields
 * from another instance in place, and STUDY_GUIDES_ON_TOP orders lists with study guides first,
 * then by update time.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.Android;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.search.MaterialEntity;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;
import com.calnorel.util.UserUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.document.DocumentBase")
@WebServiceValue("document")
public class DocumentBase extends MaterialEntity implements WebServiceObject, ContentNode
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Main kind of document; only DECK gives getSize and getSizeUnits a value, while FILE makes
    * both return null.
    */
   public static enum DOC_TYPE implements Serializable, IsSerializable
   {
      DECK,
      FILE
   }
   
   
   /**
    * Finer kind; paired with type DECK, STUDY_GUIDE is what makes isStudyGuide true and moves a
    * document up in STUDY_GUIDES_ON_TOP.
    */
   public static enum DOC_SUB_TYPE implements Serializable, IsSerializable
   {
      PPT,
      XLS,
      PDF,
      DOC,
      AUDIO,
      VIDEO,
      PIC,
      CODE,
      ONENOTE,
      EVERNOTE,
      UNKNOWN,
      HOMEWORK_HELP,
      @Deprecated
      MM_INCLUSIVE, 
      STUDY_GUIDE,
      OCR_DOC
   }
   
   
   public static enum DOCUMENT_DETAIL implements Serializable, IsSerializable
   {
      NAME,
      DESCRIPTION,
      ANONYMOUS,
      PRIVACY,
      PASSWORD,
      READ_ONLY,
      KEYWORDS,
      GROUP_ID,
      NETWORK_ID
   }
   
   
   /**
    * Visibility level stored in the privacy field and exposed under the name privacy.
    */
   public static enum DOC_PRIVACY implements Serializable, IsSerializable
   {
      PUBLIC,
      PRIVATE,
      PROTECTED
   }
   
   
   /**
    * Orders study guides before everything else; between two study guides, one that UserUtils
    * reports as purchased for its key id goes first; any remaining tie falls to getUpdatedOn
    * descending. Example: two files with update times 5 and 9 ms compare as the 9 ms file first.
    * Study guides need a non-null key, since its id is read.
    */
   @Android
   public static final Comparator<DocumentBase> STUDY_GUIDES_ON_TOP = new Comparator<DocumentBase>()
   {
      @Override
      public int compare(final DocumentBase o1, final DocumentBase o2)
      {
         // Exactly one side is a study guide, so that side wins regardless of purchase state or
         // date.
         if (o1.isStudyGuide() &&
             !o2.isStudyGuide())
            return -1;
         if (o2.isStudyGuide() &&
             !o1.isStudyGuide())
            return 1;
         if (o1.isStudyGuide() &&
             o2.isStudyGuide())
         {
            // Purchase state only matters when both are study guides; if both or neither are
            // purchased, control falls through to the date comparison.
            int doc1Id = o1.getKey().getId();
            int doc2Id = o2.getKey().getId();
            if (UserUtils.isDocumentPurchased(doc1Id) && !UserUtils.isDocumentPurchased(doc2Id))
               return -1;
            if (UserUtils.isDocumentPurchased(doc2Id) && !UserUtils.isDocumentPurchased(doc1Id))
               return 1;
         }
         
         //sort by updated date descending
         if (o1.getUpdatedOn() != null && o2.getUpdatedOn() != null)
            return o2.getUpdatedOn().compareTo(o1.getUpdatedOn());
         
         // Reached when either side has neither updatedOn nor createdOn, since getUpdatedOn then
         // gives null; such a pair counts as equal.
         return 0;
      }
   };
   
   
   /**
    * Package-private unlike the other fields, its getter carries no serialization annotation, and
    * updateFrom does not copy it.
    */
   SbApps application;
   
   private boolean processed;
   /**
    * Sole identity of the document: getEntityKey and getKey both return it, and the id constructor
    * creates it.
    */
   private DocumentKey documentKey;
   private int numberOfCards;
   private DOC_TYPE type;
   private DOC_SUB_TYPE subType;
   private String name;
   private String description;
   private String keywords;
   private Date createdOn;
   private boolean anonymous;
   private DOC_PRIVACY privacy;
   private boolean readOnly;
   private String password;
   private UserKey creatorKey;
   private GroupKey originalGroupKey;
   private boolean draft;
   private DocumentKey attachedDoc;
   /**
    * May stay null; getUpdatedOn then falls back to createdOn.
    */
   private Date updatedOn;
   private int version;
   private boolean isCopyAndEdit;
   private NetworkKey networkKey;
   private String networkName;
   /**
    * Backs isLastMMD and setLastMMD, whose names differ from the field's.
    */
   private boolean isLastMissingMaterial;
   
   
   public SbApps getApplication()
   {
      return application;
   }
   
   
   public void setApplication(final SbApps application)
   {
      this.application = application;
   }
   
   
   /**
    * No-argument form leaves documentKey null, so getKey returns null and the comparator's id read
    * would fail until setDocumentKey runs.
    */
   public DocumentBase()
   {
   }

   
   /**
    * Wraps id in a new DocumentKey; every other field keeps its Java default of false, 0 or null.
    */
   public DocumentBase(final int id)
   {
      this.documentKey = new DocumentKey(id);
   }

   
   /**
    * The annotated name keeps the is prefix that Jackson would otherwise drop from a boolean
    * getter, giving isProcessed rather than processed.
    */
   @JsonProperty("isProcessed")
   @WebServiceValue("isProcessed")
   public boolean isProcessed()
   {
      return processed;
   }
   
   
   public void setProcessed(boolean processed)
   {
      this.processed = processed;
   }


   @JsonProperty("documentKey")
   @WebServiceValue("documentKey")
   public DocumentKey getDocumentKey()
   {
      return documentKey;
   }


   public void setDocumentKey(final DocumentKey documentKey)
   {
      this.documentKey = documentKey;
   }
   
   
   @Override
   public EntityKey getEntityKey()
   {
      return documentKey;
   }
   

   @JsonProperty("numberOfCards")
   @WebServiceValue("numberOfCards")
   public int getNumberOfCards()
   {
      return numberOfCards;
   }


   public void setNumberOfCards(final int numberOfCards)
   {
      this.numberOfCards = numberOfCards;
   }


   @JsonProperty("type")
   @WebServiceValue("type")
   public DOC_TYPE getType()
   {
      return type;
   }


   public void setType(final DOC_TYPE type)
   {
      this.type = type;
   }


   @JsonProperty("subType")
   @WebServiceValue("subType")
   public DOC_SUB_TYPE getSubType()
   {
      return subType;
   }


   public void setSubType(final DOC_SUB_TYPE subType)
   {
      this.subType = subType;
   }


   @Override
   @JsonProperty("name")
   @WebServiceValue("name")
   public String getName()
   {
      return name;
   }


   public void setName(final String name)
   {
      this.name = name;
   }


   @JsonProperty("description")
   @WebServiceValue("description")
   public String getDescription()
   {
      return description;
   }


   public void setDescription(final String description)
   {
      this.description = description;
   }


   /**
    * The keywords, readOnly, password and attachedDoc getters carry no JSON or web-service
    * annotation, unlike most others here.
    */
   public String getKeywords()
   {
      return keywords;
   }


   public void setKeywords(final String keywords)
   {
      this.keywords = keywords;
   }


   @Override
   @JsonProperty("createdOn")
   @WebServiceValue("createdOn")
   public Date getCreatedOn()
   {
      return createdOn;
   }


   public void setCreatedOn(final Date createdOn)
   {
      this.createdOn = createdOn;
   }


   @JsonProperty("anonymous")
   @WebServiceValue("anonymous")
   public boolean isAnonymous()
   {
      return anonymous;
   }


   public void setAnonymous(final boolean anonymous)
   {
      this.anonymous = anonymous;
   }


   @JsonProperty("privacy")
   @WebServiceValue("privacy")
   public DOC_PRIVACY getPrivacy()
   {
      return privacy;
   }


   public void setPrivacy(final DOC_PRIVACY privacy)
   {
      this.privacy = privacy;
   }


   public boolean isReadOnly()
   {
      return readOnly;
   }


   public void setReadOnly(final boolean readOnly)
   {
      this.readOnly = readOnly;
   }


   public String getPassword()
   {
      return password;
   }


   public void setPassword(final String password)
   {
      this.password = password;
   }


   @JsonProperty("creatorKey")
   @WebServiceValue("creatorKey")
   public UserKey getCreatorKey()
   {
      return creatorKey;
   }


   public void setCreatorKey(final UserKey creatorKey)
   {
      this.creatorKey = creatorKey;
   }


   @JsonProperty("originalGroupKey")
   @WebServiceValue("originalGroupKey")
   public GroupKey getOriginalGroupKey()
   {
      return originalGroupKey;
   }
   

   public void setOriginalGroupKey(final GroupKey groupKey)
   {
      this.originalGroupKey = groupKey;
   }
   
   
   @JsonProperty("isDraft")
   @WebServiceValue("isDraft")
   public boolean isDraft()
   {
      return draft;
   }


   public void setDraft(final boolean draft)
   {
      this.draft = draft;
   }


   public void setCopyAndEdit(final boolean isCopyAndEdit)
   {
      this.isCopyAndEdit = isCopyAndEdit;
   }


   @JsonProperty("isCopyAndEdit")
   @WebServiceValue("isCopyAndEdit")
   public boolean isCopyAndEdit()
   {
      return isCopyAndEdit;
   }
   
   
   public DocumentKey getAttachedDoc()
   {
      return attachedDoc;
   }
   
   
   public void setAttachedDoc(final DocumentKey attachedDoc)
   {
      this.attachedDoc = attachedDoc;
   }


   /**
    * Falls back to createdOn when no update time was set, so a never-edited document reports its
    * creation time; the result is null only when both are null.
    */
   @JsonProperty("updatedOn")
   @WebServiceValue("updatedOn")
   public Date getUpdatedOn()
   {
      return this.updatedOn != null ? this.updatedOn : this.createdOn;
   }


   public void setUpdatedOn(final Date updatedOn)
   {
      this.updatedOn = updatedOn;
   }
   

   @JsonProperty("version")
   @WebServiceValue("version")
   public int getVersion()
   {
      return version;
   }


   public void setVersion(final int version)
   {
      this.version = version;
   }


   /**
    * Overwrites this instance field by field from updatedDocument, including documentKey, so
    * afterwards it carries the other document's identity. processed, application, networkName,
    * isCopyAndEdit and isLastMissingMaterial keep their current values. A null argument throws
    * NullPointerException at the first getter call.
    */
   public void updateFrom(final DocumentBase updatedDocument)
   {
      this.setAnonymous(updatedDocument.isAnonymous());
      this.setAttachedDoc(updatedDocument.getAttachedDoc());
      this.setCreatedOn(updatedDocument.getCreatedOn());
      // Copies the getter result, not the raw field, so a source without updatedOn gives this
      // instance its createdOn as an explicit updatedOn.
      this.setUpdatedOn(updatedDocument.getUpdatedOn());
      this.setVersion(updatedDocument.getVersion());
      this.setCreatorKey(updatedDocument.getCreatorKey());
      this.setDescription(updatedDocument.getDescription());
      this.setDraft(updatedDocument.isDraft());
      this.setDocumentKey(updatedDocument.getDocumentKey());
      this.setKeywords(updatedDocument.getKeywords());
      this.setName(updatedDocument.getName());
      this.setNumberOfCards(updatedDocument.getNumberOfCards());
      this.setOriginalGroupKey(updatedDocument.getOriginalGroupKey());
      this.setNetworkKey(updatedDocument.getNetworkKey());
      this.setPassword(updatedDocument.getPassword());
      this.setPrivacy(updatedDocument.getPrivacy());
      this.setReadOnly(updatedDocument.isReadOnly());
      this.setSubType(updatedDocument.getSubType());
      this.setType(updatedDocument.getType());
   }
   
   
   /**
    * Every document is a leaf node, matching the empty child list and null container type below.
    */
   @Override
   @WebServiceValue("nodeType")
   public NODE_TYPE getNodeType()
   {
      return NODE_TYPE.ITEM;
   }


   @Override
   @WebServiceValue("key")
   public EntityKey getKey()
   {
      return getDocumentKey();
   }


   @Override
   @WebServiceValue("groupKey")
   public GroupKey getGroupKey()
   {
      return getOriginalGroupKey();
   }
   
   
   @Override
   @WebServiceValue("itemType")
   public DOC_TYPE getItemType()
   {
      return getType();
   }
   
   
   @Override
   @WebServiceValue("itemSubType")
   public DOC_SUB_TYPE getItemSubType()
   {
      return getSubType();
   }
   
   
   @Override
   @WebServiceValue("owner")
   public UserKey getOwner()
   {
      return getCreatorKey();
   }


   /**
    * Returns null for every document, since each one is an item node rather than a container.
    */
   @Override
   public CONTAINER_TYPE getContainerType()
   {
      return null;
   }
   
   
   /**
    * Card count boxed as Integer for decks; every other type yields null. Type must be set first,
    * because switching on a null enum throws NullPointerException.
    */
   @Override
   @WebServiceValue("size")
   public Integer getSize()
   {
      switch (getType())
      {
         case DECK:
            return getNumberOfCards();
            
         default:
            return null;
      }
   }


   /**
    * Mirrors getSize: CARDS for decks, null otherwise, with the same need for a non-null type.
    */
   @Override
   @WebServiceValue("sizeUnits")
   public SIZE_UNIT_TYPE getSizeUnits()
   {
      switch (getType())
      {
         case DECK:
            return SIZE_UNIT_TYPE.CARDS;
            
         default:
            return null;
      }
   }


   /**
    * Immutable shared empty list, so callers cannot add children to it.
    */
   @Override
   public List<ContentNode> getChildNodes()
   { 
      return Collections.emptyList();
   }


   public NetworkKey getNetworkKey()
   {
      return networkKey;
   }


   public void setNetworkKey(final NetworkKey networkKey)
   {
      this.networkKey = networkKey;
   }


   public String getNetworkName()
   {
      return networkName;
   }


   public void setNetworkName(final String networkName)
   {
      this.networkName = networkName;
   }


   public void setLastMMD(boolean isLastMissingMaterial)
   {
      this.isLastMissingMaterial = isLastMissingMaterial;
   }

   
   /**
    * Reads the isLastMissingMaterial field under the shorter isLastMMD name in both output
    * formats.
    */
   @Override
   @WebServiceValue("isLastMMD")
   @JsonProperty("isLastMMD")
   public boolean isLastMMD()
   {
      return this.isLastMissingMaterial;
   }

   
   /**
    * Requires both DECK and STUDY_GUIDE, so a FILE with subtype STUDY_GUIDE does not count; a null
    * type or subType simply yields false.
    */
   @Android
   public boolean isStudyGuide()
   {
      return type == DOC_TYPE.DECK && subType == DOC_SUB_TYPE.STUDY_GUIDE;
   }
}
