/*
 * Shared base for the event types: it holds whether a write succeeded and the returned byte array,
 * and setters can change both. The array reference is stored as given, not copied.
 */
package com.zennotec.smartlock.event;

public abstract class ResultWriteEvent {

    private boolean writeSuccess;
    private byte[] values;

    public ResultWriteEvent(boolean writeSuccess, byte[] values) {
        this.writeSuccess = writeSuccess;
        this.values = values;
    }

    public boolean isWriteSuccess() {
        return writeSuccess;
    }

    public void setWriteSuccess(boolean writeSuccess) {
        this.writeSuccess = writeSuccess;
    }

    public byte[] getValues() {
        return values;
    }

    public void setValues(byte[] values) {
        this.values = values;
    }
}
