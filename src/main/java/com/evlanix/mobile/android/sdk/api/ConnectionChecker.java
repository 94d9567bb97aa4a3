/*
 * Hook that inspects an opened connection and rejects it by throwing ConnectionException.
 */
package com.evlanix.mobile.android.sdk.api;

import java.net.HttpURLConnection;

public interface ConnectionChecker {

    void checkConnection(HttpURLConnection connection) throws RequestExecutor.ConnectionException;
}
