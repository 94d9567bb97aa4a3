/*
 * Produces OkHttp client builders that only talk to recognised API endpoints. The URL is parsed
 * and checked against the EndpointUrlMatcher, and the builder gets a FixedHostnameVerifier and
 * only the MODERN_TLS connection spec. Certificate pins for the URL's host are then chosen by
 * whether the URL matches production or sandbox. Any URL that fails to parse, fails the endpoint
 * match, or matches neither environment ends in the same ConnectionException.
 */
package com.evlanix.mobile.android.sdk.api;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * A factory of {@link okhttp3.OkHttpClient.Builder} that generates an instances of builder
 * previously configured with the valid certificate pins for production and sandbox, 
 * as appropriate according to the endpoint url received.
 */
class CertificatePinnedClientBuilderFactory implements OkHttpClientBuilderFactory {

  /**
   * Shared by the endpoint check in createClientBuilder and by the production/sandbox choice in
   * getPinnedHashes.
   */
  private EndpointUrlMatcher urlValidator;

  CertificatePinnedClientBuilderFactory() {
    super();
    urlValidator = new EndpointUrlMatcher();
  }

  @Override
  public OkHttpClient.Builder createClientBuilder(final String fullUrl) throws RequestExecutor.ConnectionException {
    try {
      final URL url = new URL(fullUrl);
      if (!urlValidator.matchesEndpoint(url)) {
        throw new RequestExecutor.ConnectionException("this url does not belong to the API Acme...");
      }

      FixedHostnameVerifier hostnameVerifier = new FixedHostnameVerifier();

      OkHttpClient.Builder builder = new OkHttpClient.Builder()
          .hostnameVerifier(hostnameVerifier)
          .connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS));

      // Pins are added last, and only after the endpoint check has passed.
      pinCertificates(builder, url);

      return builder;

    }
    catch (MalformedURLException e) {
      // A malformed URL is reported with the same message as a URL outside the endpoint, so
      // callers cannot tell the two cases apart.
      throw new RequestExecutor.ConnectionException("this url does not belong to the API Acme...");
    }
  }

  private void pinCertificates(final OkHttpClient.Builder clientBuilder, final URL url) throws RequestExecutor.ConnectionException {
    final String[] pinnedHashes = getPinnedHashes(url);
    if (pinnedHashes != null && pinnedHashes.length > 0) {
        // The pins are bound to the request's exact host only, so other hosts reached through this
        // builder are not pinned.
        clientBuilder.certificatePinner(new CertificatePinner.Builder().add(url.getHost(), pinnedHashes).build());
    }
  }

  private String[] getPinnedHashes(final URL url) throws RequestExecutor.ConnectionException {
    String[] hashes;

    // Production is checked before sandbox, so a URL that matches both gets the production pins.
    // OkHttp accepts the connection when any one of the listed pins matches the certificate chain,
    // so either of the two production hashes is enough.
    if (urlValidator.matchesProduction(url)) {
      hashes = new String[]{"sha256/ryK+4mzutlO30UM3+p8UpMnrwYvZLIHhetpGF5Eg74Y=",
          "sha256/nuFteE3MGzrHM8VJ0aWYv6xmEHJ/xPFjI6SWlhz2+sI="};
    }
    else if (urlValidator.matchesSandbox(url)) {
      hashes = new String[]{"sha256/1in2VleumqQpOIrXBeD7tR9DZFh39VUnGEkvB6lehis="};
    }
    else {
      // Endpoint URLs that are neither production nor sandbox have no pin set and are refused here
      // instead of being left unpinned.
      throw new RequestExecutor.ConnectionException("this url does not belong to the API Acme...");
    }
    return hashes;
  }
}
