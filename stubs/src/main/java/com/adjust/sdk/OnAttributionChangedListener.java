// Stand-in for Adjust's OnAttributionChangedListener, which can't be had.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
