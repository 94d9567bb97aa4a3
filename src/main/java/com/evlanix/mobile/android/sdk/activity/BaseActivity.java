/*
 * Shared activity skeleton: onCreate locks portrait orientation, then sets the title, content
 * view, subclass views and action bar logo in that order, taking each from an abstract hook.
 * Subclasses must have their icon value ready before calling super.onCreate, because
 * setupActionBar reads it there.
 */
package com.evlanix.mobile.android.sdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.evlanix.mobile.android.sdk.R;

abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force this activity to be in Portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getTitleText());
        setContentView(getLayoutResId());
        // initViews runs after setContentView because subclasses look up views by id.
        initViews();
        setupActionBar();
    }

    protected abstract void initViews();

    protected abstract int getLayoutResId();

    protected abstract String getTitleText();

    protected abstract int getActionBarIconResId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_base, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setTheme(int resId) {
        // The resId argument is ignored; PayUTheme is always applied, whatever theme the manifest
        // or a caller asks for.
        super.setTheme(R.style.PayUTheme);
    }

    private void setupActionBar() {
        int iconResId = getActionBarIconResId();
        // Zero, the value when no icon extra was passed, leaves the action bar untouched, title
        // included.
        if (iconResId > 0) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                configureActionBar(supportActionBar);
                supportActionBar.setLogo(iconResId);
            }
        }
    }

    private void configureActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setShowHideAnimationEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
