/*
 * Holds the three show flags as ints read from the config; a missing key leaves its flag at 0,
 * which hides the feature.
 */
package com.belrelix.pay.home.model;

/**
 * The "show" part of /c/globalconfig/: 1 shows the meter entry, the house search tab and the loan
 * tab, any other value hides them.
 */
public class ShowDate {

    private int meter;

    private int findhouse;

    private int pdl;

    public int getMeter() {
        return meter;
    }

    public int getFindhouse() {
        return findhouse;
    }

    public int getPdl() {
        return pdl;
    }
}
