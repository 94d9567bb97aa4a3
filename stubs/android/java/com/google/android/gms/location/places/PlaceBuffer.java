/*
 * Stand-in for Google's Places client: the places a lookup found.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {

    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return places.isEmpty() ? new Status(9011) : Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    /**
     * Does nothing here; the Play services buffer frees its data.
     */
    public void release() {
    }
}
