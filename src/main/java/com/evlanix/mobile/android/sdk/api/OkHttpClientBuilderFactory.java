package com.evlanix.mobile.android.sdk.api;

import okhttp3.OkHttpClient;

/**
 * Supplies a builder per URL so that TLS settings can depend on the target host.
 */
interface OkHttpClientBuilderFactory {
  /**
   * Creates a new instance of a {@link OkHttpClient.Builder} and configures it.
   * @param fullUrl full url to be requested
   * @return an OkHttpClient builder pre configured to be used 
   * @throws RequestExecutor.ConnectionException if the builder could not be created
   */
  OkHttpClient.Builder createClientBuilder(final String fullUrl) throws RequestExecutor.ConnectionException;
}
