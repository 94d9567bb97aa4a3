/*
 * Calls the mobile payments REST API. Each operation builds an ApiRequest against the endpoint in
 * the current SdkConfigValues and may attach a JSON body. execute then adds the common and
 * Authorization headers and sends the request through the RequestExecutor. Unsuccessful responses
 * go to a ResponseErrorHandler, and successful bodies are parsed into response types. A single
 * lazily built Gson, shared by all instances, serializes request bodies, parses responses and
 * applies the field and date rules defined here. Helper exceptions surface as SDKException.
 */
package com.evlanix.mobile.android.sdk.api;

import android.webkit.URLUtil;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.evlanix.mobile.android.sdk.exceptions.SDKException;
import com.evlanix.mobile.android.sdk.exceptions.SDKException.ErrorCode;
import com.evlanix.mobile.android.sdk.util.ByteUtils;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class MobileApiClient {
    /**
     * Shared by every instance and built once by createGson. parseResponse is static so the
     * default error handler can use it too.
     */
    private static Gson gson = null;
    private SdkConfigValues apiConfig;
    private RequestExecutor executor;
    private ResponseErrorHandler errorHandler;

    /**
     * execute calls this only for unsuccessful responses. If handleError returns without throwing,
     * execute returns the failed response to the caller's parser.
     */
    interface ResponseErrorHandler {
        ResponseErrorHandler defaultHandler = new ResponseErrorHandler() {

            @Override
            public void handleError(final ApiRequest request, final HttpResponse resp)
                    throws RequestExecutor.UnauthorizedException, RequestExecutor.BadResponseException, SDKException {
                final int statusCode = resp.getStatusCode();
                switch (statusCode) {
                    case 401:
                        // 401 is mapped before any body parsing, so an unauthorized response never
                        // reaches the JSON converter.
                        throw new RequestExecutor.UnauthorizedException();
                    default:
                        // If the error body is not valid JSON, parseResponse throws SDKException,
                        // which escapes instead of BadResponseException.
                        final ErrorResponse errorResponse = parseResponse(resp, ErrorResponse.class);
                        if (errorResponse != null && errorResponse.getDescription() != null) {
                            throw new RequestExecutor.BadResponseException(request.getUrl(), statusCode,
                                    errorResponse.getDescription());
                        }
                        throw new RequestExecutor.BadResponseException(request.getUrl(), statusCode);
                }
            }
        };

        void handleError(final ApiRequest req, final HttpResponse resp) throws RequestExecutor.UnauthorizedException,
                RequestExecutor.BadResponseException;
    }

    /**
     * Reads dates as epoch milliseconds given as a JSON number or string, so 1500000000000 and
     * "1500000000000" give the same Date. A non-numeric value throws NumberFormatException from
     * Long.parseLong.
     */
    private final static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(final JsonElement json, final Type type, final JsonDeserializationContext ctx)
                throws JsonParseException {
            return parseDate(json, type, ctx);
        }

        public Date parseDate(final JsonElement json, final Type type, final JsonDeserializationContext ctx) throws JsonParseException {
            final long date = Long.parseLong(json.getAsJsonPrimitive().getAsString());
            return new Date(date);
        }
    }

    /**
     * Leaves out serialVersionUID and any field annotated with FieldMarker, both when writing and
     * when reading. No whole class is skipped.
     */
    private final static class FieldExclusionStrategy implements ExclusionStrategy {
        private List<String> excludedFieldNames;

        FieldExclusionStrategy() throws SecurityException, NoSuchFieldException, ClassNotFoundException {
            excludedFieldNames = Collections.singletonList("serialVersionUID");
        }

        @Override
        public boolean shouldSkipClass(final Class<?> clazz) {
            return false;
        }

        @Override
        public boolean shouldSkipField(final FieldAttributes f) {
            return f != null
                    && (excludedFieldNames.contains(f.getName()) || f.getAnnotation(FieldMarker.class) != null);
        }
    }

    MobileApiClient(final SdkConfigValues apiConfig, final RequestExecutor executor) {
        // The default handler turns every unsuccessful status into an exception.
        this(apiConfig, executor, ResponseErrorHandler.defaultHandler);
    }

    MobileApiClient(final SdkConfigValues apiConfig, final RequestExecutor executor,
                    final ResponseErrorHandler errorHandler) {
        setApiConfig(apiConfig);
        this.executor = executor;
        this.errorHandler = errorHandler;
    }

    private HttpResponse execute(final ApiRequest request) throws RequestExecutor.NetworkException,
            RequestExecutor.UnauthorizedException, RequestExecutor.BadResponseException, RequestExecutor.ConnectionException {
        // Headers are written into the request object on every call. Because they go into a map by
        // name, executing the same request again replaces them rather than duplicating them.
        addCommonHeaders(request);
        addAuthHeader(request);
        final HttpResponse resp = executor.execute(request);
        if (!resp.isSuccessful()) {
            errorHandler.handleError(request, resp);
        }
        return resp;
    }

    private void addAuthHeader(final ApiRequest request) {
        // Built from the config's API login and public key on each call, so a config replaced
        // through setApiConfig applies to the next request.
        request.addHeader("Authorization", BasicAuthorization.createHeaderValue(apiConfig.getApiLogin(), apiConfig.getPublicKey()));
    }

    private void addCommonHeaders(final ApiRequest request) {
        request.addHeader("format", "application/json");
        request.addHeader("Content-Type", "application/json; charset=UTF-8");
        request.addHeader("Accept-Language", apiConfig.getLanguage());
        request.addHeader("Accept", "application/json");
        // If-Match is sent only when a fingerprint is configured. Its value is the hex form of
        // ByteUtils.digest over the fingerprint's bytes in the platform default charset.
        if (apiConfig.getApplicationFingerPrint() != null) {
            request.addHeader("If-Match", computeIfMatchHash());
        }
    }

    private String computeIfMatchHash() {
        return ByteUtils.toHexString(ByteUtils.digest(apiConfig.getApplicationFingerPrint().getBytes()));
    }

    private HttpResponse registerDeviceRequest(final DeviceIdentifierRequestBody devIdReqBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        final ApiRequest postRequest = postRequest("/rest/v4.3/mobileApps/register");
        // setBody returns the same request, so the JSON body is in place before execute adds the
        // headers and sends it.
        return execute(postRequest.setBody(toJsonBytes(devIdReqBody)));
    }

    private HttpResponse authorizeDeviceRequest(final DeviceAuthorizationRequestBody devAuthReqBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        final ApiRequest postRequest = postRequest("/rest/v4.3/mobileApps/authorize");
        return execute(postRequest.setBody(toJsonBytes(devAuthReqBody)));
    }

    private HttpResponse fetchTermsConditionsRequest() throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
            RequestExecutor.UnauthorizedException, RequestExecutor.ConnectionException {
        // Both parts come from the config; for example, country "CO" and language "es" give
        // /rest/termsConditions/CO/es.
        return execute(getRequest(format("/rest/termsConditions/%s/%s",
                apiConfig.getPaymentCountry(), apiConfig.getLanguage())));
    }

    private HttpResponse fetchSenderIdRequest() throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
            RequestExecutor.UnauthorizedException, RequestExecutor.ConnectionException {
        return execute(getRequest("/rest/v4.3/mobileApps/senderId"));
    }

    private HttpResponse addCreditCardsRequest(final DeviceTokensRequestBody deviceTokensRequestBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        return execute(postRequest("/rest/v4.3/mobileApps/creditCards").setBody(toJsonBytes(deviceTokensRequestBody)));
    }

    private HttpResponse removeCreditCardRequest(final DeviceRemoveTokenRequestBody deviceRemoveTokenRequestBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        // A DELETE with the token id in the path; the whole request object is also sent as a JSON
        // body.
        final ApiRequest postRequest = deleteRequest(format("/rest/v4.3/mobileApps/creditCards/%s",
                deviceRemoveTokenRequestBody.getTokenId()));
        return execute(postRequest.setBody(toJsonBytes(deviceRemoveTokenRequestBody)));
    }

    private HttpResponse sendPaymentRequest(MobilePaymentRequestBody mobilePaymentRequestBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {

        final ApiRequest postRequest = postRequest("/rest/v4.3/mobileApps/payments");
        return execute(postRequest.setBody(toJsonBytes(mobilePaymentRequestBody)));
    }

    private HttpResponse fetchUrlRequest(String url) throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
            RequestExecutor.ConnectionException, RequestExecutor.UnauthorizedException {
        // Takes an absolute URL and a null path. execute still adds the common and Authorization
        // headers to it.
        final ApiRequest getRequest = new ApiRequest(RequestMethod.GET, url, null);
        return execute(getRequest);
    }

    DeviceIdentifierResponse registerDevice(final DeviceIdentifierRequestBody tokenReqBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        return parseResponse(registerDeviceRequest(tokenReqBody), DeviceIdentifierResponse.class);
    }

    DeviceIdentifierResponse authorizeDevice(final DeviceAuthorizationRequestBody devAuthReqBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        return parseResponse(authorizeDeviceRequest(devAuthReqBody), DeviceIdentifierResponse.class);
    }

    List<TermsConditionsVersion> getTermsConditionsVersions() throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
            RequestExecutor.UnauthorizedException, RequestExecutor.ConnectionException {
        // The response wrapper is unwrapped here, so callers receive only the list of versions.
        return parseResponse(fetchTermsConditionsRequest(), TermsConditionsVersionResponse.class)
                .getTermsConditionsVersions();
    }

    SenderIdResponse getSenderId() throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
            RequestExecutor.UnauthorizedException, RequestExecutor.ConnectionException {
        return parseResponse(fetchSenderIdRequest(), SenderIdResponse.class);
    }

    List<CreditCard> getCreditCards(final DeviceTokensRequestBody deviceTokensRequestBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        return parseResponse(addCreditCardsRequest(deviceTokensRequestBody), CreditCardListResponse.class)
                .getCreditCardList();
    }

    DeviceRemoveTokenResponseBody removeToken(final DeviceRemoveTokenRequestBody deviceRemoveTokenRequestBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        return parseResponse(removeCreditCardRequest(deviceRemoveTokenRequestBody), DeviceRemoveTokenResponseBody.class);
    }

    TransactionResponse executePayment(MobilePaymentRequestBody mobilePaymentRequestBody)
            throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, RequestExecutor.UnauthorizedException,
            RequestExecutor.ConnectionException {
        return parseResponse(sendPaymentRequest(mobilePaymentRequestBody), PaymentResponse.class).getTransactionResponse();
    }

    TermsConditions getTermsConditionsFromUrl(String fileUrl) throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
            RequestExecutor.UnauthorizedException, RequestExecutor.ConnectionException, MalformedURLException {
        // The URL is upgraded before fetching, and a malformed URL surfaces as
        // MalformedURLException from toHttpsUrl.
        return parseResponse(fetchUrlRequest(toHttpsUrl(fileUrl)), TermsConditions.class);
    }

    private String toHttpsUrl(String url) throws MalformedURLException {
        // Only http URLs that URLUtil accepts and that EndpointUrlMatcher does not match against
        // its local setting are upgraded. https and other schemes pass through unchanged.
        if (URLUtil.isHttpUrl(url) && !new EndpointUrlMatcher().matchesLocalSetting(new URL(url))) {
            URL httpUrl = new URL(url);
            URL httpsUrl = new URL("https", httpUrl.getHost(), httpUrl.getPort(), httpUrl.getFile());
            return httpsUrl.toString();
        } else {
            return url;
        }
    }

    private String format(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    void setApiConfig(final SdkConfigValues apiConfig) {
        // Rejecting null here lets the request builders and header methods read apiConfig without
        // checks; the constructor also goes through this setter.
        if (apiConfig == null) {
            throw new IllegalArgumentException("Invalid API values, must not be null...");
        }
        this.apiConfig = apiConfig;
    }

    private ApiRequest postRequest(String path) {
        // The builders read the endpoint from the current config at build time, and each request
        // gets its own ApiRequest.
        return new ApiRequest(RequestMethod.POST, apiConfig.getEndpointUrl(), path);
    }

    private ApiRequest getRequest(String path) {
        return new ApiRequest(RequestMethod.GET, apiConfig.getEndpointUrl(), path);
    }

    private ApiRequest deleteRequest(String path) {
        return new ApiRequest(RequestMethod.DELETE, apiConfig.getEndpointUrl(), path);
    }

    private static <T> T parseResponse(HttpResponse resp, Class<T> type) {
        try {
            // A null response is reported as API_ERROR. The JSON text is taken from
            // HttpResponse.toString.
            if (resp != null) {
                final Gson gson = createGson();
                final String json = resp.toString();
                // For any non-null Gson the instanceof test holds, so parsing goes through
                // GsonInstrumentation.fromJson.
                return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, type) : gson.fromJson(json, type);
            }
            // SDKException is thrown here without a throws clause, so it is unchecked and passes
            // straight by the JsonSyntaxException catch.
            throw new SDKException(ErrorCode.API_ERROR, "The Response is not valid!");
        } catch (final JsonSyntaxException e) {
            throw new SDKException(ErrorCode.CONVERTER_JSON_ERROR, "Error converting the API response!", e);
        }
    }

    private static Gson createGson() throws SDKException {
        try {
            if (gson == null) {
                // The second null check runs under the Gson class lock, so concurrent first calls
                // lead to only one thread building the instance.
                synchronized (Gson.class) {
                    if (gson == null) {
                        final GsonBuilder builder = new GsonBuilder();
                        final FieldExclusionStrategy fieldExcStrategy = new FieldExclusionStrategy();
                        final DateDeserializer dateDeserializer = new DateDeserializer();
                        // Transient fields are excluded, and Date values are read through
                        // DateDeserializer.
                        gson = builder.setExclusionStrategies(fieldExcStrategy).
                                registerTypeAdapter(Date.class, dateDeserializer)
                                .excludeFieldsWithModifiers(Modifier.TRANSIENT).
                                        setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                    }
                }
            }
            return gson;
        } catch (final Exception e) {
            // Any failure while building, including one from the FieldExclusionStrategy
            // constructor, is wrapped as CONVERTER_JSON_ERROR.
            throw new SDKException(ErrorCode.CONVERTER_JSON_ERROR, "Error creating the converting for requests/responses",
                    e);
        }
    }

    private byte[] toJsonBytes(Serializable obj) {
        Gson gson = createGson();
        String json = gson instanceof Gson ? GsonInstrumentation.toJson(gson, obj) : gson.toJson(obj);
        // The JSON text is turned into bytes with the platform default charset.
        return json.getBytes();
    }
}
