package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The back side of a search result's first card. Nothing in the app reads its parts.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Back {

}
