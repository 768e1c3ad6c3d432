/*
 * Shows a card's term, as an image thumbnail and/or HTML text, with buttons that act on the card
 * at a given position. onCreate copies the arguments into fields, and onCreateDialog chooses the
 * buttons from the editable and mastered flags. Each action is forwarded, with the stored
 * position, to the target fragment if it implements EditCardDialogCallback.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

/**
 * Fragment that shows the interactions allowed on a card.
 */
public class EditCardDialogFragment extends SbDialogFragment {
    public static interface EditCardDialogCallback {
        public void onEditCard(int position);
        public void onRemoveCard(int position);
        public void onHideCard(int position);
        public void onUnhideCard(int position);
    }

    /**
     * Defaults to 0 from Bundle.getInt when arguments exist without POSITION. The value -1 remains
     * only when there are no arguments.
     */
    private int position = -1;
    /**
     * When true the neutral button reads Unhide and calls onUnhideCard. Otherwise it reads Hide
     * and calls onHideCard.
     */
    private boolean mastered = false;
    private boolean editable = false;
    private String term = "";
    private String termUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("POSITION");
            mastered = args.getBoolean("MASTERED", false);
            editable = args.getBoolean("EDITABLE", false);
            term = args.getString("TERM_TEXT");
            termUrl = args.getString("TERM_URL");
        } else {
            term = getString(R.string.term_first);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_card, null);
        ImageView termImage = (ImageView) v.findViewById(R.id.imageview_term);
        TextView termText = (TextView) v.findViewById(R.id.textview_term);
        // Without an image URL the image view is removed, which the text fallback below checks.
        if (StringUtils.isNullOrEmpty(termUrl)) {
            termImage.setVisibility(View.GONE);
        } else {
            // The thumbnail form of the URL is loaded into the view by the shared image loader.
            ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(termUrl), termImage);
        }
        // An empty term gets a placeholder only when no image is shown. With an image, the text
        // stays blank so the image alone stands for the term.
        if (StringUtils.isNullOrEmpty(term)) {
            if (termImage.getVisibility() == View.GONE) {
                term = getString(R.string.term_first);
            } else {
                term = "";
            }
        }
        // The term is parsed as HTML, so markup renders rather than appearing literally.
        termText.setText(Html.fromHtml(term));
        builder.setView(v);

        // Editable cards get Edit in the negative slot and Remove in the positive slot. Other
        // cards get only Cancel plus Hide or Unhide.
        if (editable) {
            builder.setNegativeButton(getString(R.string.deckpage_edit_menu), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Fragment f = getTargetFragment();
                    if (f instanceof EditCardDialogCallback) {
                        ((EditCardDialogCallback) f).onEditCard(position);
                    }
                }
            });
        } else {
            // A null listener just closes the dialog.
            builder.setNegativeButton(getString(R.string.cancel), null);
        }

        builder.setNeutralButton(mastered ? getString(R.string.unhide) :
            getString(R.string.hide), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Fragment f = getTargetFragment();
                    if (f instanceof EditCardDialogCallback) {
                        if (mastered) {
                            ((EditCardDialogCallback) f).onUnhideCard(position);
                        } else {
                            ((EditCardDialogCallback) f).onHideCard(position);
                        }
                    }
                }
            }
        );

        if (editable) {
            builder.setPositiveButton(getString(R.string.remove_this), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Fragment f = getTargetFragment();
                    if (f instanceof EditCardDialogCallback) {
                        ((EditCardDialogCallback) f).onRemoveCard(position);
                    }
                }
            });
        }

        return builder.create();
    }
}
