/*
 * Describes one app that can receive a share and gives it a category from its package, activity
 * and label. That category sets its sort position and the referral source it reports, while invite
 * text is chosen by rerunning the same checks. Natural ordering is category declaration order,
 * then label ignoring case. LastAppComparator puts the last-used app first and otherwise uses that
 * ordering. The setters turn null strings into "", so the checks can call string methods directly.
 */
package com.calnorel.referral;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.sb.data.client.referrers.ReferralSource;
import com.calnorel.R;

import java.util.Comparator;

/**
 * Simple class to hold information about a share app
 */
public class ShareApp implements Comparable<ShareApp> {

    private String mPackageName;
    private String mActivityName;
    private String mAppLabel;
    private AppCategory mAppCategory;
    private Drawable mIcon;

    // These are the various share apps categories.  They need to be sorted this way
    // so the sharing options menu sorts in the correct order.
    public enum AppCategory {
        SMS(ReferralSource.SMS),
        HANGOUTS(ReferralSource.OTHER),
        FACEBOOK(ReferralSource.FACEBOOK),
        GOOGLE_PLUS(ReferralSource.GOOGLE),
        TWITTER(ReferralSource.TWITTER),
        MAIL(ReferralSource.OTHER),
        COPY_TO_CLIPBOARD(ReferralSource.COPYPASTE),
        OTHER(ReferralSource.OTHER);

        /**
         * Source reported by getReferralSource; several categories share OTHER.
         */
        private ReferralSource mReferralSource;

        AppCategory(ReferralSource referralSource) {
            mReferralSource = referralSource;
        }
    }

    public ShareApp( ResolveInfo resolveInfo, CharSequence label, Drawable icon ) {

        // If resolveInfo or its activityInfo is null, nothing is set and every field, including
        // the category, stays null.
        if( resolveInfo != null && resolveInfo.activityInfo != null) {
            setPackageName(resolveInfo.activityInfo.packageName);
            setActivityName(resolveInfo.activityInfo.name);
            setAppLabel(label != null ? label.toString() : null);
            setIcon(icon);
            // Called last because the checks read the package, activity and label set just above.
            setAppCategory();
        }
    }

    private void setAppCategory() {

        // The first match wins. An app whose label contains "text" and whose package contains
        // "mail" becomes SMS, and a package containing both "facebook" and "mail" becomes
        // FACEBOOK.
        if(isSms() ) {
            mAppCategory = AppCategory.SMS;
        } else if( isHangouts()) {
            mAppCategory = AppCategory.HANGOUTS;
        } else if( isFacebook()) {
            mAppCategory = AppCategory.FACEBOOK;
        } else if( isGooglePlus()) {
            mAppCategory = AppCategory.GOOGLE_PLUS;
        } else if( isTwitter()) {
            mAppCategory = AppCategory.TWITTER;
        } else if( isMail()) {
            mAppCategory = AppCategory.MAIL;
        } else if( isCopyToClipboard()) {
            mAppCategory = AppCategory.COPY_TO_CLIPBOARD;
        } else {
            mAppCategory = AppCategory.OTHER;
        }
    }

    @Override
    public int compareTo(ShareApp other) {
        // Category ordinal comes first, so SMS apps precede MAIL apps. Within a category, labels
        // compare ignoring case, so "alpha" sorts before "Beta".
        if(mAppCategory != other.mAppCategory) {
            return mAppCategory.compareTo(other.mAppCategory);
        } else {
            return mAppLabel.compareToIgnoreCase(other.mAppLabel);
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName == null ? "" : packageName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName == null ? "" : activityName;
    }


    public String getAppLabel() {
        return mAppLabel;
    }

    public void setAppLabel(String appLabel) {
        mAppLabel = appLabel == null ? "" : appLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public ReferralSource getReferralSource() { return mAppCategory.mReferralSource; }

    private boolean isSms() {
        // The label test catches any label containing "text" in any case, for example "Send Text".
        return  mPackageName.equals("com.android.mms") ||
                mActivityName.equals("com.motorola.blur.conversations.ui.ComposeMessageActivity") ||
                mAppLabel.toLowerCase().contains("text");
    }

    private boolean isHangouts() {
        return mPackageName.equals("com.google.android.talk");
    }

    private boolean isFacebook() {
        return mPackageName.toLowerCase().contains("facebook");
    }

    private boolean isGooglePlus() {
        return mPackageName.equals("com.google.android.apps.plus");
    }

    private boolean isTwitter() {
        // Package tests are case-insensitive substring checks.
        return mPackageName.toLowerCase().contains("twitter") ||
                mPackageName.toLowerCase().contains("tweet");
    }

    private boolean isMail() {
        // Matches a package or label containing "mail" in any case, besides the exact package in
        // the first test.
        return  mPackageName.toLowerCase().equals("com.google.android.gm") ||
                mPackageName.toLowerCase().contains("mail") ||
                mAppLabel.toLowerCase().contains("mail");
    }

    private boolean isCopyToClipboard() {
        // Tests the activity name, not the package, because clipboard sharing is identified per
        // activity.
        return mActivityName.toLowerCase().contains("clipboard");
    }

    private boolean isDirectCommunication() {
        // Used only to choose the invite text; it includes mail, but mail has already been handled
        // by the time it is checked.
        return isMail() || isHangouts() || isSms();
    }

    @Override
    public String toString() {
        return "ShareApp{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mActivityName='" + mActivityName + '\'' +
                ", mAppLabel='" + mAppLabel + '\'' +
                ", mAppCategory=" + mAppCategory +
                '}';
    }

    public String getInviteSubject(Context context, String genericReason, String reasonType) {
        // Only apps passing isMail get a subject; every other app gets null.
        if (isMail()) {
            return context.getString(R.string.invite_subject_mail_free, genericReason);
        } else {
            return null;
        }
    }

    public String getInviteText(Context context, String genericReason, String reasonType, String downloadUrl) {
        // The checks run again rather than reading mAppCategory. An app with "text" in its label
        // and "mail" in its package is in the SMS category but gets mail text. Mail text uses
        // genericReason, and the others use downloadUrl.
        return isMail()
                ? context.getString(R.string.invite_text_mail_free, genericReason)
                : isTwitter()
                ? context.getString(R.string.invite_text_twitter, downloadUrl)
                : isDirectCommunication()
                ? context.getString(R.string.invite_text_direct, downloadUrl)
                : context.getString(R.string.invite_text_indirect, downloadUrl);
    }

    /**
     * Orders share apps with the last-used invite target first, then by natural ordering.
     */
    public static class LastAppComparator implements Comparator<ShareApp> {

        // The last used invite package and activity name
        private final String mLastUsedInvitePackage;
        private final String mLastUsedInviteActivityName;

        public LastAppComparator( String package1, String activityName1) {
            // Nulls become "", so with no last-used app recorded, only a ShareApp whose package
            // and activity are both empty would match.
            mLastUsedInvitePackage = (package1 == null) ? "" : package1;
            mLastUsedInviteActivityName = (activityName1 == null) ? "" : activityName1;
        }

        @Override
        public int compare(ShareApp shareApp1, ShareApp shareApp2) {
            // Returning -1 or 1 puts the matched app ahead of whichever app it is compared with.
            if( isLastUsedApp(shareApp1)) {
                return -1;
            } else if( isLastUsedApp(shareApp2)) {
                return 1;
            } else {
                return shareApp1.compareTo( shareApp2);
            }
        }

        private boolean isLastUsedApp(ShareApp shareApp) {
            // Package and activity must both match exactly, so another activity in the same
            // package is not moved to the front.
            return mLastUsedInvitePackage.equals( shareApp.mPackageName) &&
                   mLastUsedInviteActivityName.equals( shareApp.mActivityName);
        }
    }
}
