/*
 * Memberless checked throwable; extends Throwable directly, so catch (Exception) misses it.
 */
package com.calnorel.ui.deckpage;

public class NullStudyResultException extends Throwable {
}
