/*
 * Lists labels that can be attached to a user, serializable for Java and GWT RPC.
 */
package com.sb.data.client.communication;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UserLabelEnum implements Serializable, IsSerializable
{
   PREMIUM_USER,
   STUDIER,
   QUIZZER,
   DECK_CREATOR,
   DECK_VIEWER,
   DOC_VIEWER
}
