/*
 * Shows the terms and conditions in a WebView inside an alert dialog, loading a locally stored
 * terms file when the stored preferences name one and the bundled URL string otherwise.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.storage.PayUPreferences;

@Instrumented
public class TermsAndConditionsDialog extends DialogFragment {

	public static void showTermsDialog(FragmentManager fragmentManager) {
		// A null manager makes the call a no-op.
		if (fragmentManager != null) {
			TermsAndConditionsDialog termsAndConditionsDialog = new TermsAndConditionsDialog();
			termsAndConditionsDialog.show(fragmentManager, "com.evlanix.mobile.android.tag.TERMS_AND_CONDITIONS_DIALOG");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The WebView is built on the application context and starts loading before the dialog
		// exists.
		WebView termsView = new WebView(getActivity().getApplicationContext());
		termsView.loadUrl(getTermsUrl());
		Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_TermsAndConditions)
				.setTitle(R.string.terms_conditions_title)
				.setPositiveButton(R.string.dialog_terms_and_conditions_positive_button
						, null)
				.setView(termsView)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private String getTermsUrl() {
		String base_url = getResources().getString(R.string.terms_conditions_url);
		Context appContextSafe = getActivity().getApplicationContext();
		return PayUPreferences.getInstance(appContextSafe).getPayerTermsResourceFile() != null
				? "file://" + PayUPreferences.getInstance(appContextSafe).getPayerTermsResourceFile() : base_url;
	}

	@Override
	public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
