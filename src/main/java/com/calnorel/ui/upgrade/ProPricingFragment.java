/*
 * Shows the pro upgrade pricing screen, fills its monthly, semesterly and annual buttons with
 * prices, and runs the in-app purchase and server registration for the chosen plan. On attach it
 * fetches the billing options from the server and the user's current subscription SKU. The options
 * set the button tags, levels and prices; then an IabHelper is set up and queried for subscription
 * SKUs first and one-time SKUs second, and each reply updates the button texts, the subscription
 * flags and a SharedPreferences price cache. A button click launches a purchase flow for the SKU
 * in the button's tag, and the result returns through onActivityResult to the purchase listener,
 * which checks the payload and posts the receipt to the server. Fields such as currSku,
 * mTimePeriod, the prices and the subscription flags are shared across these asynchronous steps,
 * and the instance is retained across configuration changes.
 */
package com.calnorel.ui.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PlayStoreProduct;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.billing.util.Inventory;
import com.calnorel.billing.util.Purchase;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FacebookLoggerUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the single click listener for the three price buttons and the "no thanks" button, and
 * tells them apart by identity in onClick.
 */
public class ProPricingFragment extends AbstractSbFragment implements View.OnClickListener {

    //constants
    public static final String ARG_HIDE_FREE = "ARG_HIDE_FREE";
    /**
     * The value stored under this key becomes mTrackingString, which is sent with every
     * user-activity post made from a price button click.
     */
    public static final String ARG_TRACKING_STRING = "ARG_TRACKING_STRING";

    //In-app Billing constants and objects
    public static final int RC_UPGRADE_REQUEST = 10003;
    /**
     * Item type given to queryInventoryAsync for one-time products; ITEM_TYPE_SUBS below is used
     * for recurring products.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final String TAG = "ProPricingFragment";
    /**
     * Stays null until the server replies with options, and filterVisiblePricingOptions treats
     * null as "still loading" and shows the spinner. An empty list counts as a reply.
     */
    private List<PremiumPurchaseDescription> mPurchaseOptions;
    private IabHelper mIabHelper;
    /**
     * Both SKU lists are rebuilt from mPurchaseOptions on every requestPlayStoreSkuPrices call,
     * and the inventory listeners iterate them to pick SKU details out of the store reply.
     */
    private ArrayList<String> inAppSkuList;
    private ArrayList<String> subsSkuList;

    //bindable fields (in-app buttons)
    private TextView mTextFeatures;
    private Button mButtonAnnual;
    private Button mButtonSemesterly;
    private RelativeLayout mButtonSemesterlyLay;
    private RelativeLayout mButtonMonthLay;
    private Button mButtonMonth;
    private Button mButtonNoThanks;
    private TextView mTextAnnualHeader;
    private TextView mTextSemesterHeader;
    private TextView mTextMonthHeader;
    private TextView mTextProMonthlyPrice;
    private TextView mTextProSemesterlyPrice;
    private TextView mTextProAnnualPrice;
    private RelativeLayout mButtonAnnualLay;
    private View mProgressSpinner;
    /**
     * Set to true as soon as any purchase option carries a campaign offer, and no shown code sets
     * it back to false. The three percentages below start at -1, and only values above 0 are shown
     * in a header.
     */
    private boolean hasDiscount = false;
    private int mYearDiscount = -1;
    private int mSemesterDiscount = -1;
    private int mMonthDiscount = -1;
    private String sourceTypeStr = "";
    /**
     * Each flag is set to true when the store lists the button's SKU as a subscription and to
     * false when it lists it as a one-time product. The flags choose the header text, the "/mo"
     * suffix, the purchase flow type and whether skuId is sent to the server.
     */
    private boolean isYrlySubscription;
    private boolean isSemsSubscription;
    private boolean isMnthSubscription;
    /**
     * Prices are in dollars. A cached store price parsed by getDollarValue may fill them first,
     * but populateProButtonsFromServer then overwrites them with the server price, and a later
     * store reply can overwrite them again.
     */
    private float annualPrice = 0.0f;
    private float semesterlyPrice = 0.0f;
    private float monthlyPrice = 0.0f;
    /**
     * The SKU of the button that was last clicked. The purchase listener compares the finished
     * purchase against it, and the inventory listener used by consumeItem consumes the purchase
     * for it.
     */
    private String currSku = "";
    /**
     * Used only by consumeItem. When the inventory query succeeds, it consumes the purchase
     * recorded for currSku, and the result is only logged by mConsumeFinishedListener.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.e(TAG, "mReceivedInventoryListener error");
            } else {
                // query inventory succeeded; consume item
                mIabHelper.consumeAsync(inventory.getPurchase(currSku), mConsumeFinishedListener);
            }
        }
    };
    // Reads the prices of the one-time SKUs and shows them on the matching buttons.
    IabHelper.QueryInventoryFinishedListener mInAppInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Logging: mInAppInventoryListener finished." + result);
            // have we been disposed of in the meantime? If so, quit.
            if (mIabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Logging: Query inventory was successful.");
            // The preferences may not have been loaded yet if this reply arrives before
            // onViewCreated has run, so they are fetched here on demand.
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            SharedPreferences.Editor spEditor = mSharedPrefs.edit();
            // Loop thru all the SKU's returned,
            // localize the price and display the value for the button display text.
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

            // The loop walks the SKUs that were requested rather than the inventory, so a SKU that
            // the store did not return details for is skipped.
            for (String ss : inAppSkuList) {
                if (inventory.getSkuDetails(ss) != null) {
                    String productSkuName = inventory.getSkuDetails(ss).getSku();
                    String productPriceName = inventory.getSkuDetails(ss).getPrice();
                    if (!StringUtils.isNullOrEmpty(productSkuName)) {
                        // cache the price under its SKU
                        if (!StringUtils.isNullOrEmpty(productPriceName)) {
                            // The raw store price string is cached under its SKU name.
                            // populateProButtonsFromServer reads it back on a later load, before
                            // the store has replied.
                            spEditor.putString(productSkuName, productPriceName);
                        }

                        // A SKU updates a button only when the button's layout is visible and the
                        // SKU equals the button's tag. populateProButtonsFromServer sets both the
                        // tags and the visibility before the store query is started.
                        if (mButtonMonthLay.getVisibility() == View.VISIBLE
                                && productSkuName.equals(mButtonMonth.getTag())) {
                            // As a one-time product, the monthly button shows the plain price with
                            // no per-month suffix, unlike the subscription case.
                            isMnthSubscription = false;
                            if (!StringUtils.isNullOrEmpty(productPriceName)) {
                                // If the store price is empty, the previous value (normally the
                                // server price) is kept and formatted instead.
                                monthlyPrice = getDollarValue(productPriceName);
                            }
                            String displayPrice = defaultFormat.format(monthlyPrice);

                            if (!StringUtils.isNullOrEmpty(displayPrice)) {
                                displayPrice = StringUtils.filterDollarSign(displayPrice);
                                //display the price per unit
                                mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice)));
                            }
                        } else if (mButtonSemesterlyLay.getVisibility() == View.VISIBLE
                                && productSkuName.equals(mButtonSemesterly.getTag())) {
                            // The semester price is shown per month. For example, 29.99 / 6 =
                            // 4.998, which formats as "$5.00" and is shown with the "/mo" suffix.
                            isSemsSubscription = false;
                            if (!StringUtils.isNullOrEmpty(productPriceName)) {
                                semesterlyPrice = getDollarValue(productPriceName);
                            }
                            // Calculate the monthly price to display on the button.
                            String displayPrice = defaultFormat.format(semesterlyPrice / 6.0f);

                            if (!StringUtils.isNullOrEmpty(displayPrice)) {
                                displayPrice = StringUtils.filterDollarSign(displayPrice);
                                //display the price per unit
                                mButtonSemesterly.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                            }
                        } else if (mButtonAnnualLay.getVisibility() == View.VISIBLE
                                && productSkuName.equals(mButtonAnnual.getTag())) {
                            // The annual price is shown per month. For example, 59.99 / 12 ≈
                            // 4.9992, which formats as "$5.00".
                            isYrlySubscription = false;
                            if (!StringUtils.isNullOrEmpty(productPriceName)) {
                                annualPrice = getDollarValue(productPriceName);
                            }
                            // Calculate the monthly price to display on the button.
                            String displayPrice = defaultFormat.format(annualPrice / 12.0f);
                            if (!StringUtils.isNullOrEmpty(displayPrice)) {
                                displayPrice = StringUtils.filterDollarSign(displayPrice);
                                mButtonAnnual.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                            }
                        }
                    }
                }
            }
            // The cached prices are written once after the loop. The headers and the price lines
            // are then rebuilt, because the subscription flags and prices may have changed.
            spEditor.apply();
            populateFeatures();
            filterVisiblePricingOptions();
        }
    };
    // Reads the prices of the subscription SKUs, shows them on the matching buttons
    // and then queries the one-time SKUs.
    IabHelper.QueryInventoryFinishedListener mSubsGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // have we been disposed of in the meantime? If so, quit.
            if (mIabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            SharedPreferences.Editor spEditor = mSharedPrefs.edit();
            // Loop thru all the SKU's returned,
            // localize the price and display the value for the button display text.
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

            // Same matching as the one-time listener, except that a matched button is marked as a
            // subscription, and the monthly button also gets the "/mo" suffix.
            for (String ss : subsSkuList) {
                if (inventory.getSkuDetails(ss) != null) {
                    String productSkuName = inventory.getSkuDetails(ss).getSku();
                    String productPriceName = inventory.getSkuDetails(ss).getPrice();
                    if (!StringUtils.isNullOrEmpty(productSkuName)) {
                        // cache the price under its SKU
                        if (!StringUtils.isNullOrEmpty(productPriceName)) {
                            spEditor.putString(productSkuName, productPriceName);
                        }

                        if (mButtonMonthLay.getVisibility() == View.VISIBLE
                                && productSkuName.equals(mButtonMonth.getTag())) {
                            // The monthly SKU is recurring here, so the click launches a
                            // subscription flow and the header uses the subscription text.
                            isMnthSubscription = true;
                            if (!StringUtils.isNullOrEmpty(productPriceName)) {
                                monthlyPrice = getDollarValue(productPriceName);
                            }
                            String displayPrice = defaultFormat.format(monthlyPrice);
                            if (!StringUtils.isNullOrEmpty(displayPrice)) {
                                displayPrice = StringUtils.filterDollarSign(displayPrice);
                                mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                            }
                        } else if (mButtonSemesterlyLay.getVisibility() == View.VISIBLE
                                && productSkuName.equals(mButtonSemesterly.getTag())) {
                            isSemsSubscription = true;
                            if (!StringUtils.isNullOrEmpty(productPriceName)) {
                                semesterlyPrice = getDollarValue(productPriceName);
                            }
                            // Calculate the monthly price to display on the button.
                            String displayPrice = defaultFormat.format(semesterlyPrice / 6.0f);

                            if (!StringUtils.isNullOrEmpty(displayPrice)) {
                                displayPrice = StringUtils.filterDollarSign(displayPrice);
                                mButtonSemesterly.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                            }
                        } else if (mButtonAnnualLay.getVisibility() == View.VISIBLE
                                && productSkuName.equals(mButtonAnnual.getTag())) {
                            isYrlySubscription = true;
                            if (!StringUtils.isNullOrEmpty(productPriceName)) {
                                annualPrice = getDollarValue(productPriceName);
                            }
                            // Calculate the monthly price to display on the button.
                            String displayPrice = defaultFormat.format(annualPrice / 12.0f);
                            if (!StringUtils.isNullOrEmpty(displayPrice)) {
                                displayPrice = StringUtils.filterDollarSign(displayPrice);
                                mButtonAnnual.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                            }
                        }
                    }
                }
            }

            spEditor.apply();
            populateFeatures();
            filterVisiblePricingOptions();
            // The one-time query is started only after this reply has been handled. Its listener
            // therefore runs second and resets the flag for any button whose SKU it also matches.
            if (inAppSkuList != null && inAppSkuList.size() > 0)
                mIabHelper.queryInventoryAsync(true, inAppSkuList, ITEM_TYPE_INAPP, mInAppInventoryListener);
        }
    };
    /**
     * Consumption results, whether they come from a failed purchase or from consumeItem, are only
     * logged. Nothing in the UI or the stored state changes.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        Log.d(TAG, "mConsumeFinishedListener isSuccess");
                    } else {
                        Log.d(TAG, "mConsumeFinishedListener error");
                    }
                }
            };
    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an {@link Activity}.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onLinkFragment(final ProPricingFragment proPricingFragment) {
        }

        @Override
        public void onYearPurchase() {
        }

        @Override
        public void onSemesterPurchase() {
        }

        @Override
        public void onQuarterPurchase() {
        }

        @Override
        public void onMonthPurchase() {
        }

        @Override
        public void onFree() {
        }
    };
    /**
     * The receipt, signature and SKU of the last registered purchase are kept so that failSafe can
     * store them if the server registration does not succeed.
     */
    private String productReceipt;
    private String productSignature;
    private String productSkuId;
    /**
     * Points to the host activity while the fragment is attached, and to the no-op dummy
     * otherwise, so calls made after detach have no effect.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private boolean mHideFree = false;
    private String mTrackingString = "";
    /**
     * Holds the user id as a string, set on each purchase click. verifyDeveloperPayload compares
     * the returned purchase's payload against it.
     */
    private String payload = "";
    private PremiumLevel mPremiumLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumAnnualLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumSemesterLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumMonthLevel = PremiumLevel.NONE;
    private SharedPreferences mSharedPrefs;
    /**
     * Set to 12, 6 or 1 by the annual, semester and monthly clicks, and -1 before any click. It
     * selects the registered price, fills the productId sent to the server and decides which
     * purchase callback is dispatched afterwards.
     */
    private int mTimePeriod = -1;
    private PlayStoreProduct playStoreProduct;
    /**
     * Holds the SKU the server reports for the user's existing subscription. When it is non-empty,
     * subscription clicks launch the flow that replaces these SKUs instead of a plain subscription
     * flow.
     */
    private List<String> alreadyPurchasedSubsSkus;
    /**
     * Handles the server's reply to upgradePurchaseRegisterV2. Only status 200 counts as success;
     * any other status or a network error saves the receipt through failSafe.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object bodyObject, Response response) {
            if (response.getStatus() == 200) {
                clearFailSafe();
                // Reloading billing info with purchaseCompleted set to true is what dispatches the
                // period-specific purchase callback and saves the premium level.
                loadV2UserBillingInfo(true);
                Toast.makeText(getActivity(), R.string.pro_purchased, Toast.LENGTH_LONG).show();
            } else {
                failSafe();
                Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            failSafe();
            Log.e(TAG, "Logging: retrofitError.getMessage() " + error.getMessage());
            Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
        }
    };

    public ProPricingFragment() {
    }

    /**
     * The tracking string is stored under both ARG_TRACKING_STRING and "SOURCE_TYPE". onCreate
     * reads them into mTrackingString and into sourceTypeStr, which is sent as "source" when a
     * purchase is registered.
     */
    public static ProPricingFragment newInstance(final String trackingString) {

        final ProPricingFragment frag = new ProPricingFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TRACKING_STRING, trackingString);
        args.putString("SOURCE_TYPE", trackingString);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Called when this fragment is attached to an activity. This is where you must retrieve a reference to the parent Activity (specifically a class that
     * implements the {@link ProPricingFragment.Callbacks} interface). This callback interface will be used to communicate with the parent Activity when the user
     * interacts with this Fragment.
     */
    @Override
    public void onAttach(final Activity activity) {
        // The host must implement Callbacks, or attaching fails with a ClassCastException. The two
        // server requests start here, before the view exists, and their replies can arrive in
        // either order.
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
        // Hands this fragment to the host activity before any server request is made.
        mCallbacks.onLinkFragment(this);

        //Load the mPurchaseOptions that the user can purchase and start IABHelper
        loadV2UserBillingOptions();

        //load alreadyPurchasedSubsSkus from V2
        loadV2UserBillingInfo(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeping the instance across configuration changes keeps the helper, the prices, the
        // flags and the SKU tags' sources alive. Only the views are rebuilt, which is why
        // onViewCreated recomputes the headers from the fields.
        setRetainInstance(true);

        final Bundle args = getArguments();
        if (null != args) {
            // The free option is read from ARG_HIDE_FREE, which newInstance does not set, so it
            // stays false unless a caller adds it.
            mHideFree = args.getBoolean(ARG_HIDE_FREE, false);
            mTrackingString = args.getString(ARG_TRACKING_STRING, "");
            sourceTypeStr = args.getString("SOURCE_TYPE", "");
        }

        Log.d(TAG, "Logging: onCreate sourceTypeStr " + sourceTypeStr);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // enforce a light theme so we don't fall back to the <application> theme from the manifest
        final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        // clone the inflater using the theme wrapper to avoid the dark theme
        final LayoutInflater themedInflater = inflater.cloneInContext(themeWrapper);
        // inflate the view
        final View layout = themedInflater.inflate(R.layout.fragment_pro_pricing, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.logBundle(TAG, getArguments(), "onViewCreated: ", "arguments");

        mTextFeatures = (TextView) view.findViewById(R.id.features);

        // The default preferences hold both the SKU price cache and the saved receipt used by
        // failSafe.
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mTextFeatures.setText(R.string.pro_billing_student_features);
        //Hide teacher specific features
        view.findViewById(R.id.unlimited_studyguides).setVisibility(View.GONE);
        view.findViewById(R.id.spacer5).setVisibility(View.GONE);
        view.findViewById(R.id.not_include_studyguides).setVisibility(View.GONE);

        //Bind the pricing buttons
        mButtonAnnualLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_annual);
        mButtonSemesterlyLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_semesterly);
        mButtonMonthLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_monthly);
        mButtonAnnual = (Button) view.findViewById(R.id.button_sb_pro_annual);
        mButtonAnnual.setOnClickListener(this);

        mButtonSemesterly = (Button) view.findViewById(R.id.button_sb_pro_semester);
        mButtonSemesterly.setOnClickListener(this);

        mButtonMonth = (Button) view.findViewById(R.id.button_sb_pro_month);
        mButtonMonth.setOnClickListener(this);

        mTextMonthHeader = (TextView) view.findViewById(R.id.text_sb_pro_month);
        mTextSemesterHeader = (TextView) view.findViewById(R.id.text_sb_pro_semester);
        mTextAnnualHeader = (TextView) view.findViewById(R.id.text_sb_pro_annual);
        mButtonNoThanks = (Button) view.findViewById(R.id.no_thanks);
        mButtonNoThanks.setOnClickListener(this);

        mTextProMonthlyPrice = (TextView) view.findViewById(R.id.text_sb_pro_month_price);
        mTextProSemesterlyPrice = (TextView) view.findViewById(R.id.text_sb_pro_semester_monthly_price);
        mTextProAnnualPrice = (TextView) view.findViewById(R.id.text_sb_pro_annual_monthly_price);

        // The headers below are rebuilt from the retained flags and discounts, so that a recreated
        // view shows the same texts as before. Only layouts that are visible in the new view get a
        // header.
        mProgressSpinner = view.findViewById(R.id.progress_spinner);
        //Check if discounts are available from server
        final String moDiscount;
        if (isMnthSubscription) {
            moDiscount = getString(R.string.subs_month);
        } else if (hasDiscount && mMonthDiscount > 0) {
            moDiscount = String.format(getString(R.string.dscnt_month), Integer.toString(mMonthDiscount) + "%");
        } else {
            moDiscount = getString(R.string.orig_onemonth);
        }
        if (mButtonMonthLay.getVisibility() == View.VISIBLE) {
            mTextMonthHeader.setText(moDiscount);
        }

        final String semDiscount;
        // The semester header is the same subscription text whether or not the SKU is a
        // subscription. Only a positive campaign discount changes it.
        if (isSemsSubscription) {
            semDiscount = getString(R.string.subs_semes);
        } else if (hasDiscount && mSemesterDiscount > 0) {
            semDiscount = String.format(getString(R.string.dscnt_semester), Integer.toString(mSemesterDiscount) + "%");
        } else {
            semDiscount = getString(R.string.subs_semes);
        }
        if (mButtonSemesterlyLay.getVisibility() == View.VISIBLE) {
            mTextSemesterHeader.setText(semDiscount);
        }

        final String rarDiscount;
        if (isYrlySubscription) {
            rarDiscount = getString(R.string.subs_year);
        } else if (hasDiscount && mYearDiscount > 0) {
            rarDiscount = String.format(getString(R.string.dscnt_year), Integer.toString(mYearDiscount) + "%");
        } else {
            rarDiscount = getString(R.string.subs_year);
        }
        if (mButtonAnnualLay.getVisibility() == View.VISIBLE) {
            mTextAnnualHeader.setText(rarDiscount);
        }

        List<PremiumPurchaseDescription> purchaseOptions = mPurchaseOptions;

        // change any custom fonts
        applyBrandFont();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Intercom in-app messages are hidden while this screen is resumed and made visible again
        // when it pauses.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Logging: onResume sourceTypeStr " + sourceTypeStr);
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Loader 16 is destroyed here. The callbacks are then reset so that a late billing or
        // server reply reaches the dummy instead of the detached activity.
        getLoaderManager().destroyLoader(16);

        // Reset the Callbacks interface to the dummy implementation
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        // Setting the helper to null is what makes the inventory and purchase listeners quit if
        // they fire after the fragment is destroyed.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    /**
     * Applies the light font to the whole fragment view, then the thin font to the paid header. It
     * therefore needs getView to be non-null.
     */
    private void applyBrandFont() {
        FontUtils.applyFont((ViewGroup) getView(), R.string.font_light);
        FontUtils.setTypeface(getActivity(), R.id.paid_header, R.string.font_thin);
    }

    /**
     * Applies the server's purchase options to the buttons, and expects the buttons to have been
     * bound in onViewCreated already. Each option's time period picks its button; the button gets
     * the option's SKU as its tag and its premium level, and shows the price cached from an
     * earlier store reply when there is one. After the loop, the headers and visibility are
     * refreshed even when mPurchaseOptions is null, which shows the spinner.
     */
    private void populateProButtonsFromServer() {
        if (mPurchaseOptions != null) {
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
            for (PremiumPurchaseDescription ppd : mPurchaseOptions) {
                int tp = ppd.getTimePeriod();
                // Each option that has a campaign offer overwrites all three discount percentages,
                // so the last such option in the list decides them.
                if (ppd.getCampaignOffer() != null) {
                    hasDiscount = true;
                    mMonthDiscount = ppd.getCampaignOffer().getMonthDiscount();
                    mSemesterDiscount = ppd.getCampaignOffer().getSemesterDiscount();
                    mYearDiscount = ppd.getCampaignOffer().getYearDiscount();
                }

                String pricePerUnitPerMonth = "";
                // The cached value is the raw store price string, such as "$59.99", stored by an
                // inventory listener under this SKU.
                if (ppd.getplayStoreSKU() != null) {
                    pricePerUnitPerMonth = mSharedPrefs.getString(ppd.getplayStoreSKU(), "");
                }

                // Only periods 1, 6 and 12 have buttons. An option with any other period changes
                // only the discount fields.
                switch (tp) {
                    case 1: {  //Month
                        mButtonMonth.setTag(ppd.getplayStoreSKU());
                        mPremiumMonthLevel = ppd.getPremiumLevel();
                        if (!StringUtils.isNullOrEmpty(pricePerUnitPerMonth)) {
                            monthlyPrice = getDollarValue(pricePerUnitPerMonth);
                            String displayPrice = defaultFormat.format(monthlyPrice);
                            displayPrice = StringUtils.filterDollarSign(displayPrice);
                            if (isMnthSubscription) {
                                mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                            } else {
                                mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                        StringUtils.filterZeroCents(displayPrice)));
                            }
                        }
                        // The cached store price is used only for the button text. The field then
                        // takes the server price, which is the price used for logging and
                        // registration until a new store reply replaces it.
                        monthlyPrice = ppd.getPrice().floatValue();
                        break;
                    }
                    case 6:  //Semesterly
                        mButtonSemesterly.setTag(ppd.getplayStoreSKU());
                        mPremiumSemesterLevel = ppd.getPremiumLevel();
                        if (!StringUtils.isNullOrEmpty(pricePerUnitPerMonth)) {
                            semesterlyPrice = getDollarValue(pricePerUnitPerMonth);
                            String displayPrice = defaultFormat.format(semesterlyPrice / 6.0f);
                            displayPrice = StringUtils.filterDollarSign(displayPrice);
                            mButtonSemesterly.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                    StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                        }
                        semesterlyPrice = ppd.getPrice().floatValue();
                        break;
                    case 12: {  //Yearly
                        mButtonAnnual.setTag(ppd.getplayStoreSKU());
                        mPremiumAnnualLevel = ppd.getPremiumLevel();
                        if (!StringUtils.isNullOrEmpty(pricePerUnitPerMonth)) {
                            annualPrice = getDollarValue(pricePerUnitPerMonth);
                            String displayPrice = defaultFormat.format(annualPrice / 12.0f);
                            displayPrice = StringUtils.filterDollarSign(displayPrice);
                            mButtonAnnual.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) +
                                    StringUtils.filterZeroCents(displayPrice) + getString(R.string.html_slash_mo)));
                        }
                        // For example, a cached "$59.99" shows "$5.00/mo" on the button (59.99 /
                        // 12), while annualPrice becomes the server's price for the option.
                        annualPrice = ppd.getPrice().floatValue();
                        break;
                    }
                }
            }
        }

        // These run after the loop, so the headers use the final discount values and the
        // visibility uses every option's product name.
        populateFeatures();

        filterVisiblePricingOptions();
    }

    /**
     * Start the IAB and query the Google Play Store for the product prices.
     * InitListener is triggered if IAB instantiation is successful
     */
    private void startIabSkuDetailRequest() {
        // Without billing support the helper stays null. Later clicks then fall to
        // showUnsupportedError, because onClick checks the same flag first.
        if (PreferenceUtils.isBillingSupported()) {
            // load IABK from Java class SbApplication
            String sbKey = SbApplication.getHelperKey();
            mIabHelper = new IabHelper(getActivity(), sbKey);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        Toast.makeText(getActivity(), R.string.error_in_app_billing, Toast.LENGTH_LONG).show();
                        // Clearing the helper on a failed setup makes every purchase button click
                        // do nothing, because onClick checks that the helper is not null.
                        mIabHelper = null;
                        return;
                    }

                    //populate the price of each of the skus in buttons
                    requestPlayStoreSkuPrices();
                }
            });
        }
    }


    /**
     * Should be called when IAB is instantiated OnIabSetupFinishedListener
     */
    private void requestPlayStoreSkuPrices() {
        // Store prices can be requested only once both the helper is set up and the server options
        // have arrived. startIabSkuDetailRequest is called only from the options reply, so both
        // hold on that path.
        if ((mIabHelper == null) || mPurchaseOptions == null) return;
        inAppSkuList = new ArrayList<>();
        subsSkuList = new ArrayList<>();
        for (PremiumPurchaseDescription ppd : mPurchaseOptions) {
            if (!StringUtils.isNullOrEmpty(ppd.getplayStoreSKU())) {
                // When an option carries a Play Store product, that product's ID and recurring
                // flag decide the list. Otherwise the option's SKU is treated as a one-time
                // product.
                if (ppd.getPlayStoreProduct() != null) {
                    playStoreProduct = ppd.getPlayStoreProduct();
                    if (playStoreProduct.isRecurring()) {
                        subsSkuList.add(playStoreProduct.getID());
                    } else {
                        inAppSkuList.add(playStoreProduct.getID());
                    }
                } else {
                    inAppSkuList.add(ppd.getplayStoreSKU());
                }
            }
        }

        // Subscriptions are queried first, and their listener chains the one-time query. The
        // one-time list is queried here directly only when there are no subscription SKUs.
        if (subsSkuList != null && subsSkuList.size() > 0)
            mIabHelper.queryInventoryAsync(true, subsSkuList, ITEM_TYPE_SUBS, mSubsGotInventoryListener);
        else if (inAppSkuList != null && inAppSkuList.size() > 0)
            mIabHelper.queryInventoryAsync(true, inAppSkuList, ITEM_TYPE_INAPP, mInAppInventoryListener);
    }

    /**
     * Chooses the three header texts and the features text from the subscription flags and
     * discounts. The subscription text wins over a discount, and a discount needs a percentage
     * above 0.
     */
    private void populateFeatures() {
        final String moDiscount;
        if (isMnthSubscription) {
            moDiscount = getString(R.string.subs_month);
        } else if (hasDiscount && mMonthDiscount > 0) {
            moDiscount = String.format(getString(R.string.dscnt_month), Integer.toString(mMonthDiscount) + "%");
        } else {
            moDiscount = getString(R.string.orig_onemonth);
        }
        if (mButtonMonthLay.getVisibility() == View.VISIBLE) {
            mTextMonthHeader.setText(moDiscount);
        }

        final String semDiscount;
        if (isSemsSubscription) {
            semDiscount = getString(R.string.subs_semes);
        } else if (hasDiscount && mSemesterDiscount > 0) {
            semDiscount = String.format(getString(R.string.dscnt_semester), Integer.toString(mSemesterDiscount) + "%");
        } else {
            semDiscount = getString(R.string.subs_semes);
        }
        if (mButtonSemesterlyLay.getVisibility() == View.VISIBLE) {
            mTextSemesterHeader.setText(semDiscount);
        }

        // The annual header has an extra case: an empty options list shows the subscription text
        // instead of the original-price text. For example, with hasDiscount true and mYearDiscount
        // 20, the dscnt_year format receives "20%".
        final String rarDiscount;
        if (isYrlySubscription) {
            rarDiscount = getString(R.string.subs_year);
        } else if (mPurchaseOptions != null && mPurchaseOptions.size() == 0) {
            //The purchase is a N/A state
            rarDiscount = getString(R.string.subs_year);
        } else if (hasDiscount && mYearDiscount > 0) {
            rarDiscount = String.format(getString(R.string.dscnt_year), Integer.toString(mYearDiscount) + "%");
        } else {
            rarDiscount = getString(R.string.orig_oneyear);
        }
        if (mButtonAnnualLay.getVisibility() == View.VISIBLE) {
            mTextAnnualHeader.setText(rarDiscount);
        }

        // The features text follows the same year rules: subscription first, then a positive
        // annual discount (shown as HTML), then the original text.
        if (isYrlySubscription) {
            mTextFeatures.setText(R.string.pro_billing_student_features);
        } else if (hasDiscount && mYearDiscount > 0) {
            Spanned spanned = Html.fromHtml(getString(R.string.pro_billing_student_features_dscnt_orig));
            mTextFeatures.setText(spanned);
        } else {
            mTextFeatures.setText(R.string.pro_billing_student_features_orig);
        }

    }

    /**
     * Works out which layouts to show from the product names in the server options, then passes
     * those values to the four-argument overload. A null option list shows the spinner and leaves
     * every layout gone.
     */
    private void filterVisiblePricingOptions() {
        int visibleMonth = View.GONE;
        int visibleSemester = View.GONE;
        int visibleYear = View.GONE;
        int visibleAnnualButton = View.GONE;
        int visibleNoThanks = View.GONE;

        if (mPurchaseOptions != null) {
            for (PremiumPurchaseDescription mPurchaseOption : mPurchaseOptions) {
                if (mPurchaseOption != null && mPurchaseOption.getProductName() != null){
                    // Each product name sets one period. Quarterly and semester names both map to
                    // the semester layout, and names not listed here are ignored.
                    switch (mPurchaseOption.getProductName()) {
                        case "tier1.monthly":
                        case "tier2.monthly":
                            visibleMonth = View.VISIBLE;
                            break;
                        case "tier1.quarterly":
                        case "tier1.semester":
                        case "tier2.semester":
                        case "tier2.quarterly":
                            visibleSemester = View.VISIBLE;
                            break;
                        case "tier1.annual":
                        case "tier2.annual":
                            visibleYear = View.VISIBLE;
                            break;
                    }
                }
            }

            // If any of the three periods is missing from the options, the "no thanks" button is
            // given the no_thanks text.
            if (visibleMonth == View.GONE || visibleSemester == View.GONE || visibleYear == View.GONE)
                mButtonNoThanks.setText(getString(R.string.no_thanks));

            //Hide the spinner when server has returned a response
            mProgressSpinner.setVisibility(View.GONE);

            // the annual option is shown whenever the server has returned a response
            visibleAnnualButton = View.VISIBLE;
            // The annual layout and the "no thanks" button are shown for any non-null option list,
            // including an empty one.
            visibleNoThanks = View.VISIBLE;
        } else {
            //Show the spinner and hide all the button view
            mProgressSpinner.setVisibility(View.VISIBLE);
        }

        //In landscape, don't display the free version of the app
        Configuration config = getActivity().getResources().getConfiguration();
        // The landscape rule is applied last, so it overrides the server-based value for the "no
        // thanks" button.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            visibleNoThanks = View.GONE;

        // The year slot receives visibleAnnualButton rather than visibleYear, so the annual layout
        // follows the presence of a server response.
        filterVisiblePricingOptions(visibleMonth, visibleSemester, visibleAnnualButton, visibleNoThanks);
    }

    /**
     * Sets the layout visibility and fills the full-period price lines under the buttons. Each
     * full price is formatted in US currency, and its line is shown only when the price is above
     * 0.
     */
    private void filterVisiblePricingOptions(int visibleMonth, int visibleSemester, int visibleYear, int visibleNoThanks) {
        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);

        // Monthly
        mButtonMonthLay.setVisibility(visibleMonth);
        // A monthly subscription gets no price line; a one-time monthly product shows a fixed
        // discount string.
        if (isMnthSubscription) {
            mTextProMonthlyPrice.setText("");
        } else {
            mTextProMonthlyPrice.setText(R.string.pro_price_usd_format_one_month_dscnt);
        }

        // Semesterly
        String marketAnnualValue;
        // For example, a semesterlyPrice of 29.99 formats as "$29.99", which is passed through
        // filterZeroCents into the semester format. The subscription case adds the per-semester
        // suffix as HTML.
        if (semesterlyPrice > 0) {
            marketAnnualValue = defaultFormat.format(semesterlyPrice);
            if (isSemsSubscription) {
                String strWithFormat = String.format(getString(R.string.pro_price_usd_format_one_semester), StringUtils.filterZeroCents(marketAnnualValue));
                CharSequence charSequence = Html.fromHtml(strWithFormat + getString(R.string.html_slash_sems));
                mTextProSemesterlyPrice.setText(charSequence);
            } else {
                mTextProSemesterlyPrice.setText(String.format(getString(R.string.pro_price_usd_format_one_semester_dscnt), StringUtils.filterZeroCents(marketAnnualValue)));
            }
            mTextProSemesterlyPrice.setVisibility(visibleSemester);
        } else {
            mTextProSemesterlyPrice.setVisibility(View.GONE);
        }

        // Annual
        mButtonAnnualLay.setVisibility(visibleYear);
        if (annualPrice > 0) {
            marketAnnualValue = defaultFormat.format(annualPrice);
            if (isYrlySubscription) {
                String strWithFormat = String.format(getString(R.string.pro_price_usd_format_one_year), StringUtils.filterZeroCents(marketAnnualValue));
                CharSequence charSequence = Html.fromHtml(strWithFormat + getString(R.string.html_slash_yr));
                mTextProAnnualPrice.setText(charSequence);
            } else {
                mTextProAnnualPrice.setText(String.format(getString(R.string.pro_price_usd_format_one_year_dscnt), StringUtils.filterZeroCents(marketAnnualValue)));
            }
            mTextProAnnualPrice.setVisibility(visibleYear);
        } else {
            mTextProAnnualPrice.setVisibility(View.GONE);
        }

        // This value comes from filterVisiblePricingOptions and is already gone in landscape or
        // before the options arrive.
        mButtonNoThanks.setVisibility(visibleNoThanks);
    }

    /**
     * Extracts the number from a store price string that must be exactly "$" followed by digits
     * and dots. For example, "$4.99" gives 4.99, while a string with any other prefix, suffix or
     * currency symbol gives 0.
     */
    private float getDollarValue(CharSequence priceDisplay) {
        float returnValue = 0f;
        Pattern patternDisplay = Pattern.compile("\\$([0-9.]+)");
        Matcher matcher = patternDisplay.matcher(priceDisplay);
        // matches requires the whole string to fit the pattern, not just part of it, so prices
        // that include spaces or a different currency sign fall through to 0.
        if (matcher.matches()) {
            String dollarValue = matcher.group(1);
            if (dollarValue != null) {
                returnValue = Float.parseFloat(dollarValue);
            }
        }
        return returnValue;
    }

    /**
     * Turns a button click into a purchase flow. The SKU comes from the button's tag, the payload
     * from the user id, and the flow type from the subscription flag of that period; "no thanks"
     * is routed to the host.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "Logging: onClick mIabHelper: " + mIabHelper);

        // pull the SKU out of the button Tag
        if (view.getTag() != null) {
            // A view without a tag, such as the "no thanks" button, leaves currSku at its previous
            // value.
            currSku = (String) view.getTag();
        }

        // make sure the user can support in-app purchases
        if (PreferenceUtils.isBillingSupported()) {
            trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, currSku);
            // The payload must be set before the flow starts, because the purchase listener
            // compares it with the payload returned by the store.
            payload = Integer.toString(PreferenceUtils.getUserId(getActivity()));
            // Yearly
            if (view == mButtonAnnual && mIabHelper != null) {
                sendOneSignalTag("annual");
                if (!StringUtils.isNullOrEmpty(currSku)) {
                    postUserActivity(UserActivityEnum.YEARLY_OPTION);
                    FacebookLoggerUtils.pricingButtonClicked("Annual", annualPrice);

                    // The period and level are recorded before the flow starts, because the
                    // purchase listener and the server registration read them after the flow
                    // returns.
                    mTimePeriod = 12; //Year
                    mPremiumLevel = mPremiumAnnualLevel;

                    if (isYrlySubscription) {
                        // With a known existing subscription SKU, the flow is launched with those
                        // old SKUs so that the new subscription replaces it; otherwise a plain
                        // subscription flow is started.
                        if (alreadyPurchasedSubsSkus != null && alreadyPurchasedSubsSkus.size() > 0)
                            mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                        else
                            mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                    } else {
                        mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
                }
            }
            // Semesterly
            else if (view == mButtonSemesterly && mIabHelper != null) {
                sendOneSignalTag("semester");
                if (!StringUtils.isNullOrEmpty(currSku)) {
                    postUserActivity(UserActivityEnum.SEMESTER_OPTION);
                    FacebookLoggerUtils.pricingButtonClicked("Semester", semesterlyPrice);

                    mTimePeriod = 6; //Semester
                    mPremiumLevel = mPremiumSemesterLevel;

                    if (isSemsSubscription) {
                        if (alreadyPurchasedSubsSkus != null && alreadyPurchasedSubsSkus.size() > 0)
                            mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, currSku, ProPricingFragment.RC_UPGRADE_REQUEST,
                                    mPurchaseFinishedListener, payload);
                        else
                            mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);

                    } else
                        mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);

                } else {
                    Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
                }
            }
            // Monthly
            else if (view == mButtonMonth && mIabHelper != null) {
                sendOneSignalTag("monthly");
                if (!StringUtils.isNullOrEmpty(currSku)) {
                    postUserActivity(UserActivityEnum.MONTHLY_OPTION);
                    FacebookLoggerUtils.pricingButtonClicked("Monthly", monthlyPrice);

                    mTimePeriod = 1; //1 mo
                    mPremiumLevel = mPremiumMonthLevel;

                    if (isMnthSubscription) {
                        if (alreadyPurchasedSubsSkus != null && alreadyPurchasedSubsSkus.size() > 0)
                            mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, currSku, ProPricingFragment.RC_UPGRADE_REQUEST,
                                    mPurchaseFinishedListener, payload);
                        else
                            mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                    } else
                        mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                } else {
                    // user does not have a purchase option available
                    Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
                }
            } else if (view == mButtonNoThanks) {
                // "No thanks" goes to the host's onFree in both branches, with or without billing
                // support.
                onFree();
            }
        }

        // the user cannot support in-app prices
        else {

            // user tapped "no thanks"
            if (view == mButtonNoThanks) {
                onFree();
            }
            // the user cannot support in-app purchases and they attempted a purchase
            else {
                // Without billing support, any other click is tracked with a ".unsupported" suffix
                // on the current SKU and then answered with an error toast.
                trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, currSku + ".unsupported");
                showUnsupportedError();
            }
        }
    }

    // Query the inventory so the current SKU gets consumed
    public void consumeItem() {
        // Queries all owned items without SKU details. mReceivedInventoryListener then consumes
        // the purchase for currSku, so currSku must still name the clicked button's SKU.
        mIabHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * Tags the push profile with the clicked plan and the click time in epoch milliseconds.
     */
    private void sendOneSignalTag(String subType) {
        Map<String, String> oneSignalMap = new LinkedHashMap<>();
        oneSignalMap.put("showed_purchase_intent", subType);
        oneSignalMap.put("showed_purchase_intent_time", String.valueOf(System.currentTimeMillis()));
        OneSignal.sendTags(Utils.getOneSignalJson(oneSignalMap));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With no helper, nothing is forwarded, and super is not called either.
        if (mIabHelper == null) {
            return;
        }
        // Pass on the activity result to the helper for IAB.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult(mIabHelper3 " + mIabHelper);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * True only when the purchase carries exactly the user-id string set in the latest click.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return payload.equals(p.getDeveloperPayload());
    }

    private void showUnsupportedError() {
        // The user cannot support in-app purchases: show an error.
        Toast.makeText(getActivity(), R.string.buyUpgradeDisabled, Toast.LENGTH_LONG).show();
    }

    // In-app Billing callback methods
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // Returns early if the fragment was destroyed while the purchase screen was open.
            if (mIabHelper == null) {
                return;
            }
            // On failure, a returned purchase is consumed directly. Without a purchase, only
            // response code 7 leads to consumeItem; other codes are just logged.
            if (result.isFailure()) {
                Log.e(TAG, "error purchasing: ");
                if (info != null) {
                    mIabHelper.consumeAsync(info, mConsumeFinishedListener);
                } else {
                    if (result.getResponse() == 7) {
                        Log.d(TAG, "error purchasing: consumeItem");
                        consumeItem();
                    }
                }
                return;
            }

            // A payload mismatch shows an auth error and consumes the purchase, so it is never
            // registered with the server.
            if (!verifyDeveloperPayload(info)) {
                Toast.makeText(getActivity(), R.string.error_purchase_auth, Toast.LENGTH_LONG).show();
                if (info != null) consumeItem();
                return;
            }

            // Only a purchase for the SKU that was clicked last is handled. Purchase state 0 is
            // registered with the server and the price buttons are hidden; any other state shows
            // the cancel toast. Both cases consume the item afterwards.
            if (info != null && info.getSku().equals(currSku)) {
                Log.d(TAG, "Purchase finished purchase.getPurchaseState()." + info.getPurchaseState());

                if (info.getPurchaseState() == 0) {
                    upgradePurchaseRegisterV2(info);
                    hideButtons();
                } else {
                    Toast.makeText(getActivity(), R.string.cancel, Toast.LENGTH_LONG).show();
                }

                consumeItem();
            }
        }
    };

    /**
     * Callback interface which must be implemented by the parent Activity.
     */
    public interface Callbacks {

        /**
         * Called from onAttach with this fragment, before the server requests start.
         */
        public void onLinkFragment(final ProPricingFragment proPricingFragment);

        void onYearPurchase();

        void onSemesterPurchase();

        void onQuarterPurchase();

        void onMonthPurchase();

        void onFree();

    }

    /**
     * Forwards to the host, or to the no-op dummy when the fragment is detached.
     */
    private void onFree() {
        mCallbacks.onFree();
    }

    /**
     * INVISIBLE keeps the layouts' space, so the rest of the screen does not shift after a
     * purchase.
     */
    private void hideButtons() {
        mButtonMonthLay.setVisibility(View.INVISIBLE);
        mButtonSemesterlyLay.setVisibility(View.INVISIBLE);
        mButtonAnnualLay.setVisibility(View.INVISIBLE);
    }

    /**
     * Each purchase callback saves the premium level first, then notifies the host, then hides the
     * buttons.
     */
    private void onYearPurchase() {
        savePremiumLevel();
        mCallbacks.onYearPurchase();
        hideButtons();
    }

    private void onSemesterPurchase() {
        savePremiumLevel();
        mCallbacks.onSemesterPurchase();
        hideButtons();
    }

    private void onQuarterPurchase() {
        savePremiumLevel();
        mCallbacks.onQuarterPurchase();
        hideButtons();
    }

    private void onMonthPurchase() {
        savePremiumLevel();
        mCallbacks.onMonthPurchase();
        hideButtons();
    }

    /**
     * Marks the user as premium, saves the level chosen at click time and sends matching push
     * tags. SILVER and GOLD get their own flags; any other level, including NONE, is saved as NONE
     * with all three tags set to "0".
     */
    private void savePremiumLevel() {
        // fine: just got a purchase, definitely premium now
        PreferenceUtils.savePremium(true);
        Map<String, String> oneSignalMap = new LinkedHashMap<>();

        // For example, SILVER sends is_pro "1", is_pro_silver "1" and is_pro_gold "0".
        if (mPremiumLevel == PremiumLevel.SILVER) {
            PreferenceUtils.savePremiumLevel(PremiumLevel.SILVER);
            oneSignalMap.put("is_pro", "1");
            oneSignalMap.put("is_pro_silver", "1");
            oneSignalMap.put("is_pro_gold", "0");
        } else if (mPremiumLevel == PremiumLevel.GOLD) {
            PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
            oneSignalMap.put("is_pro", "1");
            oneSignalMap.put("is_pro_silver", "0");
            oneSignalMap.put("is_pro_gold", "1");
        } else {
            PreferenceUtils.savePremiumLevel(PremiumLevel.NONE);
            oneSignalMap.put("is_pro", "0");
            oneSignalMap.put("is_pro_silver", "0");
            oneSignalMap.put("is_pro_gold", "0");
        }

        OneSignal.sendTags(Utils.getOneSignalJson(oneSignalMap));
    }

    /**
     * Uses the stored auth token and the tracking string from the fragment's arguments.
     */
    private void postUserActivity(final UserActivityEnum activity) {
        final String authToken = PreferenceUtils.getToken();
        UserActivity.postUserActivity(authToken, activity, mTrackingString);
    }


    /**
     * Posts the purchase to the server, and retrofitCallbackListener handles the reply. The body
     * takes productId from mTimePeriod, productName from the level and the price for that period,
     * together with the receipt JSON and signature. "source" is added only when it is non-empty.
     */
    private void upgradePurchaseRegisterV2(Purchase info) {
        //Register purchase with ver 2 server
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("productId", mTimePeriod);
        bodyMap.put("productName", mPremiumLevel.toString());

        // Period 12 sends annualPrice and 6 sends semesterlyPrice; any other value, including 1,
        // sends monthlyPrice.
        if (mTimePeriod == 12) bodyMap.put("price", annualPrice);
        else if (mTimePeriod == 6) bodyMap.put("price", semesterlyPrice);
        else bodyMap.put("price", monthlyPrice);

        bodyMap.put("receipt", info.getOriginalJson());
        bodyMap.put("signature", info.getSignature());
        Log.d(TAG, "Logging: sourceTypeStr" + sourceTypeStr);

        if (!StringUtils.isNullOrEmpty(sourceTypeStr)) {
            bodyMap.put("source", sourceTypeStr);
        }
        // skuId is added when any of the three periods is a subscription, not only the period that
        // was bought.
        if (isMnthSubscription || isSemsSubscription || isYrlySubscription) {
            bodyMap.put("skuId", info.getSku());
            productSkuId = info.getSku();
        }

        // Keeps the receipt and signature so that failSafe can save them if the post fails.
        productReceipt = info.getOriginalJson();
        productSignature = info.getSignature();

        // The products payment information;
        Log.d(TAG, "Logging: upgradePurchaseRegisterV2 bodyMap" + bodyMap.toString());
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(bodyMap, retrofitCallbackListener);
    }

    /*
     * Saves the purchase details when registering it with the server failed.
     */
    private void failSafe() {
        // Nothing is saved when no receipt has been captured. Otherwise the period, level,
        // receipt, signature and, for subscriptions, the SKU are stored under fixed keys, and the
        // retry count is reset to 0.
        if (!StringUtils.isNullOrEmpty(productReceipt)) {
            //Save the receipt and get it again at a later time
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            SharedPreferences.Editor spEditor = mSharedPrefs.edit();
            spEditor.putString("PRODUCT_ID", Integer.toString(mTimePeriod));
            spEditor.putString("PRODUCT_NAME", mPremiumLevel.toString());
            spEditor.putString("PRODUCT_RECEIPT", productReceipt);
            spEditor.putString("PRODUCT_SIG", productSignature);
            if (isMnthSubscription || isSemsSubscription || isYrlySubscription) {
                spEditor.putString("SKU_ID", productSkuId);
            }
            spEditor.putInt("PRODUCT_REG_RETRY_CNT", 0);
            spEditor.apply();
        }
    }

    /**
     * Blanks the saved purchase keys with empty strings instead of removing them. The retry count
     * is left unchanged.
     */
    private void clearFailSafe() {
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        mSharedPrefs.edit().putString("PRODUCT_ID", "")
                .putString("PRODUCT_NAME", "")
                .putString("PRODUCT_RECEIPT", "")
                .putString("PRODUCT_SIG", "")
                .putString("SKU_ID", "").apply();
    }

    /**
     * Teachers and other users get their options from different endpoints, and the replies are
     * handled the same way. An error is only logged, so the screen stays as it was.
     */
    private void loadV2UserBillingOptions() {
        if (!PreferenceUtils.getUserType().equals(UserTypeEnum.TEACHER)) {
            // The request runs on an IO thread, and its results are delivered on the main thread
            // because onNext updates views.
            ApiV2RestClient.getApiV2Client()
                    .getBillingOptionsRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PremiumPurchaseDescription>>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Logging: onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                        }

                        @Override
                        public void onNext(ArrayList<PremiumPurchaseDescription> purchaseDescriptions) {
                            // Replies that arrive after the fragment has been removed are dropped.
                            if(!isAdded()){
                                return;
                            }
                            if (purchaseDescriptions != null) {
                                // The options are applied to the buttons first, so that the tags
                                // and visibility exist before the store query reads them.
                                mPurchaseOptions = purchaseDescriptions;
                                populateProButtonsFromServer();
                                startIabSkuDetailRequest();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                Log.d(TAG, "no user billing options from V2 call");
                            }
                        }

                    });
        } else {
            ApiV2RestClient.getApiV2Client()
                    .getBillingOptionsTeacherRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PremiumPurchaseDescription>>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Logging: onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                        }

                        @Override
                        public void onNext(ArrayList<PremiumPurchaseDescription> purchaseDescriptions) {
                            if(!isAdded()){
                                return;
                            }
                            if (purchaseDescriptions != null) {
                                mPurchaseOptions = purchaseDescriptions;
                                populateProButtonsFromServer();
                                startIabSkuDetailRequest();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                Log.d(TAG, "no user billing options from V2 call");
                            }
                        }

                    });
        }

    }

    /**
     * Fetches the user's billing info. After a completed purchase (purchaseCompleted true,
     * activity still present), it dispatches the purchase callback for mTimePeriod: 12 to year, 6
     * to semester, 3 to quarter and 1 to month, and any other value dispatches nothing. Otherwise
     * it records the server's skuId as the existing subscription.
     */
    private void loadV2UserBillingInfo(final boolean purchaseCompleted) {
        ApiV2RestClient.getApiV2Client().getUserBillingInfoObject(new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                if (object != null) {
                    // The untyped reply is serialised and parsed back into a map, so that its
                    // fields can be read by key.
                    String data = new Gson().toJson(object);
                    HashMap<String, Object> bodyMap = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    if (purchaseCompleted && getActivity() != null) {
                        if (mTimePeriod == 12) onYearPurchase();
                        else if (mTimePeriod == 6) onSemesterPurchase();
                        else if (mTimePeriod == 3) onQuarterPurchase();
                        else if (mTimePeriod == 1) {
                            Log.d(TAG, "Logging: bodyMap monthlyPrice " + monthlyPrice);
                            onMonthPurchase();
                        }
                    } else {
                        // A missing or empty skuId leaves alreadyPurchasedSubsSkus as it was. A
                        // present one replaces the list with a list holding just that SKU.
                        String productSkuId = (String) bodyMap.get("skuId");
                        if (!StringUtils.isNullOrEmpty(productSkuId)) {
                            alreadyPurchasedSubsSkus = new ArrayList<>();
                            alreadyPurchasedSubsSkus.add(productSkuId);
                        }
                        Log.d(TAG, "Logging:alreadyPurchasedSubsSkus " + String.valueOf(alreadyPurchasedSubsSkus));
                    }
                } else {
                    Log.e(TAG, "no getUserBillingInfo from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only logged. alreadyPurchasedSubsSkus stays unset, and no
                // purchase callback is dispatched.
                Log.e(TAG, error.getMessage());
            }
        });
    }

}
