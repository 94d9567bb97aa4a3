/*
 * Holds the ProgressBar found in a list row's view, so a RecyclerView adapter can show a loading
 * row built from that view.
 */
package com.zalmevik.consabor.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.zalmevik.consabor.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(@NonNull View v) {
        super(v);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }
}
