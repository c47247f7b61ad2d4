/*
 * ResultWriteEvent subclass that forwards both constructor arguments as given.
 */
package com.zennotec.smartlock.event;

public class ModifyPwdEndTimeEvent extends ResultWriteEvent {

    public ModifyPwdEndTimeEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
