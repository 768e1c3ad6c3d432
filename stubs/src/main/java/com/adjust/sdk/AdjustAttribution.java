// Stand-in for Adjust's AdjustAttribution, which can't be had: where an install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;

    @Override
    public String toString() {
        return "tt:" + network + " cp:" + campaign + " ad:" + adgroup + " cr:" + creative
                + " cl:" + clickLabel;
    }
}
