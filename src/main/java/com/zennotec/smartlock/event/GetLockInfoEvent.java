/*
 * Subclass of ResultWriteEvent that forwards the flag and bytes as given.
 */
package com.zennotec.smartlock.event;

public class GetLockInfoEvent extends ResultWriteEvent {

    public GetLockInfoEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
