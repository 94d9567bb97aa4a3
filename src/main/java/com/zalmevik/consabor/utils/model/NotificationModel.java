package com.zalmevik.consabor.utils.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Title and text of the notification a beacon raises.
 */
public class NotificationModel implements Serializable {

    @SerializedName("titulo")
    private String titulo;

    @SerializedName("mensaje")
    private String mensaje;

    public String getTitulo() {
        return titulo;
    }

    public String getMensaje() {
        return mensaje;
    }
}
