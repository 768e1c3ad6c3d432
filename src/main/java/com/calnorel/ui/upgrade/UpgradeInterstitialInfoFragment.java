/*
 * Runs the benefit carousel on the first page of the upgrade interstitial. onViewCreated wires a
 * six-page inner pager, the dot indicators, a close button and an upgrade button. A main-thread
 * Handler drives auto-advance through mRunnable: it is posted in onResume, cancelled in onPause
 * and paused while the pager is touched. Page changes update the dots and send analytics events
 * with 1-based page numbers. The upgrade button asks the hosting UpgradeInterstitialActivity to
 * switch to its pricing page.
 */
package com.calnorel.ui.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragment;

public class UpgradeInterstitialInfoFragment extends AbstractSbFragment {
    /**
     * Delay in milliseconds between automatic page advances; it is also the pause after the user
     * lifts a finger.
     */
    private static final int INTERVAL = 3000;
    /**
     * Must match the number of cases in the adapter and in highlightDot. The runnable wraps from
     * index FRAG_COUNT - 1 back to 0.
     */
    private static final int FRAG_COUNT = 6;

    private View mDot1;
    private View mDot2;
    private View mDot3;
    private View mDot4;
    private View mDot5;
    private View mDot6;
    private View mDot7;
    private ViewPager mViewPager;
    private Handler mHandler;
    /**
     * Logs the current page as viewed, then moves one page on and wraps after the last one. With
     * six pages, index 2 goes to 3 and index 5 goes back to 0. It reschedules itself on each run,
     * so a single post keeps the carousel cycling until removeCallbacks is called.
     */
    private Runnable mRunnable = new Runnable() {
        @Override public void run() {
            trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.viewed_benefit,
                String.valueOf(mViewPager.getCurrentItem() + 1));
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() == FRAG_COUNT - 1 ?
                0 : mViewPager.getCurrentItem() + 1);
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upgrade_interstitial_info, container, false);
        return v;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onResume, so the handler exists by the time onResume posts
        // mRunnable to it.
        mHandler = new Handler(Looper.getMainLooper());
        ((ImageButton) view.findViewById(R.id.interstitial_info_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_close);
                // Logs clicked_close and then finishes the host activity, which ends the whole
                // interstitial, not just this page.
                getActivity().finish();
            }
        });
        mDot1 = view.findViewById(R.id.interstitial_dot_1);
        mDot2 = view.findViewById(R.id.interstitial_dot_2);
        mDot3 = view.findViewById(R.id.interstitial_dot_3);
        mDot4 = view.findViewById(R.id.interstitial_dot_4);
        mDot5 = view.findViewById(R.id.interstitial_dot_5);
        mDot6 = view.findViewById(R.id.interstitial_dot_6);
        mViewPager = (ViewPager) view.findViewById(R.id.interstitial_info_pager);
        FragmentStatePagerAdapter adapter;
        // A new fragment is built on every getItem call. FragmentStatePagerAdapter may destroy
        // off-screen pages and ask again later, so these pages hold no state of their own. An
        // index out of range falls back to the first page.
        adapter = new FragmentStatePagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new UpgradeInterstitialFirst();
                    case 1:
                        return new UpgradeInterstitialSecond();
                    case 2:
                        return new UpgradeInterstitialThird();
                    case 3:
                        return new UpgradeInterstitialFourth();
                    case 4:
                        return new UpgradeInterstitialFifth();
                    case 5:
                        return new UpgradeInterstitialSixth();
                    default:
                        return new UpgradeInterstitialFirst();
                }
            }

            @Override
            public int getCount() {
                return FRAG_COUNT;
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // ViewPager calls this when setCurrentItem changes the page as well as on swipes. So
            // auto-advance, the start-page jump and user swipes all update the dots and log
            // clicked_benefit.
            @Override
            public void onPageSelected(int position) {
                highlightDot(position);
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_benefit,
                    String.valueOf(mViewPager.getCurrentItem() + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Pause auto scrolling while the user touches the view pager
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch cancels the pending auto-advance. Only ACTION_UP logs the current page
                // and restarts the 3000 ms timer, so the carousel stays still while a finger is
                // down.
                mHandler.removeCallbacks(mRunnable);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_benefit,
                        String.valueOf(mViewPager.getCurrentItem() + 1));
                    mHandler.postDelayed(mRunnable, INTERVAL);
                }
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe itself.
                return false;
            }
        });

        Button button = (Button) view.findViewById(R.id.interstitial_info_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the 1-based page number; for example, index 3 logs "4". Any other
                // index logs nothing but still goes on to switch pages.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "1");
                        break;
                    case 1:
                        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "2");
                        break;
                    case 2:
                        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "3");
                        break;
                    case 3:
                        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "4");
                        break;
                    case 4:
                        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "5");
                        break;
                    case 5:
                        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_upgrade_button, "6");
                        break;
                }
                Activity activity = getActivity();
                // Only UpgradeInterstitialActivity can show the pricing page. In any other host
                // the button logs the event and does nothing more.
                if (activity instanceof UpgradeInterstitialActivity) {
                    ((UpgradeInterstitialActivity) activity).switchPage(1);
                }
            }
        });

        Bundle args = getArguments();
        // The host activity always puts EXTRA_PAGE_START into the arguments, with 0 as the
        // default. So this jump runs whenever the fragment comes from that activity.
        if (args != null && args.containsKey(UpgradeInterstitialActivity.EXTRA_PAGE_START)) {
            mViewPager.setCurrentItem(args.getInt(UpgradeInterstitialActivity.EXTRA_PAGE_START));
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Each resume posts one run, and the runnable reposts itself from then on.
        mHandler.postDelayed(mRunnable, INTERVAL);
    }

    @Override public void onPause() {
        // Callbacks are removed before super, so the loop stops and no page advances while the
        // fragment is paused.
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    /**
     * Resets all six dots to inactive, then marks the one matching the selected position. An index
     * outside 0 to 5 leaves all six inactive.
     */
    private void highlightDot(int selectedDot) {
        mDot1.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot2.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot3.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot4.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot5.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        mDot6.setBackgroundResource(R.drawable.interstitial_dot_inactive);
        switch (selectedDot) {
            case 0:
                mDot1.setBackgroundResource(R.drawable.interstitial_dot_active);
                break;
            case 1:
                mDot2.setBackgroundResource(R.drawable.interstitial_dot_active);
                break;
            case 2:
                mDot3.setBackgroundResource(R.drawable.interstitial_dot_active);
                break;
            case 3:
                mDot4.setBackgroundResource(R.drawable.interstitial_dot_active);
                break;
            case 4:
                mDot5.setBackgroundResource(R.drawable.interstitial_dot_active);
                break;
            case 5:
                mDot6.setBackgroundResource(R.drawable.interstitial_dot_active);
                break;
        }
    }
}
