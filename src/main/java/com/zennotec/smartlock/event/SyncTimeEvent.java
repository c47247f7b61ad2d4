/*
 * Forwards a write-success flag and byte array to ResultWriteEvent.
 */
package com.zennotec.smartlock.event;

public class SyncTimeEvent extends ResultWriteEvent {

    public SyncTimeEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
