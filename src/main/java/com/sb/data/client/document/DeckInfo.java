package com.sb.data.client.document;

import com.sb.data.client.common.LegacyType;

/**
 * Another deck of a class, listed on a dashboard. Nothing in the app reads its parts.
 */
@LegacyType("com.sb.data.client.document.DeckInfo")
public class DeckInfo {
}
