/*
 * Shows a screen with a free path and a paid path and reports the user's choice to the host
 * activity through ProPricingFragment.Callbacks. The free header and free button report onFree at
 * once. The paid header and paid button open ProPricingActivity for a result, and the code that
 * comes back is mapped onto the matching callback. The host is bound in onAttach and swapped for a
 * no-op implementation in onDetach, so clicks or results arriving while detached do nothing.
 */
package com.calnorel.ui.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;

import android.view.LayoutInflater;
import android.app.Activity;

public class ProAwarenessFragment extends AbstractSbFragment {

    private static final int REQ_PRO_PRICING = 0x0;
    private static final String TAG = ProAwarenessFragment.class.getSimpleName();

    /**
     * Starts as the shared no-op instance, so calls made before onAttach do nothing instead of
     * failing on null.
     */
    private ProPricingFragment.Callbacks mCallbacks = sDummyCallbacks;
    private static final ProPricingFragment.Callbacks sDummyCallbacks = new ProPricingFragment.Callbacks() {
        @Override
        public void onFree() {
            // Do nothing
        }

        @Override
        public void onMonthPurchase() {
            // Do nothing
        }

        @Override
        public void onQuarterPurchase() {
            // Do nothing
        }

        @Override
        public void onSemesterPurchase() {
            // Do nothing
        }

        @Override
        public void onYearPurchase() {
            // Do nothing
        }

        @Override
        public void onLinkFragment(ProPricingFragment proPricingFragment) {
            // Do nothing
        }
    };
    private Button mButtonFree;
	private Button mButtonPaid;

	public static ProAwarenessFragment newInstance() {
        ProAwarenessFragment frag = new ProAwarenessFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callbacks fails at attach time with
        // ClassCastException; ProAwarenessActivity does implement them.
        if (!(activity instanceof ProPricingFragment.Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + ProPricingFragment.Callbacks.class.getName());
        }
        mCallbacks = (ProPricingFragment.Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration change, so onCreate and the user
        // activity post below run once per instance, while onAttach and onDetach still re-point
        // mCallbacks to each new host.
        setRetainInstance(true);
        UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, "onboarding");
    }

    private View mHeaderFree;
    private View mHeaderPaid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_awareness, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeaderFree = view.findViewById(R.id.free_header);
        mHeaderFree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbacks.onFree();
			}
        });

        mButtonFree = (Button) view.findViewById(R.id.button_free);
        mButtonFree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the free button tracks an Adjust event before reporting; the free header
				// reports onFree without it.
				Adjust.trackEvent("z1md5n");
				mCallbacks.onFree();
			}
        });

        mButtonPaid = (Button) view.findViewById(R.id.button_paid);
        mButtonPaid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProPricing();
			}

        });

        // Cast to TextView but stored as a plain View, since only its click listener is used.
        mHeaderPaid = (TextView) view.findViewById(R.id.paid_header);
        mHeaderPaid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProPricing();
			}

        });

        // getView() already returns the inflated root here, because onViewCreated runs after
        // onCreateView has returned it.
        applyBrandFont();
    }

	@Override
	public void onResume() {  
		super.onResume();  
		// Adjust session tracking follows this fragment's resume and pause, covering the time the
		// screen is visible.
		Adjust.onResume(getActivity());
	}
	
	@Override
	public void onPause() {  
		super.onPause();  
		Adjust.onPause();
	}
	
    @Override
    public void onDetach() {
        super.onDetach();
        // Back to the no-op instance, so the old host is not called after it is gone.
        mCallbacks = sDummyCallbacks;
    }

    private void showProPricing() {
    	Intent intent = new Intent(getActivity(), ProPricingActivity.class);
    	// Tags the pricing screen with the same onboarding source string used for the user
    	// activity post in onCreate.
    	intent.putExtra("EXTRA_TRACKING_STRING", "onboarding");
    	// Started from the fragment, so the result is delivered to this fragment's
    	// onActivityResult.
    	startActivityForResult(intent, REQ_PRO_PRICING);
    }

    private void applyBrandFont() {
        FontUtils.applyFont((ViewGroup)getView(), R.string.font_light);
        FontUtils.setTypeface(getActivity(), R.id.text_top, R.string.font_thin);
    }

    private boolean isTeacher() {
        return PreferenceUtils.getUserType() == UserTypeEnum.TEACHER;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    	super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, never requestCode. Code 0 equals Activity.RESULT_CANCELED,
        // which an activity returns when it finishes without setting a result, so leaving pricing
        // that way counts as choosing free. Example: a result of 4 calls onQuarterPurchase, while
        // unlisted codes such as RESULT_OK (-1) or 2 call nothing.
        switch (resultCode) {
            case 0:
            	mCallbacks.onFree();
            	break;
            case ProAwarenessActivity.RESULT_YEAR_PURCHASED:
            	mCallbacks.onYearPurchase();
            	break;
            case ProAwarenessActivity.RESULT_QUARTER_PURCHASED:
            	mCallbacks.onQuarterPurchase();
            	break;
            case ProAwarenessActivity.RESULT_MONTH_PURCHASED:
            	mCallbacks.onMonthPurchase();
            	break;
            case ProAwarenessActivity.RESULT_SEMESTER_PURCHASED:
            	mCallbacks.onSemesterPurchase();
            	break;
        }
    }
}
