/*
 * Shows a help dialog explaining where the card security code is, with text and an image chosen by
 * card type. showHelp builds the fragment with the caller's arguments, and onCreateDialog reads
 * the card type from them; onStart and onStop report the dialog's visibility to the New Relic
 * agent's application-state monitor.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.widget.field.CardType;

@Instrumented
public class SecurityCodeHelpDialog extends DialogFragment {

	public static void showHelp(FragmentManager fragmentManager, Bundle creditCardArguments) {
		// Either missing input makes the call a no-op, so no dialog appears.
		if (fragmentManager == null || creditCardArguments == null) {
			return;
		}

		SecurityCodeHelpDialog securityCodeHelpDialog = new SecurityCodeHelpDialog();
		securityCodeHelpDialog.setArguments(creditCardArguments);
		securityCodeHelpDialog.show(fragmentManager, "com.evlanix.mobile.android.sdk.tag.SECURITY_CODE_DIALOG_TAG");
	}


	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogContainer = inflater.inflate(R.layout.dialog_cvc_help, null);
		View dialogTitle = inflater.inflate(R.layout.view_title_dialog_cvv_help, null);
		// The positive button has no listener; it only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Dialog)
				.setPositiveButton(R.string.dialog_cvc_positive_button, null)
				.setView(dialogContainer)
				.setCustomTitle(dialogTitle)
				.create();
		dialog.setCanceledOnTouchOutside(true);

		// Without a card type under the "CardType" argument, the layout's own text and image stay
		// in place.
		if (getCardType() != null) {
			TextView helpText = (TextView) dialogContainer.findViewById(R.id.textViewHelpSecurityCode);
			helpText.setText(getHelpTextId(getCardType()));
			// The image is set as the bottom compound drawable, so it sits below the help text.
			helpText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getHelpDrawable(getCardType()));
		}

		return dialog;
	}

	private CardType getCardType() {
		// Assumes arguments were set, as showHelp does; a missing key yields null.
		return (CardType) getArguments().getSerializable("CardType");
	}

	private int getHelpTextId(CardType cardType) {
        int help;
		// Only American Express gets its own text; every other type falls to the generic one.
		switch (cardType) {
			case AMERICAN_EXPRESS:
				help = R.string.help_cvc_amex;
				break;
			default:
				help = R.string.help_cvc;
		}
        return help;
    }

	private Drawable getHelpDrawable(CardType cardType) {
		Drawable drawable;
		switch (cardType) {
			case AMERICAN_EXPRESS:
				drawable = getResources().getDrawable(R.drawable.cvv_amex);
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.cvv_help);
		}
		return drawable;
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
