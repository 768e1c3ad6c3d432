/*
 * Builds an alert dialog whose title, message, button labels, link and tracking codes all come
 * from the fragment arguments. onCreate copies the arguments into fields, and onCreateDialog reads
 * those fields to decide which buttons exist and what each one does. A button tap records an
 * analytics event when an action index was given. The neutral button then opens a web link, and
 * the positive button calls the target fragment, which gets the call only if it implements
 * CreatorDialogCallback.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.StringUtils;

public class CreatorDialogFragment extends SbDialogFragment {
    /**
     * Implemented by the target fragment. onKeepCreating receives the value passed as
     * CARD_POSITION, and onShareDoc takes nothing.
     */
    public static interface CreatorDialogCallback {
        public void onKeepCreating(int position);
        public void onShareDoc();
    }

    private static final String TAG = "CreatorDialogFragment";

    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

    /**
     * Argument keys for the three button labels. A missing neutral or positive label leaves that
     * button out.
     */
    public static final String BTN_POS = "BTN_POS";
    public static final String BTN_NEUT = "BTN_NEUT";
    public static final String BTN_NEG = "BTN_NEG";

    /**
     * Argument keys for ordinal indexes into EventAction. A negative or absent value means that
     * button tracks nothing.
     */
    public static final String BTN_POS_ACTION = "BTN_POS_ACTION";
    public static final String BTN_NEUT_ACTION = "BTN_NEUT_ACTION";
    public static final String BTN_NEG_ACTION = "BTN_NEG_ACTION";

    private String title = "";
    private String message = "";
    private String posBtnStr = "";
    private String neutBtnStr = "";
    private String negBtnStr = "";
    private String neutUrl = "";
    /**
     * Stays -1 only when there are no arguments. When arguments exist but lack CARD_POSITION, it
     * reads as 0 because Bundle.getInt defaults to 0.
     */
    private int position = -1;

    private int userIdInt;

    private int posEnumInt;
    private int neutEnumInt;
    private int negEnumInt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the fields read below survive
        // without reading the arguments again.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("TITLE");
            message = args.getString("MESSAGE");
            posBtnStr = args.getString(BTN_POS);
            neutBtnStr = args.getString(BTN_NEUT);
            negBtnStr = args.getString(BTN_NEG);
            neutUrl = args.getString("URL");
            position = args.getInt("CARD_POSITION");

            // These four default to -1 so the click handlers can test ">= 0" to decide whether to
            // track an event or attach a user ID label.
            userIdInt = args.getInt("USER_ID", -1);
            posEnumInt = args.getInt(BTN_POS_ACTION, -1);
            neutEnumInt = args.getInt(BTN_NEUT_ACTION, -1);
            negEnumInt = args.getInt(BTN_NEG_ACTION, -1);
        } else {
            // Without arguments only a fallback message is shown. The labels stay empty, so no
            // neutral or positive button is added.
            message = getString(R.string.error_connect_sb);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (!StringUtils.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            builder.setMessage(message);
        }

        // The negative button is always added. Its tap only tracks an event, and then the dialog
        // closes as usual.
        builder.setNegativeButton(negBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (negEnumInt >= 0) {
                    activityHelper.trackEvent(getActivity(),
                            EventCategory.POWER_CREATOR_PROGRAM, EventAction.values()[negEnumInt]);
                }
            }
        });
        if (!StringUtils.isNullOrEmpty(neutBtnStr)) {
            builder.setNeutralButton(neutBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Tapping neutral does nothing unless a URL was supplied. The event is
                    // recorded before the view intent starts.
                    if (!StringUtils.isNullOrEmpty(neutUrl)) {
                        if (neutEnumInt >= 0) {
                            // A non-negative user ID is sent as a decimal string label, so 42
                            // becomes "42".
                            if (userIdInt >= 0) {
                                activityHelper.trackEvent(getActivity(),
                                        EventCategory.POWER_CREATOR_PROGRAM,
                                        EventAction.values()[neutEnumInt],
                                        Integer.toString(userIdInt));
                            } else {
                                activityHelper.trackEvent(getActivity(),
                                        EventCategory.POWER_CREATOR_PROGRAM,
                                        EventAction.values()[neutEnumInt]);
                            }
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(neutUrl));
                        startActivity(i);
                    }
                }
            });
        }
        if (!StringUtils.isNullOrEmpty(posBtnStr)) {
            builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // If no target fragment was set, or it does not implement
                    // CreatorDialogCallback, the tap has no effect beyond closing.
                    Fragment f = getTargetFragment();
                    if (f instanceof CreatorDialogCallback) {
                        // The label text, compared against localized resources, selects the
                        // callback, so labels must be passed as exactly those strings. Any other
                        // label makes the tap do nothing. For example, posBtnStr equal to the
                        // share string leads to onShareDoc.
                        if (posBtnStr.equals(getString(R.string.keep_creating)) ||
                                posBtnStr.equals(getString(R.string.want_more_pro))) {
                            // Keep Creating or Get Pro Unlock On the App
                            if (posEnumInt >= 0) {
                                activityHelper.trackEvent(getActivity(),
                                        EventCategory.POWER_CREATOR_PROGRAM,
                                        EventAction.values()[posEnumInt]);
                            }
                            ((CreatorDialogCallback) f).onKeepCreating(position);
                        } else if (posBtnStr.equals(getString(R.string.share))) {
                            // Share
                            if (posEnumInt >= 0) {
                                activityHelper.trackEvent(getActivity(),
                                        EventCategory.POWER_CREATOR_PROGRAM,
                                        EventAction.values()[posEnumInt]);
                            }
                            ((CreatorDialogCallback) f).onShareDoc();
                        }
                    }
                }
            });
        }

        return builder.create();
    }
}
