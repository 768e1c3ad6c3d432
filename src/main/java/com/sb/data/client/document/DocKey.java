/*
 * Job artifact keyed by an integer id whose artifact type is always DOCUMENT, usable with both
 * Java and GWT RPC serialization.
 */
package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

/**
 * The legacy type name given here is this class's own fully qualified name.
 */
@LegacyType("com.sb.data.client.document.DocKey")
public class DocKey extends JobArtifact implements Serializable, IsSerializable
{
   private static final long serialVersionUID = 1L;


   public DocKey()
   {
   }


   public DocKey(int id)
   {
      super(id);
   }


   @Override
   public JobArtifactType getArtifactType()
   {
      return JobArtifactType.DOCUMENT;
   }

}
