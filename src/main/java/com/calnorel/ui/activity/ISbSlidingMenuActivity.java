/*
 * Declares what a sliding-menu activity offers its fragments: a key-value store, opening or
 * blocking the navigation drawer, swapping in NavigationItem fragments, showing fixed screens,
 * starting deck creation or editing from extras, and finishing a fragment.
 */
package com.calnorel.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.ui.NavigationItem;

/**
 * An interface for activities with a sliding navigation menu.
 *
 */
public interface ISbSlidingMenuActivity {

    void setValue(String key, Object value);

    Object getValue(String key);

    void blockNavDrawerFromHelper(Bundle extras);

    void openNavDrawerFromHelper(Bundle extras);

    void replaceFragment(final NavigationItem navItem);

    /**
     * Takes the same NavigationItem as replaceFragment, which carries the lazily created fragment,
     * its back stack name and flag, and an optional bundle.
     */
    void replaceFragmentToRoot(final NavigationItem navItem);

    void showSearchFragment();

    void showInviteFragment();

    void showUpgradeFragment();

    void showRecents();

    void showAddClassFragment();

    void showAddInterestFragment();

    void showAddClassFragmentNoRoot();

    void showAddInterestFragmentNoRoot();

    void showUpgradeActivity();

    void createDeck(Bundle extras);

    void editDeck(Bundle extras);

    void openMenuCreateDeck(Bundle extras);

    boolean finishFragment(Fragment fragment);

}
