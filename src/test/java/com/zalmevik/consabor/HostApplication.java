package com.zalmevik.consabor;

import com.zalmevik.consabor.ui.controller.ApplicationController;

/**
 * The application as the host starts it for each test: the stand-ins run and the settings point
 * at them, the previous test's singletons are dropped, then the app's own start runs.
 */
public class HostApplication extends ApplicationController {

    @Override
    public void onCreate() {
        Host.backend();
        Host.resetSingletons();
        super.onCreate();
    }
}
