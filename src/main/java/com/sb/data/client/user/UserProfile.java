/*
 * Holds a user's profile around a wrapped UserDisplay and exposes each property through getters
 * annotated for Jackson JSON and for web-service value mapping. getUserType and getPremiumLevel
 * substitute STUDENT and PremiumLevel.NONE when their fields are null, while the fields themselves
 * stay null. Equality and hashing rest only on the wrapped user, so two profiles with different
 * details for the same user compare equal. getUserKey reaches through the wrapped user, so setUser
 * or the one-argument constructor must run before it is called.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.detail.UserAddress;
import com.sb.data.client.webapp.ReferralParameters;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.user.UserProfile")
@WebServiceValue("userProfile")
public class UserProfile implements Serializable, IsSerializable, WebServiceObject {
   
    private static final long serialVersionUID = 1L;
    
    /**
     * Wrapped user. equals, hashCode and getUserKey all read this field, so the profile's identity
     * is this value's identity.
     */
    UserDisplay user;
    
    /**
     * Indicates if the user has been verified or not.
     */
    boolean verified;
    
    /**
     * The user's type (student, teacher, non-student).
     * 
     * Defaults to STUDENT when not set.
     */
    UserTypeEnum userType;
    
    /** Gender of user. */
    GenderEnum gender;
    
    /** User's description of themselves. */
    String aboutMe;

    /** User's graduation year. */
    int gradYear;

    /** User's birthdate. */
    Date birthDate;
    
    /** Whether the user has a premium membership. */
    boolean premium;
    /** User's premium membership level. */
    PremiumLevel premiumLevel;
    
    /** User's contact information. */
    UserAddress contactInfo;
    
    SbApps application;
    
    String fastPassId;
    
    public SbApps getApplication() {
		return application;
	}

	public void setApplication(SbApps application) {
		this.application = application;
	}

	public String getFastPassId() {
		return fastPassId;
	}

	public void setFastPassId(String fastPassId) {
		this.fastPassId = fastPassId;
	}

	/** Referral parameters of this user profile. */
    private ReferralParameters referralParams;

    /**
     * Leaves every field unset, including user, so getUserKey fails until setUser is called.
     */
    public UserProfile() {
        
    }
    
    public UserProfile(UserDisplay user) {
        this.setUser(user);
    }

    @JsonProperty("verified")
    @WebServiceValue("verified")
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

  /**
  * Always returns the current system date.
  */
    @Deprecated
    @WebServiceValue("lastLogin")
    public Date getLastLogin() {
        return new Date();
    }

    @JsonProperty("userType")
    @WebServiceValue("userType")
    public UserTypeEnum getUserType() {
    	// Only the getter applies the default. The field itself stays null until setUserType runs,
    	// and setUserType(null) brings back the STUDENT reading.
    	if(userType != null){
    		return userType;
    	}  else {
    		return UserTypeEnum.STUDENT;
    	}
    }

    public void setUserType(UserTypeEnum userType) {
        this.userType = userType;
    }

    @JsonProperty("gender")
    @WebServiceValue("gender")
    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    @JsonProperty("aboutMe")
    @WebServiceValue("aboutMe")
    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    @JsonProperty("gradYear")
    @WebServiceValue("gradYear")
    public int getGradYear() {
        return gradYear;
    }

    public void setGradYear(int gradYear) {
        this.gradYear = gradYear;
    }

    @JsonProperty("birthDate")
    @WebServiceValue("birthDate")
    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    @JsonProperty("premium")
    @WebServiceValue("premium")
    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
    
    @JsonProperty("contactInfo")
    @WebServiceValue("contactInfo")
    public UserAddress getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(UserAddress contactInfo) {
        this.contactInfo = contactInfo;
    }

    @JsonProperty("user")
    @WebServiceValue("user")
    public UserDisplay getUser() {
        return user;
    }

    public void setUser(UserDisplay user) {
        this.user = user;
    }
    
    @WebServiceValue("userKey")
    public UserKey getUserKey() {
        // Dereferences user directly, so with no wrapped user this throws NullPointerException
        // instead of returning null.
        return user.getUserKey();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only user feeds the hash, matching equals, which also compares only user. A null user
        // contributes 0, giving a hash of 31.
        result = prime * result + ((user == null) ? 0 : user.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // A UserKey argument is decided by that key's own equals against the wrapped UserDisplay.
        // This check runs before the class check below, which would otherwise always reject a key.
        if (obj instanceof UserKey) return obj.equals(user);
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // UserProfile.
        if (obj.getClass() != this.getClass()) return false;
        UserProfile other = (UserProfile) obj;
        // Compares null-safely: two profiles that both have a null user are equal.
        if (user == null) {
            if (other.user != null) return false;
        }
        else if (!user.equals(other.user)) return false;
        return true;
    }

    public ReferralParameters getReferralParameters() {
        return referralParams;
    }

    public void setReferralParameters(ReferralParameters referralParams) {
        this.referralParams = referralParams;
    }

    @JsonProperty("premiumLevel")
    @WebServiceValue("premiumLevel")
	public PremiumLevel getPremiumLevel() {
		// The separate premium boolean is never consulted here. A profile can report premium true
		// with level NONE if only setPremium was called.
		if(premiumLevel == null){
    		return PremiumLevel.NONE;
    	} else {
    		return premiumLevel;
    	}
	}

	public void setPremiumLevel(PremiumLevel premiumLevel) {
		this.premiumLevel = premiumLevel;
	}

}
