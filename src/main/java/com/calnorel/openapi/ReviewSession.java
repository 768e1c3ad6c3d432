package com.calnorel.openapi;

import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;

public class ReviewSession extends SbAbstractOpenApi {

	/**
	 * Start a review session
	 * 
	 * @param token
	 * @param sessionFilter
	 * @param sessionBucket
	 * @param bucketId
	 * @param numCards
	 * 
	 * @return true for success
	 * 
	 * @throws SbException
	 */
	public static boolean start(String token, SessionFilter sessionFilter, SessionBucket sessionBucket, int bucketId, int numCards)
			throws SbException {
		// Arguments are listed in the order their placeholders appear in the path, with format and
		// token last.
		String response = new SbGetRequest().execute("reviewSession/{sessionFilter}/{sessionBucket}/{bucketId}/{number}.{format}?token={token}", String.class, sessionFilter, sessionBucket, bucketId, numCards, FORMAT, token);
		return ok(response);
	}

	/**
	 * End a review session
	 * 
	 * @param token
	 * @param sessionFilter
	 * @param sessionBucket
	 * @param bucketId
	 * @param numCards
	 * 
	 * @throws SbException
	 */
	public static void finish(String token, SessionFilter sessionFilter, SessionBucket sessionBucket, int bucketId, int numCards)
			throws SbException {
		// Same path as start, sent with DELETE; pass the same filter, bucket, id and count used in
		// start to build the same path.
		new SbDeleteRequest().execute("reviewSession/{sessionFilter}/{sessionBucket}/{bucketId}/{number}.{format}?token={token}", sessionFilter, sessionBucket, bucketId, numCards, FORMAT, token);
	}
}
