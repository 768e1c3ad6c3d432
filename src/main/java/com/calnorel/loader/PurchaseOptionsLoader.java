/*
 * Loads the premium purchase options for a user, choosing the teacher list or the general list by
 * user type.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Billing;

import java.util.List;

public class PurchaseOptionsLoader extends
        SbAsyncTaskLoader<List<PremiumPurchaseDescription>> {

    private String token;
    private final boolean isTeacher;

    public PurchaseOptionsLoader(Context context, String token, UserTypeEnum userType) {
        super(context);
        this.token = token;
        // Decided once at construction, so userType must be non-null. A different user type needs
        // a new loader.
        isTeacher = userType.equals(UserTypeEnum.TEACHER);
    }

    @Override
    public List<PremiumPurchaseDescription> load() throws SbException {
        if (isTeacher) {
            return Billing.getPurchaseOptionsForTeacher(token);
        } else {
            return Billing.getPurchaseOptions(token);
        }
    }
}
