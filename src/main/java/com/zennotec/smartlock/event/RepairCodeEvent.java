/*
 * Subclass of ResultWriteEvent that forwards the flag and bytes only.
 */
package com.zennotec.smartlock.event;

public class RepairCodeEvent extends ResultWriteEvent {

    public RepairCodeEvent(boolean writeSuccess, byte[] values) {
        super(writeSuccess, values);
    }
}
