/*
 * Mutable holder for the SDK settings that SdkController fills on each start and passes to
 * SdkApiClient. The defaults are English, the production endpoint URL and test mode off; the other
 * string fields stay null until a setter runs. equals, hashCode and toString let instances be
 * compared, hashed and logged, and each handles null fields with its own explicit checks.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.Endpoint;

class SdkConfigValues {

    /**
     * Stored as the enum constant name, so the default is the string "en".
     */
    private String language = Language.en.name();
    /**
     * SdkController.applyEndpoint overwrites this with either the loopback override or the
     * configured endpoint's URL.
     */
    private String endpointUrl = Endpoint.PRODUCTION.getUrl();
    /**
     * SdkController copies this from the configuration's isTransactionsInTestMode.
     */
    private boolean testMode = false;
    /**
     * Stays null when DeviceInfo returns no fingerprint, because applyDeviceIds skips the setter
     * in that case.
     */
    private String applicationFingerPrint;
    private String applicationPackage;
    private String publicKey;
    private String apiLogin;
    private String merchantId;
    private String paymentCountry;

    void setLanguage(String language) {
        this.language = language;
    }

    void setEndpointUrl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    void setApplicationFingerPrint(String applicationFingerPrint) {
        this.applicationFingerPrint = applicationFingerPrint;
    }

    void setApplicationPackage(String applicationPackage) {
        this.applicationPackage = applicationPackage;
    }

    void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    void setApiLogin(String apiLogin) {
        this.apiLogin = apiLogin;
    }

    void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    void setPaymentCountry(String paymentCountry) {
        this.paymentCountry = paymentCountry;
    }

    String getLanguage() {
        return language;
    }

    String getEndpointUrl() {
        return endpointUrl;
    }

    boolean getTestMode() {
        return testMode;
    }

    String getApplicationFingerPrint() {
        return applicationFingerPrint;
    }

    String getApplicationPackage() {
        return applicationPackage;
    }

    String getPublicKey() {
        return publicKey;
    }

    String getApiLogin() {
        return apiLogin;
    }

    String getMerchantId() {
        return merchantId;
    }

    String getPaymentCountry() {
        return paymentCountry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass equality rather than instanceof, so an instance of a subclass never equals
        // a plain SdkConfigValues.
        if (o == null || getClass() != o.getClass()) return false;

        SdkConfigValues values = (SdkConfigValues) o;

        // Each check treats two nulls as equal, and a null against a non-null as different.
        if (endpointUrl != null ? !endpointUrl.equals(values.endpointUrl) : values.endpointUrl != null)
            return false;
        if (applicationFingerPrint != null ? !applicationFingerPrint.equals(values.applicationFingerPrint) : values.applicationFingerPrint != null)
            return false;
        if (applicationPackage != null ? !applicationPackage.equals(values.applicationPackage) : values.applicationPackage != null)
            return false;
        if (publicKey != null ? !publicKey.equals(values.publicKey) : values.publicKey != null)
            return false;
        if (apiLogin != null ? !apiLogin.equals(values.apiLogin) : values.apiLogin != null)
            return false;
        if (apiLogin != null ? !apiLogin.equals(values.apiLogin) : values.apiLogin != null)
            return false;
        if (merchantId != null ? !merchantId.equals(values.merchantId) : values.merchantId != null)
            return false;
        if (paymentCountry != null ? !paymentCountry.equals(values.paymentCountry) : values.paymentCountry != null)
            return false;
        return testMode == values.testMode;
    }

    @Override
    public int hashCode() {
        // Folds the fields as result = 31 * result + fieldHash, with 0 for a null field and 1 or 0
        // for testMode. For example, starting from language "en", the next step gives 31 *
        // "en".hashCode() plus the endpoint URL's hash, so reordering these lines changes every
        // result.
        int result = language != null ? language.hashCode() : 0;
        result = 31 * result + (endpointUrl != null ? endpointUrl.hashCode() : 0);
        result = 31 * result + (applicationFingerPrint != null ? applicationFingerPrint.hashCode() : 0);
        result = 31 * result + (applicationPackage != null ? applicationPackage.hashCode() : 0);
        result = 31 * result + (testMode ? 1 : 0);
        result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
        result = 31 * result + (apiLogin != null ? apiLogin.hashCode() : 0);
        result = 31 * result + (merchantId != null ? merchantId.hashCode() : 0);
        result = 31 * result + (paymentCountry != null ? paymentCountry.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels testMode as transactionInTestMode and prints paymentCountry before merchantId,
        // which differs from the field order.
        return "Values{" +
                "language='" + language + '\'' +
                ", endpoint='" + endpointUrl + '\'' +
                ", transactionInTestMode='" + testMode + '\'' +
                ", applicationFingerPrint=" + applicationFingerPrint +
                ", applicationPackage=" + applicationPackage +
                ", publicKey='" + publicKey + '\'' +
                ", apiLogin='" + apiLogin + '\'' +
                ", paymentCountry='" + paymentCountry + '\'' +
                ", merchantId='" + merchantId + '\'' +
                '}';
    }
}
