/*
 * Wraps the messaging endpoints: listing inbox, sent and archived threads, reading one thread,
 * sending or replying, and deleting, marking read or archiving a thread. Both send and reply run
 * through the seven-argument send. It builds the query string and its variable list side by side,
 * so each appended placeholder has a value in the same position. Thread actions are PUT or DELETE
 * calls that return nothing to the caller.
 */
package com.calnorel.openapi;

import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageKey;
import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.http.SbPutRequest;

import java.util.ArrayList;
import java.util.List;

public class Messages extends SbAbstractOpenApi {

    public static List<MessageThreadContainer> findThreads(String token) throws SbException {
        return (List<MessageThreadContainer>) new SbGetRequest().execute(
                "messages/threads.{format}?token={token}",
                List.class,
                "json",
                token);
    }

    public static List<MessageThreadContainer> findSentThreads(String token) throws SbException {
        return (List<MessageThreadContainer>) new SbGetRequest().execute(
                "messages/sent/threads.{format}?token={token}",
                List.class,
                "json",
                token);
    }
    
    public static List<MessageThreadContainer> findArchivedThreads(String token) throws SbException {
        return (List<MessageThreadContainer>) new SbGetRequest().execute(
                "messages/archived/threads.{format}?token={token}",
                List.class,
                "json",
                token);
    }

    /**
     * threadId fills the path segment ahead of the format, and the reply is decoded as one
     * container rather than a list.
     */
    public static MessageThreadContainer getThread(String token, String threadId) throws SbException {
        return (MessageThreadContainer) new SbGetRequest().execute(
                "messages/threads/{threadId}.{format}?token={token}",
                MessageThreadContainer.class,
                threadId,
                "json",
                token);
    }

    /**
     * A new message: delegates with a null reply id, which selects the send endpoint.
     */
    public static MessageContainer send(String token, String subject, String body, 
            List<UserKey> userRecipientList, 
            List<FamilyKey> familyRecipientList, 
            List<GroupKey> groupRecipientList) throws SbException {
        return send(token, null, subject, body, userRecipientList, familyRecipientList, groupRecipientList);
    }
    
    /**
     * Passes replyToMsgId through, which selects the reply endpoint and adds the id as a query
     * value.
     */
    public static MessageContainer reply(String token, MessageKey replyToMsgId, String subject, 
            String body, 
            List<UserKey> userRecipientList, 
            List<FamilyKey> familyRecipientList, 
            List<GroupKey> groupRecipientList) throws SbException {
        return send(token, replyToMsgId, subject, body, userRecipientList, familyRecipientList, groupRecipientList);
    }

    /**
     * Subject and body travel in the query string of the POST. After format, token, subject and
     * body, optional parts are appended in a fixed order: reply id, user, course and class
     * recipients. A reply to users only yields
     * ...&body={body}&replyToMsgId={replyToMsgId}&recipients={recipients}, with variables json,
     * token, subject, body, the reply key and the user string.
     */
    public static MessageContainer send(String token, MessageKey replyToMsgId, String subject, String body, 
            List<UserKey> userRecipientList, 
            List<FamilyKey> familyRecipientList, 
            List<GroupKey> groupRecipientList) throws SbException {
        // Initialize the correct HTTP operation given whether this is a message
        // or reply/
        String httpOperation;
        
        if (replyToMsgId != null) {
            httpOperation = "messages/reply.{format}?token={token}&subject={subject}&body={body}";
        } else {
            httpOperation = "messages/send.{format}?token={token}&subject={subject}&body={body}";
        }

        // Initialize the URL variables to substitute. 
        List<Object> urlVariables = new ArrayList<Object>();
        urlVariables.add("json");
        urlVariables.add(token);
        urlVariables.add(subject);
        urlVariables.add(body);

        // If this is a reply, we need to specify the message ID and include the
        // parameter in the HTTP operation.
        if (replyToMsgId != null) {
            httpOperation += "&replyToMsgId={replyToMsgId}";
            urlVariables.add(replyToMsgId);
        }

        // Is there anyone in the userRecipientList?
        String userMentions = commaString(userRecipientList);
        // A null result from commaString leaves the recipients parameter out entirely; the family
        // and group lists below follow the same rule.
        if (userMentions != null) {
            httpOperation += "&recipients={recipients}";
            urlVariables.add(userMentions);
        }

        // Is there anyone in the familyRecipientList?
        String courseMentions = commaString(familyRecipientList);
        if (courseMentions != null) {
            // Family keys go out as courseRecipients and group keys as classRecipients.
            httpOperation += "&courseRecipients={courseRecipients}";
            urlVariables.add(courseMentions);
        }

        // Is there anyone in the groupRecipientList?
        String classMentions = commaString(groupRecipientList);
        if (classMentions != null) {
            httpOperation += "&classRecipients={classRecipients}";
            urlVariables.add(classMentions);
        }

        // Send the message/reply and marshal the message we get back.
        return new SbPostRequest().execute(
            httpOperation,
            MessageContainer.class,
            urlVariables);
}
    
    /**
     * Removes the whole thread with an HTTP DELETE; nothing is returned.
     */
    public static void deleteThread(String token, String threadId) throws SbException {
        new SbDeleteRequest().execute(
                "messages/threads/{threadId}.{format}?token={token}",
                threadId,
                "json",
                token);
    }
    
    /**
     * markThreadRead and archiveThread are bodiless PUTs whose responses are not passed back.
     */
    public static void markThreadRead(String token, String threadId) throws SbException {
        new SbPutRequest().execute(
                "messages/threads/{threadId}/read.{format}?token={token}",
                threadId,
                "json",
                token);
    }
    
    public static void archiveThread(String token, String threadId) throws SbException {
        new SbPutRequest().execute(
                "messages/threads/{threadId}/archive.{format}?token={token}",
                threadId,
                "json",
                token);
    }
}
