package com.zalmevik.consabor.utils.model;

import android.support.v4.app.Fragment;

/**
 * A tab of a pager: its title and the fragment it shows.
 */
public class TabsModel {

    private final String title;
    private final Fragment fragment;

    public TabsModel(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
