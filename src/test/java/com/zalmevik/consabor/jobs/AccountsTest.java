/*
 * Robolectric tests that drive the account screens end to end: email log-in and log-out from the
 * drawer, Facebook log-in and registration through the SDK's web sign-in page, form validation,
 * password-reset requests, and token refresh after the backend expires a token. Every test reads
 * its outcome from the SessionManager singleton through session(), so the stored token and profile
 * strings are the state shared between the screens and the assertions. Asynchronous work is
 * awaited with Host.until on a labelled condition before anything is asserted. Host.backend()
 * exposes server-side state such as expired tokens and recorded reset requests.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.zalmevik.consabor.Flows;
import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.PerfilActivity;
import com.zalmevik.consabor.ui.activity.login.LogInActivity;
import com.zalmevik.consabor.ui.activity.login.RememberPasswordActivity;
import com.zalmevik.consabor.ui.activity.login.SignInActivity;
import com.zalmevik.consabor.utils.tools.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Looks up the session singleton for the Robolectric application on each call, so assertions
     * see whatever the screens last wrote. An empty token means signed out.
     */
    private static SessionManager session() {
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void emailLogInKeepsTheSessionAndLogOutClearsIt() {
        // A session must exist before MainActivity is built, because the drawer is expected to be
        // built with Logout visible and Login hidden.
        Flows.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_logout).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_login).isVisible());

        // Selecting Logout only opens a confirmation AlertDialog. Clicking its positive button is
        // what ends the session, so the wait below can only finish after that click.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until("logged out", () -> session().getToken().isEmpty());
        // Once the session is cleared the activity starts LogInActivity. getNextStartedActivity
        // consumes that recorded intent.
        assertEquals(LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLogInCreatesTheAccountFromTheGraphProfile() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The whole SDK round trip runs inside the helper, and its result comes back to this
        // screen. The e-mail address decides which profile the backend answers with.
        signInWithFacebook(login, "marta@example.com");
        Host.until("session", () -> !session().getToken().isEmpty());
        // Provider and name are read from the profile the backend served, not typed into any
        // field.
        assertEquals("FACEBOOK", session().getString("provider"));
        assertEquals("Marta Ruiz", session().getString("name"));
        assertEquals(MainActivity.class.getName(), Flows.nextStarted(login).getComponent().getClassName());

        // A refreshed token keeps the Facebook session.
        String old = session().getToken();
        // Expiring the current token on the server makes the next authenticated request fail.
        // Building PerfilActivity issues such a request, and the session must end with a
        // different, non-empty token that still carries provider FACEBOOK.
        Host.backend().expireToken(old);
        Robolectric.buildActivity(PerfilActivity.class).setup();
        Host.until("token refreshed", () -> !session().getToken().equals(old) && !session().getToken().isEmpty());
        assertEquals("FACEBOOK", session().getString("provider"));
    }

    @Test
    public void facebookRegistrationCreatesTheAccountAndARefusedSignInIsACancel() {
        SignInActivity refused = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The first address is refused by the backend. The screen must treat that refusal as a
        // cancel: it shows the cancel toast and leaves the token empty.
        signInWithFacebook(refused, "nadie@example.com");
        Host.until("cancel shown", () -> "Inicio con Facebook cancelado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(session().getToken().isEmpty());

        // A fresh SignInActivity is built so the second attempt does not depend on the first
        // screen's state.
        SignInActivity register = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signInWithFacebook(register, "marta@example.com");
        Host.until("session", () -> !session().getToken().isEmpty());
        assertEquals("marta@example.com", session().getString("email"));
    }

    /**
     * Taps the screen's Facebook button; the served SDK opens its sign-in page, where the person
     * with this e-mail signs in at the stand-in, and the SDK's result comes back to the screen.
     */
    private static void signInWithFacebook(Activity screen, String email) {
        // The click starts the SDK activity for a result. The recorded request intent is used
        // twice: once to build FacebookActivity, and later as the key when the result is handed
        // back.
        screen.findViewById(R.id.sign_in_with_facebook).performClick();
        ShadowActivity.IntentForResult toFacebook = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> sdk = Robolectric.buildActivity(FacebookActivity.class, toFacebook.intent);
        // The caller is set before setup(), so the SDK activity already sees this screen as its
        // calling activity while it is being created.
        shadowOf(sdk.get()).setCallingActivity(screen.getComponentName());
        sdk.setup();
        // The SDK shows its sign-in page in a dialog, and webView searches that dialog's view tree
        // for the page.
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // The page must be loaded from the "m." subdomain of the configured Facebook domain. For
        // example, a domain "x" gives the authority "m.x".
        assertEquals("m." + Host.facebook().domain(), android.net.Uri.parse(pageUrl).getAuthority());
        // No page is rendered. Instead the WebViewClient is handed the redirect URL that
        // Host.facebook().signIn builds from the loaded URL and the address, as if the page had
        // navigated there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Host.facebook().signIn(pageUrl, email));
        // Waiting until the SDK activity is finishing ensures its result code and intent are set
        // before they are read.
        Host.until("sign-in page closed", () -> sdk.get().isFinishing());
        // Delivers the SDK's result to the screen's result handling, matched by the original
        // request intent.
        shadowOf(screen).receiveResult(toFacebook.intent, shadowOf(sdk.get()).getResultCode(), shadowOf(sdk.get()).getResultIntent());
    }

    /**
     * Searches depth first. It returns the view itself if it is a WebView; otherwise it recurses
     * into each child of a ViewGroup in order and returns the first match. Because the loop
     * condition re-checks instanceof, a non-group leaf skips the loop, and a tree with no WebView
     * gives null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void logInChecksItsFieldsAndShowsTheServersRefusal() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        EditText email = login.findViewById(R.id.input_correo);
        EditText pass = login.findViewById(R.id.input_pass);
        email.setText("no-es-correo");
        pass.setText("secreto1");
        // "no-es-correo" is not an e-mail address, so the click must put the invalid-email error
        // text on that field.
        login.findViewById(R.id.log_in).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), String.valueOf(email.getError()));

        email.setText("ana@example.com");
        pass.setText("equivocada");
        login.findViewById(R.id.log_in).performClick();
        // The format is valid but the password is wrong. The server's refusal shows up as a
        // dialog, and the token stays the empty string.
        Host.until("refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", session().getToken());
    }

    @Test
    public void registerChecksEachFieldThenCreatesTheAccount() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText name = signIn.findViewById(R.id.input_name);
        EditText mail = signIn.findViewById(R.id.input_correo);
        EditText phone = signIn.findViewById(R.id.input_phone);
        EditText pass = signIn.findViewById(R.id.input_pass);
        EditText repass = signIn.findViewById(R.id.input_repass);
        name.setText("José Muñoz");
        mail.setText("jose.munoz@mi-correo2.com");
        phone.setText("300");
        pass.setText("corta");
        repass.setText("otra");
        // This one click carries three separate faults: a 3-digit phone, the short password
        // "corta", and a repeat that does not match. All three errors are checked afterwards, so
        // validation must mark every failing field, not only the first.
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals(signIn.getString(R.string.error_invalid_phone), String.valueOf(phone.getError()));
        assertEquals(signIn.getString(R.string.error_invalid_password_length), String.valueOf(pass.getError()));
        assertEquals(signIn.getString(R.string.error_incorrect_password), String.valueOf(repass.getError()));

        phone.setText("3009876543");
        pass.setText("larga1234");
        repass.setText("larga1234");
        signIn.findViewById(R.id.sign_in).performClick();
        // With every text field now valid, the unticked policy checkbox is the only thing left
        // blocking, and it gets the required-field error.
        assertEquals(signIn.getString(R.string.error_field_required), String.valueOf(((CheckBox) signIn.findViewById(R.id.politica)).getError()));

        ((CheckBox) signIn.findViewById(R.id.politica)).setChecked(true);
        signIn.findViewById(R.id.sign_in).performClick();
        // The account counts as created once a token appears. The stored name must keep its
        // accented letters unchanged.
        Host.until("account created", () -> !session().getToken().isEmpty());
        assertEquals("José Muñoz", session().getString("name"));

        // Signed out, the same address signs in and can ask for a password reset.
        session().onLogOut();
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_correo)).setText("jose.munoz@mi-correo2.com");
        ((EditText) login.findViewById(R.id.input_pass)).setText("larga1234");
        login.findViewById(R.id.log_in).performClick();
        Host.until("signed in", () -> !session().getToken().isEmpty());
        RememberPasswordActivity remember = Robolectric.buildActivity(RememberPasswordActivity.class).setup().get();
        EditText email = remember.findViewById(R.id.input_correo);
        email.setText("jose.munoz@mi-correo2.com");
        // An Enter key-down on the e-mail field submits the reset request. The backend records the
        // address in resetRequests.
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.until("reset sent", () -> Host.backend().resetRequests.contains("jose.munoz@mi-correo2.com"));
    }

    @Test
    public void forgottenPasswordIsReachedFromLogInAndSendsTheReset() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The link is found by its visible text, and tapping it must start
        // RememberPasswordActivity.
        com.zalmevik.consabor.Ui.tapText(login, "¿Olvidaste tu contraseña?");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RememberPasswordActivity.class.getName(), next.getComponent().getClassName());

        // The reset screen is built from the very intent the log-in screen started.
        RememberPasswordActivity remember = Robolectric.buildActivity(RememberPasswordActivity.class, next).setup().get();
        EditText email = remember.findViewById(R.id.input_correo);
        email.setText("ana@example.com");
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.until("reset sent", () -> Host.backend().resetRequests.contains("ana@example.com"));
    }

    @Test
    public void expiredTokenIsRefreshed() {
        Flows.signIn();
        String old = session().getToken();
        // The token read before expiry is kept so the wait below can require a different,
        // non-empty one.
        Host.backend().expireToken(old);
        // Any signed-in request now meets the expired token: the profile's lists, for one.
        Robolectric.buildActivity(PerfilActivity.class).setup();
        Host.until("token refreshed", () -> !session().getToken().equals(old) && !session().getToken().isEmpty());
    }
}
