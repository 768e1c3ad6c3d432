package com.sb.data.client.communication;

import com.sb.data.client.user.UserKey;

import java.util.Date;

/**
 * Holds a communication queued for one user. The no-arg constructor leaves every field null.
 */
public class PendingCommunicationDisplay
{
   private PendingCommunicationKey key;
   private UserKey user;
   private CommunicationTypeEnum type;
   private Date timeToSend;
   private String data;

   public PendingCommunicationDisplay()
   {
   }

   /**
    * Wraps the id in a PendingCommunicationKey. User, type, send time and data stay null until
    * set.
    */
   public PendingCommunicationDisplay(int pendingCommunicationID)
   {
      setPendingCommunicationKey(new PendingCommunicationKey(pendingCommunicationID));
   }

   /**
    * Set the user this PendingCommunication applies to
    * @param user
    */
   public void setUser(UserKey user)
   {
      this.user = user;
   }

   /**
    * Get the user this PendingCommunication applies to
    * @return
    */
   public UserKey getUser()
   {
      return user;
   }

   public void setPendingCommunicationKey(PendingCommunicationKey key)
   {
      this.key = key;
   }

   public PendingCommunicationKey getPendingCommunicationKey()
   {
      return key;
   }

   /**
    * Set the type this PendingCommunication applies to
    * @param type
    */
   public void setCommunicationType(CommunicationTypeEnum type)
   {
      this.type = type;
   }

   /**
    * Get the type this PendingCommunication applies to
    * @return
    */
   public CommunicationTypeEnum getCommunicationType()
   {
      return type;
   }

   /**
    * When to send the communication.
    * @param timeToSend
    */
   public void setTimeToSend(Date timeToSend)
   {
      this.timeToSend = timeToSend;
   }

   /**
    * Get a Date representing when the communication should be sent.
    * @return
    */
   public Date getTimeToSend()
   {
      return timeToSend;
   }

   /**
    * Get the data necessary to send the communication.
    * @return
    */
   public String getData()
   {
      return data;
   }

   /**
    * Set the data necessary to send the communication.
    * @param data
    */
   public void setData(String data)
   {
      this.data = data;
   }
}
