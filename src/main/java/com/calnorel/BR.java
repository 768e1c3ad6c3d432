package com.calnorel;

/**
 * Generated Data Binding class.
 * Do not modify.
 */
public class BR {
    /**
     * Ids must stay unique, and 0 is taken by _all.
     */
    public static final int _all = 0;
    public static final int PcpStatusLayout = 1;
}
