/*
 * Lists the three kinds of quiz question, serializable through GWT RPC and through standard Java
 * serialization.
 */
package com.sb.data.client.quiz.question;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum QuestionType implements IsSerializable, Serializable{
    MULTIPLE_CHOICE,
    TRUE_FALSE,
    FILL_IN_THE_BLANK;
}
