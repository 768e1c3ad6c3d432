/*
 * Presents a purchase screen for one study guide document, offering either that single guide or an
 * annual premium upgrade, and carries each purchase from the in-app billing helper through
 * registration with the backend. On attach it starts three independent requests: the user's
 * billing info and the backend purchase options through the LoaderManager, and in-app billing
 * setup followed by a SKU inventory query. Their callbacks share the fragment's fields, and the
 * silver layout and prices appear only once the needed results have arrived. A click launches the
 * billing flow for the SKU held in the button's tag. The purchase listener then posts the receipt
 * through Retrofit, reports success to the host activity's Callbacks and consumes the purchase.
 */
package com.calnorel.ui.studyguides;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.billing.util.Inventory;
import com.calnorel.billing.util.Purchase;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.PurchaseOptionsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserBillingInfoLoader;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.view.LayoutInflater;
import android.app.Activity;
import org.holoeverywhere.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity must implement Callbacks, and the fragment needs a DocumentBase argument, so
 * create it through newInstance.
 */
public class StudyGuideInterstitialFragment extends AbstractSbFragment implements View.OnClickListener {

    private static final int    REQ_PRO_PRICING = 0;
    /**
     * Request codes handed to launchPurchaseFlow for the single guide and for the annual upgrade.
     */
    public static final int     RC_SG_REQUEST = 10002;
    public static final int     RC_SG_UPGRADE_REQUEST = 10004;

    private static final String TAG = StudyGuideInterstitialFragment.class.getSimpleName();
    private static final String ARG_DOCUMENT_BASE = "ARG_DOCUMENT_BASE";
    
    /**
     * Backend purchase options, stored by the loader 16 callback just before
     * setupPricingAndProType iterates them.
     */
    private List<PremiumPurchaseDescription> mPurchaseOptions;
    private TextView mTextProAnnualPrice, mTextProAnnualPricPerMonth, mTextPrice;
    private Button mButtonAnnual, mButtonSingleGuide2, mBtnCancel;
    private RelativeLayout mButtonAnnualLay;
    private LinearLayout mSilverLayout;
    /**
     * Annual price in dollars parsed from the backend option. It stays 0 when no 12-month SILVER
     * or GOLD option is found or the price text doesn't parse, and 0 hides the annual price text.
     */
    private float annualPrice = 0f;
    /**
     * Level and period of the chosen annual option. They are sent to the backend when the upgrade
     * is registered, and the level is also saved after purchase.
     */
    private PremiumLevel mPremiumLevel;
    private int mTimePeriod;
    private DocumentBase mDocument;
    /**
     * Starts as the no-op callbacks, so calls made before attach or after detach do nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private String mTrackingString = "";
    /**
     * Set once purchase options have been applied; onResume and setupGoldOrSilver read it to
     * reveal the silver layout.
     */
    private boolean hasPurchaseInfo = false;
    private boolean isSilverPro = false;
    /**
     * Set when the billing-info loader delivers, even with an error; setupGoldOrSilver also needs
     * it before it reveals the silver layout.
     */
    private boolean isUserBillingInfoLoaded = false;
    private boolean isPurchaseInfoLoaded = false;
    private boolean isIabSkuDetailLoaded = false;
    /**
     * Store SKU details and owned purchases from the last successful inventory query; null until
     * then or after a failed query.
     */
    private Inventory mPlayStoreInventory;
    /**
     * SKU of the last clicked buy button. The purchase and inventory listeners compare and consume
     * against it, so it must be set before a purchase flow finishes.
     */
    private String currSku = "";
    private IabHelper mIabHelper;
    /**
     * Developer payload, the user id as text, sent with each purchase and compared in
     * verifyDeveloperPayload.
     */
    private String payload;
    private UserBillingInfoManager userBillingInfoManager;

    /**
     * Implemented by the host activity; onAttach rejects any activity that doesn't implement it.
     */
    public interface Callbacks {
        public void onDocumentPurchase(int id);
        public void onYearPurchase();
        public void onSemesterPurchase();
        public void onQuarterPurchase();
        public void onMonthPurchase();
        public void onLinkFragment(StudyGuideInterstitialFragment fragment);
    }


    /**
     * No-op implementation used whenever no activity is attached.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onDocumentPurchase(int id) {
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
        public void onLinkFragment(StudyGuideInterstitialFragment fragment) {
        }
    };

    /**
     * Rejects a null document and stores it as a serializable argument, which onCreate reads back.
     */
    public static StudyGuideInterstitialFragment newInstance(DocumentBase documentBase) {
        if (documentBase == null) {
            throw new IllegalArgumentException("document cannot be null");
        }

        StudyGuideInterstitialFragment frag = new StudyGuideInterstitialFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_BASE, documentBase);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Links the fragment to the activity, then starts the billing-info and purchase-options
     * loaders and, unless a helper and an inventory already exist, in-app billing setup. Because
     * the instance is retained, this runs again for each new activity while the fields keep their
     * values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
        mCallbacks.onLinkFragment(this);
        Log.d(TAG, "Logging:startSkuDetailRequest ");
        testIfSilverUser();
        startSkuDetailRequest();
        // request sku details only if needed
        if (mIabHelper == null || mPlayStoreInventory == null) {
            startIabSkuDetailRequest();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the billing helper, inventory and loaded flags across
        // activity re-creation, which the check in onAttach relies on.
        setRetainInstance(true);
        mDocument = (DocumentBase) getArguments().getSerializable(ARG_DOCUMENT_BASE);
        if (mDocument == null) {
            throw new IllegalStateException("mDocument cannot be null");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
	    ViewGroup container,
	    Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_studygd_proannual_interstl, container, false);
    }

    /**
     * Binds the views. Button tags carry the SKU that onClick will buy, and setupPricingAndProType
     * later replaces the annual tag with the backend product id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mSilverLayout = (LinearLayout) view.findViewById(R.id.layout_sg_interstitial2);
        mButtonAnnualLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_annual);
        mButtonAnnual = (Button) view.findViewById(R.id.button_sb_pro_annual);
        mButtonAnnual.setOnClickListener(this);
        mButtonAnnual.setTag("tier2.annual");
        mTextProAnnualPrice = (TextView) view.findViewById(R.id.text_sb_pro_annual_price);
        mTextProAnnualPricPerMonth = (TextView) view.findViewById(R.id.text_sb_pro_annual_buy);
        mTextPrice = (TextView) view.findViewById(R.id.tv_single_guide_price);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBtnCancel.setOnClickListener(this);

        TextView titleTV = (TextView) view.findViewById(R.id.title2);
        titleTV.setText(mDocument.getName());
        mButtonSingleGuide2 = (Button) view.findViewById(R.id.button_single_guide2);
        mButtonSingleGuide2.setTag("document.studyguide");
        mButtonSingleGuide2.setOnClickListener(this);
        
        applyBrandFont();
    }

    private void postUserActivity(UserActivityEnum event) {
        UserActivity.postUserActivity(PreferenceUtils.getToken(), event, mTrackingString);
    }

    /**
     * Reveals the silver layout again if purchase options were already applied, for example when
     * the view was rebuilt while the retained state kept hasPurchaseInfo true.
     */
    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume(getActivity());
        Adjust.trackEvent("1mtco0");

        if (hasPurchaseInfo) {
            mSilverLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Tracking SB
        Adjust.onPause();
    }

    /**
     * Drops the purchase-options loader and restores the no-op callbacks, so later results don't
     * reach a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getLoaderManager().destroyLoader(16);
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Disposes the helper; clearing the field makes the purchase listener ignore any late result.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIabHelper != null) mIabHelper.dispose();
        mIabHelper = null;
    }

    private void applyBrandFont() {
        FontUtils.applyFont((ViewGroup) getView(), R.string.font_light);
        FontUtils.setTypeface(getActivity(), R.id.text_top, R.string.font_thin);
     
    }

    /**
     * Initiate backend request
     */
    private void startSkuDetailRequest() {
        // Destroying loader 16 before initLoader forces a fresh load instead of reusing an
        // existing loader's result.
        getLoaderManager().destroyLoader(16);
        getLoaderManager().initLoader(16, null, purchaseOptionsLoaderManager);
    }

    /**
     * Make a request for sku details from Play Store.
     */
    private void startIabSkuDetailRequest() {
        // When billing is unsupported nothing happens and mIabHelper stays null.
        if (PreferenceUtils.isBillingSupported()) {
            String helperKey = SbApplication.getHelperKey();
            
            // Create the helper, passing it our context and the public key to verify signatures with
            mIabHelper = new IabHelper(getActivity(), helperKey);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                   if (result.isSuccess()) {
                        Log.d(TAG, "onIabSetupFinished: success");
                        requestSkuDetails();
                    } else {
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        Toast.makeText(getActivity(), R.string.error_in_app_billing, Toast.LENGTH_LONG).show();
                        // A null helper makes requestSkuDetails and onActivityResult do nothing.
                        mIabHelper = null;
                    }
                }
            });
        }
    }

    /**
     * Asks for details of the single-guide SKU and the two annual SKUs. On success it stores the
     * inventory and fills in the single-guide price; on failure it clears the inventory so price
     * lookups are skipped.
     */
    private void requestSkuDetails() {

        if (mIabHelper != null && PreferenceUtils.isBillingSupported()) {
            final List<String> skuList = new ArrayList<String>();
            skuList.add("document.studyguide");
            skuList.add("tier2.annual");
            skuList.add("tier1.annual");
            mIabHelper.queryInventoryAsync(true, skuList,
                    new IabHelper.QueryInventoryFinishedListener() {

                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isFailure()) {
                                Log.e(TAG, "Query inventory failure: " + result);
                                mPlayStoreInventory = null;
                            } else {
                                mPlayStoreInventory = inv;
                                for (String skuItem : skuList) {
                                    if (mPlayStoreInventory != null && mPlayStoreInventory.getSkuDetails(skuItem) != null) {
                                        Log.d(TAG, "SkuDetails: " + mPlayStoreInventory.getSkuDetails(skuItem).getTitle() + " = " + mPlayStoreInventory.getSkuDetails(skuItem).getPrice());
                                    }
                                }
                                populatePriceButtons();
                            }
                        }
                    });
        }
    }
    
    /**
     * Loader 2 is started only while billing info hasn't been delivered, so a second attach of the
     * retained instance skips it.
     */
    private void testIfSilverUser() {
        userBillingInfoManager = new UserBillingInfoManager();
        if (!isUserBillingInfoLoaded) getLoaderManager().initLoader(2, null, userBillingInfoManager);
    }

    /**
     * Scans every purchase option. Each 12-month SILVER or GOLD option sets the level, period,
     * annual price and the annual button's SKU tag, so when several match, the last one wins.
     * Example: if a GOLD option with period 12 is formatted as "$59.88", getDollarValue gives
     * 59.88, and 59.88 / 12 = 4.99 feeds the per-month text.
     */
    private void setupPricingAndProType() {
        for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {
	    int timePeriod = upgradeDescription.getTimePeriod();
	    String priceString = String.format(getString(R.string.premium_price_usd_format), upgradeDescription.getPrice().toPlainString());
	    switch (upgradeDescription.getPremiumLevel()) {
	    
	        case SILVER:
	            // Any SILVER option sets isSilverPro, whatever its period.
	            isSilverPro = true;
	            if(timePeriod == 12) {
	                mTimePeriod = 12;
	                mPremiumLevel = PremiumLevel.SILVER;
	                annualPrice = getDollarValue(priceString);
	                mButtonAnnual.setTag(upgradeDescription.getProductId());
	                mTextProAnnualPricPerMonth.setText("$" + StringUtils.filterZeroCents(annualPrice / 12) + getString(R.string.slash_month));
	            }
	            break;
	        case GOLD:
	            if(timePeriod == 12) {
	                mTimePeriod = 12;
	                mPremiumLevel = PremiumLevel.GOLD;
	                annualPrice = getDollarValue(priceString);
	                mButtonAnnual.setTag(upgradeDescription.getProductId());
	                mTextProAnnualPricPerMonth.setText("$" + StringUtils.filterZeroCents(annualPrice / 12) + getString(R.string.slash_month));
	            }
	            break;
	    }
	    // Checked after each option, so the annual price text shows the latest match so far; it
	    // stays hidden while no annual option has been found.
	    if (annualPrice > 0f) {
                String annualPriceString = String.format(getString(R.string.pro_price_usd_format_one_year), StringUtils.filterZeroCents(annualPrice));
                mTextProAnnualPrice.setText(annualPriceString);
                mTextProAnnualPrice.setVisibility(View.VISIBLE);
            } else {
                mTextProAnnualPrice.setVisibility(View.GONE);
            }

	}
        // Only after the loop does it mark options as applied and try to reveal the layout, which
        // also needs billing info.
        hasPurchaseInfo = true;
        setupGoldOrSilver();
    }
    
    /**
     * Called from both loader callbacks, so whichever of the two finishes second reveals the
     * silver layout. It also refreshes the single-guide price if the inventory is already there.
     */
    private void setupGoldOrSilver() {
        if (hasPurchaseInfo && isUserBillingInfoLoaded) {
            mSilverLayout.setVisibility(View.VISIBLE);
        } 
        if(mPlayStoreInventory != null) {
            mTextPrice.setText(getPriceString("document.studyguide"));
        }
    }

    /**
     * Called from the inventory query; a null inventory leaves the price text unchanged.
     */
    private void populatePriceButtons() {
        if(mPlayStoreInventory != null) {
            mTextPrice.setText(getPriceString("document.studyguide"));
        }
    }

    /**
     * Returns the number after a leading dollar sign, or 0 unless the whole string is "$" followed
     * by digits and dots. Example: "$59.88" gives 59.88f, while "$59.88/yr" gives 0.
     */
    private float getDollarValue(CharSequence price) {
	Pattern pattern = Pattern.compile("\\$([0-9.]+)");
	Matcher matcher = pattern.matcher(price);
	if (matcher != null && matcher.matches()) {
	    if (matcher.group(1) != null) {
		String number = matcher.group(1);
		return Float.parseFloat(number);
	    }
	}
	return 0;
    }
    
    /**
     * Returns an empty string while no inventory is loaded; otherwise it returns the store's price
     * text for the SKU, passed through filterZeroCents.
     */
    private String getPriceString(String itemSku) {
        String price = "";
        if (mPlayStoreInventory != null) {
            price = StringUtils.filterZeroCents(mPlayStoreInventory.getSkuDetails(itemSku).getPrice());
        }
        return price;
    }
    
    /**
     * Cancel closes the activity, and any other button buys the SKU in its tag. With billing
     * unsupported, only a tracking event and a toast result. The purchase flow uses mIabHelper,
     * which is created only by startIabSkuDetailRequest when billing is supported.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: " + view.getTag());
        // Built as "study_guide;" plus the document id, for example "study_guide;42".
        String trackingString = "study_guide" + ";" + mDocument.getKey().getId();

        if (view == mBtnCancel) {
            getActivity().finish();
            return;
        }

        currSku = (String) view.getTag();
        Log.d(TAG, "Logging:currSku " + currSku);

        if (PreferenceUtils.isBillingSupported()) {
            trackEvent(EventCategory.STUDY_GUIDES, EventAction.BUTTON_CLICK, currSku);
            // The payload is the user id as text; verifyDeveloperPayload later requires the
            // finished purchase to carry the same string.
            payload = Integer.toString(PreferenceUtils.getUserId(getActivity()));
            if (view == mButtonSingleGuide2) {
                mDocument.getDocumentKey().getId();
                UserActivity.postUserActivity(PreferenceUtils.getToken(),
                        UserActivityEnum.INTENT_TO_PURCHASE_STUDY_GUIDE, trackingString);
                mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_SG_REQUEST,
                        mPurchaseFinishedListener, payload);
            } else if (view == mButtonAnnual) {
                postUserActivity(UserActivityEnum.YEARLY_OPTION);
                mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_SG_UPGRADE_REQUEST,
                        mPurchaseFinishedListener, payload);
            }
        } else {
            trackEvent(EventCategory.STUDY_GUIDES, EventAction.BUTTON_CLICK, currSku + ".unsupported");
            showUnsupportedError((view == mButtonSingleGuide2));
        }
    }

    /**
     * Consumes asynchronously in two steps: an inventory query, then consumeAsync on the purchase
     * of currSku found in that inventory.
     */
    public void consumeItem() {
        mIabHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    /**
     * Lets the billing helper handle its own results first. Any other result is mapped by result
     * code, 3 to 6, onto the yearly, quarterly, monthly and semester callbacks, and all other
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a helper nothing is handled, not even the result-code mapping below.
        if (mIabHelper == null)
            return;
        // Pass on the activity result to the helper for handling
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so handle it here
            super.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {
                case 3:
                    mCallbacks.onYearPurchase();
                    break;
                case 4:
                    mCallbacks.onQuarterPurchase();
                    break;
                case 5:
                    mCallbacks.onMonthPurchase();
                    break;
                case 6:
                    mCallbacks.onSemesterPurchase();
                    break;
            }
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Second step of consumeItem: on a successful query it consumes the purchase recorded for
     * currSku, and on failure it only logs.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "mReceivedInventoryListener error");
            } else {
                // consume the purchase of the current sku
                mIabHelper.consumeAsync(inventory.getPurchase(currSku),
                        mConsumeFinishedListener);
            }
        }
    };

    /**
     * Handles the end of a purchase flow. Failures are reported, and a returned or already-owned
     * purchase is consumed. A payload mismatch is rejected. A purchase whose SKU matches is
     * registered with the backend as a single guide or an annual upgrade, then consumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(
                IabResult result, Purchase purchase) {
            if (mIabHelper == null) {
                // happens only if helper was disposed of on destroy. Don't process anything.
                return;
            }

            if (result.isFailure()) {
                Toast.makeText(getActivity(), getString(R.string.no_purchase) + " " + result, Toast.LENGTH_LONG).show();
                // CONSUME
                if(purchase != null) {
                    mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);

                } else if (result.getResponse() == 7) {
                    // item already owned: consume it
                    Log.d(TAG, "error purchasing: consumeItem");
                    consumeItem();
                }  
                return;

            } else if (!verifyDeveloperPayload(purchase)) {
                Toast.makeText(getActivity(), R.string.error_purchase_auth, Toast.LENGTH_LONG).show();
                // CONSUME
                if(purchase != null) {
                    consumeItem();
                }
                return;
            }
            // need to compare the tag to the purchase sku, else item wont consume
            if (purchase.getSku().equals(currSku)) {
                // A single-guide SKU is registered as a guide purchase only when its purchase
                // state is 0; otherwise an SKU ending in "annual" goes to the upgrade
                // registration.
                if (currSku.startsWith("document") && purchase.getPurchaseState() == 0) {
                    // disable buying a second time
                    mButtonSingleGuide2.setEnabled(false);
                    studyguidePurchaseRegisterV2(purchase);
                    
                } else if (purchase.getSku().endsWith("annual")) {
                    upgradePurchaseRegisterV2(purchase);
                } else {
                    Toast.makeText(getActivity(), R.string.cancel, Toast.LENGTH_LONG).show();
                }

            // CONSUME
            consumeItem();
            }
        }
    };

    /**
     * Final step of every consume path; it only logs the outcome.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        public void onConsumeFinished(
                Purchase purchase, IabResult result) {

            if (result.isSuccess()) {
                Log.d(TAG, "mConsumeFinishedListener isSuccess");
            } else {
                Log.d(TAG, "mConsumeFinishedListener error");
            }
        }
    };
    
    /**
     * Compares the payload stored at click time with the one the store returned on the purchase.
     */
    boolean verifyDeveloperPayload(Purchase purchase) {
        return payload.equals(purchase.getDeveloperPayload());
    }

    /**
     * Sends the document id with the store's receipt JSON and signature; retrofitCallbackListener
     * handles the reply.
     */
    private void studyguidePurchaseRegisterV2(Purchase purchase) {
        // submit the item to the SB backend
        Map<String, Object> bodyMap = new HashMap<String, Object>();

        bodyMap.put("productId", mDocument.getDocumentKey().getId());
        bodyMap.put("receipt", purchase.getOriginalJson());
        bodyMap.put("signature", purchase.getSignature());

        ApiV2RestClient.getApiV2Client().postStudyGuidePurchase(bodyMap, retrofitCallbackListener);
    }

    /**
     * Sends the period as productId and the premium level name as productName, plus the receipt
     * and signature. Both values come from setupPricingAndProType, so mPremiumLevel must already
     * have been set by an annual option.
     */
    private void upgradePurchaseRegisterV2(Purchase purchase) {
        // submit the item to the SB backend
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("productId", mTimePeriod);
        bodyMap.put("productName", mPremiumLevel.toString());
        bodyMap.put("receipt", purchase.getOriginalJson());
        bodyMap.put("signature", purchase.getSignature());
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(bodyMap, retrofitProCallbackListener);
    }

    private void trackUpgrade() {
        UserActivity.postUpgradeFromStudyGuide(PreferenceUtils.getToken(), mDocument.getDocumentKey().getId());
    }
    
    private void showUnsupportedError(boolean isGuideButton) {
        if (isGuideButton) {
            Toast.makeText(getActivity(), R.string.buyGuideDisabled, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.buyUpgradeDisabled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Disables both buy buttons, marks the document purchased locally and passes its id to the
     * host activity.
     */
    private void onDocumentPurchase() {
        // disable buying a second time
        mButtonAnnual.setEnabled(false);
        mButtonSingleGuide2.setEnabled(false);
        UserUtils.setDocumentPurchased(mDocument.getDocumentKey().getId());
        mCallbacks.onDocumentPurchase(mDocument.getDocumentKey().getId());
    }

    /**
     * Saves premium status and the level, which is GOLD unless the chosen option was SILVER, then
     * notifies the host and disables both buttons.
     */
    private void onYearPurchase() {
        // make sure user won't purchase again
        PreferenceUtils.savePremium(true);
        if (mPremiumLevel == PremiumLevel.SILVER) {
            PreferenceUtils.savePremiumLevel(PremiumLevel.SILVER);
        } else {
            PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
        }
        mCallbacks.onYearPurchase();
        mButtonAnnual.setEnabled(false);
        mButtonSingleGuide2.setEnabled(false);
    }

    /**
     * Only an HTTP 200 counts as success. It then reports revenue derived from the store's
     * single-guide price and calls onDocumentPurchase. Any other status, or a request failure,
     * shows the registration error toast.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {

        @Override
        public void success(Object o, Response extras) {
            if(extras.getStatus() == 200) {
                Toast.makeText(getActivity(), R.string.study_guide_purchased, Toast.LENGTH_LONG).show();
                // Revenue is the price text reduced by stripNonNumeric and filterZeroCents, parsed
                // as an int and multiplied by 100. If that yields "5", the value reported is 500.
                String tempTimePeriod = mPlayStoreInventory.getSkuDetails("document.studyguide").getPrice();
                String strippedNonNumericTimePeriod = StringUtils.stripNonNumeric(tempTimePeriod);
                String filteredTimePeriod = StringUtils.filterZeroCents(strippedNonNumericTimePeriod);
                int sgPriceInt = Integer.parseInt(filteredTimePeriod);
                Adjust.trackRevenue(sgPriceInt * 100, "p0158c");
                onDocumentPurchase();
            } else {
                Toast.makeText(getActivity(),  R.string.error_study_guide_registering, Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void failure(RetrofitError retrofitError) {
            // server issue

            Log.d(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getActivity(),  R.string.error_study_guide_registering, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same status handling as the guide callback, but success records revenue from annualPrice and
     * completes the upgrade through onYearPurchase.
     */
    private Callback retrofitProCallbackListener = new Callback<Object>() {

        @Override
        public void success(Object o, Response extras) {
            if(extras.getStatus() == 200) {
                Toast.makeText(getActivity(), R.string.pro_purchased, Toast.LENGTH_LONG).show();
                int priceInMicro = (int) annualPrice * 100;
                Adjust.trackRevenue(priceInMicro, "fgjjfg");
                onYearPurchase();
            } else {
                Toast.makeText(getActivity(),  R.string.error_pro_registering, Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void failure(RetrofitError retrofitError) {
            // server issue
            Log.d(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getActivity(),  R.string.error_pro_registering, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A single instance, so every startSkuDetailRequest call passes the same callbacks.
     */
    private PurchaseOptionsLoaderManager purchaseOptionsLoaderManager = new PurchaseOptionsLoaderManager();
    
    /**
     * Loader callbacks for id 16. They build a PurchaseOptionsLoader from the stored token and
     * user type. When data arrives they store it and apply pricing; null data shows a server error
     * toast instead.
     */
    private class PurchaseOptionsLoaderManager implements SbLoaderCallbacks<List<PremiumPurchaseDescription>> {

        @Override
        public Loader<SbLoaderResult<List<PremiumPurchaseDescription>>> onCreateLoader(int id, Bundle args) {
            PurchaseOptionsLoader purchaseOptionsLoader = null;
            // Returns null when the id isn't 16 or no token is stored.
            if (id == 16 && !StringUtils.isNullOrEmpty(PreferenceUtils.getToken())) {
                purchaseOptionsLoader =
                    new PurchaseOptionsLoader(getActivity(), PreferenceUtils.getToken(), PreferenceUtils.getUserType());
            }
            return purchaseOptionsLoader;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<PremiumPurchaseDescription>>> listLoader,
                SbLoaderResult<List<PremiumPurchaseDescription>> result) {
            if(result.getData() != null) {
                Log.d(TAG, "Logging:onLoadFinished " + String.valueOf(result.getData()));
                mPurchaseOptions = result.getData();
                setupPricingAndProType();
            } else {
                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show(); 
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<PremiumPurchaseDescription>>> listLoader) {
            
        }
    }
    /**
     * Loader callbacks for id 2, which fetch the current user's billing info with the stored
     * token.
     */
    private class UserBillingInfoManager implements SbLoaderCallbacks<UserBillingInfo> {

        @Override
        public Loader<SbLoaderResult<UserBillingInfo>> onCreateLoader(int id, Bundle args) {
            UserBillingInfoLoader billingInfoLoader = null;
            if (id == 2) {
                billingInfoLoader = new UserBillingInfoLoader(getActivity(), PreferenceUtils.getToken());
            }

            return billingInfoLoader;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserBillingInfo>> userBillingInfoLoader,
                SbLoaderResult<UserBillingInfo> result) {
            // Set before the result is checked, so even a failed load lets a later
            // setupGoldOrSilver call from the purchase-options path reveal the layout.
            isUserBillingInfoLoaded = true;
            if(result.getException() != null) {
                if (isVisible()) {
                    result.setException(null);
                }
            }

            if (result.getData() != null) {
                UserBillingInfo userBillingInfo = result.getData();
                // A SILVER billing level sets isSilverPro; any other level leaves it unchanged.
                if (userBillingInfo.getPremiumLevel() == PremiumLevel.SILVER) {
                    isSilverPro = true;
                }
                setupGoldOrSilver();
            } 
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserBillingInfo>> userBillingInfoLoaderResultLoader) {
            // nothing to do here
        }
    }
}
