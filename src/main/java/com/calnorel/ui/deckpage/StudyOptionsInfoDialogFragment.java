/*
 * A full-screen preview dialog that offers an upgrade or study-guide purchase, deck creation, or a
 * return. The study-guide flag and the DocumentBase are passed in through the fragment arguments
 * by newInstance, and the buttons read them when clicked. The upgrade and create buttons first
 * remove the fragment tagged "studyOptionsDialog", then start their flow, then dismiss this
 * dialog. The return button and the back key only dismiss this dialog.
 */
package com.calnorel.ui.deckpage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.FontUtils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Toast;

public class StudyOptionsInfoDialogFragment extends DialogFragment {

  private static final String TAG = StudyOptionsInfoDialogFragment.class.getSimpleName();

  private static final String ARG_ISSTUDYGUIDE = "ARG_ISSTUDYGUIDE";
  private static final String ARG_DOCUMENT_BASE = "ARG_DOCUMENT_BASE";
  private boolean isStudyGuide = false;

  private Button mUpgradeBtn;
  private Button mCreateBtn;
  private Button mButton;
  private DocumentBase mDocumentBase;

  /**
   * Values are stored in the argument Bundle rather than in fields, so they survive the fragment
   * being recreated. The document is stored with putSerializable, so DocumentBase must be
   * Serializable.
   */
  public static StudyOptionsInfoDialogFragment newInstance(Boolean isStudyG, DocumentBase documentBase) {
    Bundle args = new Bundle();
    args.putBoolean(ARG_ISSTUDYGUIDE, isStudyG);
    args.putSerializable(ARG_DOCUMENT_BASE, documentBase);
    StudyOptionsInfoDialogFragment frag = new StudyOptionsInfoDialogFragment();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is retained across configuration changes and cannot be cancelled. Because of
    // this, the back key is handled by the dialog's key listener instead.
    setRetainInstance(true);
    setCancelable(false);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resizes the window on every resume so the dialog fills the screen instead of using the
    // theme's default dialog size.
    getDialog().getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
      WindowManager.LayoutParams.FILL_PARENT);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onDestroyView() {
    // For a retained fragment, clearing the dismiss message stops the dialog from being dismissed
    // when its view is torn down, for example during rotation.
    if (getDialog() != null && getRetainInstance())
      getDialog().setDismissMessage(null);
    super.onDestroyView();
  }

  private void applyBrandFont(View view) {
    if (view != null && view instanceof ViewGroup) {
      FontUtils.applyFont((ViewGroup) view, R.string.font_light);
      FontUtils.setTypeface(view, R.id.header, R.string.font_thin);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    final View view = getSupportActivity().getLayoutInflater().inflate(R.layout.dialog_studyoptions_info_preview, null);
    mUpgradeBtn = (Button) view.findViewById(R.id.button_upgrade);

    // For a study guide, the header text and the upgrade button label are changed. Otherwise the
    // layout's default text is kept.
    if (getArguments().getBoolean(ARG_ISSTUDYGUIDE)) {

      TextView headerCopy = (TextView) view.findViewById(R.id.header_copy);
      headerCopy.setText(R.string.preview_info_copy_studyguide);

      mUpgradeBtn.setText(R.string.studyguide_price);

    }

    mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StudyOptionsDialogFragment studyOptionsDialogFragment = (StudyOptionsDialogFragment) getFragmentManager()
          .findFragmentByTag("studyOptionsDialog");
        // Removes the underlying study options dialog before the next screen opens.
        // commitAllowingStateLoss lets this commit go through even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().remove(studyOptionsDialogFragment).commitAllowingStateLoss();
        SbActivityHelper activityHelper = SbActivityHelper.getInstance();

        if (getArguments().getBoolean(ARG_ISSTUDYGUIDE)) {
          // The document is read from the arguments only now, at click time. A missing document
          // shows a billing error toast instead of the purchase UI.
          mDocumentBase = (DocumentBase) getArguments().getSerializable(ARG_DOCUMENT_BASE);
          if (mDocumentBase != null) {
            activityHelper.showStudyGuidePurchaseUi(StudyOptionsInfoDialogFragment.this,
              mDocumentBase, "preview");
          } else {
            Toast.makeText(getSupportActivity(), R.string.error_in_app_billing, Toast.LENGTH_SHORT).show();
          }
        } else {
          activityHelper.showUpgradeActivity(getSupportActivity());
        }
        dismiss();
      }
    });

    mCreateBtn = (Button) view.findViewById(R.id.button_create);
    mCreateBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StudyOptionsDialogFragment studyOptionsDialogFragment = (StudyOptionsDialogFragment) getFragmentManager()
          .findFragmentByTag("studyOptionsDialog");
        getSupportFragmentManager().beginTransaction().remove(studyOptionsDialogFragment).commitAllowingStateLoss();
        SbActivityHelper activityHelper = SbActivityHelper.getInstance();
        // The deck is created with null as its second argument. This dialog is then dismissed like
        // the others.
        activityHelper.createDeck(getSupportActivity(), null);
        dismiss();
      }
    });

    mButton = (Button) view.findViewById(R.id.button_return);
    mButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Dismisses only this dialog, so the study options dialog underneath stays open.
        dismiss();
      }
    });
    Dialog dialog = new Dialog(getSupportActivity(), R.style.AcceptProModal_Dialog);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false means the key event is not consumed, even though the dialog is dismissed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          dismiss();
        }
        return false;
      }
    });
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
    // The fragment itself receives the dismiss callback, so the DialogFragment's dismiss handling
    // runs when the dialog closes.
    dialog.setOnDismissListener(this);
    dialog.setContentView
        (view);

    return dialog;
  }

}
