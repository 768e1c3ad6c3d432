package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A popular (trending) homework help question.
 */
public class HomeworkHelpTrending {

	@SerializedName("question")
	@Expose
	private String question;

	/**
	* 
	* @return
	*     The question
	*/
	public String getQuestion() {
	return question;
	}
}
