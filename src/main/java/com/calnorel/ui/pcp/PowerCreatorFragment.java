/*
 * Shows the power creator program screen. onCreateView inflates a data-bound layout backed by a
 * retained PcpStatusLayout model and wires two buttons. onActivityCreated then reads the program
 * flags from the default shared preferences and picks one of three variants. showCreatorDialog
 * applies the chosen variant by writing the title, the two check states, the button text and the
 * status text into that model, which the binding displays. The make button and the add-cards menu
 * item open deck creation only when NetworkReceiver reports online; otherwise they show a toast.
 * onDestroy drops the model.
 */
package com.calnorel.ui.pcp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.databinding.FragmentPcpBinding;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.viewmodels.PcpStatusLayout;
import com.calnorel.util.StringUtils;

public class PowerCreatorFragment extends AbstractSbFragment {

    /**
     * Loaded from "VIP_PROGRAM_ELIGIBLE" in onActivityCreated. It also gates showCreatorDialog,
     * which does nothing while this is false.
     */
    private boolean isPcpVipProgramActive = false;// Program is enabled for
                                                  // device or not
    private boolean isPowerCreator = false; // user is powercreator or not
    /**
     * Starts empty. The vip branch of showCreatorDialog reads it again and replaces a null or
     * empty value with the no_date string.
     */
    private String expireDateStr = "";
    /**
     * Created lazily in onCreateView. Because the instance is retained, the model survives view
     * recreation. It is set to null in onDestroy.
     */
    private PcpStatusLayout pcpStatusLayout;
    /**
     * Set in onActivityCreated, and in onResume if still null. The vip branch of showCreatorDialog
     * reads it, so it must be set before that call.
     */
    private SharedPreferences mSharedPrefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the model and flags, across configuration changes.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the actionbar title
        activityHelper.setActionBarToStandardMode(getActionBar(), R.string.powercreator_pgrm);
        final FragmentPcpBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pcp, container, false);

        // A retained model is reused. The make-button text is reset to the default each time, and
        // onActivityCreated applies the variant again afterwards.
        if (pcpStatusLayout == null) {
            pcpStatusLayout = new PcpStatusLayout();
        }
        pcpStatusLayout.setMakebtntxt(getString(R.string.pcp_btn1_txt));
        binding.setPcpStatusLayout(pcpStatusLayout);
        binding.keepMakeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Connectivity is checked at click time, not when the view is built.
                if(NetworkReceiver.isOnline()){
                    activityHelper.createDeck(getActivity(), null);
                }else{
                    Toast.makeText(getActivity(), R.string.offline_not_avail, Toast.LENGTH_LONG).show();

                }
            }
        });

        binding.readMoreBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(NetworkReceiver.isOnline()){
                    // Opens the creator_url string in whatever activity handles ACTION_VIEW for
                    // that URI.
                    Intent launchBlog = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.creator_url)));
                    startActivity(launchBlog);
                }else{
                    Toast.makeText(getActivity(), R.string.offline_not_avail, Toast.LENGTH_LONG).show();
                }
            }
        });

        return binding.getRoot();
    }

    // Inject data each time view is created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // So it can tell the activity which menu item was selected.
        setHasOptionsMenu(true);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so a missing key applies no variant and leaves only the default
        // button text.
        isPcpVipProgramActive = mSharedPrefs.getBoolean("VIP_PROGRAM_ELIGIBLE", false);
        if (isPcpVipProgramActive) {
            isPowerCreator = mSharedPrefs.getBoolean("IS_POWERCREATOR", false);
            expireDateStr = mSharedPrefs.getString("PCP_EXPIRIATION_DATE", "");
            // The -1 default matches no branch. isPowerCreator wins regardless of the count;
            // otherwise a count of 0 or 1 gives "one_content", 2 or more gives "two_content", and
            // a negative count gives nothing. For example, IS_POWERCREATOR false with a count of 3
            // shows the pcp_heading2 variant.
            int numberOfFlashcardSets = mSharedPrefs.getInt("VIP_ELIGIBLE_COUNT", -1);
            if (isPowerCreator)
                showCreatorDialog("vip");
            else if (numberOfFlashcardSets == 0 || numberOfFlashcardSets == 1)
                showCreatorDialog("one_content");
            else if (numberOfFlashcardSets >= 2)
                showCreatorDialog("two_content");
        }
    }

    // Fills the powercreator status layout for the given role
    private void showCreatorDialog(String creatRole) {
        // only known roles are shown, and only while the program is active

        if ((isPcpVipProgramActive) && ((creatRole.equals("vip")) || (creatRole.equals("one_content"))
                || (creatRole.equals("two_content")))) {
            // Neither button is checked and status visibility is off.
            if (creatRole.equals("one_content")) {// one set
                pcpStatusLayout.setTitle(getString(R.string.pcp_heading1));
                pcpStatusLayout.setBtn1Chckd(false);
                pcpStatusLayout.setBtn2Chckd(false);
                pcpStatusLayout.setVisible(false);

            } else if (creatRole.equals("two_content")) {// two or more sets
                pcpStatusLayout.setTitle(getString(R.string.pcp_heading2));
                pcpStatusLayout.setBtn1Chckd(true);
                pcpStatusLayout.setBtn2Chckd(false);
                pcpStatusLayout.setVisible(false);

            } else if (creatRole.equals("vip")) {// vip

                // The vip variant checks both buttons and also swaps the make-button text.
                // onCreateView restores the default text on the next view build.
                pcpStatusLayout.setTitle(getString(R.string.pcp_heading3));
                pcpStatusLayout.setBtn1Chckd(true);
                pcpStatusLayout.setBtn2Chckd(true);
                pcpStatusLayout.setMakebtntxt(getString(R.string.pcp_btn1b_txt));


                // Re-reads the expiry date from preferences instead of trusting the field. A
                // stored "" becomes the no_date text, which is then formatted into pcp_status1.
                expireDateStr = mSharedPrefs.getString("PCP_EXPIRIATION_DATE", "");
                if(StringUtils.isNullOrEmpty(expireDateStr)) expireDateStr =
                        getString(R.string.no_date);
                String str = getString(R.string.pcp_status1, expireDateStr);
                pcpStatusLayout.setStatustxt(str);

                pcpStatusLayout.setVisible(true);
            }
        }
    }

    /**
     * Binding adapter for a "font" attribute in layouts. It loads the typeface from assets at
     * "fonts/" plus the given name, creating a new Typeface on every bind.
     */
    @BindingAdapter("font")
    public static void setFont(TextView textView, String font) {
        textView.setTypeface(Typeface.createFromAsset(
                textView.getContext().getAssets(),
                "fonts/" + font));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the model; onCreateView builds a fresh one if a view is created again.
        if (pcpStatusLayout != null) {
            pcpStatusLayout = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Checked only when the menu is created, so going online later adds no item until the menu
        // is rebuilt.
        if(NetworkReceiver.isOnline()){
            inflater.inflate(R.menu.pcp_contribute, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Uses the same online gate as the make button. It returns true even when offline, so
            // the selection counts as handled.
            case R.id.add_cards:
                if(NetworkReceiver.isOnline()){
                    activityHelper.createDeck(getActivity(), null);
                }else{
                    Toast.makeText(getActivity(), R.string.offline_not_avail, Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set the actionbar title
        activityHelper.setActionBarToStandardMode(getActionBar(), R.string.powercreator_pgrm);
        // Fills the preferences field if still unset; onActivityCreated normally sets it.
        if (mSharedPrefs == null)
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }
}
