/*
 * Holds references to six Android ToggleButton widgets for text styling (bold, italics, color,
 * subscript, superscript, underline), so they can be passed around as one object. Nothing is
 * created or wired here: every getter returns null until its matching setter has been called. The
 * container adds no listeners or checked-state logic of its own.
 */
package com.calnorel.ui.widget.cardcreation;

import android.widget.ToggleButton;

public class StyleToolbarContainer {
    private ToggleButton boldToggleButton;
    private ToggleButton italicsToggleButton;
    private ToggleButton colorToggleButton;
    private ToggleButton subscriptToggleButton;
    private ToggleButton superScriptToggleButton;
    private ToggleButton underlineToggleButton;

    public ToggleButton getBoldToggleButton() {
        return boldToggleButton;
    }

    public void setBoldToggleButton(ToggleButton boldToggleButton) {
        this.boldToggleButton = boldToggleButton;
    }

    public ToggleButton getItalicsToggleButton() {
        return italicsToggleButton;
    }

    public void setItalicsToggleButton(ToggleButton italicsToggleButton) {
        this.italicsToggleButton = italicsToggleButton;
    }

    public ToggleButton getColorToggleButton() {
        return colorToggleButton;
    }

    public void setColorToggleButton(ToggleButton colorToggleButton) {
        this.colorToggleButton = colorToggleButton;
    }

    public ToggleButton getSubscriptToggleButton() {
        return subscriptToggleButton;
    }

    public void setSubscriptToggleButton(ToggleButton subscriptToggleButton) {
        this.subscriptToggleButton = subscriptToggleButton;
    }

    public ToggleButton getSuperscriptToggleButton() {
        return superScriptToggleButton;
    }

    /**
     * The accessors are spelled "Superscript" while the backing field is superScriptToggleButton;
     * callers only ever see the accessor names.
     */
    public void setSuperscriptToggleButton(ToggleButton superScriptToggleButton) {
        this.superScriptToggleButton = superScriptToggleButton;
    }

    public ToggleButton getUnderlineToggleButton() {
        return underlineToggleButton;
    }

    public void setUnderlineToggleButton(ToggleButton underlineToggleButton) {
        this.underlineToggleButton = underlineToggleButton;
    }
}
