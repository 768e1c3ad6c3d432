/*
 * Lists membership levels. NONE is what UserProfile.getPremiumLevel reports when no level is set.
 */
package com.sb.data.client.user.billing;

public enum PremiumLevel {
	
    NONE, SILVER, GOLD;
    
}
