/*
 * Runs an ApiRequest over HttpURLConnection. The request method is validated and the URL is parsed
 * first. The connection then comes from the ConnectionOpener, is configured and connected, and is
 * passed to the ConnectionChecker before any body is written. The response code, message and body
 * stream are wrapped in an HttpResponse. IOExceptions become NetworkException, and the connection
 * is disconnected in every case.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

class HttpUrlConnectionExecutor implements RequestExecutor {

  private final ConnectionOpener opener;
  private final ConnectionChecker interceptor;
  /**
   * Written by each doExecute call and read by its finally block, so it holds the connection of
   * the most recent call.
   */
  private HttpURLConnection connection;

  HttpUrlConnectionExecutor() {
    super();
    opener = new HttpsConnectionOpener();
    interceptor = new CertificatePinningChecker();
  }

  @Override
  public HttpResponse execute(final ApiRequest request) throws NetworkException, ConnectionException {
    if (request == null) {
      throw new IllegalArgumentException("Invalid request!");
    }

    return doExecute(request);
  }

  private HttpResponse doExecute(final ApiRequest request) throws ConnectionException,
      NetworkException {
    // Runs before the URL is parsed, so an invalid method fails before any connection is opened.
    RequestMethod.validateRequestMethod(request);

    final URL url = buildUrl(request);
    String message;
    InputStream body;
    int code;
    try {
      connection = opener.openConnection(url);
      // HttpURLConnection only accepts the method, timeouts and headers before connect(), so
      // configuration has to happen here.
      configureConnection(connection, request);
      connection.connect();
      // The checker runs right after the handshake and before the body is written, so a connection
      // it rejects never receives the payload.
      interceptor.checkConnection(connection);
      if (request.hasBody()) {
        OutputStream output = null;
        try {
          output = connection.getOutputStream();
          output.write(request.getBody());
        }
        finally {
          // Closing the output stream in finally still happens when write throws, before the
          // IOException is wrapped below.
          IoUtils.closeQuietly(output);
        }
      }

      code = connection.getResponseCode();
      message = connection.getResponseMessage();
      // A null status message becomes an empty string, so HttpResponse always gets a non-null
      // message.
      if (message == null) {
        message = "";
      }
      // Status codes of 400 or more read the error stream, because getInputStream throws for them.
      // For example, a 404 reads getErrorStream and a 200 reads getInputStream.
      body = (code >= 400) ?  connection.getErrorStream() : connection.getInputStream();
      return new HttpResponse(code, message, body);
    }
    catch (IOException e) {
      // The host is taken from the URL built before the try block, so it is always available even
      // when opening the connection failed.
      throw new NetworkException(url.getHost(), e);
    }
    finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private void setRequestMethod(final HttpURLConnection connection, final ApiRequest request) throws ConnectionException {
    try {
      // The enum constant name is used as the HTTP verb, for example GET or POST.
      connection.setRequestMethod(request.getMethod().name());
    }
    catch (ProtocolException e) {
      throw new ConnectionException(e);
    }
  }

  private URL buildUrl(final ApiRequest request) throws ConnectionException {
    URL url;
    try {
      url = new URL(request.getFullUrl());
    }
    catch (MalformedURLException e) {
      throw new ConnectionException(e);
    }

    return url;
  }

  private void applyRequestHeaders(final HttpURLConnection connection, final ApiRequest request) {
    // A request with no header map adds no headers and does not fail.
    if (connection != null && request.getHeaders() != null) {
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
    }
  }

  private void applyOutputSetting(final HttpURLConnection connection, final ApiRequest request) {
    // doOutput is only enabled when there is a body. Without it, getOutputStream in doExecute
    // would throw.
    if (request.hasBody()) {
      connection.setDoOutput(true);
    }
  }

  private void configureConnection(final HttpURLConnection connection, final ApiRequest request) throws ConnectionException {
    connection.setDoInput(true);
    connection.setConnectTimeout(request.getTimeout());
    connection.setReadTimeout(request.getTimeout());
    setRequestMethod(connection, request);
    applyRequestHeaders(connection, request);
    applyOutputSetting(connection, request);
  }
}
