/*
 * Passes the write result and bytes unchanged to ResultWriteEvent.
 */
package com.zennotec.smartlock.event;

public class UnlockKeyEvent extends ResultWriteEvent {

    public UnlockKeyEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
