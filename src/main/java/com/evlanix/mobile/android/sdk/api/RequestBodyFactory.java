/*
 * Turns a flat string map of request data, together with the SDK configuration, into typed request
 * bodies for the device and payment calls. Each create method first checks that the map has its
 * required keys and then fills the body. The populate methods build on one another: device
 * authorization adds the installation ID and private key, then delegates to the device identifier
 * fill, which sets the app data, payer, account and device identifier map. The payment body nests
 * a full device authorization body, so its data has to satisfy that body's required keys as well.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.exceptions.InvalidParametersException;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the different request bodies from the request parameters,
 * through its static methods.
 */
class RequestBodyFactory {

  /**
   * Required-key lists, passed to BaseTransactionBuilder.validateRequiredFields before the
   * matching body is built.
   */
  public static final String[] PAYER_ACCOUNT_FIELDS =
      {"payerEmail", "accountId"};

  public static final String[] INSTALLATION_PAYER_ACCOUNT_FIELDS =
      {"installationId", "payerEmail", "accountId"};

  public static final String[] INSTALLATION_PAYER_FIELDS = 
      {"installationId", "payerEmail"};

  public static final String[] INSTALLATION_TOKEN_FIELDS = 
      {"installationId","tokenId"};

  static DeviceIdentifierRequestBody createDeviceIdentifierBody(Map<String, String> requestData,
                                                                SdkConfigValues configuration)
      throws InvalidParametersException {

      BaseTransactionBuilder.validateRequiredFields(requestData, PAYER_ACCOUNT_FIELDS);

      DeviceIdentifierRequestBody body = new DeviceIdentifierRequestBody();
      // The device identifier body needs payerEmail and accountId, but payerName and the messaging
      // identifier are read from the map without being required.
      populateDeviceIdentifierBody(body, requestData, configuration);

      return body;
  }

  static DeviceAuthorizationRequestBody createDeviceAuthorizationBody(Map<String, String> requestData,
                                                                      SdkConfigValues configuration)
      throws InvalidParametersException {

    BaseTransactionBuilder.validateRequiredFields(requestData, INSTALLATION_PAYER_ACCOUNT_FIELDS);

    DeviceAuthorizationRequestBody body = new DeviceAuthorizationRequestBody();
    populateDeviceAuthorizationBody(body, requestData, configuration);

    return body;
  }

  /**
   * The token list body reuses the device authorization fill, so DeviceTokensRequestBody has to be
   * a DeviceAuthorizationRequestBody. accountId is not required here, so it may stay unset.
   */
  static DeviceTokensRequestBody createDeviceTokensBody(Map<String, String> requestData,
                                                        SdkConfigValues configuration)
      throws InvalidParametersException {

    BaseTransactionBuilder.validateRequiredFields(requestData, INSTALLATION_PAYER_FIELDS);

    DeviceTokensRequestBody body = new DeviceTokensRequestBody();
    populateDeviceAuthorizationBody(body, requestData, configuration);

    return body;
  }

  static void populateDeviceAuthorizationBody(DeviceAuthorizationRequestBody body,
                                              Map<String, String> requestData,
                                              SdkConfigValues configuration)
      throws InvalidParametersException {

    String deviceInstallationId = BaseTransactionBuilder.getParameter(requestData, "installationId");
    // privateKey is not in any required list, so a missing key still builds a body.
    String deviceOsPrivateKey = BaseTransactionBuilder.getParameter(requestData, "privateKey");

    body.setInstallationId(deviceInstallationId);
    body.setPrivateKey(deviceOsPrivateKey);
    populateDeviceIdentifierBody(body, requestData, configuration);
  }

  static void populateDeviceIdentifierBody(DeviceIdentifierRequestBody body,
                                           Map<String, String> requestData,
                                           SdkConfigValues configuration)
      throws InvalidParametersException {

    // App fingerprint and package come from the configuration, not from the caller's map.
    body.setApplicationFingerprint(configuration.getApplicationFingerPrint());
    body.setApplicationPackage(configuration.getApplicationPackage());

    // The messaging identifier is read under the enum constant's name. It also ends up in the
    // device identifier map filled below.
    String deviceMessageID = BaseTransactionBuilder.getParameter(requestData, DeviceIdentifierRequestBody
        .DeviceIdentifiersKeys.MESSAGING_IDENTIFIER.name());

    String payerEmail = BaseTransactionBuilder.getParameter(requestData, "payerEmail");
    String payerFullName = BaseTransactionBuilder.getParameter(requestData, "payerName");

    String accountId = BaseTransactionBuilder.getParameter(requestData, "accountId");

    Payer payer = new Payer();
    payer.setEmailAddress(payerEmail);
    payer.setFullName(payerFullName);

    body.setPayer(payer);

    body.setMessagingIdentifier(deviceMessageID);
    // accountId is set only when present. When present it must parse as an int, otherwise
    // Integer.valueOf throws NumberFormatException, which is not an InvalidParametersException.
    if (accountId !=null) {
      body.setAccountId(Integer.valueOf(accountId));
    }

    // Every DeviceIdentifiersKeys constant gets an entry. Keys missing from the map are stored
    // with a null value instead of being left out.
    Map<String, String> deviceIdentifier = new HashMap<String, String>();
    for(DeviceIdentifierRequestBody.DeviceIdentifiersKeys field : DeviceIdentifierRequestBody
        .DeviceIdentifiersKeys.values()){
      deviceIdentifier.put(field.name(), requestData.get(field.name()));
    }

    body.setDeviceIdentifiers(deviceIdentifier);
  }

  static MobilePaymentRequestBody createMobilePaymentBody(Map<String, String> requestData,
                                                          TransactionType transactionType,
                                                          SdkConfigValues configuration)
      throws InvalidParametersException {

    // The required keys are worked out from the request data itself, so different kinds of
    // transaction can demand different fields.
    final String[] requiredFields = BaseTransactionBuilder.getRequiredFields(requestData);
    BaseTransactionBuilder.validateRequiredFields(requestData, requiredFields);

    MobilePaymentRequestBody body =
        new MobilePaymentRequestBody();

    populateMobilePaymentBody(body, requestData, transactionType, configuration);
    return body;
  }

  private static void populateMobilePaymentBody(MobilePaymentRequestBody body,
                                                Map<String, String> requestData,
                                                TransactionType transactionType,
                                                SdkConfigValues configuration)
      throws InvalidParametersException {

    body.setIsTest(configuration.getTestMode());
    body.setLanguage(Language.fromString(configuration.getLanguage()));
    body.setTransaction(TransactionBuilder.buildTransaction(requestData, transactionType, configuration));
    // Building the nested authorization body validates INSTALLATION_PAYER_ACCOUNT_FIELDS again, so
    // a payment without installationId fails here even if the transaction fields passed.
    body.setDeviceAuthorization(createDeviceAuthorizationBody(requestData, configuration));
  }

  static DeviceRemoveTokenRequestBody createDeviceRemoveTokenBody(Map<String, String> requestData,
                                                                  SdkConfigValues configuration)
      throws InvalidParametersException {

    BaseTransactionBuilder.validateRequiredFields(requestData, INSTALLATION_TOKEN_FIELDS);

    // tokenId is read after validation, so it is present when the body is filled.
    String cardId = BaseTransactionBuilder.getParameter(requestData, "tokenId");

    requestData.remove(INSTALLATION_TOKEN_FIELDS);

    DeviceRemoveTokenRequestBody deviceRemoveTokenRequestBody = new DeviceRemoveTokenRequestBody();

    deviceRemoveTokenRequestBody.setTokenId(cardId);

    // The remaining fields come from the shared authorization fill, so
    // DeviceRemoveTokenRequestBody is also a DeviceAuthorizationRequestBody.
    populateDeviceAuthorizationBody(deviceRemoveTokenRequestBody, requestData, configuration);

    return deviceRemoveTokenRequestBody;

  }

}
