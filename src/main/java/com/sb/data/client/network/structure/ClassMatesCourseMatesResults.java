package com.sb.data.client.network.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users of a class (family) or of a course (group folder) from the v2 API.
 */
public class ClassMatesCourseMatesResults {
	/**
	 * Null when the key is missing.
	 */
	@Expose
	@SerializedName("results")
	private List<ClassMateResultV2> results = null;

	public List<ClassMateResultV2> getResults() {
		return results;
	}
}
