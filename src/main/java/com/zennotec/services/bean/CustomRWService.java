/*
 * Holds a vendor service's UUID and the UUID of its read characteristic, both parsed once from
 * strings, ready to be registered through ServiceManager.addService.
 */
package com.zennotec.services.bean;

import java.util.UUID;

/**
 * A vendor service: its UUID and the characteristic notifying reads (the SDK's writers name the
 * write characteristic themselves).
 */
public class CustomRWService {
    private UUID serviceUUID;
    private UUID readCharaUUID;

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, so a bad UUID fails
     * here, when the object is built.
     */
    public CustomRWService(String serviceUUID, String readCharaUUID, String writeCharaUUID) {
        this.serviceUUID = UUID.fromString(serviceUUID);
        this.readCharaUUID = UUID.fromString(readCharaUUID);
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getReadCharaUUID() {
        return readCharaUUID;
    }
}
