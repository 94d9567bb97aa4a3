/*
 * Signs a user in with email and password or through Facebook, then records the session and opens
 * MainActivity. Email and password input is checked in attemptLogin and posted by onCreateLogin to
 * the login endpoint. The Facebook button's callback leads to onCreatedFacebook, which asks the
 * Graph API for profile fields; onCreateLoginFacebook then posts them to the user-create endpoint.
 * Both requests use mParams as their body and this activity as listener, so onSuccess and onError
 * serve both paths. Each path also writes the provider and profile values into mSession.
 */
package com.zalmevik.consabor.ui.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pushwoosh.PushManager;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends ActivityController implements Responser<Object> {
	private String TAG = LogInActivity.class.getCanonicalName();
	private AutoCompleteTextView mEmail, mPass;
	private CallbackManager mCallbackManager;
	/**
	 * Body for every request sent from this screen. Each login attempt drops every key except
	 * device_description from onCreate before adding its own.
	 */
	private Map<String, String> mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_log_in);
		super.onCreate(savedInstanceState);
		// Push registration starts here; the token later read with PushManager.getPushToken goes
		// into the request as apid.
		PushManager.getInstance(this).registerForPushNotifications();
		mCallbackManager = CallbackManager.Factory.create();
		// setStatusBarColor exists only from Lollipop (API 21), so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		mEmail = (AutoCompleteTextView) findViewById(R.id.input_correo);
		mPass = (AutoCompleteTextView) findViewById(R.id.input_pass);
		mParams = new HashMap<>();
		mEmail.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press acts once rather than again on
				// key-up; returning true consumes the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
    					case KeyEvent.KEYCODE_ENTER:
						    mPass.requestFocus();
						    return true;
						default:
							break;
					}
				return false;
			}
		});
		mPass.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
    					case KeyEvent.KEYCODE_ENTER:
						    // Enter in the password field does the same as the log-in button: it
						    // shows progress and attempts the login.
						    if (onProgress != null && !onProgress.isShowing()) onProgress.show();
						    attemptLogin();
						    return true;
						default:
							break;
					}
				return false;
			}
		});
		// The Android ID goes both into the request body and into the session; the attempt methods
		// keep it in mParams when they clear the other keys.
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mParams.put("device_description", androidId);
		mSession.setString("device_description", androidId);
		String email = mSession.getString("email");
        if (email != null) mEmail.setText(email.toLowerCase());
		LoginButton signInWithFacebook = (LoginButton) findViewById(R.id.sign_in_with_facebook);
		// The email permission lets the later Graph request return the user's email.
		signInWithFacebook.setReadPermissions("email");
		signInWithFacebook.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override public void onSuccess(@NonNull LoginResult loginResult) {
				if (onProgress != null && !onProgress.isShowing()) onProgress.show();
				onCreatedFacebook(loginResult);
			}
			@Override public void onCancel() {
				onProgress.dismiss();
				Toast.makeText(LogInActivity.this,
						R.string.log_in_facebook_cancel, Toast.LENGTH_SHORT).show();
			}
			@Override public void onError(FacebookException exception) {
				onProgress.dismiss();
				Toast.makeText(LogInActivity.this,
						R.string.log_in_facebook_error, Toast.LENGTH_SHORT).show();
			}
		});
		Button logInButton = (Button) findViewById(R.id.log_in);
		logInButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (onProgress != null && !onProgress.isShowing()) onProgress.show();
				attemptLogin();
			}
		});
		TextView signIn = (TextView) findViewById(R.id.sign_in_label);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(@NonNull View v) {
				startActivity(new Intent(v.getContext(), SignInActivity.class));
				finish();
			}
		});
		TextView skip = (TextView) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(@NonNull View v) {
				startActivity(new Intent(v.getContext(), MainActivity.class));
				finish();
			}
		});
	}

    /**
     * Returning false means no options menu is shown on this screen.
     */
    @Override public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		return false;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook CallbackManager must receive the login result, or the callback registered
		// on the button never runs.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the server reply for both the normal login and the Facebook create request; the
	 * session takes the raw response before MainActivity opens.
	 */
	@Override public void onSuccess(Object response) {
		if (onProgress != null && onProgress.isShowing()) onProgress.dismiss();
		mSession.onLogIn(response);
		Intent intent = new Intent(LogInActivity.this, MainActivity.class);
		// With CLEAR_TOP, any activities above an existing MainActivity in the task are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	@Override public void onError(int code, String message, String error) {
		Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message +
				"], \nerror = [" + error + "]");
		if (onProgress != null && onProgress.isShowing()) onProgress.dismiss();
		onCreateDialog(message);
	}

    /**
     * The View parameter matches the signature Android needs for a layout onClick handler.
     */
    public void rememberPassword(View view) {
        startActivity(new Intent(this, RememberPasswordActivity.class));
    }

	private void onCreatedFacebook(@NonNull LoginResult loginResult) {
		if (onProgress != null && !onProgress.isShowing()) onProgress.show();
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Removing keys through keySet removes them from the map, so keys from an earlier attempt,
		// such as email and password, are not sent; only device_description is kept.
		mParams.keySet().retainAll(Collections.singleton("device_description"));
		mParams.put("provider", "FACEBOOK");
		mParams.put("uid", accessToken.getUserId());
		mParams.put("token", accessToken.getToken());
		// The expiry is sent as milliseconds since the epoch, as a decimal string.
		mParams.put("token_expire", String.valueOf(accessToken.getExpires().getTime()));
		mSession.setString("provider", "FACEBOOK");
		// onCompleted runs only after the Graph call returns, and the call is sent only by
		// executeAsync below.
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override public void onCompleted(@NonNull JSONObject object, GraphResponse response) {
						// Each field is read in its own try, because getString throws when a key
						// is absent; a missing email or gender then skips only that field.
						try {
							mParams.put("email", object.getString("email"));
							mSession.setString("email", object.getString("email"));
						} catch (JSONException e) {
							Logger.e(TAG, "onCompleted: email", e);
						}
						try {
							mParams.put("name", object.getString("name"));
							mSession.setString("name", object.getString("name"));
						} catch (JSONException e) {
							Logger.e(TAG, "onCompleted: name", e);
						}
						try {
							mParams.put("gender", object.getString("gender"));
							mSession.setString("gender", object.getString("gender"));
						} catch (JSONException e) {
							Logger.e(TAG, "onCompleted: gender", e);
						}
						try {
							// The picture URL is nested as picture.data.url in the Graph reply.
							mParams.put("picture", object.getJSONObject("picture").getJSONObject("data").getString("url"));
							mSession.setString("picture", object.getJSONObject("picture").getJSONObject("data").getString("url"));
						} catch (JSONException e) {
							Logger.e(TAG, "onCompleted: picture", e);
						}
						// The create request is sent even if some or all profile fields could not
						// be read.
						onCreateLoginFacebook();
					}
				});
		Bundle parameters = new Bundle();
		// picture.type(large) asks for the large profile image, whose URL is read in onCompleted.
		parameters.putString("fields", "id,name,email,gender,picture.type(large)");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void onCreateLoginFacebook() {
		if (onProgress != null && !onProgress.isShowing()) onProgress.show();
		String pushToken = PushManager.getPushToken(this);
		// Here apid is put even when the token is empty, whereas onCreateLogin adds it only when
		// it has characters.
		mParams.put("apid", pushToken);
		GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST,
				API.postUsuariosCreate(), Object.class, this, this, mParams);
		// Login replies are not cached, so each attempt reaches the server.
		gsonRequest.setShouldCache(false);
		mRequestQueue.addToRequestQueue(gsonRequest);
	}

	private void onCreateLogin() {
		String pushToken = PushManager.getPushToken(this);
        if (pushToken.length() > 0) mParams.put("apid", pushToken);
		GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST,
				API.postUsuariosLogin(), Object.class, this, this, mParams);
		gsonRequest.setShouldCache(false);
		mRequestQueue.addToRequestQueue(gsonRequest);
	}

	private void attemptLogin() {
		View onFocus = null;
		String pass = mPass.getText().toString(),
				email = mEmail.getText().toString().trim().replace(" ", "");
		// The email check runs last, so if both fields are invalid the focus goes to the email
		// field.
		if (!isPasswordValid(pass)) onFocus = mPass;
		if (!isEmailValid(email)) onFocus = mEmail;
		if (onFocus != null) {
			onFocus.requestFocus();
			// Invalid input ends the attempt here and closes the progress dialog the caller
			// opened.
			onProgress.dismiss();
		} else {
			mParams.keySet().retainAll(Collections.singleton("device_description"));
			mSession.setString("provider", "NORMAL");
			// The session gets the email upper-cased while the request body gets it lower-cased;
			// onCreate lowers it again for display.
			mSession.setString("email", email.toUpperCase());
			mParams.put("email", email.toLowerCase());
			mParams.put("password", pass);
			onCreateLogin();
		}
	}

	private boolean isEmailValid(String email) {
		boolean validEmail = false;
		mEmail.setError(null);
		// All spaces are removed and written back into the field, so what the user sees matches
		// what was checked.
		email = email.replace(" ", "");
		mEmail.setText(email);
		// For example "ana.maria@mail-box.co" matches, while "user@host" fails because a final dot
		// and at least two letters are required.
		if (email.matches("^[\\w-]+(\\.[\\w-]+)*@[A-Za-z0-9]+(-[A-Za-z0-9]+)*(\\.[A-Za-z0-9]+(-[A-Za-z0-9]+)*)*(\\.[A-Za-z]{2,})$")) validEmail = true;
		else if (TextUtils.isEmpty(email)) mEmail.setError(getString(R.string.error_field_required));
		else mEmail.setError(getString(R.string.error_invalid_email));
		return validEmail;
	}
	private boolean isPasswordValid(@NonNull String password) {
		boolean validPassword = false;
		mPass.setError(null);
		// An empty password shows the required-field error, and "abc" shows the length error;
		// eight or more characters pass.
		if (TextUtils.isEmpty(password)) mPass.setError(getString(R.string.error_field_required));
		else if (password.length() < 8)
			mPass.setError(getString(R.string.error_invalid_password_length));
		else validPassword = true;
		return validPassword;
	}
}
