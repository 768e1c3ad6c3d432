/*
 * Sends a teacher's approval or denial of a class invite and reads the pending study-stats request
 * status for a group and user.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.Map;

public class StudyStats extends SbAbstractOpenApi {

	private static String TAG = "StudyStats";

	public static boolean sendInviteStatusUpdate(String token, String group_id, String user_id, String teacher_id, int approve_deny) throws SbException {
		// Arguments follow the template's placeholder order, so teacher_id fills the requestor_id
		// slot and approve_deny fills approve.
		String response = new SbPostRequest().execute("user/class/update.{format}?token={token}&group_id={group_id}&user_id={user_id}&teacher_id={requestor_id}&approve={approve_deny}", String.class, FORMAT, token, group_id, user_id, teacher_id, approve_deny);
		return ok(response);
	}

	public static Map<String, String> getPendingStudyStatsRequests(String token, String group_id, String user_id) throws SbException {
		// The group id and user id fill the path in that order, and the result is decoded into a
		// raw Map of strings.
		Map<String, String> response = new SbGetRequest().execute("user/class/{group_id}/{user_id}/status.{format}?token={token}", Map.class, group_id, user_id, FORMAT, token);

		if (response != null) {
			return response;
		}
		return null;
	}
}
