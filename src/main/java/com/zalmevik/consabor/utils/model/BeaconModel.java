package com.zalmevik.consabor.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A beacon placed in a restaurant and the notification it raises when it is seen.
 */
public class BeaconModel implements Serializable {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("major")
    private int major;

    @SerializedName("minor")
    private int minor;

    @SerializedName("contenido")
    private NotificationBeaconModel contenido;

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public NotificationBeaconModel getContenido() {
        return contenido;
    }
}
