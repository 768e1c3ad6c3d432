// Stand-in for Facebook SDK 3's SessionDefaultAudience, which can't be had.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
