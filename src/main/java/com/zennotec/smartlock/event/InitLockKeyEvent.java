/*
 * Forwards a write-success flag and byte array to ResultWriteEvent.
 */
package com.zennotec.smartlock.event;

public class InitLockKeyEvent extends ResultWriteEvent {

    public InitLockKeyEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
