/*
 * A Volley request that sends form-encoded parameters with JSON-oriented headers and a session
 * token. It turns the data member of a JSON reply into an instance of the given class with Gson,
 * and maps every failure to a numeric code and message on a Responser. Headers are rebuilt on each
 * getHeaders call from shared preferences and device build information. Errors flow from
 * deliverError through parseError to processError, where a resolved code of 20 starts a token
 * refresh through GsonRequestExtra instead of reaching the listener.
 */
package com.zalmevik.consabor.http;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.utils.enumeracion.ErrorState;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {

    private static final String TAG = GsonRequest.class.getCanonicalName();

    final    Gson gson = new Gson();
    /**
     * When data is an array, this has to be an array or another type that Gson can fill from a
     * JSON array.
     */
    final    Class<T> clazz;
    @Nullable private final Context mContext;
    private   Responser<T> mListener;
    private Map<String, String> mHeaders;
    /**
     * May be null: getBody checks for that and sends no body, and the constructor log prints null
     * instead of the keys.
     */
    private final Map<String, String> mParams;

    @Nullable
    private GsonRequestExtra mGsonRequestExtra;

    // Initialization
    public GsonRequest(  int method
            ,    String url
            ,    Class<T> clazz
            ,    Responser<T> listener
            ,    @Nullable Context context
            ,    Map<String, String> params)
    {
        // Passes a null error listener to Volley, so errors reach callers only through the
        // deliverError override below.
        super(method, url, null);
        // Solo se registran las claves de los parametros, los valores pueden ser secretos.
        Logger.i(TAG, "GsonRequest() called with: "
                + "\nmethod = [" + (method == Method.GET ? "GET" : method == Method.POST ? "POST" : method) + "]"
                + ", \nurl = [" + url + "]"
                + ", \nclazz = [" + clazz + "]"
                + ", \nlistener = [" + listener + "]"
                + ", \ncontext = [" + context + "]"
                + ", \nparams = [" + (params != null ? params.keySet() : null) + "]"
        );

        this.clazz = clazz;
        this.mListener = listener;
        // Keeps the application context when one is given, so a pending request does not hold the
        // caller's context; GsonRequestExtra still receives the context that was passed in.
        if(context != null) {
            this.mContext = context.getApplicationContext();
        } else {
            this.mContext = null;
        }
        this.mParams = params;
        this.mHeaders = new HashMap<>();

        // Created for every request, including ones that never fail, because processError may need
        // it to refresh the token.
        mGsonRequestExtra = new GsonRequestExtra(context, listener);
    }

    public GsonRequest( String url, Class<T> clazz, Responser<T> listener, @NonNull Context context)
    {
        this(  Method.GET
                ,  url
                ,  clazz
                ,  listener
                ,  context
                ,  new HashMap<String, String>()
        );
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // mHeaders is reused across calls, so these puts overwrite earlier values instead of
        // adding new ones.
        mHeaders.put("Accept-Charset", getParamsEncoding());
        mHeaders.put("Accept", "application/json");

        // Reads the token fresh from the shared preferences file on each call, so a token saved by
        // a refresh is used by the next request; when none is stored, the default applies and the
        // header is left out.
        String token = mContext.getSharedPreferences("com.zalmevik.consabor.sesion.auth", Context.MODE_PRIVATE).getString("token", "");
        if (!token.equals("")){
            mHeaders.put("AUTHENTICATION", token);
        }

        // POST requests keep the type from getBodyContentType, which is Volley's form-encoded
        // default matching encodeParameters; other methods are labelled plain text.
        if (getMethod() != Method.POST) {
            mHeaders.put("Content-Type", "text/plain; charset=" + getParamsEncoding());
        }

        // On an emulator this produces something like "Zalmevik/1.0 (AppName/v1.0.4); Android/28;
        // Device/generic; Manufacturer/Google; Model/sdk; ".
        mHeaders.put("User-Agent", String.format(Locale.getDefault()
                , "Zalmevik/1.0 (%s/v%s); Android/%s; Device/%s; Manufacturer/%s; Model/%s; "
                , mContext.getString(R.string.app_name)
                , "1.0.4"
                , Build.VERSION.SDK_INT
                , Build.DEVICE
                , Build.MANUFACTURER
                , Build.MODEL
        ));

        // Solo se registran los nombres de los headers, el token no debe quedar en el log.
        Logger.i(TAG, "getHeaders() returned: " + mHeaders.keySet());
        // Devolvemos los parametros del header.
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onSuccess(response);
    }

    @Override
    public void deliverError(@NonNull VolleyError volleyError) {
        // Builds one diagnostic string that is logged and also passed as the third argument of
        // most onError calls below; with no response it shows code 0 and body [ null ].
        String error = String.format("\n\tcode = %d\n\tbody = %s\n\tmessage = %s\n"
                , volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0
                , volleyError.networkResponse != null ? new String(volleyError.networkResponse.data) : "[ null ]"
                , volleyError.getMessage()
        );
        Logger.w(TAG, "deliverError() called with: Error " + error);

        try {
            // Order matters: ServerError and NetworkError are tested before the generic
            // networkResponse check, and any subclass of NetworkError lands in that branch.
            if (volleyError instanceof ServerError) {
                if (volleyError.networkResponse != null) {
                    // A 301 is reported with the Location header as the third argument in place of
                    // the diagnostic string, which gives the caller the new address.
                    if (volleyError.networkResponse.statusCode == 301){
                        mListener.onError(
                                volleyError.networkResponse.statusCode
                                , ErrorState.MOVED_PERMANENTLY.getMessage()
                                , volleyError.networkResponse.headers.get("Location")
                        );
                    } else {
                        parseError(volleyError.networkResponse, error);
                    }
                } else {
                    mListener.onError(-5
                            , ErrorState.SERVER_ERROR.getMessage()
                            , error
                    );
                }

            } else if (volleyError instanceof NetworkError) {
                // Separates a failure while a connection is reported (-4) from having no
                // connection at all (-6), checking Constant.isConnected at delivery time.
                if (Constant.isConnected()) {
                    mListener.onError(-4
                            , ErrorState.NETWORK_ERROR.getMessage()
                            , error
                    );
                } else {
                    mListener.onError(-6
                            , ErrorState.NO_INTERNET.getMessage()
                            , error
                    );
                }

            } else if (volleyError instanceof ParseError) {
                mListener.onError(-3
                        , ErrorState.PARSE_ERROR.getMessage()
                        , error
                );

            } else if (volleyError instanceof TimeoutError) {
                mListener.onError(-2
                        , ErrorState.TIME_OUT_ERROR.getMessage()
                        , error
                );

            } else if (volleyError.networkResponse != null) {
                // Reached by other VolleyError kinds that still carry a response, such as an
                // authentication failure, which are decoded the same way as server errors.
                parseError(volleyError.networkResponse, error);

            } else {
                mListener.onError(-1
                        , ErrorState.SYSTEM_ERROR.getMessage()
                        , error
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If any branch above throws, including a listener callback, delivery falls back to
            // parseError when a response exists and to code -1 otherwise.
            if (volleyError.networkResponse != null) {
                parseError(volleyError.networkResponse, error);
            } else {
                mListener.onError(-1
                        , ErrorState.SYSTEM_ERROR.getMessage()
                        , error
                );
            }
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(@NonNull NetworkResponse response) {
        // Expects a top-level JSON object whose data member holds the payload, for example
        // {"data":[...]}; an encoding or Gson failure here becomes a ParseError at once.
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONArray json_array = JSONObjectInstrumentation.init(json).getJSONArray("data");
            return Response.success(
                    GsonInstrumentation.fromJson(gson, String.valueOf(json_array), clazz),// Gson: Convertir JSON a un Objeto de la clase definida.
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e){
            // "data" no es un arreglo: se intenta leer como objeto.
            try {
                // If data is missing or is neither an array nor an object, or the body is not a
                // JSON object at all, this second attempt also ends in a ParseError.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                JSONObject json_object = JSONObjectInstrumentation.init(json).getJSONObject("data");
                return Response.success(
                        GsonInstrumentation.fromJson(gson, String.valueOf(json_object), clazz),// Gson: Convertir JSON a un Objeto de la clase definida.
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonSyntaxException | JSONException exception) {
                return Response.error(new ParseError(exception));
            }
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    @Nullable
    public byte[] getBody() throws AuthFailureError {
        // Reading through getParams lets a subclass override the parameters; a null or empty map
        // gives no body at all.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    @NonNull
    private byte[] encodeParameters(@NonNull Map<String, String> params, @NonNull String paramsEncoding) {
        // Writes each pair as key=value followed by &, so {a=1, b=x y} in UTF-8 becomes a=1&b=x+y&
        // with a trailing ampersand, in the map's iteration order.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        }
        catch (UnsupportedEncodingException uee) {
            // An unknown charset name from getParamsEncoding is rethrown unchecked, with the name
            // in the message.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Picks the error code starting from the HTTP status: an error_code number in a JSON body
     * replaces it, but the replacement is kept only for a 400. For example, 400 with
     * {"error_code":20} gives 20, while 500 with the same body gives 500.
     */
    private void parseError(@NonNull NetworkResponse response, String error) {
        int code = response.statusCode;
        String body = new String(response.data);
        if (isJSONValid(body)) {
            Gson gson = new Gson();
            TypeToken<HashMap<String, Object>> token = new TypeToken<HashMap<String, Object>>(){};
            HashMap<String, Object> join_map = null;
            try {
                join_map = GsonInstrumentation.fromJson(gson, body, token.getType());
            } catch (JsonSyntaxException e) {
                // El cuerpo no es un objeto JSON: se conserva el codigo HTTP.
            }

            // Gson reads JSON numbers as Double when the target is Object, hence the Double check
            // and intValue; a string or missing error_code leaves the status code in place.
            if (join_map != null && join_map.get("error_code") instanceof Double) {
                Double d_code = (Double) join_map.get("error_code");
                code = d_code.intValue();
            }
        }
        // El codigo de error del cuerpo solo se usa para respuestas 400.
        if(response.statusCode != 400){
            code = response.statusCode;
        }
        // ErrorState.fromInt supplies both code and message, and its code, not the raw one,
        // decides the switch in processError.
        ErrorState errorState = ErrorState.fromInt(code);
        processError(errorState.getCode(), errorState.getMessage(), error);
    }

    /**
     * Parses into Object only to see whether Gson throws; the value is thrown away, and parseError
     * parses the body again when this returns true.
     */
    private boolean isJSONValid(String jsonInString) {
        Gson gson = new Gson();
        try {
            GsonInstrumentation.fromJson(gson, jsonInString, Object.class);
            return true;
        } catch(JsonSyntaxException ex) {
            return false;
        }
    }

    private void processError(int code, String messaje, String error) {
        switch (code) {
            // Code 20 does not reach the listener from here; GsonRequestExtra refreshes the token
            // and then reports to the same listener itself.
            case 20: mGsonRequestExtra.refreshToken(); break;
            default: mListener.onError(code, messaje, error);
        }
    }
}
