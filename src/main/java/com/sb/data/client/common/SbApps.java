/*
 * Enumerates client application kinds, with iOS and mobile tests, a lenient parser, and an Info
 * holder that formats app details as JSON or as text.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum SbApps implements Serializable, IsSerializable  {
    UNKNOWN,IPHONE,WEBAPP,BLACKBERRY,MOBILE,ANDROID,ADMIN,IPAD;
    
    public boolean isIOS() {
        return this==IPHONE || this==IPAD;
    }
    
    public boolean isMobile() {
        return this==IPAD || this==IPHONE || this==ANDROID || this==MOBILE;
    }
    
    /**
     * Falls back to defaultValue on any exception, so both unknown names and null return it.
     */
    public static SbApps valueOf(String name, SbApps defaultValue) {
        try {
            return SbApps.valueOf(name);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    
    public Info withInfo(Version appVersion, Version osVersion, String notes) {
        return new Info(this, appVersion, osVersion, notes);
    }
    
    /**
     * Leaves both versions null, so toJSON writes them as the bare word null.
     */
    public Info withInfo(String notes) {
        return withInfo(null,null,notes);
    }
    
    public static class Info {
        public final SbApps app;
        public final Version appVersion, osVersion;
        public final String notes;
        public Info(SbApps app, Version appVersion, Version osVersion, String notes) {
            this.app = app;
            this.appVersion = appVersion;
            this.osVersion = osVersion;
            this.notes = notes;
        }
        /**
         * Versions go in unquoted through their toString, while app and notes are quoted;
         * ANDROID.withInfo("x") gives {"app":"ANDROID", "appVersion":null, "osVersion":null,
         * "notes":"x"}.
         */
        public String toJSON() {
            return "{"
                + "\"app\":\""+app.name()+"\", "
                + "\"appVersion\":"+(appVersion)+", "
                + "\"osVersion\":"+(osVersion)+", "
                + "\"notes\":\""+notes+"\""
                + "}";
        }
        /**
         * Puts notes first, then the OS version, then the app version, separated by semicolons.
         */
        public String toString() {
            return notes+";"+osVersion+";"+appVersion;
        }
    }
    
}
