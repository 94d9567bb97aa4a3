/*
 * Opens app links. parseUrl stores the URI and the activity in static fields, validDomain checks
 * the host against a fixed list, and onPath maps the path to a Path value and starts MainActivity
 * with extras naming the screen, an optional fragment class and ids. An unknown host gets an
 * OK-only dialog titled with the URI. A "shar.es" short link is first requested through Volley;
 * when that request fails with code 301, the error text is parsed as the target URI and then
 * routed. Because the state is static, a second call made before a short-link reply arrives
 * replaces the URI and activity that the pending callback will use.
 */
package com.zalmevik.consabor.utils.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.RestaurantesFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.CuponesRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.EventosRestauranteFragment;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.enumeracion.Path;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.util.Arrays;
import java.util.List;

public class ParseUrl {

    /**
     * Shared by parseUrl, the short-link callback and onPath; each of them reads whichever values
     * were stored last.
     */
    private static ActivityController mContext;

    private static Uri mURI;

    /**
     * Hosts accepted as app links
     */
    private static final List<String> DOMAINS = Arrays.asList("app.example", "www.app.example", "api.app.example", "admin.app.example", "shar.es");

    private static final String TAG = ParseUrl.class.getName();

    /**
     * The URI must be non-null, because validDomain calls getHost on it without a check.
     */
    public static void parseUrl(Uri uri, ActivityController context) {
        Log.d(TAG, "parseUrl() called with: uri = [" + uri + "], context = [" + context + "]");
        mURI = uri;
        mContext = context;
        validDomain();
    }

    /**
     * Does nothing when the intent or its data is null.
     */
    public static void parseUrl(@Nullable Intent intent, MainActivity context) {
        if (intent != null) {
            Uri appLinkData = intent.getData();
            if (appLinkData != null) {
                parseUrl(appLinkData, context);
            }
        }
    }

    private static void validDomain() {
        // List.contains is an exact, case-sensitive string match, so a subdomain that is not
        // listed is rejected. A URI with no host yields null, which is not in the list, so it also
        // gets the dialog.
        if (!DOMAINS.contains(mURI.getHost())) {
            // The dialog title is the full URI and the message is the not_found string.
            onCreateDialog(mURI.toString(), mContext.getString(R.string.not_found));
        } else {
            if (mURI.getHost().equals("shar.es")) {
                // Short links are resolved through the redirect target
                Responser<String> responser = new Responser<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // A successful reply is only logged; routing happens only through the
                        // redirect branch in onError.
                        Log.d("onSuccess: ", response);
                    }

                    @Override
                    public void onError(int code, String message, String error) {
                        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                        // Only a 301 response routes the link. Every other error is logged and
                        // nothing opens.
                        if (code == 301) {
                            mURI = Uri.parse(error);
                            onPath();
                        }
                    }
                };
                GsonRequest<String> request = new GsonRequest<>(mURI.toString(), String.class, responser, mContext);
                // The request is asynchronous, so onPath runs later and uses the mURI and mContext
                // current at that time.
                VolleyUtils.getInstance().addToRequestQueue(request);
            } else {
                onPath();
            }

        }
    }

    private static void onPath() {
        // MainActivity reads the "path", "Fragment", "restaurante_id", "_id" and "error" extras
        // set below to choose what to show.
        Intent intent = new Intent(mContext, MainActivity.class);
        Bundle bundle = new Bundle();
        final String _path = mURI.getPath();
        final Path path = Path.fromPath(_path);
        final String PATH = "path";
        final String ERROR = "error";
        final String NOT_AVAILABLE = "La url solicitada no esta disponible en el app";
        switch (path) {
            case HOME:
                bundle.putString(PATH, path.name());
                // fromPath gives HOME for any path it doesn't know; only "/" (or none) is home.
                if (_path != null && !_path.isEmpty() && !_path.equals(Path.HOME.getPath())) {
                    bundle.putString(ERROR, NOT_AVAILABLE);
                }
                break;
            case RESTAURANTES:
                bundle.putString(PATH, path.name());
                bundle.putString("Fragment", RestaurantesFragment.class.getName());
                break;
            case RESTAURANTE:
                bundle.putString(PATH, path.name());
                // The restaurant is the path's last segment, e.g. /restaurantes/napoli.
                bundle.putString("restaurante_id", mURI.getLastPathSegment());
                // The item (dish, coupon or event) is read from the "id_" query parameter but
                // stored under "_id".
                if (mURI.getQueryParameter("id_") != null) {
                    bundle.putString("_id", mURI.getQueryParameter("id_"));
                }
                // A "tipo" other than the three listed values adds no "Fragment" extra, so only
                // the restaurant id and item id are passed.
                if (mURI.getQueryParameter("tipo") != null) {
                    switch (mURI.getQueryParameter("tipo")) {
                        case "producto":
                            bundle.putString("Fragment", MenuRestauranteFragment.class.getName());
                            break;
                        case "cupon":
                            bundle.putString("Fragment", CuponesRestauranteFragment.class.getName());
                            break;
                        case "evento":
                            bundle.putString("Fragment", EventosRestauranteFragment.class.getName());
                            break;
                    }
                }
                break;
            // Paths the app doesn't open fall back to HOME and add a message under "error".
            default:
                bundle.putString(PATH, Path.HOME.name());
                bundle.putString(ERROR, NOT_AVAILABLE);
                break;
        }
        intent.putExtras(bundle);
        // MainActivity is started again even when mContext is already a MainActivity; the extras
        // carry the route.
        mContext.startActivity(intent);
    }

    private static void onCreateDialog(@Nullable String title, @Nullable final String msg) {
        // When both title and message are null or empty, no dialog is built.
        if ((title != null && !title.equals("")) || (msg != null && !msg.equals(""))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    // The single OK button only dismisses the dialog; nothing else happens when it
                    // is pressed.
                    dialog.dismiss();

                }
            };
            if (title != null && !title.equals("")) {
                builder.setTitle(title);
            }
            if (msg != null && !msg.equals("")) {
                builder.setMessage(msg);
            }
            builder.setPositiveButton(mContext.getString(android.R.string.ok), listener);
            builder.create().show();
        }
    }
}
