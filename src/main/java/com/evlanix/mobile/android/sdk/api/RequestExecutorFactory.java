package com.evlanix.mobile.android.sdk.api;

import android.os.Build;

/**
 * The object responsible of constructing a valid {@link RequestExecutor}.
 */
abstract class RequestExecutorFactory {

  /**
   * The actual constructed instance
   */
  private static final RequestExecutorFactory INSTANCE = createDefault();

  /**
   * Generates the proper instance according to the android version.
   * @return a default implementation of an executor factory
   */
  private static RequestExecutorFactory createDefault() {
    // Decided once, at class initialization; SDK_INT does not change while the process runs.
    return (Build.VERSION.SDK_INT < 21) ? new OkHttpExecutorFactory() : new HttpUrlConnectionExecutorFactory();

  }

  /**
   * @return the default factory implementation generated according to the android version
   */
  static RequestExecutorFactory getInstance() {
    // The same factory is shared by all callers.
    return INSTANCE;
  }

  /**
   * @return a default implementation of a request executor
   */
  abstract RequestExecutor createExecutor();

  /**
   * Creates a request executor that uses the OkHttp android implementation
   */
  private static class OkHttpExecutorFactory extends RequestExecutorFactory {

    @Override
    RequestExecutor createExecutor() {
      // Each call returns a fresh executor, so executors are never shared between clients.
      return new OkHttpRequestExecutor();
    }
  }

  /**
   * Creates a request executor that uses the HttpUrlConnection android implementation
   */
  private static class HttpUrlConnectionExecutorFactory extends RequestExecutorFactory {

    @Override
    RequestExecutor createExecutor() {
      // A fresh instance is needed because this executor keeps its current connection in a field.
      return new HttpUrlConnectionExecutor();
    }
  }
}
