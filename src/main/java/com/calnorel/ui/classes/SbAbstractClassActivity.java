/*
 * Subclasses of this abstract container activity report the class pairing analytics category
 * through the base class's category hook.
 */
package com.calnorel.ui.classes;

import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;

public abstract class SbAbstractClassActivity extends AbstractSbFragmentContainerActivity {
    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.CLASS_PAIRING;
    }
}
