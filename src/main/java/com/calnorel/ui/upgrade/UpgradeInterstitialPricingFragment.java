/*
 * Shows the upgrade plans, loads their server descriptions and Google Play prices, runs the chosen
 * in-app billing flow and registers the purchase with the server. onCreate starts two independent
 * server loads. The first is the plan list, which tags each plan layout with its SKU and then sets
 * up IabHelper to query subscription and one-time prices. The second is the user's billing info,
 * which records any earlier subscription SKU. A click stores the SKU, period and premium level in
 * fields that the purchase listener and registration callback read later. A 200 reply saves the
 * activity result and premium state, while a failed registration keeps the receipt in default
 * SharedPreferences.
 */
package com.calnorel.ui.upgrade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
 * Pricing page with buttons for the annual, semester and monthly plans
 */
public class UpgradeInterstitialPricingFragment extends AbstractSbFragment {

    /**
     * Argument key read in onCreate; its value is sent with every user activity posted by
     * postUserActivity.
     */
    public static final String ARG_TRACKING_STRING = "ARG_TRACKING_STRING";
    private static final String TAG = "UpgradeInterstitialPricingFragment";
    // The request code must be >= 0 or onActivityResult will not receive the result code.
    // If < 0, neither onActivityResult nor onActivityResultFragment will receive the result code.
    public static final int RC_UPGRADE_REQUEST = 10003;

    /**
     * Item types passed to queryInventoryAsync so that one-time products and subscriptions are
     * queried separately.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Result codes set on the host activity after the server accepts a purchase, chosen from
     * mTimePeriod: 12 gives 3, 6 gives 6, 3 gives 4 and 1 gives 5.
     */
    public static final int RESULT_YEAR_PURCHASED = 3;
    public static final int RESULT_QUARTER_PURCHASED = 4;
    public static final int RESULT_MONTH_PURCHASED = 5;
    public static final int RESULT_SEMESTER_PURCHASED = 6;
    /**
     * The three plan layouts act as the buttons. populateProButtonsFromServer stores each plan's
     * SKU as the layout's tag. Click handlers read the SKU back from the tag, and the inventory
     * listeners compare returned SKUs with the tags to know which price text to update.
     */
    private RelativeLayout mAnnualLayout;
    private RelativeLayout mSemesterLayout;
    private RelativeLayout mMonthLayout;
    /**
     * Length in months of the plan last clicked. It stays at -1 until a click sets 12, 6 or 1. It
     * decides the registered productId, the price sent and the activity result code.
     */
    private int mTimePeriod = -1;
    /**
     * Plan descriptions from the server. They stay null until the billing options call delivers a
     * list, and both the button setup and the Play price query do nothing while null.
     */
    private List<PremiumPurchaseDescription> mPurchaseOptions;
    /**
     * Rebuilt on every price request. Subscription SKUs go to subsSkuList and everything else to
     * inAppSkuList, and each list is walked again inside its inventory listener.
     */
    private List<String> inAppSkuList;
    private List<String> subsSkuList;
    /**
     * Set to true when a plan's SKU comes back from the subscription query and to false when it
     * comes back from the in-app query. The flag picks which purchase flow a click launches. Any
     * flag being true makes the registration body and the failsafe include the SKU.
     */
    private boolean isMnthSubscription;
    private boolean isSemsSubscription;
    private boolean isYrlySubscription;
    /**
     * Holds at most the one earlier subscription SKU from the user's billing info. When it is
     * non-empty, each subscription click passes it to launchSubscriptionPurchaseFlowWithOldSkus.
     */
    private List<String> alreadyPurchasedSubsSkus;
    /**
     * Dollar prices per plan. They are written from the server's price and from parsed Play price
     * strings, whichever arrives last. They are read for the price texts, the click and completion
     * logging, and the "price" field of the registration body.
     */
    private float monthlyPrice= 0.00f;
    private float semesterlyPrice = 0.00f;
    private float annualPrice = 0.00f;
    private TextView mAnnualText;
    private TextView mSemesterText;
    private TextView mMonthText;
    /**
     * Level of the plan last clicked, copied from one of the three per-plan levels below. After a
     * successful registration it decides the saved premium level and the OneSignal pro tags.
     */
    private PremiumLevel mPremiumLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumAnnualLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumSemesterLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumMonthLevel = PremiumLevel.NONE;
    /**
     * Read from the "SOURCE_TYPE" argument and sent as "source" only when non-empty.
     */
    private String mSourceTypeStr = "";
    private String mTrackingString = "";
    /**
     * Created only when billing is supported and set to null when setup fails or the fragment is
     * destroyed. The listeners check for null first and stop early.
     */
    private IabHelper mIabHelper;
    /**
     * SKU of the last clicked plan. A click with an empty tag keeps the previous value, so a first
     * click before any tag is set shows the no-options toast.
     */
    private String mCurrentSku = "";
    /**
     * Developer payload sent with every purchase flow and compared with the payload returned in
     * the purchase.
     */
    private String mPayload = "";

    // Callback when IABUtil has purchased an item
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {

                // Runs after IabHelper has handled the activity result. On failure it tries to
                // consume the purchase and does not register it. On success it registers the
                // purchase only when the payload and SKU match what this fragment sent.
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // if we were disposed of in the meantime, quit.
                    if (mIabHelper == null) return;
                    // A failed result with a purchase attached consumes that purchase directly. A
                    // failed result with response 7 and no purchase instead looks the purchase up
                    // by mCurrentSku through consumeItem.
                    if (result.isFailure()) {

                        Log.e(TAG, "error purchasing: ");

                        if (purchase != null) {
                            // just try consuming it
                            mIabHelper.consumeAsync(purchase,
                                    new IabHelper.OnConsumeFinishedListener() {

                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            if (result.isSuccess()) {
                                                Log.d(TAG, "mConsumeFinishedListener isSuccess");
                                            } else {
                                                Log.d(TAG, "mConsumeFinishedListener error");
                                            }
                                        }

                                    }
                            );

                        } else if (result.getResponse() == 7) {
                            // item already owned
                            Log.d(TAG, "error purchasing: consumeItem");
                            // consumeItem runs a fresh inventory query because no Purchase object
                            // came back with this result.
                            consumeItem();
                        }
                    } else {
                        // The returned payload must equal mPayload. On a mismatch the user sees an
                        // error, the item is consumed and the method returns before anything is
                        // sent to the server.
                        if (mPayload.equals(purchase.getDeveloperPayload()) == false) {
                            Toast.makeText(getActivity(), R.string.error_purchase_auth,
                                    Toast.LENGTH_LONG).show();
                            consumeItem();
                            return;
                        }
                        // A purchase for a SKU other than the clicked one is ignored entirely,
                        // with neither registration nor consumption.
                        if (purchase.getSku().equals(mCurrentSku)) {

                            Log.d(TAG, "Purchase finished purchase.getPurchaseState()." + purchase.getPurchaseState());

                            // purchase state 0 means purchased
                            if ( purchase.getPurchaseState() == 0 ) {
                                // Registration reads mTimePeriod, mPremiumLevel and the prices,
                                // which the click that started this flow set.
                                upgradePurchaseRegisterV2(purchase);
                            } else {
                                Toast.makeText(getActivity(), R.string.cancel, Toast.LENGTH_LONG).show();
                            }
                            // Consumption starts whatever the purchase state is and does not wait
                            // for the server reply to the registration.
                            consumeItem();
                        }
                    }
                }
            };

    // Our query inventory listener; we take action once the query has finished
    private IabHelper.QueryInventoryFinishedListener mInAppInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {

                // Handles the one-time product query, which runs either directly or after the
                // subscription query. It caches each returned price by SKU, clears the plan's
                // subscription flag and redraws that plan's price text.
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mIabHelper == null) return;

                    if (result.isFailure()) {
                        Log.e(TAG, "Failed to query inventory: " + result);
                        return;
                    }
                    Log.d(TAG, "Logging: Query inventory was successful.");

                    // A US currency format always gives a dollar sign and two decimals, whatever
                    // the device locale. For example 4.99f formats as "$4.99".
                    NumberFormat formatCurrency = NumberFormat.getCurrencyInstance(Locale.US);

                    // SKUs missing from the inventory are skipped, so their price text keeps the
                    // cached or layout value.
                    for (String currentSku : inAppSkuList) {
                        if (inventory.getSkuDetails(currentSku) != null) {
                            String sku = inventory.getSkuDetails(currentSku).getSku();
                            String price = inventory.getSkuDetails(currentSku).getPrice();

                            if ((StringUtils.isNullOrEmpty(sku)) == false) {
                                if ((StringUtils.isNullOrEmpty(price)) == false) {
                                    // The price string is cached under its SKU so that
                                    // populateProButtonsFromServer can show it on the next load
                                    // before Play answers.
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                            .putString(sku, price)
                                            .apply();
                                }
                                // Returned SKUs are matched against the layout tags, so a SKU that
                                // matches no tag only gets cached.
                                if ((mMonthLayout.getTag() != null) && (mMonthLayout.getTag().equals(sku))) {
                                    isMnthSubscription = false;
                                    if ((StringUtils.isNullOrEmpty(price)) == false) {
                                        // An unparseable price string yields 0, which then
                                        // replaces the previous monthly price.
                                        monthlyPrice = getDollarValue(price);
                                    }
                                    // One-time monthly prices are shown as a full amount without
                                    // the per-month suffix.
                                    String formattedPrice = formatCurrency.format(Float.valueOf(monthlyPrice));
                                    if ((StringUtils.isNullOrEmpty(formattedPrice)) == false) {
                                        formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                                        mMonthText.setText(Html.fromHtml(
                                                getString(R.string.dollarsign_superscript_small) +
                                                        StringUtils.filterZeroCents(formattedPrice)
                                        ));
                                    }

                                } else if ((mSemesterLayout.getTag() != null) && (mSemesterLayout.getTag().equals(sku))) {
                                    isSemsSubscription = false;
                                    if ((StringUtils.isNullOrEmpty(price)) == false) {
                                        semesterlyPrice = getDollarValue(price);
                                    }

                                    // Semester prices are shown per month. For example $29.99
                                    // divided by 6 is about 4.998, which formats as "$5.00".
                                    String formattedPrice = formatCurrency.format(Float.valueOf(semesterlyPrice / 6));
                                    if ((StringUtils.isNullOrEmpty(formattedPrice)) == false) {
                                        formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                                        mSemesterText.setText(Html.fromHtml(
                                                getString(R.string.dollarsign_superscript_small) +
                                                        StringUtils.filterZeroCents(formattedPrice)
                                                        + getString(R.string.html_slash_mo)
                                        ));
                                    }
                                } else if ((mAnnualLayout.getTag() != null) && (mAnnualLayout.getTag().equals(sku))) {
                                    isYrlySubscription = false;
                                    if ((StringUtils.isNullOrEmpty(price)) == false) {
                                        annualPrice = getDollarValue(price);
                                    }
                                    // Annual prices are shown per month. For example $59.99
                                    // divided by 12 is about 4.9992, which formats as "$5.00".
                                    String formattedPrice = formatCurrency.format(Float.valueOf(annualPrice / 12));
                                    if ((StringUtils.isNullOrEmpty(formattedPrice)) == false) {
                                        formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                                        mAnnualText.setText(Html.fromHtml(
                                                getString(R.string.dollarsign_superscript_small) +
                                                        StringUtils.filterZeroCents(formattedPrice)
                                                        + getString(R.string.html_slash_mo)
                                        ));
                                    }
                                }
                            }
                        }

                    }
                }
            };
    /**
     * Copied from the last purchase sent for registration so that failSafe can store them if the
     * registration fails.
     */
    private String mProductReceipt;
    private String mProductSignature;
    private String mProductSkuId;

    /**
     * Handles the server's reply to postUpgradePurchase. Only a 200 status counts as success; any
     * other status reaching success() is treated like a failure.
     */
    private Callback registerUpgradeCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            // A non-200 status that still arrives in success() takes the failsafe path below.
            if (response.getStatus() == 200) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.pro_purchased, Toast.LENGTH_LONG).show();
                }

                // Each period saves the premium flag and sets its result code on the host
                // activity. All periods except 3 also log the completed purchase with the plan's
                // price.
                if (mTimePeriod == 12) {
                    FacebookLoggerUtils.purchaseCompleted("Annual", annualPrice);
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_YEAR_PURCHASED, getActivity().getIntent());
                } else if (mTimePeriod == 6) {
                    FacebookLoggerUtils.purchaseCompleted("Semester", semesterlyPrice);
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_SEMESTER_PURCHASED, getActivity().getIntent());
                } else if (mTimePeriod == 3) {
                    // The quarterly branch sets premium and its result code but logs no purchase.
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_QUARTER_PURCHASED, getActivity().getIntent());
                } else if (mTimePeriod == 1) {
                    FacebookLoggerUtils.purchaseCompleted("Monthly", monthlyPrice);
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_MONTH_PURCHASED, getActivity().getIntent());
                }

                // Insertion order of the three pro tags is kept, and every branch below writes all
                // three. A level other than SILVER or GOLD sets them all to "0".
                Map<String, String> oneSignalTagsAllUserTypesMap = new LinkedHashMap<String, String>();
                if (mPremiumLevel == PremiumLevel.SILVER) {
                    PreferenceUtils.savePremiumLevel(PremiumLevel.SILVER);
                    oneSignalTagsAllUserTypesMap.put("is_pro", "1");
                    oneSignalTagsAllUserTypesMap.put("is_pro_silver", "1");
                    oneSignalTagsAllUserTypesMap.put("is_pro_gold", "0");
                } else if (mPremiumLevel == PremiumLevel.GOLD) {
                    PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
                    oneSignalTagsAllUserTypesMap.put("is_pro", "1");
                    oneSignalTagsAllUserTypesMap.put("is_pro_silver", "0");
                    oneSignalTagsAllUserTypesMap.put("is_pro_gold", "1");
                } else {
                    PreferenceUtils.savePremiumLevel(PremiumLevel.NONE);
                    oneSignalTagsAllUserTypesMap.put("is_pro", "0");
                    oneSignalTagsAllUserTypesMap.put("is_pro_silver", "0");
                    oneSignalTagsAllUserTypesMap.put("is_pro_gold", "0");
                }
                // The tags are converted to JSON by Utils.getOneSignalJson and sent for this
                // device.
                OneSignal.sendTags(Utils.getOneSignalJson(oneSignalTagsAllUserTypesMap));

                // Stored failsafe data is blanked once the server has accepted the purchase.
                clearFailSafe();
                // Passing true makes the billing info reply finish the activity instead of
                // recording the earlier SKU.
                loadV2UserBillingInfo(true);


            } else {
                Log.e(TAG, "Logging: postUpgradePurchase status not 200, starting failsafe");
                // failSafe only writes when a receipt was captured in upgradePurchaseRegisterV2.
                failSafe();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // A network or conversion error keeps the receipt through failSafe, the same as a
            // non-200 status.
            failSafe();
            Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the fields and the billing helper when the activity is
        // recreated, so onCreate and the loads do not run again.
        setRetainInstance(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mTrackingString = bundle.getString(ARG_TRACKING_STRING, "");
            mSourceTypeStr = bundle.getString("SOURCE_TYPE", "");
        }
        Log.d(TAG, "Logging: onCreate mSourceTypeStr " + mSourceTypeStr);
        Log.d(TAG, "Logging: onCreate mSourceTypeStr " + mSourceTypeStr);
        // the user id serves as the developer payload for purchase verification
        mPayload = (Integer.toString(PreferenceUtils.getUserId(getActivity())));

        // The two loads are independent. Billing options drive button setup and the Play queries,
        // while billing info only fills alreadyPurchasedSubsSkus.
        loadV2UserBillingOptions();
        loadV2UserBillingInfo(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upgrade_interstitial_pricing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.interstitial_pricing_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing tracks the event and finishes the host activity, which ends the whole
                // flow.
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_close);
                getActivity().finish();
            }
        });
        mAnnualLayout = (RelativeLayout) view.findViewById(R.id.interstitial_pricing_annual);
        mAnnualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until populateProButtonsFromServer has run, so an early click
                // uses the previous mCurrentSku or shows the no-options toast.
                String paramString = (String) v.getTag();
                // When billing is unsupported no helper is ever created, so the click shows an
                // error instead of starting a flow.
                if (PreferenceUtils.isBillingSupported()) {
                    annualButtonClicked(paramString);
                } else {
                    showUnsupportedError();
                }
            }
        });
        mSemesterLayout = (RelativeLayout) view.findViewById(R.id.interstitial_pricing_semester);
        mSemesterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paramString = (String) v.getTag();
                if (PreferenceUtils.isBillingSupported()) {
                    semesterButtonClicked(paramString);
                } else {
                    showUnsupportedError();
                }
            }
        });
        mMonthLayout = (RelativeLayout) view.findViewById(R.id.interstitial_pricing_monthly);
        mMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paramString = (String) v.getTag();
                if (PreferenceUtils.isBillingSupported()) {
                    monthlyButtonClicked(paramString);
                } else {
                    showUnsupportedError();
                }
            }
        });
        mMonthText = (TextView) view.findViewById(R.id.month_price_text);
        mSemesterText = (TextView) view.findViewById(R.id.semester_price_text);
        mAnnualText = (TextView) view.findViewById(R.id.annual_price_text);
        TextView goBackTextView = (TextView) view.findViewById(R.id.interstitial_pricing_go_back);
        goBackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_back);
                // Going back only switches pages when the host is an UpgradeInterstitialActivity;
                // any other host is left as is.
                if (getActivity() instanceof UpgradeInterstitialActivity) {
                    ((UpgradeInterstitialActivity) getActivity()).switchPage(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Logging: onResume mSourceTypeStr " + mSourceTypeStr);
        // Intercom in-app messages are hidden while this page is in front and shown again in
        // onPause.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Disposing and then nulling the helper makes every pending listener return early.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Provides a way to handle the result of an external activity called via
     * startActivityForResult when that activity is hosted in a Fragment. Enables
     * in-app purchase through the Google Play Store.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this fragment's purchase request are handled, and only while a helper
        // exists. handleActivityResult returns true when it has processed the result and called
        // mPurchaseFinishedListener.
        if ((requestCode == RC_UPGRADE_REQUEST) && (mIabHelper != null)) {
            Log.d(TAG, "onActivityResult(mIabHelper " + mIabHelper);
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult(mIabHelper3 " + mIabHelper);
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Sets each plan layout's tag and premium level from the server options and draws any price
     * cached from an earlier Play query. Options with periods other than 1, 6 or 12 are ignored. A
     * later option with the same period replaces the earlier one.
     */
    private void populateProButtonsFromServer() {
        if (mPurchaseOptions != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            NumberFormat formatCurrency = NumberFormat.getCurrencyInstance(Locale.US);
            for (PremiumPurchaseDescription purchaseOption : mPurchaseOptions) {

                int timePeriod = purchaseOption.getTimePeriod();
                String currentPriceText = "";

                // The cache is keyed by Play SKU and holds the raw Play price string, so a SKU
                // never queried before gives an empty text.
                if (purchaseOption.getplayStoreSKU() != null) {
                    currentPriceText = preferences.getString(purchaseOption.getplayStoreSKU(), "");
                }

                switch (timePeriod) {
                    case 1:
                        mMonthLayout.setTag(purchaseOption.getplayStoreSKU());
                        mPremiumMonthLevel = purchaseOption.getPremiumLevel();
                        if ((StringUtils.isNullOrEmpty(currentPriceText)) == false) {
                            monthlyPrice = getDollarValue(currentPriceText);
                            String formattedPrice = formatCurrency.format(monthlyPrice);
                            formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                            // The subscription flag still holds what the last Play query on this
                            // retained instance found; before any query it is false and no
                            // per-month suffix is shown.
                            if (isMnthSubscription) {
                                mMonthText.setText(Html.fromHtml(
                                        getString(R.string.dollarsign_superscript_small) +
                                                StringUtils.filterZeroCents(formattedPrice)
                                                + getString(R.string.html_slash_mo)));
                            } else {
                                mMonthText.setText(Html.fromHtml(
                                        getString(R.string.dollarsign_superscript_small) +
                                                StringUtils.filterZeroCents(formattedPrice)));
                            }
                        }
                        // After drawing, the field takes the server's price, which is used for
                        // logging and registration until a Play query parses a new one.
                        monthlyPrice = purchaseOption.getPrice().floatValue();
                        break;
                    case 6:
                        mSemesterLayout.setTag(purchaseOption.getplayStoreSKU());
                        mPremiumSemesterLevel = purchaseOption.getPremiumLevel();
                        if ((StringUtils.isNullOrEmpty(currentPriceText)) == false) {
                            semesterlyPrice = getDollarValue(currentPriceText);
                            String formattedPriceMo = formatCurrency.format(Float.valueOf(semesterlyPrice / 6));
                            formattedPriceMo = StringUtils.filterDollarSign(formattedPriceMo);
                            mSemesterText.setText(Html.fromHtml(
                                    getString(R.string.dollarsign_superscript_small) +
                                            StringUtils.filterZeroCents(formattedPriceMo)
                                            + getString(R.string.html_slash_mo)));
                        }
                        semesterlyPrice = purchaseOption.getPrice().floatValue();
                        break;
                    case 12:
                        mAnnualLayout.setTag(purchaseOption.getplayStoreSKU());
                        mPremiumAnnualLevel = purchaseOption.getPremiumLevel();
                        if ((StringUtils.isNullOrEmpty(currentPriceText)) == false) {
                            annualPrice = getDollarValue(currentPriceText);
                            String formattedPriceMo = formatCurrency.format(Float.valueOf(annualPrice / 12));
                            formattedPriceMo = StringUtils.filterDollarSign(formattedPriceMo);
                            mAnnualText.setText(Html.fromHtml(
                                    getString(R.string.dollarsign_superscript_small) +
                                            StringUtils.filterZeroCents(formattedPriceMo)
                                            + getString(R.string.html_slash_mo)));
                        }
                        annualPrice = purchaseOption.getPrice().floatValue();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the number after a leading dollar sign, or 0 when the whole string is not a dollar
     * sign followed by digits and dots. For example "$9.99" gives 9.99, while "US$9.99",
     * "$1,299.00" and "9,99 €" all give 0.
     */
    private float getDollarValue(CharSequence formattedString) {
        Pattern pattern = Pattern.compile("\\$([0-9.]+)");
        Matcher matcher = pattern.matcher(formattedString);
        String number;
        // matches() requires the pattern to cover the whole string, so surrounding text or
        // separators make the result 0.
        boolean foundSomething = matcher.matches();

        if (foundSomething && (matcher.group(1) != null)) {
            number = matcher.group(1);
            return Float.parseFloat(number);
        } else {
            return 0.0f;
        }
    }

    /**
     * Sets up the in-app billing helper and, once setup succeeds, requests the
     * Play Store prices for the purchase options.
     */
    private void startIabSkuDetailRequest() {

        // Without billing support mIabHelper stays null and no Play prices are requested.
        if (PreferenceUtils.isBillingSupported()) {

            // The public key used to verify purchases comes from SbApplication.
            String base64EncodedPublicKey = SbApplication.getHelperKey();

            mIabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

            // Setup is asynchronous, and the price request runs only after setup reports success.
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    if (result.isSuccess()) {
                        requestPlayStoreSkuPrices();
                    } else {
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        Toast.makeText(getActivity(), R.string.error_in_app_billing, Toast.LENGTH_LONG).show();
                        // Nulling the helper makes later listener callbacks and onActivityResult
                        // skip billing work.
                        mIabHelper = null;
                    }
                }
            });
        }
    }


    /**
     * Splits the purchase options into subscription and in-app SKUs, queries their
     * Play Store prices and updates the price texts.
     */
    private void requestPlayStoreSkuPrices() {

        // Needs both the set-up helper and the server options; this method is reached only from a
        // successful setup after the options were stored.
        if (mIabHelper != null && mPurchaseOptions != null) {

            inAppSkuList = new ArrayList<>();
            subsSkuList = new ArrayList<>();
            for (PremiumPurchaseDescription purchaseOption : mPurchaseOptions) {

                // Options without a Play SKU are skipped. An option with a product object is
                // queried by the product's ID, which may differ from the layout tag. An option
                // without one is queried as a one-time item by its plain SKU.
                if ((StringUtils.isNullOrEmpty(purchaseOption.getplayStoreSKU())) == false) {
                    if (purchaseOption.getPlayStoreProduct() != null) {
                        PlayStoreProduct playStoreProduct = purchaseOption.getPlayStoreProduct();
                        if (playStoreProduct.isRecurring() == true) {
                            subsSkuList.add(playStoreProduct.getID());
                        } else {
                            inAppSkuList.add(playStoreProduct.getID());
                        }
                    } else {
                        inAppSkuList.add(purchaseOption.getplayStoreSKU());
                    }
                }
            }
            // We will create two async calls to IABUtil.
            // Get inventory for both the subscriptions and the inapps individually.
            // After the subscriptions are retrieved, begin the inapps.

            if ((subsSkuList != null) && (subsSkuList.size() > 0)) {
                // The subscription query runs first and starts the in-app query from its own
                // callback, so the two never run at once on the helper.
                mIabHelper.queryInventoryAsync(true, subsSkuList, ITEM_TYPE_SUBS, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // The callback can arrive after onDestroy, when the helper is already
                        // null.
                        if (mIabHelper == null) return;
                        if (result.isFailure()) {
                            Log.e(TAG, "Failed to query inventory: " + result);
                            return;
                        }


                        // Default preferences act as the SKU-to-price cache that
                        // populateProButtonsFromServer reads.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();


                        NumberFormat formatCurrency = NumberFormat.getCurrencyInstance(Locale.US);

                        for (String currentSku : subsSkuList) {
                            if (inventory.getSkuDetails(currentSku) != null) {
                                String sku = inventory.getSkuDetails(currentSku).getSku();
                                String price = inventory.getSkuDetails(currentSku).getPrice();

                                if ((StringUtils.isNullOrEmpty(sku)) == false) {
                                    if ((StringUtils.isNullOrEmpty(price)) == false) {
                                        // Each price is applied as soon as it is put, one write
                                        // per SKU.
                                        editor.putString(sku, price).apply();
                                    }
                                    if ((mMonthLayout.getTag() != null) && (mMonthLayout.getTag().equals(sku))) {
                                        // Marking the plan as a subscription makes its click use a
                                        // subscription flow and adds the per-month suffix to its
                                        // price text.
                                        isMnthSubscription = true;
                                        if ((StringUtils.isNullOrEmpty(price)) == false) {
                                            monthlyPrice = getDollarValue(price);
                                        }
                                        String formattedPrice = formatCurrency.format(Float.valueOf(monthlyPrice));
                                        if ((StringUtils.isNullOrEmpty(formattedPrice)) == false) {
                                            formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                                            mMonthText.setText(Html.fromHtml(
                                                    getString(R.string.dollarsign_superscript_small) +
                                                            StringUtils.filterZeroCents(formattedPrice) +
                                                            getString(R.string.html_slash_mo)
                                            ));
                                        }

                                    } else if ((mSemesterLayout.getTag() != null) && (mSemesterLayout.getTag().equals(sku))) {
                                        isSemsSubscription = true;
                                        if ((StringUtils.isNullOrEmpty(price)) == false) {
                                            semesterlyPrice = getDollarValue(price);
                                        }

                                        String formattedPrice = formatCurrency.format(Float.valueOf(semesterlyPrice / 6));
                                        if ((StringUtils.isNullOrEmpty(formattedPrice)) == false) {
                                            formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                                            mSemesterText.setText(Html.fromHtml(
                                                    getString(R.string.dollarsign_superscript_small) +
                                                            StringUtils.filterZeroCents(formattedPrice)
                                                            + getString(R.string.html_slash_mo)
                                            ));
                                        }
                                    } else if ((mAnnualLayout.getTag() != null) && (mAnnualLayout.getTag().equals(sku))) {
                                        isYrlySubscription = true;
                                        if ((StringUtils.isNullOrEmpty(price)) == false) {
                                            annualPrice = getDollarValue(price);
                                        }
                                        String formattedPrice = formatCurrency.format(Float.valueOf(annualPrice / 12));
                                        if ((StringUtils.isNullOrEmpty(formattedPrice)) == false) {
                                            formattedPrice = StringUtils.filterDollarSign(formattedPrice);
                                            mAnnualText.setText(Html.fromHtml(
                                                    getString(R.string.dollarsign_superscript_small) +
                                                            StringUtils.filterZeroCents(formattedPrice)
                                                            + getString(R.string.html_slash_mo)
                                            ));
                                        }
                                    }
                                }
                            }
                        }

                        // The in-app query starts even when some subscription SKUs were missing,
                        // but not when the subscription query failed, because that path returns
                        // above.
                        if ((inAppSkuList != null) && (inAppSkuList.size() > 0)) {
                            mIabHelper.queryInventoryAsync(true, inAppSkuList, ITEM_TYPE_INAPP, mInAppInventoryListener);
                        }
                    }
                });
            } else if ((inAppSkuList != null) && (inAppSkuList.size() > 0)) {
                // With no subscription SKUs the in-app query starts right away.
                mIabHelper.queryInventoryAsync(true, inAppSkuList, ITEM_TYPE_INAPP, mInAppInventoryListener);
            }
        }
    }


    /**
     * Starts the purchase flow for the annual option.
     *
     * @param paramString SKU taken from the clicked button's tag.
     */
    private void annualButtonClicked(String paramString) {
        // An empty tag keeps the previous mCurrentSku instead of clearing it.
        if ((StringUtils.isNullOrEmpty(paramString)) == false) {
            mCurrentSku = paramString;
        }
        // The intent tag, tracking events and price log are sent before the SKU check, so they
        // fire even when the no-options toast is shown.
        sendOneSignalTag("annual");
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, mCurrentSku);
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_upgrade_button, "Annual");
        FacebookLoggerUtils.pricingButtonClicked("Annual", annualPrice);
        if ((StringUtils.isNullOrEmpty(mCurrentSku)) == false) {
            postUserActivity(UserActivityEnum.YEARLY_OPTION);
            // Period and level are set before launching so that the purchase listener and
            // registration callback describe this plan.
            mTimePeriod = 12;
            mPremiumLevel = mPremiumAnnualLevel;
            // Subscription plans pass any earlier subscription SKU to the helper. A plan marked as
            // one-time uses the plain purchase flow. Every launch uses RC_UPGRADE_REQUEST so that
            // onActivityResult forwards the result.
            if (isYrlySubscription) {
                if ((alreadyPurchasedSubsSkus != null) && (alreadyPurchasedSubsSkus.size() > 0)) {
                    mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                } else {
                    mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                }
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as the annual click, with period 6, the semester level and the semester
     * subscription flag.
     */
    private void semesterButtonClicked(String paramString) {
        if ((StringUtils.isNullOrEmpty(paramString)) == false) {
            mCurrentSku = paramString;
        }
        sendOneSignalTag("semester");
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, mCurrentSku);
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_upgrade_button, "Semester");
        FacebookLoggerUtils.pricingButtonClicked("Semester", semesterlyPrice);
        if ((StringUtils.isNullOrEmpty(mCurrentSku)) == false) {
            postUserActivity(UserActivityEnum.SEMESTER_OPTION);
            mTimePeriod = 6;
            mPremiumLevel = mPremiumSemesterLevel;
            if (isSemsSubscription) {
                if ((alreadyPurchasedSubsSkus != null) && (alreadyPurchasedSubsSkus.size() > 0)) {
                    mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                } else {
                    mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                }
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as the annual click, with period 1, the monthly level and the monthly
     * subscription flag.
     */
    private void monthlyButtonClicked(String paramString) {
        if ((StringUtils.isNullOrEmpty(paramString)) == false) {
            mCurrentSku = paramString;
        }
        sendOneSignalTag("monthly");
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, mCurrentSku);
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_upgrade_button, "Monthly");
        FacebookLoggerUtils.pricingButtonClicked("Monthly", monthlyPrice);
        if ((StringUtils.isNullOrEmpty(mCurrentSku)) == false) {
            postUserActivity(UserActivityEnum.MONTHLY_OPTION);
            mTimePeriod = 1;
            mPremiumLevel = mPremiumMonthLevel;
            if (isMnthSubscription) {
                Log.d(TAG, "Logging: onClick isMnthSubscription: " + isMnthSubscription);
                if ((alreadyPurchasedSubsSkus != null) && (alreadyPurchasedSubsSkus.size() > 0)) {
                    mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                } else {
                    mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                }
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown instead of a purchase flow when billing is unsupported.
     */
    private void showUnsupportedError() {
        Toast.makeText(getActivity(), R.string.buyUpgradeDisabled, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries the owned items again and consumes the one recorded for mCurrentSku. It dereferences
     * mIabHelper directly, so it needs a live helper, and results are only logged.
     */
    public void consumeItem() {
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Log.e(TAG, "mReceivedInventoryListener error");
                } else {
                    // The purchase is looked up by mCurrentSku, the SKU of the last click, not by
                    // the SKU in the failed or finished result.
                    mIabHelper.consumeAsync(inventory.getPurchase(mCurrentSku),
                            new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isSuccess()) {
                                        Log.i(TAG, "mConsumeFinishedListener isSuccess");
                                    } else {
                                        Log.e(TAG, "mConsumeFinishedListener error");
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Tags the device with the plan clicked and the click time in epoch milliseconds. Every call
     * replaces the previous values of the same two tags.
     */
    private void sendOneSignalTag(String intentOnClickedString) {
        Map<String, String> oneSignalTagsAllUserTypesMap = new LinkedHashMap<String, String>();
        oneSignalTagsAllUserTypesMap.put("showed_purchase_intent", intentOnClickedString);
        oneSignalTagsAllUserTypesMap.put("showed_purchase_intent_time", String.valueOf(System.currentTimeMillis()));
        OneSignal.sendTags(Utils.getOneSignalJson(oneSignalTagsAllUserTypesMap));
    }
    /**
     * Builds the registration body from the click state and the purchase, keeps the receipt for
     * failSafe and posts it. For example an annual GOLD subscription gives productId 12,
     * productName "GOLD", price annualPrice, the receipt, the signature and skuId.
     */
    private void upgradePurchaseRegisterV2(Purchase itemPurchased) {
        Map<String, Object> bodyMap = new HashMap<>();
        // productId is the period in months, not a Play SKU.
        bodyMap.put("productId", mTimePeriod);
        bodyMap.put("productName", mPremiumLevel.toString());
        // Any period other than 12 or 6, including 3 and -1, sends the monthly price.
        if (mTimePeriod == 12) {
            bodyMap.put("price", annualPrice);
        } else if ( mTimePeriod == 6) {
            bodyMap.put("price", semesterlyPrice);
        } else {
            bodyMap.put("price", monthlyPrice);
        }
        bodyMap.put("receipt", itemPurchased.getOriginalJson());
        bodyMap.put("signature", itemPurchased.getSignature());

        Log.d(TAG, "Logging: mSourceTypeStr" + mSourceTypeStr);

        if (StringUtils.isNullOrEmpty(mSourceTypeStr) == false) {
            bodyMap.put("source", mSourceTypeStr);
        }

        // The SKU is added when any plan was found to be a subscription, not only the plan just
        // bought.
        if ((isMnthSubscription) || (isSemsSubscription) || (isYrlySubscription)) {
            bodyMap.put("skuId", itemPurchased.getSku());
            mProductSkuId = itemPurchased.getSku();
        }

        // Receipt and signature are kept even when the post later succeeds; clearFailSafe only
        // blanks the stored copies.
        mProductReceipt = itemPurchased.getOriginalJson();
        mProductSignature = itemPurchased.getSignature();

        // only the keys are logged; the receipt and signature stay out of the log
        Log.d(TAG, "Logging: upgradePurchaseRegisterV2 bodyMap" + bodyMap.keySet().toString());

        // The reply arrives in registerUpgradeCallbackListener.
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(bodyMap, registerUpgradeCallbackListener);
    }

    /**
     * Stores period, level, receipt and signature in default preferences and resets the retry
     * count to 0. It writes only when a receipt was captured, and adds SKU_ID only under the same
     * subscription condition as the registration body.
     */
    private void failSafe() {
        if ((StringUtils.isNullOrEmpty(mProductReceipt)) == false) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putString("PRODUCT_ID", Integer.toString(mTimePeriod))
                    .putString("PRODUCT_NAME", mPremiumLevel.toString())
                    .putString("PRODUCT_RECEIPT", mProductReceipt)
                    .putString("PRODUCT_SIG", mProductSignature);
            if ((isMnthSubscription) || (isSemsSubscription) || (isYrlySubscription)) {
                prefs.putString("SKU_ID", mProductSkuId);
            }
            prefs.putInt("PRODUCT_REG_RETRY_CNT",0);
            prefs.apply();
        }
    }

    /**
     * Blanks the stored purchase fields, including SKU_ID, with empty strings rather than removing
     * them. PRODUCT_REG_RETRY_CNT is left unchanged.
     */
    private void clearFailSafe() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString("PRODUCT_ID", "")
                .putString("PRODUCT_NAME", "")
                .putString("PRODUCT_RECEIPT", "")
                .putString("PRODUCT_SIG", "")
                .putString("SKU_ID", "")
                .apply();
    }

    /**
     * Posts the event with the stored token and the tracking string from the arguments.
     */
    private void postUserActivity(UserActivityEnum uae) {
        UserActivity.postUserActivity(PreferenceUtils.getToken(), uae, mTrackingString);
    }

    /**
     * Teachers get their own billing options endpoint, and every other user type gets the general
     * one. Both results are handled the same way.
     */
    private void loadV2UserBillingOptions() {
        if (PreferenceUtils.getUserType().equals(UserTypeEnum.TEACHER)) {

            // The request runs on the io scheduler and delivers on the main thread, where the
            // views and getActivity() are used.
            ApiV2RestClient.getApiV2Client().getBillingOptionsTeacherRx()
                    .subscribeOn(Schedulers.io())  // download data in background thread
                    .observeOn(AndroidSchedulers.mainThread()) // when data download is complete observer will be notified in UI thread.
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
                        public void onNext(ArrayList<PremiumPurchaseDescription> purchaseOptions) {
                            // A reply that arrives after the fragment is detached is dropped,
                            // because getActivity() and the views would not be usable.
                            if (!UpgradeInterstitialPricingFragment.this.isAdded()) {
                                return;
                            }
                            // Button setup runs before the billing helper starts, so the tags
                            // exist when the Play price listeners compare SKUs.
                            if (purchaseOptions != null) {
                                mPurchaseOptions = purchaseOptions;
                                populateProButtonsFromServer();
                                startIabSkuDetailRequest();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                Log.d(TAG, "no user billing options from V2 call");
                            }
                        }
                    });

        } else {
            // Same handling as the teacher branch, using the general billing options call.
            ApiV2RestClient.getApiV2Client().getBillingOptionsRx()
                    .subscribeOn(Schedulers.io())  // download data in background thread
                    .observeOn(AndroidSchedulers.mainThread()) // when data download is complete observer will be notified in UI thread.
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
                        public void onNext(ArrayList<PremiumPurchaseDescription> purchaseOptions) {
                            if (!UpgradeInterstitialPricingFragment.this.isAdded()) {
                                return;
                            }
                            if (purchaseOptions != null) {
                                mPurchaseOptions = purchaseOptions;
                                populateProButtonsFromServer();
                                startIabSkuDetailRequest();
                            } else {
                                Log.d(TAG, "no user billing options from V2 call");
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        }
    }

    /**
     * Fetches the user's billing info. With purchaseCompleted true a non-null reply finishes the
     * activity. With false it records a non-empty "skuId" as the only entry of
     * alreadyPurchasedSubsSkus. Errors are only logged.
     */
    private void loadV2UserBillingInfo(final boolean purchaseCompleted) {

        Callback<Object> listener = new Callback<Object>() {
            @Override
            public void success(Object billingInfo, Response response) {
                if (billingInfo != null) {
                    // The untyped reply is turned into JSON and back into a map so that "skuId"
                    // can be read by key.
                    String json = new Gson().toJson(billingInfo);
                    Gson gson = new Gson();
                    HashMap<String, Object> mapAsObject = gson.fromJson(json,
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                    // The finish after a purchase waits for this reply, which comes after the
                    // server accepted the registration.
                    if (purchaseCompleted && (getActivity() != null)) {
                        UpgradeInterstitialPricingFragment.this.getActivity().finish();
                    } else {
                        // A missing or empty "skuId" leaves alreadyPurchasedSubsSkus as it was.
                        String previousSkuId = (String) mapAsObject.get("skuId");
                        if ((StringUtils.isNullOrEmpty(previousSkuId)) == false) {
                            alreadyPurchasedSubsSkus = new ArrayList<>();
                            alreadyPurchasedSubsSkus.add(previousSkuId);
                        }
                        Log.d(TAG, "Logging:alreadyPurchasedSubsSkus " + alreadyPurchasedSubsSkus);
                    }
                } else {
                    Log.e(TAG, "no getUserBillingInfo from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed lookup only logs, and subscription clicks then go without earlier SKUs.
                Log.e(TAG, retrofitError.getMessage());
            }
        };

        ApiV2RestClient.getApiV2Client().getUserBillingInfoObject(listener);
    }
}
