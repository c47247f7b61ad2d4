/*
 * Passes the write result and returned bytes straight to ResultWriteEvent.
 */
package com.zennotec.smartlock.event;

public class InitLockIdEvent extends ResultWriteEvent {

    public InitLockIdEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
