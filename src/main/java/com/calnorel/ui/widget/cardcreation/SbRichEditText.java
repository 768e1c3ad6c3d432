package com.calnorel.ui.widget.cardcreation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calnorel.R;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.util.Log;

/**
 * EditText that applies bold, italic, underline, superscript, subscript and color spans through
 * external toggle buttons. A click with a selection toggles the style on that range; a checked
 * button styles text as it is typed.
 */
public class SbRichEditText extends EditText implements TextColorPickerDialog.OnColorSelectedListener {
  public static final String TAG = "SbRichEditText";
  
  /**
   * Style keys passed to formatButtonClick; they are only compared with each other.
   */
  private static final int STYLE_BOLD = 0;

  private static final int STYLE_ITALIC = 1;

  private static final int STYLE_UNDERLINED = 2;

  private static final int STYLE_SUPERSCRIPT = 3;

  private static final int STYLE_SUBSCRIPT = 4;
  private ToggleButton boldToggle;
  private ToggleButton italicsToggle;
  private ToggleButton underlineToggle;
  private ToggleButton superscriptToggle;
  private ToggleButton subscriptToggle;
  private ToggleButton colorToggle;

  private int pickedColor;

  // used when the current position of the cursor is the start index of a
  // style region
  private int styleStart;
  
  /**
   * Set in beforeTextChanged and read in afterTextChanged for the same edit.
   */
  private boolean isBackspace;
  
  /**
   * When true, the color button clears color instead of opening the picker.
   */
  private boolean isColorToggleSet;

  /**
   * Cursor position at the last styling pass in afterTextChanged; starts at 0.
   */
  private int lastPosition; 
  private int colorBlack;
  private int colorRed;
  private int colorOrange;
  private int colorGreen;
  private int colorBlue;
  private int colorPurple;
  
  private IUpgradeListener onUpsellListener;
  
  public SbRichEditText(Context context) {
    super(context);
    initialize(context);
  }

  public SbRichEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public SbRichEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  private void initialize(Context context) {
    // Every constructor goes through here, so the watcher is always attached.
    addTextChangedListener(new SbTextWatcher());

    // In a layout preview the palette lookups are skipped and all six colors stay 0.
    if (!isInEditMode()) {
      colorBlack = context.getResources().getColor(R.color.rich_text_edit_text_black);
      colorRed = context.getResources().getColor(R.color.rich_text_edit_text_red);
      colorOrange = context.getResources().getColor(R.color.rich_text_edit_text_orange);
      colorGreen = context.getResources().getColor(R.color.rich_text_edit_text_green);
      colorBlue = context.getResources().getColor(R.color.rich_text_edit_text_blue);
      colorPurple = context.getResources().getColor(R.color.rich_text_edit_text_purple);
    }
  }

  /**
   * Returns the text in the EditText box as a Spanned object which includes
   * formatting spans
   */
  public Spanned getSpannedText() {
    // getText returns the live Editable, so edits to the result show in the view.
    return getText();
  }

  /**
   * Sets the text in the EditText box
   */
  public void setSpannedText(Spanned text) {
    setText(text);
  }

  public String getStringText() {
    return getText().toString();
  }

  public void setStringText(String text) {
    setText(text);
  }

  /**
   * Returns a String containing the HTML representation of the text data
   */
  public String getTextHtml() {
    // Spans Html.toHtml cannot express are lost; SbUnderlineSpan, being an UnderlineSpan, is
    // written as underline.
    return Html.toHtml(getText());
  }

  /**
   * Sets the text in the EditText from the given HTML
   */
  public void setTextHtml(String spannedHtml) {
    // The null image getter and tag handler mean images get the default placeholder and unknown
    // tags are dropped. Underline comes back as a plain UnderlineSpan, which the underline button
    // here does not report.
    setText(Html.fromHtml(spannedHtml, null, null));
  }

  @Override
  public void colorSelected(int color) {

  }

  /**
   * Updates the state of the individual style buttons based on the location of insertion point.
   */
  public void updateToggleButtons() {
    setStyleToggleButtons();
  }

  /**
   * When the selected part of the string changes or the position of the cursor changes updates
   * the style toggle buttons
   */
  @Override
  public void onSelectionChanged(int selStart, int selEnd) {
    setStyleToggleButtons();
  }

  /**
   * @param toggleContainer - container which contains all the toggle buttons
   */
  public void setToggleButtons(StyleToolbarContainer toggleContainer) {
    // Every button is optional; a style whose button is never set is neither applied nor shown.
    if (toggleContainer.getBoldToggleButton() != null) {
      setBoldToggleButton(toggleContainer.getBoldToggleButton());
    }
    if (toggleContainer.getItalicsToggleButton() != null) {
      setItalicsToggleButton(toggleContainer.getItalicsToggleButton());
    }
    if (toggleContainer.getUnderlineToggleButton() != null) {
      setUnderlineToggleButton(toggleContainer.getUnderlineToggleButton());
    }
    if (toggleContainer.getColorToggleButton() != null) {
      setColorToggleButton(toggleContainer.getColorToggleButton());
    }
    if (toggleContainer.getSubscriptToggleButton() != null) {
      setSubscriptToggleButton(toggleContainer.getSubscriptToggleButton());
    }
    if (toggleContainer.getSuperscriptToggleButton() != null) {
      setSuperscriptToggleButton(toggleContainer.getSuperscriptToggleButton());
    }
  }

  /**
   * Sets the appropriate listeners for the bold selection button. Need to pass it in because we
   * need to be able to affect its appearance.
   * 
   * @param boldToggle
   *          - the bold button of the associated toolbar
   */
  public void setBoldToggleButton(ToggleButton boldToggle) {
    this.boldToggle = boldToggle;
    this.boldToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ToggleButton flips its checked state before calling the click listener, so
        // formatButtonClick sees the state after the click.
        formatButtonClick(SbRichEditText.this.boldToggle, STYLE_BOLD);
      }
    });
  }

  /**
   * Sets the appropriate listeners for the italics selection button. Need to pass it in because we
   * need to be able to affect its appearance.
   * 
   * @param italicsToggle
   *          - the italics button of the associated toolbar
   */
  public void setItalicsToggleButton(ToggleButton italicsToggle) {
    this.italicsToggle = italicsToggle;
    this.italicsToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        formatButtonClick(SbRichEditText.this.italicsToggle, STYLE_ITALIC);
      }
    });
  }

  /**
   * Sets the appropriate listeners for the underline selection button. Need to pass it in because
   * we need to be able to affect its appearance.
   * 
   * @param underlineToggle
   *          - the underline button of the associated toolbar
   */
  public void setUnderlineToggleButton(ToggleButton underlineToggle) {
    this.underlineToggle = underlineToggle;
    this.underlineToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        formatButtonClick(SbRichEditText.this.underlineToggle, STYLE_UNDERLINED);
      }
    });
  }

  /**
   * Sets the appropriate listeners for the superscript selection button. Need to pass it in because
   * we need to be able to affect its appearance.
   * 
   * @param superscriptToggle
   *          - the superscript button of the associated toolbar
   */
  public void setSuperscriptToggleButton(ToggleButton superscriptToggle) {
    this.superscriptToggle = superscriptToggle;
    this.superscriptToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        formatButtonClick(SbRichEditText.this.superscriptToggle, STYLE_SUPERSCRIPT);
      }
    });
  }

  /**
   * Sets the appropriate listeners for the subscript selection button. Need to pass it in because we
   * need to be able to affect its appearance.
   * 
   * @param subscriptToggle
   *          - the subscript button of the associated toolbar
   */
  public void setSubscriptToggleButton(ToggleButton subscriptToggle) {
    this.subscriptToggle = subscriptToggle;
    this.subscriptToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        formatButtonClick(SbRichEditText.this.subscriptToggle, STYLE_SUBSCRIPT);
      }
    });
  }

  /**
   * Sets the appropriate listeners for the color selection button. Need to pass it in because we
   * need to be able to affect its appearance.
   * 
   * @param colorToggle
   *          - the color button of the associated toolbar
   */
  public void setColorToggleButton(ToggleButton colorToggle) {
    this.colorToggle = colorToggle;
    this.colorToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        colorButtonClick();
      }
    });
  }

  /**
   * Makes the given view clear the text when clicked
   */
  public void setClearButton(View clearTextView) {
    clearTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Setting empty text also drops every span.
        setText("");
      }
    });
  }

  /**
   * Click listener for when the user clicks the color text button
   */
  private void colorButtonClick() {
    final int selectionStart = getSelectionStart();
    final int selectionEnd = getSelectionEnd();
    
    // When a color is already on, the button clears it instead of opening the picker.
    if (isColorToggleSet) {
      uncheckColorToggle(selectionStart, selectionEnd);
    }
    else {
      // The selection is captured before the dialog opens, so the color goes to the range selected
      // at click time even if the cursor moves while the picker is showing.
      new TextColorPickerDialog(getContext(), new TextColorPickerDialog.OnColorSelectedListener() {
        @Override
          public void colorSelected(int color) {
            colorButtonClick(selectionStart, selectionEnd, color);
          }
      }).show();
    }
  }

  private void updateColorToggle(int color) {
    // Colors outside the palette keep the black background drawable; only the button's text color
    // then shows the real value.
    int resid = R.drawable.btn_rte_color_selected_black;
    if (color == colorBlack) {
      resid = R.drawable.btn_rte_color_selected_black;
    }
    else if (color == colorRed) {
      resid = R.drawable.btn_rte_color_selected_red;
    }
    else if (color == colorOrange) {
      resid = R.drawable.btn_rte_color_selected_orange;
    }
    else if (color == colorGreen) {
      resid = R.drawable.btn_rte_color_selected_green;
    }
    else if (color == colorBlue) {
      resid = R.drawable.btn_rte_color_selected_blue;
    }
    else if (color == colorPurple) {
      resid = R.drawable.btn_rte_color_selected_purple;
    }
    if (colorToggle != null) {
      colorToggle.setBackgroundDrawable(getContext().getResources().getDrawable(resid));
      // This text color is read back in afterTextChanged as the color for newly typed text, so it
      // is set even when the color is not one of the six palette entries.
      colorToggle.setTextColor(color);
    }
  }
  
  /**
   * Applies a color span to the given selection
   * @param selectionStart - index of the start of the selection to be spanned
   * @param selectionEnd - index of the end of the selection to be spanned
   * @param color - the color for the color span
   */
  private void colorButtonClick(final int selectionStart, final int selectionEnd, final int color) {
    // styleStart moves to the selection start, the anchor used when typing continues.
    styleStart = selectionStart;
    // start is always the larger value, end the smaller
    int start = selectionEnd;
    int end = selectionStart;
    if (selectionStart > selectionEnd) {
      start = selectionStart;
      end = selectionEnd;
    }

    Spannable str = getText();
    
    if (start > end) {
      // Color spans touching the selection are removed whole, including parts outside it, so the
      // new color never sits on top of an old one.
      ForegroundColorSpan[] oldSpans = str.getSpans(end, start, ForegroundColorSpan.class);
      for (ForegroundColorSpan oldSpan : oldSpans) {
        str.removeSpan(oldSpan);
      }
      // Exclusive at the start and inclusive at the end: text typed right after the selection
      // takes the color, text typed before it does not.
      str.setSpan(new ForegroundColorSpan(color), end, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      updateColorToggle(color);
    }
    else {
      // Reached only when the selection is empty, so the query returns the color spans touching
      // the cursor.
      ForegroundColorSpan[] oldSpans = str.getSpans(end, start, ForegroundColorSpan.class);
      for (ForegroundColorSpan oldSpan : oldSpans) {
        int oldStyleSpanStart = str.getSpanStart(oldSpan);
        int oldStyleSpanEnd = str.getSpanEnd(oldSpan);
        str.removeSpan(oldSpan);
      }
      str.setSpan(new ForegroundColorSpan(color), end, start,
                  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      updateColorToggle(color);
    }
    
    isColorToggleSet = true;
  }

  private void uncheckColorToggle(int selectionStart, int selectionEnd) {
    int start = selectionEnd;
    int end = selectionStart;
    if (selectionStart > selectionEnd) {
      start = selectionStart;
      end = selectionEnd;
    }
    // With an empty selection no text loses its color; only the button is reset.
    if (start != end) {
      Spannable spannable = getText();
      ForegroundColorSpan styleSpans[] = spannable.getSpans(end, start, ForegroundColorSpan.class);
      
      for (ForegroundColorSpan styleSpan : styleSpans) {
        spannable.removeSpan(styleSpan);
      }
    }
    if (colorToggle != null) {
      colorToggle.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_rte_color_unselected));
      colorToggle.setChecked(false);
      // The flag is cleared only when a color button exists.
      isColorToggleSet = false;
    }
  }
  
  /**
   * Inserts span tags into the text box and updates button states appropriately.
   * 
   * @param button
   *          - toggle button being clicked
   * @param styleType
   *          - type of style to apply
   */
  private void formatButtonClick(ToggleButton button, int styleType) {
    try {
      Spannable spannable = getText();
      styleStart = getSelectionStart();
      int styleEnd = getSelectionEnd();
      int start = styleEnd;
      int end = styleStart;
      
      if (styleStart > styleEnd) {
        start = styleStart;
        end = styleEnd;
      }

      // A non-empty selection toggles the style on the selected range. With an empty selection
      // only turning a button off needs work; turning one on takes effect in afterTextChanged once
      // the next character is typed.
      if (start > end) {
        Spannable str = getText();

        switch (styleType) {
          case STYLE_BOLD:
            if (boldToggle != null) {
              boolean styleFound = false;
              // If any bold span touches the selection it is removed, and bold is added only when
              // none was found. Removing drops the span over its whole extent, including any part
              // outside the selection.
              StyleSpan styleSpans[] = str.getSpans(end, start, StyleSpan.class);
              for (StyleSpan styleSpan : styleSpans) {
                if (styleSpan.getStyle() == Typeface.BOLD) {
                  str.removeSpan(styleSpan);
                  styleFound = true;
                }
              }
              if (!styleFound) {
                // Exclusive at both ends, so text typed at either edge of the selection does not
                // pick up the style.
                str.setSpan(new StyleSpan(Typeface.BOLD), end, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              // Left unchecked so afterTextChanged does not go on applying bold to text typed
              // afterwards.
              boldToggle.setChecked(false);
            }
            break;
          case STYLE_ITALIC:
            if (italicsToggle != null) {
              boolean styleFound = false;
              StyleSpan styleSpans[] = str.getSpans(end, start, StyleSpan.class);
              for (StyleSpan styleSpan : styleSpans) {
                if (styleSpan.getStyle() == Typeface.ITALIC) {
                  str.removeSpan(styleSpan);
                  styleFound = true;
                }
              }
              if (!styleFound) {
                str.setSpan(new StyleSpan(Typeface.ITALIC), end, start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              italicsToggle.setChecked(false);
            }
            break;
          case STYLE_UNDERLINED:
            if (underlineToggle != null) {
              boolean styleFound = false;
              SbUnderlineSpan styleSpans[] = str.getSpans(end, start, SbUnderlineSpan.class);
              for (SbUnderlineSpan styleSpan : styleSpans) {
                str.removeSpan(styleSpan);
                styleFound = true;
              }
              if (!styleFound) {
                str.setSpan(new SbUnderlineSpan(), end, start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              underlineToggle.setChecked(false);
            }
            break;
          case STYLE_SUPERSCRIPT:
            if (superscriptToggle != null) {
              boolean styleFound = false;
              SuperscriptSpan styleSpans[] = str.getSpans(end, start, SuperscriptSpan.class);
              for (SuperscriptSpan styleSpan : styleSpans) {
                str.removeSpan(styleSpan);
                styleFound = true;
              }
              if (!styleFound) {
                str.setSpan(new SuperscriptSpan(), end, start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              superscriptToggle.setChecked(false);
            }
            break;
          case STYLE_SUBSCRIPT:
            if (subscriptToggle != null) {
              boolean styleFound = false;
              SubscriptSpan styleSpans[] = str.getSpans(end, start, SubscriptSpan.class);
              for (SubscriptSpan styleSpan : styleSpans) {
                str.removeSpan(styleSpan);
                styleFound = true;
              }
              if (!styleFound) {
                str.setSpan(new SubscriptSpan(), end, start,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              subscriptToggle.setChecked(false);
            }
            break;
        }
      }
      else {
        // no selection: when the button is turned off, re-set the span before the cursor as
        // exclusive so that it stops growing
        if (button.isChecked() == false) {
          switch (styleType) {
            case STYLE_BOLD:
            case STYLE_ITALIC:
              // For this one-character range, the query returns spans that cover the character
              // just before the cursor, not those that only touch it.
              StyleSpan styleSpans[] = spannable.getSpans(styleStart - 1, styleStart,
                                                          StyleSpan.class);
              for (StyleSpan styleSpan : styleSpans) {
                // get the location of the old span and set the new style span
                // in its place
                if ((styleSpan.getStyle() == Typeface.BOLD) && (styleType == STYLE_BOLD)) {
                  int oldStyleSpanStart = spannable.getSpanStart(styleSpan);
                  int oldStyleSpanEnd = spannable.getSpanEnd(styleSpan);
                  spannable.removeSpan(styleSpan);
                  // The new span has the same start and end as the old one; only the flags change,
                  // so text typed at the cursor no longer extends it.
                  spannable.setSpan(new StyleSpan(Typeface.BOLD), oldStyleSpanStart,
                                    oldStyleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if ((styleSpan.getStyle() == Typeface.ITALIC) && (styleType == STYLE_ITALIC)) {
                  int oldStyleSpanStart = spannable.getSpanStart(styleSpan);
                  int oldStyleSpanEnd = spannable.getSpanEnd(styleSpan);
                  spannable.removeSpan(styleSpan);
                  spannable.setSpan(new StyleSpan(Typeface.ITALIC), oldStyleSpanStart,
                                    oldStyleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
              }
              break;
            case STYLE_UNDERLINED:
              SbUnderlineSpan underlineSpans[] = spannable.getSpans(styleStart - 1, styleStart,
                                                                      SbUnderlineSpan.class);
              for (SbUnderlineSpan styleSpan : underlineSpans) {
                // get the location of the old span and set the new style
                // span in its place
                int oldStyleSpanStart = spannable.getSpanStart(styleSpan);
                int oldStyleSpanEnd = spannable.getSpanEnd(styleSpan);
                spannable.removeSpan(styleSpan);
                spannable.setSpan(new SbUnderlineSpan(), oldStyleSpanStart,
                                  oldStyleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              break;
            case STYLE_SUPERSCRIPT:
              SuperscriptSpan superscriptSpans[] = spannable.getSpans(styleStart - 1, styleStart,
                      SuperscriptSpan.class);
              for (SuperscriptSpan styleSpan : superscriptSpans) {
                // get the location of the old span and set the new style span
                // in its place
                int oldStyleSpanStart = spannable.getSpanStart(styleSpan);
                int oldStyleSpanEnd = spannable.getSpanEnd(styleSpan);
                spannable.removeSpan(styleSpan);
                spannable.setSpan(new SuperscriptSpan(), oldStyleSpanStart,
                    oldStyleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              break;
              case STYLE_SUBSCRIPT:
            SubscriptSpan subscriptSpans[] = spannable.getSpans(styleStart - 1, styleStart,
                                                                  SubscriptSpan.class);
              for (SubscriptSpan styleSpan : subscriptSpans) {
                // get the location of the old span and set the new style span
                // in its place
                int oldStyleSpanStart = spannable.getSpanStart(styleSpan);
                int oldStyleSpanEnd = spannable.getSpanEnd(styleSpan);
                spannable.removeSpan(styleSpan);
                spannable.setSpan(new SubscriptSpan(), oldStyleSpanStart,
                                  oldStyleSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              break;
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure is logged and swallowed; spans already changed earlier in this call stay
      // changed.
      Log.e(TAG, "Error Handling style button click", e);
    }
  }

  /**
   * Analyze the location of the cursor and sets the appropriate toggle states for selection styles.
   */
  private void setStyleToggleButtons() {
    // Every button is cleared first, so a style absent at the cursor ends up unchecked.
    setToggleState(boldToggle, false);
    setToggleState(italicsToggle, false);
    setToggleState(underlineToggle, false);
    setToggleState(subscriptToggle, false);
    setToggleState(superscriptToggle, false);

    // The styleStart set below also becomes the point from which afterTextChanged starts new
    // spans.
    Spannable spannable = getText();

    // get the character styles at the cursor
    styleStart = getSelectionStart();
    // A zero-width query returns every span touching the cursor, including one ending right at it,
    // so the buttons show the style of the character before the cursor.
    CharacterStyle characterStyles[] = spannable.getSpans(styleStart, styleStart, CharacterStyle.class);
    
 
    boolean colorFound = false;
    int lastColor = 0x00;
    
    for (CharacterStyle style : characterStyles) {
      if (style instanceof StyleSpan) {
        if (((StyleSpan) style).getStyle() == Typeface.BOLD) {
          setToggleState(boldToggle, true);
        }
        if (((StyleSpan) style).getStyle() == Typeface.ITALIC) {
          setToggleState(italicsToggle, true);
        }
      }
      if (style instanceof SbUnderlineSpan) {
        setToggleState(underlineToggle, true);
      }
      if (style instanceof SuperscriptSpan) {
        setToggleState(superscriptToggle, true);
      }
      if (style instanceof SubscriptSpan) {
        setToggleState(subscriptToggle, true);
      }
      if (style instanceof ForegroundColorSpan) {
        colorFound = true;
        // When several color spans touch the cursor, the last one returned decides the button.
        lastColor = ((ForegroundColorSpan) style).getForegroundColor();
      }
    }
    
    if (colorFound) {
      updateColorToggle(lastColor);
    }
    else {
      if (colorToggle != null) {
        colorToggle.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_rte_color_unselected));
        colorToggle.setChecked(false);
        isColorToggleSet = false;
      }
    }
  }

  /**
   * Convenience method for setting toggle button state
   * 
   * @param toggle
   *          - toggle to modify
   * @param state
   *          - state to set the toggle button to
   */
  private void setToggleState(ToggleButton toggle, boolean state) {
    // Buttons may be missing, and onSelectionChanged can run before any are set.
    if (toggle == null) {
      return;
    }
    toggle.setChecked(state);
  }

  /**
   * Listener for changes in the edit text. Used to modify formatting based on changes that have
   * occurred.
   */
  private class SbTextWatcher implements TextWatcher {
    public SbTextWatcher() {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Log.d(TAG, "onTextChanged: [" + s.length() + "] \"" + s.toString() + "\"");
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Covers a net loss of exactly one character, or any change to an empty text. Deleting one
      // character gives count 1 and after 0, so 1; typing one gives 0 - 1 = -1, which is not a
      // backspace.
      if ((count - after == 1) || (s.length() == 0)) {
        isBackspace = true;
      }
      else {
        isBackspace = false;
      }
    }

    public void afterTextChanged(Editable s) {
      try {
        // if there is a character that has been added then analyze the span
        // and if necessary expand it to include it
        int position = Selection.getSelectionStart(getText());
        boolean canEdit = true;
        if (isBackspace) {
          // An empty box also counts as a backspace above, so this case lets the first typed
          // character be styled: typing "a" into an empty box leaves the cursor at 1 and editing
          // goes ahead. Any other deletion is skipped.
          if (position == 1) {
            canEdit = true;
          }
          else {
            canEdit = false;
            lastPosition = position;
          }
        }
        // Runs only when the cursor has moved since the last pass, so a change that leaves the
        // cursor where it was adds no spans.
        if ((canEdit == true) && lastPosition != position) {
          lastPosition = position;
          // Selection.getSelectionStart returns -1 when there is no cursor; the stored value is
          // clamped to 0, while position itself stays negative and fails the check below.
          if (lastPosition < 0) {
            lastPosition = 0;
          }
          if (position > 0) {
            // With styleStart 5 and the cursor moved back to 3, styleStart becomes 2, so the new
            // span covers only the character before the cursor.
            if (styleStart > position) {
              // means characters have been deleted expanding left but expand
              // to the right
              styleStart = position - 1;
            }
            if ((boldToggle != null) && (boldToggle.isChecked())) {
              boolean styleFound = false;
              // Any bold span touching styleStart..position counts as found, so a span is added
              // only when none exists and is never duplicated.
              StyleSpan spans[] = s.getSpans(styleStart, position, StyleSpan.class);
              for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.BOLD) {
                  styleFound = true;
                }
              }
              if (!styleFound) {
                // Inclusive at the start and exclusive at the end: text inserted at the span's
                // start joins it, text inserted at its end does not.
                s.setSpan(new StyleSpan(Typeface.BOLD), styleStart, position,
                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              }
            }
            if ((italicsToggle != null) && (italicsToggle.isChecked())) {
              boolean styleFound = false;
              StyleSpan spans[] = s.getSpans(styleStart, position, StyleSpan.class);
              for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.ITALIC) {
                  styleFound = true;
                }
              }
              if (!styleFound) {
                s.setSpan(new StyleSpan(Typeface.ITALIC), styleStart, position,
                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              }
            }
            if ((underlineToggle != null) && (underlineToggle.isChecked())) {
              boolean styleFound = false;
              SbUnderlineSpan spans[] = s.getSpans(styleStart, position,
                                                      SbUnderlineSpan.class);
              for (SbUnderlineSpan span : spans) {
                styleFound = true;
              }
              if (!styleFound) {
                s.setSpan(new SbUnderlineSpan(), styleStart, position,
                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              }
            }
            if ((subscriptToggle != null) && (subscriptToggle.isChecked())) {
              boolean styleFound = false;
              SubscriptSpan spans[] = s.getSpans(styleStart, position, SubscriptSpan.class);
              for (SubscriptSpan span : spans) {
                styleFound = true;
              }
              if (!styleFound) {
                s.setSpan(new SubscriptSpan(), styleStart, position,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              }
            }
            if ((superscriptToggle != null) && (superscriptToggle.isChecked())) {
              boolean styleFound = false;
              SuperscriptSpan spans[] = s.getSpans(styleStart, position,
                                                          SuperscriptSpan.class);
              for (SuperscriptSpan span : spans) {
                styleFound = true;
              }
              if (!styleFound) {
                s.setSpan(new SuperscriptSpan(), styleStart, position,
                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              }
            }
            if ((colorToggle != null) && (colorToggle.isChecked())) {
              boolean styleFound = false;
              ForegroundColorSpan spans[] = s.getSpans(styleStart, position,
                      ForegroundColorSpan.class);
              for (ForegroundColorSpan span : spans) {
                // The color button's text color, set in updateColorToggle, is the only record of
                // the current color, so typed text takes whatever color the button shows.
                if (span.getForegroundColor() == colorToggle.getCurrentTextColor()) {
                  styleFound = true;
                  break;
                }
              }
              if (!styleFound) {
                // Unlike the other styles, this span is exclusive at both ends.
                s.setSpan(new ForegroundColorSpan(colorToggle.getCurrentTextColor()), 
                          styleStart, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
            }
          }
        }
      }
      catch (Exception e) {
        // Any failure is printed and swallowed, so one bad edit does not stop later ones from
        // being styled.
        e.printStackTrace();
      }
    }
  }

  public void setOnUpsellListener(IUpgradeListener upsellListener) {
    this.onUpsellListener = upsellListener;
  }
  
  public IUpgradeListener getOnUpsellListener() {
    return this.onUpsellListener;
  }
  
  /**
   * All underline checks in this class match this subclass only, so a plain UnderlineSpan in the
   * text is neither reported nor toggled by the underline button.
   */
  private class SbUnderlineSpan extends UnderlineSpan {

  }

}
