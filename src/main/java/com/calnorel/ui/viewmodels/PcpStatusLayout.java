/*
 * Holds the display state for one status row: a title, button text, status text, a visibility flag
 * and two checked flags, all read and written through getters and setters. It also provides two
 * static data-binding adapters that any view in a bound layout can use.
 */
package com.calnorel.ui.viewmodels;

import android.databinding.BindingAdapter;
import android.view.View;

public class PcpStatusLayout {

    private static final String TAG= PcpStatusLayout.class.getSimpleName();

    /**
     * No constructor sets these fields, so the strings stay null and the flags stay false until a
     * setter is called.
     */
    String title;
    String makebtntxt;
    boolean isVis;
    String statustxt;
    boolean isBtn1Chckd;
    boolean isBtn2Chckd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMakebtntxt() {
        return makebtntxt;
    }

    public void setMakebtntxt(String makebtntxt) {
        this.makebtntxt = makebtntxt;
    }

    public String getStatustxt() {
        return statustxt;
    }

    public void setStatustxt(String statustxt) {
        this.statustxt = statustxt;
    }


    /**
     * Handles the isGone layout attribute on any view: true hides the view and frees its space
     * (GONE), and false shows it.
     */
    @BindingAdapter("isGone")
    public static void setIsGone(View view, boolean isGone) {
        view.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }

    /**
     * Works like isGone, but true uses INVISIBLE, so the view keeps its layout space while hidden.
     */
    @BindingAdapter("isInvisible")
    public static void setIsInvisible(View view, boolean isInvisible) {
        view.setVisibility(isInvisible ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isOrNotVis() {
        return isVis;
    }

    public void setVisible(boolean isVis) {
        this.isVis = isVis;
    }

    public void setBtn1Chckd(boolean isBtn1Chckd) {
        this.isBtn1Chckd = isBtn1Chckd;
    }

    public boolean isBtn1Chckd() {
        return isBtn1Chckd;
    }

    public void setBtn2Chckd(boolean isBtn2Chckd) {
        this.isBtn2Chckd = isBtn2Chckd;
    }

    public boolean isBtn2Chckd() {
        return isBtn2Chckd;
    }
}
