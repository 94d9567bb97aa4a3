/*
 * Opens connections only to URLs the EndpointUrlMatcher accepts, and throws ConnectionException
 * for any other URL. Every connection is opened through HttpInstrumentation.openConnection. Apart
 * from the local-setting case, the connection is treated as HTTPS and given a
 * FixedHostnameVerifier.
 */
package com.evlanix.mobile.android.sdk.api;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class HttpsConnectionOpener implements ConnectionOpener {

  private EndpointUrlMatcher urlValidator;

  HttpsConnectionOpener() {
    super();
    urlValidator = new EndpointUrlMatcher();
  }

  @Override
  public HttpURLConnection openConnection(final URL url) throws IOException, RequestExecutor.ConnectionException {
    if (!urlValidator.matchesEndpoint(url)) {
      throw new RequestExecutor.ConnectionException("this url does not belong to the API Acme...");
    }

    // The local stand-in named by the setting speaks plain HTTP.
    if (urlValidator.matchesLocalSetting(url)) {
      return (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
    }
    FixedHostnameVerifier hostnameVerifier = new FixedHostnameVerifier();

    // The cast assumes an https URL. A plain http URL that does not match the local setting would
    // fail here with ClassCastException.
    final HttpsURLConnection connection = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
    connection.setHostnameVerifier(hostnameVerifier);

    return connection;
  }
}
