/*
 * A read-only holder with getters only. All three values are strings, the time included, and
 * RecordAdapter shows them as given.
 */
package com.belrelix.locklibrary.model;

/**
 * One unlock of a lock (doorunlockrecord "records").
 */
public class UnLockRecord {
    private String unlockTime;
    private String unlockUser;
    private String unlockResult;

    public String getUnlockTime() {
        return unlockTime;
    }

    public String getUnlockUser() {
        return unlockUser;
    }

    public String getUnlockResult() {
        return unlockResult;
    }
}
