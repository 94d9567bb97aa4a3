/*
 * Runs an ApiRequest with OkHttp. For each call it asks CertificatePinnedClientBuilderFactory for
 * a builder tied to the request URL, sets the timeouts and builds a new client. It then builds a
 * Request with the method, an optional JSON body and headers, executes it synchronously, and wraps
 * the code, message and body stream in an HttpResponse.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class OkHttpRequestExecutor implements RequestExecutor {

  /**
   * Any request body is sent with this content type, whatever the bytes actually contain.
   */
  private static final MediaType JSON_MEDIA_TYPE =
      MediaType.parse("application/json; charset=utf-8");
  private final OkHttpClientBuilderFactory clientBuilderFactory;

  OkHttpRequestExecutor() {
    super();
    this.clientBuilderFactory = new CertificatePinnedClientBuilderFactory();
  }

  @Override
  public HttpResponse execute(final ApiRequest request) throws NetworkException, ConnectionException {
    if (request == null) {
      throw new IllegalArgumentException("Invalid request!");
    }
    
    return doExecute(request);
  }

  private HttpResponse doExecute(final ApiRequest request) throws NetworkException,
      ConnectionException {
    RequestMethod.validateRequestMethod(request);
    // The client is built before the request, so a URL rejected by the builder factory fails with
    // ConnectionException and no network call is made.
    OkHttpClient client = buildClient(request);
    Request.Builder requestBuilder = buildRequestBuilder(request);
    final Request okRequest = requestBuilder.build();

    String message;
    InputStream body;
    int code;
    try {
        // execute() blocks the calling thread until the response headers arrive or the configured
        // timeouts expire.
        Response response = client.newCall(okRequest).execute();
        code = response.code();
        message = response.message();
        body = response.body().byteStream();
    }
    catch (IOException e) {
        e.printStackTrace();
        // Only IOExceptions are caught. They are wrapped with the request host so callers can
        // report which server failed.
        throw new NetworkException(okRequest.url().host(), e);
    }

    return new HttpResponse(code, message, body);
  }

  private OkHttpClient buildClient(final ApiRequest request) throws ConnectionException {
    OkHttpClient.Builder builder = clientBuilderFactory.createClientBuilder(request.getFullUrl());
    // Write and read timeouts both take the request's timeout, read as milliseconds. For example,
    // 30000 gives 30 seconds for each.
    builder.writeTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
    builder.readTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
    return builder.build();
  }

  private Request.Builder buildRequestBuilder(final ApiRequest request) {
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(request.getFullUrl());
    requestBuilder.method(request.getMethod().name(), buildRequestBody(request));
    addHeaders(requestBuilder, request);
    return requestBuilder;
  }

  private okhttp3.RequestBody buildRequestBody(final ApiRequest request) {
    // A request without a body gets a null body, which OkHttp accepts for methods such as GET.
    return (request.hasBody()) ? okhttp3.RequestBody.create(JSON_MEDIA_TYPE, request.getBody()) : null;
  }

  private void addHeaders(final Request.Builder requestBuilder, final ApiRequest request) {
    if (requestBuilder != null && request != null && request.getHeaders() != null) {
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        // addHeader appends rather than replaces, so a header already on the builder is kept and
        // the new value is added alongside it.
        requestBuilder.addHeader(header.getKey(), header.getValue());
      }
    }
  }

}
