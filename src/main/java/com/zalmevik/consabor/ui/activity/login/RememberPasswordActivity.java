/*
 * Lets a user ask for a password-reset email. Enter in the email field checks the address and
 * posts it to the reset endpoint, with this activity as listener. On success a dialog that cannot
 * be cancelled tells the user to check their mail, and its OK button opens LogInActivity; on
 * failure the server message is shown in a dialog.
 */
package com.zalmevik.consabor.ui.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.android.volley.Request;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.util.HashMap;
import java.util.Map;

public class RememberPasswordActivity extends ActivityController implements Responser<Map> {
	private AutoCompleteTextView mEmail;
	@Override protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_remember_password);
		super.onCreate(savedInstanceState);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.recuperar_contrasena_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mEmail = (AutoCompleteTextView) findViewById(R.id.input_correo);
		// Enter or the D-pad center key on key-down sends the reset request, and the key is
		// consumed.
		mEmail.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
    					case KeyEvent.KEYCODE_ENTER:
						    rememberPassword();
						    return true;
						default:
							break;
					}
				return false;
			}
		});
	}

    @Override public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		return true;
	}

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation opens LogInActivity as a new screen rather than relying on the
                // back stack.
                startActivity(new Intent(this, LogInActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onSuccess(Map response) {
		// Closes the progress dialog shown by rememberPassword before the confirmation appears.
		onProgress.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Recibiras un correo con las indicaciones para recuperar tu contraseña");
	    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			    @Override public void onClick(@NonNull DialogInterface dialog, int which) {
				    dialog.dismiss();
				    startActivity(new Intent(RememberPasswordActivity.this, LogInActivity.class));
			    }
		    });
	    // Any earlier alert is closed before onAlert is replaced, so it is not left on screen.
	    if (onAlert != null) onAlert.dismiss();
	    onAlert = builder.create();
	    // The dialog cannot be closed with back or an outside touch, so the user must press OK,
	    // which leads to LogInActivity.
	    onAlert.setCancelable(false);
	    onAlert.show();
	}
	@Override public void onError(int code, String message, String error) {
		onProgress.dismiss();
		onCreateDialog(message);
	}

	private void rememberPassword() {
		// Only leading and trailing blanks are trimmed here; isEmailValid also removes inner
		// spaces from the field text.
		String email = mEmail.getText().toString().trim();
		// Progress appears and the request is queued only for a valid address; otherwise a dialog
		// asks for a valid email.
		if (isEmailValid(email)) {
			onProgress.show();
            Map<String, String> params = new HashMap<>();
            params.put("email", email);
			GsonRequest<Map> gsonRequest = new GsonRequest<>(Request.Method.POST,
					API.postUsuariosReset(), Map.class, this, this, params);
			gsonRequest.setShouldCache(false);
			mRequestQueue.addToRequestQueue(gsonRequest);
		} else onCreateDialog("Ingrese un correo valido");
	}

	/**
	 * Clears any earlier error, writes the space-free text back into the field, and sets either a
	 * required-field or an invalid-format error when the check fails.
	 */
	private boolean isEmailValid(String email) {
		boolean validEmail = false;
		mEmail.setError(null);
		email = email.replace(" ", "");
		mEmail.setText(email);
		// This uses the same pattern as LogInActivity.isEmailValid and registration
		// (SignInActivity), so they must change together to accept the same addresses.
		if (email.matches("^[\\w-]+(\\.[\\w-]+)*@[A-Za-z0-9]+(-[A-Za-z0-9]+)*(\\.[A-Za-z0-9]+(-[A-Za-z0-9]+)*)*(\\.[A-Za-z]{2,})$")) validEmail = true;
		else if (TextUtils.isEmpty(email)) mEmail.setError(getString(R.string.error_field_required));
		else mEmail.setError(getString(R.string.error_invalid_email));
		return validEmail;
	}
}
