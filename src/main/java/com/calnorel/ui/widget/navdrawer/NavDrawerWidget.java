/*
 * Builds the navigation drawer from the slidingmenu_widget layout and tracks which menu item is
 * selected. It sends every click on its menu items and buttons to one OnActionListener as an
 * ActionItem holding the clicked view's id. The selection lives in currentMenuItemId and is drawn
 * by swapping icon and text color through getMenuItem and getIconId. As a registered network
 * listener it hides most entries while offline. The notification badge shows only when online with
 * a positive stored count.
 */
package com.calnorel.ui.widget.navdrawer;

import android.content.Context;
import android.view.View;

import com.calnorel.R;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.util.PreferenceUtils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class NavDrawerWidget extends LinearLayout implements View.OnClickListener,
		INetworkStateListener {

	/**
	 * Single receiver of clicks; while it is null, clicks are ignored and the selection does not
	 * move.
	 */
	private OnActionListener onActionListener;
	private final Context mContext;
	private final TextView menuBackpack;
	private final TextView menuRecents;
	private final TextView menuSearch;
	private final TextView menuNotifications;
	private final TextView menuProfile;
	private final TextView menuInvite;
	/**
	 * Layout id of the highlighted menu item; ids not matched in getMenuItem, getIconId or
	 * getItemTitle fall back to the backpack entries.
	 */
	private int currentMenuItemId;
	private final Button makeButton;
	private final Button upgradeButton;
	private final TextView notificationBadgeView;
	/**
	 * Last value given to updateNotificationCount, kept so toggleMenuForOffline can decide badge
	 * visibility when connectivity changes.
	 */
	private int notificationCount;

	public NavDrawerWidget(Context context) {
		super(context, null, 0);
		mContext = context;

		LayoutInflater.inflate(context, R.layout.slidingmenu_widget, this, true);
		menuBackpack = (TextView) findViewById(R.id.menu_backpack);
		menuRecents = (TextView) findViewById(R.id.menu_recents);
		menuSearch = (TextView) findViewById(R.id.menu_search);
		menuNotifications = (TextView) findViewById(R.id.menu_notifications);
		menuProfile = (TextView) findViewById(R.id.menu_profile);
		menuInvite = (TextView) findViewById(R.id.menu_invite);
		makeButton = (Button) findViewById(R.id.make_button);
		upgradeButton = (Button) findViewById(R.id.upgrade_button);

		// Accounts already on either tier get the sb_pro label instead of the layout's default
		// text; setPro does the same later.
		if (PreferenceUtils.isSBPro() || PreferenceUtils.isPremium()) {
			upgradeButton.setText(R.string.sb_pro);
		}

		notificationBadgeView = (TextView) findViewById(R.id.menu_notifications_count);

		// Only the selected icon is applied here; the selected text color is set only by
		// setCurrentSelectedMenuItem.
		currentMenuItemId = R.id.menu_backpack; // set backpack to be selected
												// by default
		getMenuItem(currentMenuItemId).setCompoundDrawablesWithIntrinsicBounds(
				getIconId(currentMenuItemId, true), 0, 0, 0);

		menuBackpack.setOnClickListener(this);
		menuNotifications.setOnClickListener(this);
		menuProfile.setOnClickListener(this);
		menuRecents.setOnClickListener(this);
		menuSearch.setOnClickListener(this);
		menuInvite.setOnClickListener(this);
		makeButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		// Registering makes networkStateChanged call toggleMenuForOffline on later changes; the
		// direct call below applies the current state now, while notificationCount is still 0, so
		// the badge starts hidden.
		NetworkReceiver.addNetworkStateListener(this);

		toggleMenuForOffline(NetworkReceiver.isOnline());
	}

	@Override
	public void onClick(View v) {

		if (onActionListener != null) {
			// The listener is told first; the highlight then moves only for TextView sources whose
			// id differs from the current one, so clicking the already selected item redraws
			// nothing.
			onActionListener.onActionItemSelected(new ActionItem(v.getId()));
			if (v instanceof TextView) {
				if (currentMenuItemId != v.getId()) {
					setCurrentSelectedMenuItem(v.getId());
				}
			}
		}
	}

	public void setPro() {
		upgradeButton.setText(R.string.sb_pro);
	}

	/**
	 * The count is stored even when the badge view is missing or the device is offline; e.g. 5
	 * while online shows "5", while 0 or any value offline hides the badge.
	 */
	public void updateNotificationCount(int count) {
		notificationCount = count;
		if (notificationBadgeView != null) {
			if (count > 0 && NetworkReceiver.isOnline()) {
				notificationBadgeView.setText(String.valueOf(count));
				notificationBadgeView.setVisibility(View.VISIBLE);
			} else {
				notificationBadgeView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Recents and the upgrade button are not touched here, so they keep their visibility offline;
	 * every other entry follows isOnline.
	 */
	public void toggleMenuForOffline(boolean isOnline) {
		int visibility = (isOnline) ? View.VISIBLE : View.GONE;
		menuBackpack.setVisibility(visibility);
		menuSearch.setVisibility(visibility);
		menuNotifications.setVisibility(visibility);
		menuProfile.setVisibility(visibility);
		makeButton.setVisibility(visibility);
		// The badge also needs a positive stored count, so coming online with a count of 0 keeps
		// it hidden.
		notificationBadgeView.setVisibility(
				(isOnline && notificationCount > 0) ? View.VISIBLE : View.GONE);
		menuInvite.setVisibility(visibility);
	}

	@Override
	public void networkStateChanged(boolean isOnline) {
		toggleMenuForOffline(isOnline);
	}

	/**
	 * Immutable wrapper for the id of the clicked view, built in onClick.
	 */
	public static final class ActionItem {

		private final int actionId;

		public int getActionId() {
			return actionId;
		}

		public ActionItem(int actionId) {
			this.actionId = actionId;
		}
	}

	public interface OnActionListener {

		public void onActionItemSelected(ActionItem actionItem);

	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	/**
	 * The old item is reset to its plain icon and gray200 text before the id changes, and then the
	 * new item gets its selected icon and blue text; both halves find their view through
	 * currentMenuItemId, so this order decides which item each half touches.
	 */
	public void setCurrentSelectedMenuItem(int menuItemId) {
		getMenuItem(currentMenuItemId).setCompoundDrawablesWithIntrinsicBounds(
				getIconId(currentMenuItemId, false), 0, 0, 0);
		getMenuItem(currentMenuItemId).setTextColor(
				getContext().getResources().getColor(R.color.gray200));

		currentMenuItemId = menuItemId;
		getMenuItem(currentMenuItemId).setCompoundDrawablesWithIntrinsicBounds(
				getIconId(currentMenuItemId, true), 0, 0, 0);
		getMenuItem(currentMenuItemId).setTextColor(
				getContext().getResources().getColor(R.color.blue));
	}

	public void setDefaultSelectedMenuItem() {
		setCurrentSelectedMenuItem(R.id.menu_backpack);
	}

	public int getCurrentSelectedMenuItem() {
		return this.currentMenuItemId;
	}

	/**
	 * Maps a layout id to its menu TextView; any other id returns the backpack view.
	 */
	private TextView getMenuItem(int menuItemId) {
		switch (menuItemId) {
		case R.id.menu_backpack:
			return menuBackpack;
		case R.id.menu_recents:
			return menuRecents;
		case R.id.menu_search:
			return menuSearch;
		case R.id.menu_notifications:
			return menuNotifications;
		case R.id.menu_profile:
			return menuProfile;
		case R.id.menu_invite:
			return menuInvite;
		default:
			return menuBackpack;
		}
	}

	/**
	 * Picks the selected or plain icon for a menu id, using the backpack icon for unknown ids.
	 */
	private static int getIconId(int menuItemId, boolean selected) {
		if (selected) {
			switch (menuItemId) {
			case R.id.menu_backpack:
				return R.drawable.ic_backpack_selected;
			case R.id.menu_recents:
				return R.drawable.ic_recent_selected;
			case R.id.menu_search:
				return R.drawable.ic_search_selected;
			case R.id.menu_notifications:
				return R.drawable.ic_notifications_selected;
			case R.id.menu_profile:
				return R.drawable.ic_profile_selected;
			case R.id.menu_invite:
				return R.drawable.ic_invite_selected;
			default:
				return R.drawable.ic_backpack_selected;
			}
		} else {
			switch (menuItemId) {
			case R.id.menu_backpack:
				return R.drawable.ic_backpack;
			case R.id.menu_recents:
				return R.drawable.ic_recent;
			case R.id.menu_search:
				return R.drawable.ic_search;
			case R.id.menu_notifications:
				return R.drawable.ic_notifications;
			case R.id.menu_profile:
				return R.drawable.ic_profile;
			case R.id.menu_invite:
				return R.drawable.ic_invite;
			default:
				return R.drawable.ic_backpack;
			}
		}
	}

	/**
	 * Title of the currently selected item, read through mContext, with the backpack title for
	 * unknown ids.
	 */
	public String getItemTitle() {
		switch (currentMenuItemId) {
		case R.id.menu_backpack:
			return mContext.getString(R.string.backpack_title);
		case R.id.menu_recents:
			return mContext.getString(R.string.recents);
		case R.id.menu_search:
			return mContext.getString(R.string.search_title);
		case R.id.menu_notifications:
			return mContext.getString(R.string.notifications_title);
		case R.id.menu_profile:
			return mContext.getString(R.string.profile_title);
		case R.id.menu_invite:
			return mContext.getString(R.string.invite_title);
		default:
			return mContext.getString(R.string.backpack_title);
		}
	}
}
