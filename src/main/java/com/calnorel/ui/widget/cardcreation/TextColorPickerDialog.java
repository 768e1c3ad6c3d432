/*
 * Shows a dialog with six color buttons and reports the chosen text color to a caller-supplied
 * listener. The constructor stores the listener. onCreate inflates the layout and registers the
 * dialog itself as the click listener for every button. onClick maps the clicked view to a color
 * resource, passes the resolved color int to the listener and closes the dialog. The buttons are
 * looked up only in onCreate, so clicks can arrive only after the dialog has been shown.
 */
package com.calnorel.ui.widget.cardcreation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnorel.R;

public class TextColorPickerDialog extends Dialog implements View.OnClickListener {

    private Button blackButton;
    private Button redButton;
    private Button orangeButton;
    private Button greenButton;
    private Button blueButton;
    private Button purpleButton;

    /**
     * May stay null; onClick then only dismisses the dialog and reports no color.
     */
    private OnColorSelectedListener colorSelectedListener = null;

    public TextColorPickerDialog(Context context, OnColorSelectedListener listener) {
        super(context);
        this.colorSelectedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Color:");
        // setContentView must run before the findViewById lookups below, since the buttons come
        // from this layout.
        setContentView(R.layout.dialog_text_color_picker);

        blackButton = (Button) findViewById(R.id.text_color_black);
        blackButton.setOnClickListener(this);
        redButton = (Button) findViewById(R.id.text_color_red);
        redButton.setOnClickListener(this);
        orangeButton = (Button) findViewById(R.id.text_color_orange);
        orangeButton.setOnClickListener(this);
        greenButton = (Button) findViewById(R.id.text_color_green);
        greenButton.setOnClickListener(this);
        blueButton = (Button) findViewById(R.id.text_color_blue);
        blueButton.setOnClickListener(this);
        purpleButton = (Button) findViewById(R.id.text_color_purple);
        purpleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Black is the starting value, so a view that matches none of the six buttons still yields
        // black. The checks are separate ifs, but v is a single view, so at most one of them can
        // match.
        int color = v.getResources().getColor(R.color.rich_text_edit_text_black);

        if (v == blackButton) {
            color = v.getResources().getColor(R.color.rich_text_edit_text_black);
        }
        if (v == redButton) {
            color = v.getResources().getColor(R.color.rich_text_edit_text_red);
        }
        if (v == orangeButton) {
            color = v.getResources().getColor(R.color.rich_text_edit_text_orange);
        }
        if (v == greenButton) {
            color = v.getResources().getColor(R.color.rich_text_edit_text_green);
        }
        if (v == blueButton) {
            color = v.getResources().getColor(R.color.rich_text_edit_text_blue);
        }
        if (v == purpleButton) {
            color = v.getResources().getColor(R.color.rich_text_edit_text_purple);
        }
        if (colorSelectedListener != null) {
            colorSelectedListener.colorSelected(color);
        }
        // Dismissal follows the callback, so the listener runs while the dialog is still showing,
        // and any click closes the dialog.
        dismiss();
    }

    /**
     * Receives the resolved color int, not a resource id.
     */
    public interface OnColorSelectedListener {
        public void colorSelected(int color);
    }

}
