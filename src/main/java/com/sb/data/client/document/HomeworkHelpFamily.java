/*
 * Empty Gson target, so a "family" object maps to an instance with no data.
 */
package com.sb.data.client.document;

public class HomeworkHelpFamily {
	
}
