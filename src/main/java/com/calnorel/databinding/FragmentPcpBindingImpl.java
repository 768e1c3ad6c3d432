/*
 * Concrete binding for fragment_pcp: the constructor maps the inflated tree into a nine-slot
 * array, hands the slots to the base class as typed views, and requests a first rebind.
 * executeBindings copies texts, the status visibility and two left-hand checkbox drawables from
 * PcpStatusLayout into the views, and applies fonts only on a full invalidation. mDirtyFlags,
 * guarded by synchronizing on this, links the calls: bit 0x1 means the layout variable changed,
 * bit 0x2 means everything must be rebound, and both feed the 0x3 mask checked during binding.
 */
package com.calnorel.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.calnorel.edu.R;
import com.calnorel.ui.viewmodels.PcpStatusLayout;

public class FragmentPcpBindingImpl extends FragmentPcpBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 6 to 8 are found by view id; slots 0 to 5 are the bound views located through
        // their binding tags, which is why the constructor clears those tags afterwards.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_content, 6);
        sViewsWithIds.put(com.calnorel.R.id.signin_buttons, 7);
        sViewsWithIds.put(com.calnorel.R.id.readMoreBtn, 8);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    public FragmentPcpBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, indexes 0 to 8, matching the highest index used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * Slot-to-field mapping: 6 headerContent, 5 keepMakeBtn, 4 pcpStatus, 8 readMoreBtn, 7
     * signinButtons, 3 spreadLove, 1 title, 2 twoPieces, and 0 the root FrameLayout; the order
     * must follow the base constructor's parameters.
     */
    private FragmentPcpBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[2]
            );
        this.keepMakeBtn.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pcpStatus.setTag(null);
        this.spreadLove.setTag(null);
        this.title.setTag(null);
        this.twoPieces.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first executeBindings runs both the value block and the one-time
        // font block.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped, but the 0x3 mask still
                // matches 0x2 and the values are rebound anyway.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1L, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id this binding uses for the PcpStatusLayout variable; any other id leaves the
        // state alone and returns false.
        if (1 == variableId) {
            setPcpStatusLayout((PcpStatusLayout) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPcpStatusLayout(@Nullable PcpStatusLayout PcpStatusLayout) {
        this.mPcpStatusLayout = PcpStatusLayout;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking a snapshot and clearing under the lock means a change made while binding sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String PcpStatusLayoutMakebtntxt = null;
        java.lang.String PcpStatusLayoutStatustxt = null;
        java.lang.String PcpStatusLayoutTitle = null;
        boolean PcpStatusLayoutBtn2Chckd = false;
        boolean PcpStatusLayoutOrNotVis = false;
        boolean PcpStatusLayoutBtn1Chckd = false;
        PcpStatusLayout PcpStatusLayout = mPcpStatusLayout;
        android.graphics.drawable.Drawable twoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank = null;
        android.graphics.drawable.Drawable spreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank = null;
        int pcpStatusAndroidViewVISIBLEPcpStatusLayoutOrNotVisAndroidViewGONE = 0;

        // Runs when either the variable changed (0x1) or a full rebind was requested (0x2).
        if ((dirtyFlags & 0x3L) != 0) {


                if (PcpStatusLayout != null) {
                    // read PcpStatusLayout.makebtntxt
                    PcpStatusLayoutMakebtntxt = PcpStatusLayout.getMakebtntxt();
                    // read PcpStatusLayout.statustxt
                    PcpStatusLayoutStatustxt = PcpStatusLayout.getStatustxt();
                    // read PcpStatusLayout.title
                    PcpStatusLayoutTitle = PcpStatusLayout.getTitle();
                    // read PcpStatusLayout.btn2Chckd
                    PcpStatusLayoutBtn2Chckd = PcpStatusLayout.isBtn2Chckd();
                    // read PcpStatusLayout.orNotVis
                    PcpStatusLayoutOrNotVis = PcpStatusLayout.isOrNotVis();
                    // read PcpStatusLayout.btn1Chckd
                    PcpStatusLayoutBtn1Chckd = PcpStatusLayout.isBtn1Chckd();
                }
            // Bits 0x4 to 0x80 record which branch each boolean took in the local copy only; the
            // drawables chosen below depend on the same booleans.
            if((dirtyFlags & 0x3L) != 0) {
                if(PcpStatusLayoutBtn1Chckd) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(PcpStatusLayoutBtn2Chckd) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(PcpStatusLayoutOrNotVis) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read PcpStatusLayout.btn1Chckd ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
                twoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank = PcpStatusLayoutBtn1Chckd ? getDrawableFromResource(twoPieces, com.calnorel.R.drawable.ic_pcp_check) : getDrawableFromResource(twoPieces, com.calnorel.R.drawable.ic_pcp_blank);
                // read PcpStatusLayout.btn2Chckd ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
                spreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank = PcpStatusLayoutBtn2Chckd ? getDrawableFromResource(spreadLove, com.calnorel.R.drawable.ic_pcp_check) : getDrawableFromResource(spreadLove, com.calnorel.R.drawable.ic_pcp_blank);
                // read PcpStatusLayout.orNotVis ? View.VISIBLE : View.GONE
                pcpStatusAndroidViewVISIBLEPcpStatusLayoutOrNotVisAndroidViewGONE = PcpStatusLayoutOrNotVis ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // The drawables are swapped between buttons: twoPieces follows btn1Chckd and spreadLove
        // follows btn2Chckd, each showing ic_pcp_check when true and ic_pcp_blank when false.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.keepMakeBtn, PcpStatusLayoutMakebtntxt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pcpStatus, PcpStatusLayoutStatustxt);
            this.pcpStatus.setVisibility(pcpStatusAndroidViewVISIBLEPcpStatusLayoutOrNotVisAndroidViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.spreadLove, spreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, PcpStatusLayoutTitle);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.twoPieces, twoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank);
        }
        // Fonts apply only after invalidateAll: a call to setPcpStatusLayout alone sets 0x1, and
        // 0x1 & 0x2 is 0, so this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.pcpStatus, "Roboto-Light.ttf");
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.spreadLove, "Roboto-Thin.ttf");
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.twoPieces, "Roboto-Thin.ttf");
        }
    }
}
