/*
 * Hands a write flag and byte payload to ResultWriteEvent unchanged.
 */
package com.zennotec.smartlock.event;

public class DeletePwdEvent extends ResultWriteEvent {

    public DeletePwdEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
