/*
 * Carries a study session's wrong and right counts, together with its session id, between Android
 * components as a Parcelable. writeToParcel writes the two ints and then the string, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.calnorel.ui.deckpage;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyResultParcelable implements Parcelable {

    private int wrongCount;
    private int rightCount;
    private String sessionId;

    public static final Creator<StudyResultParcelable> CREATOR
            = new Creator<StudyResultParcelable>() {
        @Override
        public StudyResultParcelable createFromParcel(Parcel in) {
            return new StudyResultParcelable(in);
        }

        @Override
        public StudyResultParcelable[] newArray(int size) {
            return new StudyResultParcelable[size];
        }
    };

    public StudyResultParcelable(int wrongCount, int rightCount, String sessionId) {
        this.wrongCount = wrongCount;
        this.rightCount = rightCount;
        this.sessionId = sessionId;
    }

    public StudyResultParcelable(String sessionId) {
        // Only the id is given, so both counts are set to -1 instead of 0 and travel through the
        // parcel as -1.
        this.wrongCount = -1;
        this.rightCount = -1;
        this.sessionId = sessionId;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public StudyResultParcelable(Parcel in) {
        // Reads must follow writeToParcel's order exactly: wrong count, right count, then id;
        // swapping any two would mix up the counts or misread the string.
        this.wrongCount = in.readInt();
        this.rightCount = in.readInt();
        this.sessionId = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors or other special objects are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(wrongCount);
        dest.writeInt(rightCount);
        dest.writeString(sessionId);
    }



}
