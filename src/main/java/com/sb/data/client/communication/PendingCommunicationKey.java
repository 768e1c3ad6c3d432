/*
 * Identifies a pending communication by its integer ID, wrapped as an Integer and passed to the
 * EntityKey base.
 */
package com.sb.data.client.communication;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.communication.PendingCommunicationKey")
public class PendingCommunicationKey extends EntityKey
{
   private static final long serialVersionUID = 1L;

   /**
    * Leaves the base key unset; GWT RPC needs this no-argument constructor.
    */
   public PendingCommunicationKey() {}

   public PendingCommunicationKey(int pendingCommunicationID)
   {
      super(Integer.valueOf(pendingCommunicationID));
   }
}
