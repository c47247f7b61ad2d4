/*
 * An immutable carrier of one command byte, fixed when the event is constructed.
 */
package com.zennotec.smartlock.event;

/**
 * Posted before a write: the command code whose reply BleLockReceiver waits for.
 */
public class StartWriteEvent {
    private byte code;

    public StartWriteEvent(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
