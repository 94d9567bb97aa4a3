package com.evlanix.mobile.android.sdk.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lets an executor reject a URL, by throwing ConnectionException, before any request is sent to
 * it.
 */
interface ConnectionOpener {
  /**
   * Tries to open a new connection to the given url that could be filtered.
   * @param url to be requested
   * @return opened connection ready to configure
   * @throws IOException if the connection could not be opened
   * @throws RequestExecutor.ConnectionException if the connection could not be filtered
   */
  HttpURLConnection openConnection(final URL url) throws IOException, RequestExecutor.ConnectionException;
}
