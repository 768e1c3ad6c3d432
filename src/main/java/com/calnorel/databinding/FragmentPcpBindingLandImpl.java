/*
 * Binds a PcpStatusLayout model to a landscape layout of a FrameLayout root and its status, title
 * and button views. Setters record which inputs changed as bits in mDirtyFlags and request a
 * rebind, and executeBindings later snapshots and clears those bits and pushes texts, check-mark
 * drawables and visibility onto the views. Bit 0x1 marks a new model and bit 0x2 marks a full
 * invalidation, and fonts are applied only on the full invalidation.
 */
package com.calnorel.databinding;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.calnorel.edu.R;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.viewmodels.PcpStatusLayout;

public class FragmentPcpBindingLandImpl extends FragmentPcpBinding {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that carry no binding expressions to their slots in the bindings array,
     * slots 6 to 8, after the bound views in slots 0 to 5.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_content, 6);
        sViewsWithIds.put(com.calnorel.R.id.signin_buttons, 7);
        sViewsWithIds.put(com.calnorel.R.id.readMoreBtn, 8);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentPcpBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots cover the root (0), the five bound views (1 to 5) and the three id-only views
        // (6 to 8), and the private constructor casts each slot to its widget type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FragmentPcpBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Runs after the mDirtyFlags initializer, so its all-ones start value is replaced by 0x2,
        // which makes the first executeBindings also apply the fonts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while either the model bit or the invalidate bit is still waiting for
            // executeBindings to consume it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id leaves the binding unchanged and reports
        // false so the caller knows it was not handled.
        if (1 == variableId) {
            setPcpStatusLayout((PcpStatusLayout) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPcpStatusLayout(@Nullable PcpStatusLayout PcpStatusLayout) {
        this.mPcpStatusLayout = PcpStatusLayout;
        synchronized (this) {
            // Sets only the model bit, not 0x2, so a new model updates texts, icons and visibility
            // but leaves the fonts from the first bind as they are.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes made inside an already bound
        // PcpStatusLayout are not picked up until setPcpStatusLayout is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock so that a setter racing with this pass
        // marks a fresh bit and schedules another rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String makebtntxt = null;
        int orNotVisViewVISIBLEViewGONE = 0;
        java.lang.String statustxt = null;
        boolean orNotVis = false;
        com.calnorel.ui.viewmodels.PcpStatusLayout pcpStatusLayout = mPcpStatusLayout;
        boolean btn1Chckd = false;
        java.lang.String title = null;
        Drawable btn1ChckdTwoPiecesDrawable = null;
        Drawable btn2ChckdSpreadLoveDrawable = null;
        boolean btn2Chckd = false;

        if ((dirtyFlags & 0x3L) != 0) {


            // With a null model every value keeps its default, so the texts are cleared, both
            // icons show ic_pcp_blank and pcpStatus is GONE.
            if (pcpStatusLayout != null) {
                // read pcpStatusLayout.btn1Chckd
                btn1Chckd = pcpStatusLayout.isBtn1Chckd();
                // read pcpStatusLayout.btn2Chckd
                btn2Chckd = pcpStatusLayout.isBtn2Chckd();
                // read pcpStatusLayout.makebtntxt
                makebtntxt = pcpStatusLayout.getMakebtntxt();
                // read pcpStatusLayout.orNotVis
                orNotVis = pcpStatusLayout.isOrNotVis();
                // read pcpStatusLayout.title
                title = pcpStatusLayout.getTitle();
                // read pcpStatusLayout.statustxt
                statustxt = pcpStatusLayout.getStatustxt();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (btn1Chckd) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (btn2Chckd) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (orNotVis) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // read btn1Chckd ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
            btn1ChckdTwoPiecesDrawable = btn1Chckd ? getDrawableFromResource(twoPieces, com.calnorel.R.drawable.ic_pcp_check) : getDrawableFromResource(twoPieces, com.calnorel.R.drawable.ic_pcp_blank);
            // read btn2Chckd ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
            btn2ChckdSpreadLoveDrawable = btn2Chckd ? getDrawableFromResource(spreadLove, com.calnorel.R.drawable.ic_pcp_check) : getDrawableFromResource(spreadLove, com.calnorel.R.drawable.ic_pcp_blank);
            // read orNotVis ? View.VISIBLE : View.GONE
            orNotVisViewVISIBLEViewGONE = orNotVis ? View.VISIBLE : View.GONE;
        }
        // Runs for either bit; for example a new model alone gives flags 0x1, and 0x1 & 0x3 is
        // nonzero, so all six view updates happen here.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.keepMakeBtn, makebtntxt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pcpStatus, statustxt);
            this.pcpStatus.setVisibility(orNotVisViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.spreadLove, btn2ChckdSpreadLoveDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, title);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.twoPieces, btn1ChckdTwoPiecesDrawable);
        }
        // Only the invalidate bit reaches this; with flags 0x1, 0x1 & 0x2 is zero and the fonts
        // are skipped, while with 0x2 from invalidateAll they are set.
        if ((dirtyFlags & 0x2L) != 0) {

            LoginOnboardClassesFrag.setFont(this.pcpStatus, "Roboto-Light.ttf");
            LoginOnboardClassesFrag.setFont(this.spreadLove, "Roboto-Thin.ttf");
            LoginOnboardClassesFrag.setFont(this.twoPieces, "Roboto-Thin.ttf");
        }
    }

    /**
     * Starts with all bits set, and invalidateAll in the constructor overwrites it with 0x2 before
     * any bind runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pcpStatusLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
