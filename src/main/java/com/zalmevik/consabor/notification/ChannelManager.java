/*
 * Builds Channel objects from the rows DataPedido returns, reading column 0 as the channel name
 * and column 1 as its order type. Each cursor is closed in a finally block, even if building a
 * Channel throws.
 */
package com.zalmevik.consabor.notification;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.ui.controller.ApplicationController;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
class ChannelManager {

    @Nullable
    static Channel getChannel(@NonNull Context application, String canal) {
        Channel channel = null;
        Cursor cursor = DataPedido.getChannel(application, canal);
        try {
            // Every row is read, but each one replaces the last, so with several matches the final
            // row wins; with none the result is null.
            while (cursor.moveToNext()) {
                channel = new Channel(
                        cursor.getString(0),
                        cursor.getString(1)
                );
            }
        } finally {
            cursor.close();
        }
        return channel;
    }

    @NonNull
    static List<Channel> getAllChannelSubscribed(@NonNull ApplicationController application) {
        List<Channel> list = new ArrayList<>();

        Cursor cursor = DataPedido.getAllChannels(application);
        try {
            // One Channel per row; no rows gives an empty list, not null.
            while (cursor.moveToNext()) {
                Channel channel = new Channel(
                        cursor.getString(0),
                        cursor.getString(1)
                );
                list.add(channel);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

}
