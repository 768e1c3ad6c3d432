/*
 * Shows the last onboarding screen, whose continue button reports the free choice to the host
 * activity through ProPricingFragment.Callbacks. The host must implement that interface, or
 * onAttach throws. Between detach and the next attach, a no-op callbacks object receives the
 * clicks instead. The student flag travels in the fragment arguments and is read in onCreate,
 * before onCreateView uses it to hide the fourth step of the progress stepper for non-students.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;

import java.util.List;

/**
 * Provides the final onboarding screen - non-pro-aware version
 */
public class LoginOnboardNonProAwareFinishFrag extends AbstractSbFragment {
	private static final String TAG = LoginOnboardNonProAwareFinishFrag.class.getSimpleName();

    /**
     * Argument key for the student flag written by both factory methods and read back in onCreate.
     */
    private static final String IS_STUDENT = "IS_STUDENT";
    /**
     * Stays false unless the arguments say otherwise; when false, onCreateView hides both
     * fourth-step stepper images.
     */
    private boolean isStudent;

    // Callbacks
    private ProPricingFragment.Callbacks mCallbacks = sDummyCallbacks;
    private static final ProPricingFragment.Callbacks sDummyCallbacks = new ProPricingFragment.Callbacks() {
        @Override public void onFree() {}
        @Override public void onMonthPurchase() {}
        @Override public void onQuarterPurchase() {}
        @Override public void onSemesterPurchase() {}
        @Override public void onYearPurchase() {}
        @Override public void onLinkFragment(ProPricingFragment instance) {}

    };

    private Button mContinueBtn;
    private ImageView stepperGrey4;
    private ImageView stepperBlue4;


    /**
     * Factory method
     */
    public static LoginOnboardNonProAwareFinishFrag newInstance(List<FamilyDisplay> selectedClasses, boolean isStudent) {
        // Only the student flag is written to the arguments, which Android keeps when it
        // re-creates the fragment.
        LoginOnboardNonProAwareFinishFrag fragment = new LoginOnboardNonProAwareFinishFrag();
        Bundle args = new Bundle();
        args.putBoolean(IS_STUDENT, isStudent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory method
     */
    public static LoginOnboardNonProAwareFinishFrag newInstance(List<InterestSearchResult> selectedClasses) {
        LoginOnboardNonProAwareFinishFrag fragment = new LoginOnboardNonProAwareFinishFrag();
        Bundle args = new Bundle();
        // This path always stores false, so the fourth-step stepper images are hidden.
        args.putBoolean(IS_STUDENT, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is checked when the fragment attaches, so a wrong host fails at once rather
        // than on the first click.
        if (!(activity instanceof ProPricingFragment.Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + ProPricingFragment.Callbacks.class.getName());
        }
        mCallbacks = (ProPricingFragment.Callbacks) activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps isStudent and the callbacks field across configuration changes
        // of the activity.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Arguments are null only for an instance not built by a factory method, and isStudent
        // then keeps its default of false.
        if (args != null) {
            isStudent = args.getBoolean(IS_STUDENT, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.frag_onboard_teacher_end, null);

        // The grey and blue images of step four are both hidden, so neither the pending nor the
        // done state shows.
        if(!isStudent){
            stepperGrey4 = (ImageView)mMainView.findViewById(R.id.stepper_school4);
            stepperGrey4.setVisibility(View.GONE);
            stepperBlue4 = (ImageView)mMainView.findViewById(R.id.stepper_school4b);
            stepperBlue4.setVisibility(View.GONE);
        }


        return mMainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContinueBtn = (Button)view.findViewById(R.id.next_to_app);
        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this screen is reported the same way as choosing the free plan on the
                // pricing screen.
                mCallbacks.onFree();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference here prevents a late click from calling into a detached
        // activity.
        mCallbacks = sDummyCallbacks;
    }

}
