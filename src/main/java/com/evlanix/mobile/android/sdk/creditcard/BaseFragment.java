/*
 * Base fragment that reports each start and stop to the monitoring agent's application state
 * monitor, so the screens built on it count as app activity starting and stopping.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null && !isAdded()) {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each activityStarted reported here is paired with the activityStopped call in onStop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
