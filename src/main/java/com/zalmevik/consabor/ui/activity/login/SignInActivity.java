package com.zalmevik.consabor.ui.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends ActivityController implements Responser<Object> {

    private final String TAG = SignInActivity.class.getCanonicalName();
    private AutoCompleteTextView mName, mEmail, mPhone, mPass, mRepass;
    private CheckBox mPolitica;
    /**
     * This map is built once in onCreate and never cleared. Both the Facebook flow and the form
     * flow write into it, and each flow removes the other flow's credential keys, such as uid,
     * token or password, before sending.
     */
    private Map<String, String> mParams;
    private CallbackManager mCallbackManager;

    /**
     * ANDROID_ID is a hardware-tied identifier, and lint flags reading it; the annotation silences
     * that warning for this method.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_sign_in);
        super.onCreate(savedInstanceState);

        // Initialize Facebook SignIn.
        mCallbackManager = CallbackManager.Factory.create();

        // Update Color TopBar API +21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Initialize Inputs.
        mName = (AutoCompleteTextView) findViewById(R.id.input_name);
        mEmail = (AutoCompleteTextView) findViewById(R.id.input_correo);
        mPhone = (AutoCompleteTextView) findViewById(R.id.input_phone);
        mPass = (AutoCompleteTextView) findViewById(R.id.input_pass);
        mRepass = (AutoCompleteTextView) findViewById(R.id.input_repass);
        mPolitica = (CheckBox) findViewById(R.id.politica);

        // Initialize Statements and Condition.
        mPolitica.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method makes the links inside the HTML text respond to taps instead of only
        // toggling the checkbox.
        mPolitica.setText(Html.fromHtml(getResources().getString(R.string.prompt_politica_link)));

        // Initialize request data to login.
        mParams = new HashMap<>();
        // The device id goes both into the request parameters and into the session, so later
        // screens can read it without querying Settings again.
        String device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        mParams.put("device_description", device);
        mSession.setString("device_description", device);

        //Initialize SignIn Facebook Button.
        LoginButton mFacebookButton = (LoginButton) findViewById(R.id.sign_in_with_facebook);
        assert mFacebookButton != null;
        mFacebookButton.setReadPermissions("email");
        mFacebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult loginResult) {
                // The progress stays open through the Graph request and the sign-up POST. It is
                // closed later in onSuccess or onError of this class.
                onProgress.show();
                onCreatedFacebook(loginResult);
            }

            @Override
            public void onCancel() {
                onProgress.dismiss();
                Toast.makeText(SignInActivity.this, R.string.log_in_facebook_cancel, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                onProgress.dismiss();
                Toast.makeText(SignInActivity.this, R.string.log_in_facebook_error, Toast.LENGTH_SHORT).show();
            }
        });

        // Initialize SignIn Button.
        Button mSignInButton = (Button) findViewById(R.id.sign_in);
        assert mSignInButton != null;
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProgress.show();
                attemptLogin();
            }
        });

        // Initialize LogIn Button.
        TextView mLogInButton = (TextView) findViewById(R.id.sign_in_label);
        assert mLogInButton != null;
        mLogInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(view.getContext(), LogInActivity.class));
                finish();
            }
        });

        // Go To Main Activity Without LogIn.
        TextView mSkip = (TextView) findViewById(R.id.skip);
        assert mSkip != null;
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(view.getContext(), MainActivity.class));
                finish();
            }
        });
    }

    /**
     * No muestra el menú de la activity padre.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook delivers its login result through this activity result. Without forwarding it
        // to the CallbackManager, none of the callbacks registered in onCreate would run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Object response) {
        if (onProgress != null && onProgress.isShowing()) {
            onProgress.dismiss();
        }
        mSession.onLogIn(response);
        Intent newScreen = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity, and NO_HISTORY keeps that
        // MainActivity out of the back stack once the user leaves it.
        newScreen.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newScreen);
        finish();
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
        if (onProgress != null && onProgress.isShowing()) {
            onProgress.dismiss();
        }
        // For code 20 the progress is still closed but no dialog is shown. Every other code shows
        // the server message.
        if (code != 20) {
            onCreateDialog(message);
        }
    }

    /**
     * Efectúa una solicitud para obtener el perfil de Facebook.
     *
     * @param loginResult Credenciales de Facebook.
     */
    private void onCreatedFacebook(@NonNull LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        mParams.put("provider", "FACEBOOK");
        mParams.remove("password");
        mParams.remove("phone");
        mParams.put("uid", accessToken.getUserId());
        mParams.put("token", accessToken.getToken());
        // Date.getTime() gives epoch milliseconds, so the expiry is sent as a decimal millisecond
        // count.
        mParams.put("token_expire", String.valueOf(accessToken.getExpires().getTime()));
        mSession.setString("provider", "FACEBOOK");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(@NonNull JSONObject object, GraphResponse response) {
                // Each field has its own try block, so a missing value only skips that field. For
                // example, with email not granted, the name, gender and picture are still sent and
                // onCreateLogin still runs.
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
                    mParams.put("picture", object.getJSONObject("picture").getJSONObject("data").getString("url"));
                    mSession.setString("picture", object.getJSONObject("picture").getJSONObject("data").getString("url"));
                } catch (JSONException e) {
                    Logger.e(TAG, "onCompleted: picture", e);
                }
                onCreateLogin();
            }
        });

        Bundle parameters = new Bundle();
        // The fields listed here decide which keys onCompleted can read. picture.type(large) is
        // what produces the nested picture.data.url path read below.
        parameters.putString("fields", "id,name,email,gender,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Peción LogIn
     */
    private void onCreateLogin() {
        // The form click and the Facebook success handler already show the progress. This guard
        // avoids showing it twice.
        if (onProgress != null && !onProgress.isShowing()) {
            onProgress.show();
        }
        String PW_ID = PushManager.getPushToken(this);
        // When the push token is empty, no apid key is added. Any apid left from a previous call
        // stays in the map.
        if (PW_ID.length() > 0) mParams.put("apid", PW_ID);
        GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, API.postUsuariosCreate(), Object.class, this, this, mParams);
        request.setShouldCache(false);
        mRequestQueue.addToRequestQueue(request);
    }

    /**
     * Valida los datos ingresados y solicita el incio de sesión si la información es correcta.
     */
    private void attemptLogin() {

        // Field to focus if a validation fails.
        View mFocus = null;

        // Store values at the time of the login attempt.
        String mName, mPassword, mConfirmPass, mPhone, mEmail;
        mName = this.mName.getText().toString();
        mPassword = mPass.getText().toString();
        mConfirmPass = mRepass.getText().toString();
        mPhone = this.mPhone.getText().toString();
        mEmail = mEmail = this.mEmail.getText().toString();

        // Validation processes to check values.
        if (!isConfirmPasswordValid(mPassword, mConfirmPass)) mFocus = mRepass;
        if (!isPasswordValid(mPassword)) mFocus = mPass;
        if (!isPhoneValid(mPhone)) mFocus = this.mPhone;
        if (!isEmailValid(mEmail)) mFocus = this.mEmail;
        if (!isNameValid(mName)) mFocus = this.mName;

        // Check whether any field failed validation.
        if (mFocus != null) {

            // There was an error; don't attempt login and focus the first field of failure.
            mFocus.requestFocus();
            // The click handler showed the progress before calling this method, so every path that
            // does not send a request must close it.
            onProgress.dismiss();

        } else {

            // Verificar si ha aceptado los términos y condiciones.
            this.mPolitica.setError(null);
            // The terms checkbox is checked only after all text fields pass, so its error never
            // shows together with field errors.
            if (!this.mPolitica.isChecked()) {

                this.mPolitica.setError(getString(R.string.error_field_required));
                this.mPolitica.requestFocus();
                onProgress.dismiss();

            } else {

                // Send request LogIn.
                mSession.setString("provider", "NORMAL");
                mSession.setString("email", mEmail);
                mParams.put("provider", "NORMAL");
                mParams.remove("uid");
                mParams.remove("token");
                mParams.remove("token_expire");
                mParams.remove("gender");
                mParams.remove("picture");
                mParams.put("name", mName);
                mParams.put("email", mEmail);
                mParams.put("phone", mPhone);
                mParams.put("password", mPassword);
                onCreateLogin();
            }
        }
    }

    /**
     * Verifica si el nombre ingresado contiene valores válidos.
     *
     * @param pName Nombre a sustituir.
     * @return <code>true</code> si el nombre es válido.
     * Por el contrario, retornará <code>false</code> si es invalido.
     */
    private boolean isNameValid(@NonNull String pName) {

        //Reset errors.
        this.mName.setError(null);

        //Store the Name at the time of the validations.
        String mName = pName;

        //If is empty, required field, do not continue.
        if (TextUtils.isEmpty(mName)) {

            this.mName.setError(getString(R.string.error_field_required));
            return false;

        } else if (!mName.matches("[a-zA-Z\\s\u00C0-\u00FA]+")) { //Is correct Name.

            this.mName.setError(getString(R.string.error_invalid_name));
            return false;

        }

        return true;
    }

    /**
     * Verifica si el correo electrónico ingresado contiene valores válidos.
     *
     * @param pEmail Correo electrónico a sustituir.
     * @return <code>true</code> el correo si el sea válido.
     * Por el contrario, retornará <code>false</code> si es invalido.
     */
    private boolean isEmailValid(@NonNull String pEmail) {

        //Reset errors.
        this.mEmail.setError(null);

        //Store the Email at the time of the validations.
        String mEmail = pEmail;

        //If is empty, required field, do not continue.
        if (TextUtils.isEmpty(mEmail)) {

            this.mEmail.setError(getString(R.string.error_field_required));
            return false;

        } else if (!mEmail.matches("^[\\w-]+(\\.[\\w-]+)*@[A-Za-z0-9]+(-[A-Za-z0-9]+)*(\\.[A-Za-z0-9]+(-[A-Za-z0-9]+)*)*(\\.[A-Za-z]{2,})$")) {

            this.mEmail.setError(getString(R.string.error_invalid_email));
            return false;

        }

        return true;

    }

    /**
     * Verifica si el número telefónico ingresado contiene valores válidos.
     *
     * @param pPhone Teléfono a sustituir.
     * @return <code>true</code> el teléfono si el sea válido.
     * Por el contrario, retornará <code>false</code> si es invalido.
     */
    private boolean isPhoneValid(@NonNull String pPhone) {

        //Reset errors.
        this.mPhone.setError(null);

        //Store the Phone number at the time of the validations.
        String mPhone = pPhone;

        //If is empty, required field, do not continue.
        if (TextUtils.isEmpty(mPhone)) {

            this.mPhone.setError(getString(R.string.error_field_required));
            return false;

        } else if (!mPhone.matches("\\+?[\\d]{7,15}")) {

            this.mPhone.setError(getString(R.string.error_invalid_phone));
            return false;

        }

        return true;
    }

    /**
     * Verifica si la contraseña ingresada contiene valores válidos.
     *
     * @param pPassword Contraseña a sustituir.
     * @return <code>true</code> la contraseña si el sea válido.
     * Por el contrario, retornará <code>false</code> si es invalido.
     */
    private boolean isPasswordValid(@NonNull String pPassword) {

        //Reset errors.
        mPass.setError(null);

        //Store the password at the time of the validations.
        String mPassword = pPassword;

        //If is empty, required field, do not continue.
        if (TextUtils.isEmpty(mPassword)) {

            mPass.setError(getString(R.string.error_field_required));
            return false;

        } else if (mPassword.length() < 8) {

            mPass.setError(getString(R.string.error_invalid_password_length));
            return false;

        }

        return true;
    }

    /**
     * Verifica si la confirmación de la contraseña ingresada contiene valores válidos.
     *
     * @param pPassword        Contraseña a validar.
     * @param pConfirmPassword Confirmación de la contraseña a sustituir.
     * @return <code>true</code> la contraseña si el sea válido.
     * Por el contrario, retornará <code>false</code> si es invalido.
     */
    private boolean isConfirmPasswordValid(@NonNull String pPassword, String pConfirmPassword) {

        //Reset errors.
        this.mRepass.setError(null);

        //Store the password to confirm at the time of the validations.
        String mConfirmPassword = pConfirmPassword;

        //If is empty, required field, do not continue.
        if (TextUtils.isEmpty(mConfirmPassword)) {

            mRepass.setError(getString(R.string.error_field_required));
            return false;

        } else if (!pPassword.equals(mConfirmPassword)) {

            mRepass.setError(getString(R.string.error_incorrect_password));
            return false;

        }

        return true;
    }

}
