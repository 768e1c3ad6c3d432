package com.calnorel.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SparklineHelper {

    /**
     * -1 means the width has not been measured yet.
     */
    private int mCachedProgressPercentWidth = -1;

    public void showScoringProgress(final ImageView sparklineGraph, final TextView progressPercent, String sparklineUrl, int percentComplete, float densityFactor) {
        progressPercent.setText(percentComplete + "%");

        progressPercent.setVisibility(View.VISIBLE);
        // Fixes the width to that of "100%" so the text box does not change size as the percentage
        // changes.
        progressPercent.setWidth(getProgressPercentWidth(progressPercent));

        // Scale the line thickness by the density factor when it is above 1.
        if (densityFactor > 1) {
            // Only exact substrings are replaced. At density 2, "chls=1.0" becomes "chls=2.0" and
            // ",3.0&chs=" becomes ",6.0&chs=". A URL without them is left unchanged.
            sparklineUrl = scaleChartUrlThickness(sparklineUrl, densityFactor);
        }

        // Revert the URL to the old style
        sparklineUrl = SparklineHelper.revertToDarkStyle(sparklineUrl);

        // The graph is made visible only when loading completes. Failure or cancel leaves its
        // visibility as it was.
        ImageLoader.getInstance().displayImage(sparklineUrl, sparklineGraph, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                sparklineGraph.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    public void hideScoringProgress(View sparklineHolder, View sparklineLabelHolder) {
        sparklineHolder.setVisibility(View.GONE);
        sparklineLabelHolder.setVisibility(View.GONE);
    }

    /**
     * Override the default sparkline styling such that we go back to using a dark gray background
     * @param sparklineUrl - Sparkline url
     * @return sparklineUrl with dark gray
     */
    public static String revertToDarkStyle(String sparklineUrl) {
        // Change background to dark gray - this also removes the rounded corner
        sparklineUrl = sparklineUrl.replace("chf=bg,s,ffffff", "chf=bg,s,31313100");

        // Remove the grid lines
        sparklineUrl = sparklineUrl.replace("&chg=0,24.8,1,0,0,.5", "");

        // Change line color back to old color, gray.
        sparklineUrl = sparklineUrl.replace("chco=777777", "chco=646464");

        return sparklineUrl;
    }

    public static String scaleChartUrlThickness(String sparklineUrl, float densityFactor) {
        return sparklineUrl.replace("chls=1.0", "chls=" + 1.0f * densityFactor)
                .replace(",3.0&chs=", "," + 3.0f * densityFactor + "&chs=");
    }

    private int getProgressPercentWidth(TextView progressPercent) {
        // this is being cached so we only have to measure the text once
        if(mCachedProgressPercentWidth < 0) {
            // Measured once with the first TextView's paint, then reused for every later call on
            // this instance.
            mCachedProgressPercentWidth = (int) Math.ceil(progressPercent.getPaint().measureText("100%", 0, 4));
        }
        return mCachedProgressPercentWidth;
    }
}
