/*
 * Passes the write flag and byte payload up to ResultWriteEvent.
 */
package com.zennotec.smartlock.event;

public class ModifyPwdEvent extends ResultWriteEvent {

    public ModifyPwdEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
