/*
 * Passes a write-success flag and bytes unchanged to ResultWriteEvent.
 */
package com.zennotec.smartlock.event;

public class CheckOfflineDataEvent extends ResultWriteEvent {

    public CheckOfflineDataEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
