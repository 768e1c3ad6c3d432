/*
 * Job artifact keyed by an integer id whose artifact type is always FAMILY, serializable through
 * both Java and GWT RPC.
 */
package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class DocFamilyKey extends JobArtifact implements Serializable, IsSerializable
{
   private static final long serialVersionUID = 1L;
   
   
   /**
    * No-argument constructor, which GWT RPC serialization requires.
    */
   public DocFamilyKey()
   {
   }
   
   
   public DocFamilyKey(int id)
   {
      super(id);
   }
   
   
   @Override
   public JobArtifactType getArtifactType()
   {
      return JobArtifactType.FAMILY;
   }
   
}
