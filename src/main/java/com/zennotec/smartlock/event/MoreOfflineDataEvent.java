/*
 * Hands the write outcome and returned bytes to ResultWriteEvent unchanged.
 */
package com.zennotec.smartlock.event;

public class MoreOfflineDataEvent extends ResultWriteEvent {

    public MoreOfflineDataEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
