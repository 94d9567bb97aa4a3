/*
 * Renews the session token for a request whose error resolved to code 20. It posts the stored
 * refresh token, plus the push token when one is available, and reports back to the original
 * request's listener. On success the reply goes to SessionManager.onLogIn and the listener
 * receives onError with code 20; on failure the refresh error is passed on unchanged.
 */
package com.zalmevik.consabor.http;

import android.content.Context;

import com.android.volley.Request;
import com.pushwoosh.PushManager;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Logger;
import com.zalmevik.consabor.utils.tools.SessionManager;

import java.util.HashMap;
import java.util.Map;

class GsonRequestExtra {

    private static final String TAG = GsonRequestExtra.class.getName();

    private SessionManager aSessionManager;

    private Context mContext;
    private Responser mListener;


    GsonRequestExtra(Context context, Responser listener) {
        mContext = context;
        mListener = listener;

        aSessionManager = SessionManager.getInstance(mContext);
    }

    void refreshToken() {
        String PW_ID = PushManager.getPushToken(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", aSessionManager.getString("token_refresh"));
        // The apid parameter is added only when the push token is non-empty.
        if (PW_ID.length() > 0){
            params.put("apid", PW_ID);
        }

        Responser<Object> listener = new Responser<Object>() {
            @Override
            public void onSuccess(Object response) {
                aSessionManager.onLogIn(response);
                // Success reaches the listener through onError, as code 20 with message refresh
                // token and error success.
                mListener.onError(20, "refresh token", "success");
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \ncode = [" + code
                        + "], \nmessage = [" + message
                        + "], \nerror = [" + error
                        + "]");
                mListener.onError(code, message, error);
            }
        };

        // The reply is parsed as Object, so its data member comes back as Gson maps or lists. The
        // request goes onto the shared Volley queue, and this method returns before any reply
        // arrives.
        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.POST
                , API.postUsuariosRefreshToken()
                , Object.class
                , listener
                , mContext
                , params
        );
        VolleyUtils.getInstance().addToRequestQueue(gsonRequest);
    }
}
