/*
 * Shows the onboarding screen where the user either continues free or opens Pro pricing, reporting
 * the choice to a host that implements the nested Callbacks. Each attach starts a billing-options
 * request (a teacher or a general endpoint, chosen by the stored user type). Its result is
 * delivered on the main thread, where the largest-last campaign discount is worked out and written
 * into the discount texts. The request can finish before or after the view exists, so
 * applyDiscounts runs both from onViewCreated and from the result handler and does nothing while
 * mMainView is null. A PRO_FOR_ALL preference hides the Pro section and skips discounts on the
 * view side.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Onboarding screen making the user aware of Pro -- lets the user continue free or show Pro pricing
 *
 */
public class LoginOnboardProAwarenessFrag extends AbstractSbFragment {

	private static final String TAG = LoginOnboardProAwarenessFrag.class.getSimpleName();
    /**
     * Argument key written only by the no-argument factory; its value is logged in onCreate and
     * used nowhere else.
     */
    private static final String ARG_IS_CLASSESPATH = "ARG_IS_CLASSESPATH";
    /**
     * Argument key holding the enum constant name, turned back into a UserTypeEnum in onCreate.
     */
    private static final String ARG_USERTYPE = "ARG_USERTYPE";

    // [V2] billing api
    private List<PremiumPurchaseDescription> mPurchaseOptions;
    /**
     * Null when the fragment was built by the no-argument factory; in that case onCreateView hides
     * no stepper images.
     */
    private UserTypeEnum userType;
    /**
     * Set only in onViewCreated; applyDiscounts uses it as the sign that the view exists.
     */
    private View mMainView;
    /**
     * Becomes true once any billing option carries a campaign offer, even when that offer has no
     * positive discount.
     */
    private boolean hasDiscount = false;
    /**
     * Discount percent shown in the texts; -1 means none yet, and only positive values replace it,
     * so applyDiscounts shows text only after a real discount arrives.
     */
    private int mAnyDiscount = -1;

    // Callbacks
    private Callbacks mCallbacks = sDummyCallbacks;
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onFreeProAwareness() {}
        @Override
        public void onShowProPricing() {}
    };

    /**
     * Factory method
     */
    public static LoginOnboardProAwarenessFrag newInstance(UserTypeEnum ute) {
        LoginOnboardProAwarenessFrag fragment = new LoginOnboardProAwarenessFrag();
        Bundle args = new Bundle();
        // The enum is stored by name because a Bundle holds strings; onCreate restores it with
        // valueOf, which matches any name produced here.
        args.putString(ARG_USERTYPE, ute.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the variant without a user type, so all stepper images stay visible.
     */
    public static LoginOnboardProAwarenessFrag newInstance() {
        LoginOnboardProAwarenessFrag fragment = new LoginOnboardProAwarenessFrag();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_CLASSESPATH, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        // The host is checked and stored before the billing request starts, so its result can
        // reach a valid callback target.
        mCallbacks = (Callbacks) activity;
        // load [V2] billing api
        loadV2UserBillingOptions();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps userType and any discount already loaded across
        // configuration changes.
        setRetainInstance(true);

        // logging
        UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.onboarding.name());

        Bundle args = getArguments();
        if (args != null) {
            boolean isClassesPath = args.getBoolean(ARG_IS_CLASSESPATH, false);
            String userTypeName = args.getString(ARG_USERTYPE, "");
            // An empty default covers the no-argument factory, where no user type name was stored,
            // so valueOf is never given an empty string.
            if(!StringUtils.isNullOrEmpty(userTypeName)) {
                userType = UserTypeEnum.valueOf(userTypeName);
            }
            Log.d(TAG, "Logging: isClassesPath " + isClassesPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.frag_onboard_pro_aware, null);
        // Non-students skip steps three and four, so both stepper states of each are hidden;
        // teachers skip only step four, and any other type keeps all steps.
        if (userType != null && userType ==  UserTypeEnum.NONSTUDENT) {
            ImageView steppergrey3 = (ImageView) mMainView.findViewById(R.id.stepper_school3);
            steppergrey3.setVisibility(View.GONE);
            ImageView steppergrey4 = (ImageView) mMainView.findViewById(R.id.stepper_school4);
            steppergrey4.setVisibility(View.GONE);

            ImageView steppergblue3 = (ImageView) mMainView.findViewById(R.id.stepper_school3b);
            steppergblue3.setVisibility(View.GONE);
            ImageView steppergblue4 = (ImageView) mMainView.findViewById(R.id.stepper_school4b);
            steppergblue4.setVisibility(View.GONE);
        }
        else if (userType != null && userType == UserTypeEnum.TEACHER) {
            ImageView steppergrey4 = (ImageView) mMainView.findViewById(R.id.stepper_school4);
            steppergrey4.setVisibility(View.GONE);

            ImageView steppergblue4 = (ImageView) mMainView.findViewById(R.id.stepper_school4b);
            steppergblue4.setVisibility(View.GONE);
        }

        return mMainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting the field here is what lets a later billing result update this view; the local
        // of the same name in onCreateView does not set it.
        mMainView = view;

        // Tapping the free header continues free without posting the FREE onboarding event that
        // the free button posts.
        view.findViewById(R.id.free_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onFreeProAwareness();
            }
        });

        Button freeButton = (Button) view.findViewById(R.id.button_free);
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the host is told, so it is sent even if the host then
                // replaces this fragment.
                postOnboardingEvent(OnboardingEvent.FREE);
                mCallbacks.onFreeProAwareness();
            }
        });

        // When Pro is given to everyone, the separator and the whole Pro block are hidden and no
        // paid listeners or discounts are set up.
        Boolean isProForAll = PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false);
        if (isProForAll) {
            LinearLayout line1 = (LinearLayout) view.findViewById(R.id.pro_awareness_seperator);
            line1.setVisibility(View.GONE);

            LinearLayout proFrame = (LinearLayout) view.findViewById(R.id.pro_awareness_pro_lay);
            proFrame.setVisibility(View.GONE);
        }
        else {
            Button paidButton = (Button) view.findViewById(R.id.button_paid);
            paidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // logging
                    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.onboarding.name());
                    mCallbacks.onShowProPricing();
                }
            });
            TextView title = (TextView) view.findViewById(R.id.paid_header);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // logging
                    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.onboarding.name());
                    mCallbacks.onShowProPricing();
                }
            });

            // Covers a billing result that arrived before the view existed; if none has arrived
            // yet, mAnyDiscount is still -1 and nothing changes.
            applyDiscounts();
        }
        applyBrandFont();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference so late clicks or results cannot call into a detached
        // host.
        mCallbacks = sDummyCallbacks;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //           Callback
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Container Activity must provide these
    public interface Callbacks {

        /**
         * Called when the user continues without Pro, from either the free header or the free
         * button.
         */
        public void onFreeProAwareness();
        /**
         * Called when the user asks to see Pro pricing, from either the paid button or the paid
         * header.
         */
        public void onShowProPricing();
    }

    private void postOnboardingEvent(OnboardingEvent event) {
        UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //           Helpers
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void applyBrandFont() {
        // The light font is applied to the whole tree first, then the subtitle is switched to the
        // thin font; reversing the order would leave the subtitle light.
        FontUtils.applyFont((ViewGroup)getView(), R.string.font_light);
        FontUtils.setTypeface(getActivity(), R.id.title_textvwsub, R.string.font_thin);
    }

    /**
     * Scans every option and keeps the last positive discount it meets, checking year, then
     * semester, then month within each offer. For example, an offer with year 20 and month 10
     * leaves mAnyDiscount at 10, and a later option with a semester discount of 15 replaces that
     * with 15.
     */
    private void setupDiscounts() {

        for(PremiumPurchaseDescription moption : mPurchaseOptions) {

            if(moption.getCampaignOffer() != null) {

                hasDiscount = true;

                if (moption.getCampaignOffer().getYearDiscount() != null && moption.getCampaignOffer().getYearDiscount() > 0) {
                    mAnyDiscount = moption.getCampaignOffer().getYearDiscount();
                }
                if (moption.getCampaignOffer().getSemesterDiscount() != null && moption.getCampaignOffer().getSemesterDiscount() > 0) {
                    mAnyDiscount = moption.getCampaignOffer().getSemesterDiscount();
                }
                if (moption.getCampaignOffer().getMonthDiscount() != null && moption.getCampaignOffer().getMonthDiscount() > 0) {
                    mAnyDiscount = moption.getCampaignOffer().getMonthDiscount();
                }
            }
        }

        // Updates the screen straight away when the view already exists; otherwise onViewCreated
        // applies the stored values later.
        applyDiscounts();
    }

    private void applyDiscounts() {

        // Null until onViewCreated runs, so an early billing result only stores the discount
        // values here.
        if(mMainView != null) {

            if(hasDiscount) {
                // Only positive values are ever stored, so this passes only after a real discount
                // was found.
                if(mAnyDiscount >= 0) {

                    TextView featuresText = (TextView) mMainView.findViewById(R.id.dscnt_header);
                    featuresText.setVisibility(View.VISIBLE);

                    featuresText = (TextView) mMainView.findViewById(R.id.features);
                    // The percent sign is appended to the number before formatting, so a discount
                    // of 15 fills the placeholder with "15%".
                    featuresText.setText(String.format(getString(R.string.pro_awareness_student_features_dscnt), Integer.toString(mAnyDiscount)+"%")); //add percent place

                    TextView discountHeader = (TextView) mMainView.findViewById(R.id.dscnt_header);
                    discountHeader.setText(String.format(getString(R.string.dscnt_header), Integer.toString(mAnyDiscount)+"%")); //add percent place
                    FontUtils.setTypeface(getActivity(), R.id.dscnt_header, R.string.font_thin);

                }
            }
        }
    }

    private void loadV2UserBillingOptions() {

        // Teachers get their own billing endpoint; every other stored user type uses the general
        // one.
        if(!PreferenceUtils.getUserType().equals(UserTypeEnum.TEACHER)) {
            // The request runs on the IO scheduler and its results are observed on the main
            // thread, so onNext can change views directly.
            ApiV2RestClient.getApiV2Client().getBillingOptionsRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PremiumPurchaseDescription>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request is only logged, so the screen stays without
                            // discount text.
                            Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                        }

                        @Override
                        public void onNext(ArrayList<PremiumPurchaseDescription> userOptions) {

                            // A result that arrives after the fragment left its activity is
                            // dropped, because getString and getActivity would no longer work.
                            if(isAdded() == false) {
                                return;
                            }

                            if (userOptions != null) {

                                mPurchaseOptions = userOptions;
                                // setup discounts from billing options
                                setupDiscounts();
                            } else {
                                Log.d(TAG, "no user billing options from V2 call");
                                // A null body is treated as a server problem and shown to the
                                // user, unlike an onError, which is only logged.
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        else {
            // Same handling as the general endpoint above; only the endpoint differs.
            ApiV2RestClient.getApiV2Client().getBillingOptionsTeacherRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PremiumPurchaseDescription>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                        }

                        @Override
                        public void onNext(ArrayList<PremiumPurchaseDescription> userOptions) {

                            if(isAdded() == false) {
                                return;
                            }

                            if (userOptions != null) {

                                mPurchaseOptions = userOptions;
                                // setup discounts from billing options
                                setupDiscounts();
                            } else {
                                Log.d(TAG, "no user billing options from V2 call");
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }
}
