/*
 * Entry point the SDK uses for the mobile API. Each operation turns the caller's request map into
 * a typed body through RequestBodyFactory, using the configuration held by this client, then hands
 * the body to MobileApiClient. Body construction happens before any request is sent, so missing or
 * invalid parameters raise InvalidParametersException without network traffic. Operations that
 * need no input, such as sender ID and terms versions, go straight to the service.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.exceptions.InvalidParametersException;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

class SdkApiClient {

  private final MobileApiClient service;
  private final SdkConfigValues configuration;

  SdkApiClient(final SdkConfigValues configuration) {
    // RequestExecutorFactory picks the executor by Android API level: OkHttp below 21,
    // HttpURLConnection from 21 on.
    this(configuration, RequestExecutorFactory.getInstance().createExecutor());
  }

  /**
   * Lets the caller supply the executor, for example a fake one in tests. The same configuration
   * is used both by MobileApiClient and for building bodies here.
   */
  SdkApiClient(final SdkConfigValues configuration, final RequestExecutor requestExecutor) {
    service = new MobileApiClient(configuration, requestExecutor);
    this.configuration = configuration;
  }

  DeviceIdentifierResponse fetchDeviceIdentifier(final Map<String, String> requestData)
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, InvalidParametersException, 
      RequestExecutor.UnauthorizedException {
    // Requires payerEmail and accountId in requestData.
    DeviceIdentifierRequestBody request = RequestBodyFactory.createDeviceIdentifierBody(requestData, configuration);

    return service.registerDevice(request);
  }

  DeviceIdentifierResponse authorizeDevice(final Map<String, String> requestData)
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, InvalidParametersException, 
      RequestExecutor.UnauthorizedException {

    DeviceAuthorizationRequestBody request =
        RequestBodyFactory.createDeviceAuthorizationBody(requestData, configuration);

    // Requires installationId, payerEmail and accountId in requestData.
    return service.authorizeDevice(request);
  }

  List<TermsConditionsVersion> fetchTermsConditionsVersions()
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException, 
      RequestExecutor.ConnectionException, RequestExecutor.UnauthorizedException {
    return service.getTermsConditionsVersions();
  }

  SenderIdResponse fetchSenderId()
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, RequestExecutor.UnauthorizedException {

    return service.getSenderId();
  }

  List<CreditCard> fetchCreditCards(Map<String, String> requestData)
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, InvalidParametersException, 
      RequestExecutor.UnauthorizedException {

    DeviceTokensRequestBody request =
        RequestBodyFactory.createDeviceTokensBody(requestData, configuration);

    // Requires installationId and payerEmail. accountId is optional here.
    return service.getCreditCards(request);
  }

  DeviceRemoveTokenResponseBody removeDeviceToken(Map<String, String> requestData)
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, InvalidParametersException,
      RequestExecutor.UnauthorizedException {

    DeviceRemoveTokenRequestBody request =
        RequestBodyFactory.createDeviceRemoveTokenBody(requestData, configuration);

    // Requires installationId and tokenId in requestData.
    return service.removeToken(request);
  }

  TransactionResponse authorizePayment(Map<String, String> requestData)
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, InvalidParametersException, 
      RequestExecutor.UnauthorizedException {

    MobilePaymentRequestBody request =
        RequestBodyFactory.createMobilePaymentBody(requestData, TransactionType.AUTHORIZATION_AND_CAPTURE, configuration);

    return service.executePayment(request);
  }

  TermsConditions fetchTermsConditions(final String versionUrl)
      throws RequestExecutor.BadResponseException, RequestExecutor.NetworkException,
      RequestExecutor.ConnectionException, RequestExecutor.UnauthorizedException, 
      MalformedURLException {
    // The version URL is passed through unchanged. MalformedURLException comes from the service if
    // the URL cannot be parsed.
    return service.getTermsConditionsFromUrl(versionUrl);
  }
}
