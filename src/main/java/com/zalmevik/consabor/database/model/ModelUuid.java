/*
 * Carries a device uuid and two int values under the keys pusher and pushwoosh; they are set once
 * through the constructor and only read back afterwards.
 */
package com.zalmevik.consabor.database.model;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.consabor.database.ContentData;

public class ModelUuid extends ContentData {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("pusher")
    private int pusher;

    @SerializedName("pushwoosh")
    private int pushwoosh;

    public ModelUuid(String uuid, int pusher, int pushwoosh) {

        this.uuid = uuid;
        this.pusher = pusher;
        this.pushwoosh = pushwoosh;

    }

    public String getUuid() { return this.uuid; }
    public int getPusher() { return this.pusher; }
    public int getPushwoosh() { return this.pushwoosh; }

}
