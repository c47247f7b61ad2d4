package com.zennotec.services.bean;

import java.util.UUID;

/**
 * A vendor service: its UUID, the characteristic notifying reads and the one taking writes.
 */
public class CustomRWService {
    private UUID serviceUUID;
    private UUID readCharaUUID;
    private UUID writeCharaUUID;

    public CustomRWService(String serviceUUID, String readCharaUUID, String writeCharaUUID) {
        this.serviceUUID = UUID.fromString(serviceUUID);
        this.readCharaUUID = UUID.fromString(readCharaUUID);
        this.writeCharaUUID = UUID.fromString(writeCharaUUID);
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getReadCharaUUID() {
        return readCharaUUID;
    }

    public UUID getWriteCharaUUID() {
        return writeCharaUUID;
    }
}
