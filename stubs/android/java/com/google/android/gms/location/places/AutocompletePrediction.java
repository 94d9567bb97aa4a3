/*
 * Stand-in for Google's Places client: a place that matches typed text.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return place.getName() + ", " + place.getAddress();
    }

    /**
     * A copy that stays readable after its buffer is released.
     */
    public AutocompletePrediction freeze() {
        return new AutocompletePrediction(place);
    }
}
