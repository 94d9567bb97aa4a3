/*
 * Drives a payment from start to result. startPay builds the SDK Payment for an order and records
 * its reference through DataPay.create. resultPay takes the SDK's result intent, stores it with
 * DataPay.update, updates the order status, opens the result screen and reports the state to the
 * server through savePay. The instance is a process-wide singleton with a static application
 * context; getInstance(ApplicationController) must run first, and the SessionManager overload must
 * run before startPay because startPay reads the email from that session.
 */
package com.zalmevik.consabor.payu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.evlanix.mobile.android.sdk.Endpoint;
import com.evlanix.mobile.android.sdk.PayUSdk;
import com.evlanix.mobile.android.sdk.PayUSdkConfiguration;
import com.evlanix.mobile.android.sdk.model.Payment;
import com.evlanix.mobile.android.sdk.model.PaymentResponse;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.activity.RespuestaPagoActivity;
import com.zalmevik.consabor.ui.controller.ApplicationController;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class Payu {

    private static final String TAG = Payu.class.getName();
    /**
     * Replaced by every call to the ApplicationController overload; the other getInstance
     * overloads throw NullPointerException until that overload has run once.
     */
    private static Payu Instance;
    private SessionManager mSession;
    private static ApplicationController mContext;

    private Payu(ApplicationController context) {
        Payu.mContext = context;
    }

    public static void getInstance(ApplicationController context) {
        Instance = new Payu(context);
    }

    /**
     * Sets the session on the shared instance, so a later call with another session replaces it
     * for every holder.
     */
    public static synchronized Payu getInstance(SessionManager session) {
        if (Instance == null) throw new NullPointerException("Payu no esta inicializado!");
        Instance.mSession = session;
        return Instance;
    }

    public static synchronized Payu getInstance() {
        if (Instance == null) throw new NullPointerException("Payu no esta inicializado!");
        return Instance;
    }


    /**
     * Credentials come from system properties, and the given default text is used when a property
     * is unset; the email is passed to the builder with them.
     */
    public void init(String email) {

        Log.d(TAG, "init() called with: email = [" + email + "]");

        PayUSdkConfiguration.Builder builder = new PayUSdkConfiguration.Builder(
                mContext,
                // Settings give the credentials of another gateway, such as the stand-in.
                System.getProperty("consabor.payu.api_key", "YOUR_PAYU_API_KEY"),
                System.getProperty("consabor.payu.api_login", "YOUR_PAYU_API_LOGIN"),
                System.getProperty("consabor.payu.merchant_id", "YOUR_PAYU_MERCHANT_ID"),
                System.getProperty("consabor.payu.account_id", "YOUR_PAYU_ACCOUNT_ID"),
                email
        );

        // Fixes the sandbox endpoint, Colombia as payment country and Spanish for response text.
        builder.endpoint(Endpoint.SANDBOX);
        builder.paymentCountry("CO");
        builder.languageForResponses("es");
        builder.transactionsInTestMode(false);

        PayUSdkConfiguration sdkConfiguration = builder.build();
        PayUSdk.init(sdkConfiguration);
    }

    @Nullable
    public Payment startPay(@NonNull PedidoHelper pedido) {

        String email = mSession.getString("email");

        String reference = pedido.getReferenciaPago();
        String descripcion = pedido.getDescripcionPedido();
        // The order total is widened to double and boxed for setValue.
        Double total = (double) pedido.getTotal();

        // Without a reference nothing is recorded and null is returned, so callers must check the
        // result before starting the payment.
        if (reference == null) return null;

        String comprador = "APPROVED";

        Payment payment = new Payment();
        payment.setPayerName(comprador);
        // Only delivery orders send the payer's identity document, with the document type CC.
        if (pedido.getTipo().equals(TipoPedido.DOMICILIO)) {
            payment.setPayerDocument(pedido.getCedula());
            payment.setPayerDocumentType("CC");
        }
        if (email != null)
            payment.setPayerEmail(email);
        payment.setReference(reference);
        payment.setDescription(descripcion);
        payment.setValue(total);
        payment.setCurrency("COP");
        // The local row links the reference to the remote order id, and resultPay later finds the
        // order again through this reference.
        DataPay.create(mContext, reference, pedido.getPedidoIdRemoto());

        return payment;
    }


    @Nullable
    public void resultPay(int resultCode, @NonNull Intent data) {

        // Any other result code, such as a cancel, is ignored, which leaves the row from startPay
        // without response data.
        if (resultCode == Activity.RESULT_OK) {

            Toast.makeText(mContext, "RESULT OK", Toast.LENGTH_LONG).show();

            Gson gson = new Gson();

            // The parcelable is read with the class's simple name as key, then sent through Gson
            // so that fields sharing ModelPay's serialized names are copied across.
            PaymentResponse response = data.getParcelableExtra(PaymentResponse.class.getSimpleName());
            // transform response into json
            String toJson = gson.toJson(response);
            // create model from json
            ModelPay model = gson.fromJson(toJson, ModelPay.class);

            // actualiza los datos en la base de datos
            DataPay.update(mContext, model);

            // search data of database
            int id = 0;
            // Reads back the order id stored by startPay; if no row matches, id stays 0, the
            // status update is skipped and savePay still runs with 0.
            Cursor cursor = DataPay.findByReference(mContext, model.getReference(), new String[]{TablePay.PEDIDO_ID});
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                    // The stored status is the lowercased state, or unknown when the response had
                    // no state.
                    DataPedido.updateStatusPay(mContext, id, model.getState() == null ? "unknown" : model.getState().toLowerCase());
                }
            } finally {
                cursor.close();
            }

            // send response to activity Pay
            Intent intent = new Intent(mContext, RespuestaPagoActivity.class);
            intent.putExtra(ModelPay.class.getSimpleName(), toJson);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);


            // These values feed only the log and savePay; the server receives the raw state from
            // the response, not the lowercased one stored locally.
            int describeContents = response.describeContents();
            String authorizationCode = response.getAuthorizationCode();
            String email = response.getEmail();
            String errorCode = response.getErrorCode();
            Integer orderId = response.getOrderId();
            String paymentNetworkResponseCode = response.getPaymentNetworkResponseCode();
            String paymentNetworkResponseErrorMessage = response.getPaymentNetworkResponseErrorMessage();
            String pendingReason = response.getPendingReason();
            String reference = response.getReference();
            String responseCode = response.getResponseCode();
            String responseMessage = response.getResponseMessage();
            String state = response.getState();
            String value = response.getValue();

            // Sube el cambio de estado del pedido al servidor remoto
            savePay(id, orderId, reference, state);

            Log.w(TAG, "onActivityResult() called with: response = [" + new Gson().toJson(response) + "]");
            Log.i(TAG, "onActivityResult() called with: \n\n\n" +
                    "describeContents = [" + describeContents + "], \n" +
                    "authorizationCode = [" + authorizationCode + "], \n" +
                    "email = [" + email + "], \n" +
                    "errorCode = [" + errorCode + "], \n" +
                    "orderId = [" + orderId + "], \n" +
                    "paymentNetworkResponseCode = [" + paymentNetworkResponseCode + "], \n" +
                    "paymentNetworkResponseErrorMessage = [" + paymentNetworkResponseErrorMessage + "], \n" +
                    "pendingReason = [" + pendingReason + "], \n" +
                    "reference = [" + reference + "], \n" +
                    "responseCode = [" + responseCode + "], \n" +
                    "responseMessage = [" + responseMessage + "], \n" +
                    "state = [" + state + "], \n" +
                    "value = [" + value + "]\n\n\n\n\n");
        }
    }

    /**
     * Sends the local order id, the gateway order id, the reference and the state as request
     * parameters; a null gateway order id goes out as the text null through String.valueOf. The
     * request is queued without caching and the callbacks only log, so the caller never learns
     * whether the server accepted it.
     */
    private void savePay(final int idPedido, Integer id, String reference, String success) {
        Responser<Object> responser = new Responser<Object>() {
            @Override
            public void onSuccess(Object response) {
                Log.d(TAG, "onSuccess() called with: response = [ OK ]");
            }

            @Override
            public void onError(int code, String message, String error) {
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(idPedido));
        params.put("order_id", String.valueOf(id));
        params.put("reference", reference);
        params.put("state", success);

        GsonRequest<Object> request = new GsonRequest<>(
                Request.Method.POST,
                API.postPedidosConfirmarPago(),
                Object.class, responser, mContext,
                params);

        request.setShouldCache(false);
        VolleyUtils.getInstance().addToRequestQueue(request);
    }

    @Nullable
    public ModelPay statePay(int pedidoID) {

        // Returns null when DataPay could not map the row.
        return DataPay.state(mContext, pedidoID);
    }
}
