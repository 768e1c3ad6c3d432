// Stand-in for Facebook SDK 3's SessionLoginBehavior, which can't be had.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
