package com.calnorel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sb.data.client.ContentNode;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

/**
 * NavigationItem is a wrapper class used to access the Fragment for the menu
 * when clicked from the sliding menu.
 */
public final class NavigationItem {

    /**
     * The initial Class<> constructor passed in.
     */
    private Class<? extends Fragment> fragmentClass;

    /**
     * The title that the fragment is using in the actionbar.
     */
    private String actionbarTitle = "";

    /**
     * The stored reference to the Fragment, created lazily.
     */
    private Fragment fragment;

    /**
     * Whether we want to add this item to the backstack when switching menu
     * items.
     */
    private boolean addToBackStack;

    /**
     * An optional bundle for the fragment.
     */
    private Bundle bundle;

    /**
     * Creates a new instance of the NavigationItem.
     *
     * @param fragmentClass   the Fragment class
     * @param actionbarTitle  the title to appear on the ActionBar
     */
    public NavigationItem(Class<? extends Fragment> fragmentClass,
                          String actionbarTitle) {
        super();
        this.fragmentClass = fragmentClass;
        this.actionbarTitle = actionbarTitle;
        // Defaults: not added to the back stack and no bundle, so isForContentNode returns false
        // until setBundle is called.
        this.addToBackStack = false;
        this.bundle = null;
    }

    /**
     * Gets the fragment reference, only creating it if it is non-existent.
     */
    public Fragment getFragment() {
        // Needs a public no-argument constructor; if instantiation fails, the error is logged,
        // null is returned, and the next call tries again.
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "Failed instantiating fragment", e);
            }
        }
        return fragment;
    }

    /**
     * Drops the cached instance so the next getFragment call builds a fresh fragment; the title,
     * bundle and back stack settings are kept.
     */
    public void resetFragment() {
        fragment = null;
    }

    /**
     * Returns whether this item is saved to the backstack when the menu item
     * is clicked.
     * @return true if added to the backstack on user click, false otherwise
     */
    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    /**
     * Sets whether this item is saved to the backstack when the menu item is
     * clicked.
     * @param addToBackStack the addToBackStack value to set
     */
    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    /**
     * A custom back stack name for this fragment to allow duplications.
     */
    private String backStackName = null;

    /**
     * Returns the name of the back stack that represents this fragment.
     * @return the backStackName the name of the back stack
     */
    public String getBackStackName() {
        // use fragment class unless set
        return StringUtils.isNullOrEmpty(backStackName) ?
            fragmentClass.getSimpleName() : backStackName;
    }

    /**
     * Sets the ability to add multiple instances of a fragment to the
     * backstack.
     * @param backStackName the name of the backstack to use for this
     *                      NavigationItem (typically the fragment class name)
     */
    public void setBackStackName(String backStackName) {
        // A null or empty name falls back to the fragment's simple class name, so items of the
        // same class share one back stack name until one is set.
        this.backStackName = backStackName;
    }

    /**
     * Returns the title to display in the action bar.
     *
     * @return actionbarTitle the title to display in the action bar
     */
    public String getActionbarTitle() {
        return actionbarTitle;
    }

    /**
     * Returns the bundle for this navigation item.
     * @return the bundle or null if not set
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Sets an optional bundle for this navigation item.
     * @param bundle the bundle to hold optional data
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Sets the target fragment on this navigation item's fragment.
     * @param f the fragment to use
     * @param requestCode the request code
     */
    public void setTargetFragment(Fragment f, int requestCode) {
        // Instantiates the fragment first if it does not exist yet.
        getFragment().setTargetFragment(f, requestCode);
    }

    /**
     * Returns whether this fragment navigation item is for this ContentNode.
     * This is used when a ContentNode needs to be updated to determine which
     * navigation item it is for.
     *
     * @param node the node to check
     * @return true if the node is for this navitem, false otherwise
     */
    public boolean isForContentNode(ContentNode node) {
        // Without a bundle there are no ids to compare, so nothing matches.
        if (node == null || bundle == null) {
            return false;
        }
        // The class must match exactly: subclasses do not match, and any fragment class other than
        // these two returns false.
        if (fragmentClass.equals(ClassFragment.class)) {
            // The group key's string form must equal the GROUP_ID string; a missing GROUP_ID entry
            // is null and never equals it.
            return (node.getGroupKey() != null) &&
                (node.getGroupKey().toString()
                    .equals(bundle.getString("GROUP_ID")));
        } else if (fragmentClass.equals(InterestFragment.class)) {
            // The same check against FOLDER_ID, using the node's own key.
            return (node.getKey() != null) &&
                (node.getKey().toString()
                    .equals(bundle.getString("FOLDER_ID")));
        }
        return false;
    }

    @Override
    public String toString() {
        // Before the fragment is created, prints the class name instead, e.g. NavigationItem{null
        // ClassFragment}.
        return fragment != null ? "NavigationItem{" +
            fragment + '}' : "NavigationItem{null " +
            fragmentClass.getSimpleName() + '}';
    }

    private static final String TAG = "NavigationItem";

}
