package com.calnorel.openapi;

import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.scoring.GraphResult;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionInfo;
import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.audio.AudioUtil;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.ArrayList;
import java.util.List;

public class Scoring extends SbAbstractOpenApi {

	/**
	 * Creates a score record with a boolean value (correct or incorrect).
	 * 
	 * @param token
	 * @param sessionId
	 * @param cardId
	 * @param score
	 *            (true for correct, false for incorrect)
	 * @return
	 * @throws SbException
	 */
	public static boolean postScore(String token, String sessionId, int cardId, Boolean score) throws SbException {
		// score fills {value}, which is the last placeholder, so it comes after token.
		String response = new SbPostRequest().execute("session/{sessionId}/{cardId}/score.{format}?token={token}&value={value}", String.class, sessionId, cardId, FORMAT, token, score);
		return SbAbstractOpenApi.ok(response);
	}

	/**
	 * 
	 * @param token
	 * @param sessionFilter
	 * @param bucketId
	 * @return
	 * @throws SbException
	 */
	public static SessionInfo cardsAvailable(String token, String sessionFilter, int bucketId) throws SbException {
		// Arguments fill placeholders by position, so sessionFilter goes into the {sessionBucket}
		// slot.
		return new SbGetRequest().execute("session/{sessionBucket}/{bucketId}/cardsAvailable.{format}?token={token}", SessionInfo.class, sessionFilter, bucketId, FORMAT, token);
	}

	/**
	 * Create a session to gather cards without saving it on the server.
	 * 
	 * @param token
	 * @param sessionFilter
	 * @param sessionType
	 * @param bucketId
	 * @param numCards
	 * @return
	 * @throws SbException
	 */
	public static List<CardUserDisplay> tempSession(String token, String sessionFilter, String sessionType, int bucketId, int numCards) throws SbException {

		// By the same positional rule, sessionFilter fills {sessionType} and sessionType fills
		// {sessionBucket}.
		List<CardUserDisplay> toReturn = new SbGetRequest().execute("session/{sessionType}/{sessionBucket}/{bucketId}/{numberOfCards}/temp.{format}?token={token}", List.class, sessionFilter, sessionType, bucketId, numCards, FORMAT, token);

		// Audio types are fixed only when a list came back; a null response is returned as is.
		if (toReturn != null) {
			AudioUtil.fixAudioTypeBasedOnUrlExtension(toReturn);
		}

		return toReturn;
	}
	
	/**
	 * Finds all hidden cards for a bucket
	 * 
	 * @param token
	 * @param sessionType
	 * @param bucketId
	 * @param numCards
	 * @return
	 * @throws SbException
	 */
	public static List<CardUserDisplay> hiddens(String token, String sessionType, int bucketId, int numCards) throws SbException {
		
		// The filter is fixed to HIDDENS_ONLY in the path, and sessionType fills {sessionBucket}.
		List<CardUserDisplay> toReturn = new SbGetRequest().execute("session/HIDDENS_ONLY/{sessionBucket}/{bucketId}/{numberOfCards}/temp.{format}?token={token}", List.class, sessionType, bucketId, numCards, FORMAT, token);
		
		if (toReturn != null) {
			AudioUtil.fixAudioTypeBasedOnUrlExtension(toReturn);
		}
		
		return toReturn;
	}

	/**
	 * create new study session
	 * 
	 * @param token
	 * @param sessionType
	 * @param sessionFilter
	 * @param sessionBucket
	 * @param entityId
	 * @param numCards
	 * @return session_id
	 * @throws SbException
	 */
	public static String newSession(String token, String sessionType, String sessionFilter, String sessionBucket, int entityId, int numCards) throws SbException {
		// Arguments are positional: sessionFilter fills {studyType}, sessionBucket fills
		// {sessionBucket} and entityId fills {bucketId}. The response body is returned as the
		// session id.
		return new SbGetRequest().execute("session/{studyType}/{sessionType}/{sessionBucket}/{bucketId}/{number}/new.{format}?token={token}", String.class, sessionFilter, sessionType, sessionBucket, entityId, numCards, FORMAT, token);
	}

	/**
	 * Retrieves the session for the specified session id.
	 * 
	 * @param token
	 * @param sessionId
	 * @throws SbException
	 */
	public static ScoringSession newSession(String token, String sessionId) throws SbException {
		// Reads an existing session by id, like getSession. Audio types in its card order are
		// fixed before it is returned.
		ScoringSession ss = new SbGetRequest().execute("session/{sessionId}.{format}?token={token}", ScoringSession.class, sessionId, FORMAT, token);

		if (ss != null) {
			AudioUtil.fixAudioTypeBasedOnUrlExtension(ss.getCardOrder());
		}

		return ss;
	}

	/**
	 * Retrieve scoring session for existing session_id
	 * 
	 * @param token
	 * @param session_id
	 * @return
	 * @throws SbException
	 */
	public static ScoringSession getSession(String token, String session_id) throws SbException {

		ScoringSession ss = new SbGetRequest().execute("/session/{session_id}.{format}?token={token}", ScoringSession.class, session_id, FORMAT, token);

		if (ss != null) {
			AudioUtil.fixAudioTypeBasedOnUrlExtension(ss.getCardOrder());
		}

		return ss;
	}

	/**
	 * Destroy scoring session after it has been complete.
	 * 
	 * @param token
	 * @param sessionId
	 * @throws SbException
	 */
	public static void endSession(String token, String sessionId) throws SbException {
		new SbDeleteRequest().execute("session/{sessionId}.{format}?token={token}", sessionId, FORMAT, token);
	}

	/**
	 * get the results of a completed study session
	 * 
	 * @param token
	 * @param sessionId
	 * @return session result
	 * @throws SbException
	 */
	public static ScoringSessionResult getCompletedSessionDetails(String token, String sessionId) throws SbException {
		return new SbGetRequest().execute("session/{sessionId}/result.{format}?token={token}", ScoringSessionResult.class, sessionId, FORMAT, token);
	}

	/**
	 * get the name of a study session
	 * 
	 * @param token
	 * @param sessionId
	 * @return session name
	 * @throws SbException
	 */
	public static SessionName getSessionName(String token, String sessionId) throws SbException {
		return new SbGetRequest().execute("session/{sessionId}/name.{format}?token={token}", SessionName.class, sessionId, FORMAT, token);
	}

	/**
	 * Get the url to last study session score graph
	 * 
	 * @param token
	 * @param sessionId
	 * @return
	 * @throws SbException
	 */
	public static GraphResult progressGraphURL(String token, String sessionId) throws SbException {
		return new SbGetRequest().execute("session/{sessionId}/progressGraphURL.{format}?token={token}", GraphResult.class, sessionId, FORMAT, token);
	}

	/**
	 * Bucket-level variant: sessionFilter fills {sessionBucket}. The spark overload below follows
	 * the same order.
	 */
	public static GraphResult progressGraphURL(String token, String sessionFilter, int bucketId) throws SbException {
		return new SbGetRequest().execute("session/{sessionBucket}/{bucketId}/progressGraphURL.{format}?token={token}", GraphResult.class, sessionFilter, bucketId, FORMAT, token);
	}

	/**
	 * Get the url to last study session 'spark' style score graph
	 * 
	 * @param token
	 * @param sessionId
	 * @return
	 * @throws SbException
	 */
	public static GraphResult progressSparkURL(String token, String sessionId) throws SbException {
		return new SbGetRequest().execute("session/{sessionId}/progressSparkURL.{format}?token={token}", GraphResult.class, sessionId, FORMAT, token);
	}

	public static GraphResult progressSparkURL(String token, String sessionFilter, int bucketId) throws SbException {
		return new SbGetRequest().execute("session/{sessionBucket}/{bucketId}/progressSparkURL.{format}?token={token}", GraphResult.class, sessionFilter, bucketId, FORMAT, token);
	}

	/**
	 * Get the url to last study session score pie chart
	 * 
	 * @param token
	 * @param sessionId
	 * @return
	 * @throws SbException
	 */
	public static String circleGraphURL(String token, String sessionId) throws SbException {
		return new SbGetRequest().execute("session/{sessionId}/circleGraphURL.{format}?token={token}", String.class, sessionId, FORMAT, token);
	}

	/**
	 * Gets session preferences for user
	 * 
	 * @param token
	 * @return
	 * @throws SbException
	 */
	public static SessionPreferences getSessionPreferences(String token) throws SbException {
		return new SbGetRequest().execute("sessionPreferences.{format}?token={token}", SessionPreferences.class, FORMAT, token);
	}

	/**
	 * Saves session preferences for user
	 * 
	 * @param token
	 * @param sessionType
	 * @param sessionFilter
	 * @param numCards
	 * @return
	 * @throws SbException
	 */
	public static boolean saveSessionPreferences(String token, SessionType sessionType, SessionFilter sessionFilter, int numCards) throws SbException {
		// Each optional parameter is appended to the URL and its value to args at the same time,
		// so args stay in placeholder order.
		List<Object> args = new ArrayList<Object>();

		String url = "sessionPreferences.{format}?token={token}";
		args.add(FORMAT);
		args.add(token);

		if (sessionType != null) {
			url += "&sessionType={sessionType}";
			args.add(sessionType);
		}

		if (sessionFilter != null) {
			url += "&sessionFilter={sessionFilter}";
			args.add(sessionFilter);
		}

		// A zero or negative numCards leaves the count out. For example, type set, filter null and
		// numCards 20 give "...&sessionType={sessionType}&numCards={numCards}" with args [json,
		// token, type, 20].
		if (numCards > 0) {
			url += "&numCards={numCards}";
			args.add(numCards);
		}

		String response = new SbPostRequest().execute(url, String.class, args);
		return SbAbstractOpenApi.ok(response);
	}

	public static Quiz createQuiz(String token, String sessionId, int quizSize, boolean includeMultiChoice, boolean includeTrueFalse, boolean includeFillInTheBlank) throws SbException {
		List<Object> args = new ArrayList<Object>();

		String url = "session/{sessionID}/quiz/create.{format}?token={token}";
		args.add(sessionId);
		args.add(FORMAT);
		args.add(token);

		// count is always sent, unlike the question-type flags.
		url += "&count={quizSize}";
		args.add(quizSize);

		// Flags are appended only when true, so the value sent is always true; a false flag is
		// expressed by leaving the parameter out.
		if (includeMultiChoice) {
			url += "&multipleChoiceQuestions={multipleChoice}";
			args.add(includeMultiChoice);
		}

		if (includeTrueFalse) {
			url += "&trueFalseQuestions={trueFalse}";
			args.add(includeTrueFalse);
		}

		if (includeFillInTheBlank) {
			url += "&fillInTheBlankQuestions={fillInTheBlank}";
			args.add(includeFillInTheBlank);
		}

		Quiz q = new SbPostRequest().execute(url, Quiz.class, args);

		// Audio types are fixed on the quiz only when the request returned one.
		if (q != null) {
			AudioUtil.fixAudioTypeBasedOnUrlExtension(q);
		}

		return q;
	}
}
