package com.sb.client.utils;

import com.sb.data.client.common.StringUtils;

/**
 * The model's string helpers (isEmpty, isNotEmpty, camelCase, ...) under the name the client
 * code uses for them.
 */
public class StringClientUtils extends StringUtils {

	private static final long serialVersionUID = 1L;
}
