/*
 * Data-binding base for the fragment_pcp layout, holding typed references to eight of its views
 * plus the current PcpStatusLayout. The static inflate and bind factories route through
 * DataBindingUtil, substituting the default binding component when none is given. A concrete
 * subclass supplies the views through the constructor and implements setPcpStatusLayout so that a
 * new value gets pushed into those views.
 */
package com.calnorel.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calnorel.R;
import com.calnorel.ui.viewmodels.PcpStatusLayout;

public abstract class FragmentPcpBinding extends android.databinding.ViewDataBinding {
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout headerContent;
    @android.support.annotation.NonNull
    public final android.widget.Button keepMakeBtn;
    @android.support.annotation.NonNull
    public final android.widget.TextView pcpStatus;
    @android.support.annotation.NonNull
    public final android.widget.Button readMoreBtn;
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout signinButtons;
    @android.support.annotation.NonNull
    public final android.widget.Button spreadLove;
    @android.support.annotation.NonNull
    public final android.widget.TextView title;
    @android.support.annotation.NonNull
    public final android.widget.Button twoPieces;
    /**
     * Stays null until setPcpStatusLayout is called; getPcpStatusLayout returns whatever was last
     * stored, including null.
     */
    @Nullable
    protected PcpStatusLayout mPcpStatusLayout;
/**
 * The subclass passes the views in exactly this parameter order after mapping the view tree;
 * localFieldCount is handed unchanged to ViewDataBinding.
 */
protected FragmentPcpBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @Nullable android.view.View root, int localFieldCount
        , android.widget.LinearLayout headerContent, android.widget.Button keepMakeBtn, android.widget.TextView pcpStatus, android.widget.Button readMoreBtn, android.widget.LinearLayout signinButtons, android.widget.Button spreadLove, android.widget.TextView title, android.widget.Button twoPieces) {
        super(bindingComponent, root, localFieldCount);
        this.headerContent = headerContent;
        this.keepMakeBtn = keepMakeBtn;
        this.pcpStatus = pcpStatus;
        this.readMoreBtn = readMoreBtn;
        this.signinButtons = signinButtons;
        this.spreadLove = spreadLove;
        this.title = title;
        this.twoPieces = twoPieces;
    }
    /**
     * Implementations store the value and schedule a rebind so the views pick it up.
     */
    public abstract void setPcpStatusLayout(@Nullable PcpStatusLayout PcpStatusLayout);
    @Nullable
    public PcpStatusLayout getPcpStatusLayout() {
        return mPcpStatusLayout;
    }
    /**
     * Uses DataBindingUtil's default component, so the result matches the four-argument form with
     * a null component replaced by that default.
     */
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return android.databinding.DataBindingUtil.<FragmentPcpBinding>inflate(inflater, R.layout.fragment_pcp, null, false, bindingComponent);
    }
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentPcpBinding>inflate(inflater, R.layout.fragment_pcp, root, attachToRoot, bindingComponent);
    }
    /**
     * For a view already inflated from fragment_pcp, this binds with the default component instead
     * of inflating anew.
     */
    @NonNull
    public static FragmentPcpBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPcpBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binds against the fragment_pcp layout id and casts the result to this type.
        return (FragmentPcpBinding)bind(bindingComponent, view, R.layout.fragment_pcp);
    }
}
