/*
 * Response to a device identifier call, carrying the installation id and key plus lists of credit
 * cards, terms and conditions versions, installment counts and payment method names. Any of the
 * lists is null until it is set.
 */
package com.evlanix.mobile.android.sdk.api;

import java.util.List;

/**
 * Device identifier response.
 */
public class DeviceIdentifierResponse extends ResponseBody {

    private static final long serialVersionUID = 4153256957503529061L;

    private String installationId;

    /**
     * The installation's key, sent back (as privateKey) with every call that names the
     * installation.
     */
    private String privateKey;

    /**
     * Holds this package's CreditCard type, not the scanner's io.card.payment class used by
     * CardScanCallback.
     */
    private List<CreditCard> creditCardList;

    private List<TermsConditionsVersion> termsConditionsVersions;

    private List<Integer> installments;

    /**
     * Payment methods as plain name strings, not as PaymentMethod values.
     */
    private List<String> paymentMethods;

    public String getInstallationId() {
        return installationId;
    }

    /**
     * Read-only here, because the class has no setter for privateKey.
     */
    public String getPrivateKey() {
        return privateKey;
    }

    public List<TermsConditionsVersion> getTermsConditionsVersions() {
        return termsConditionsVersions;
    }

    public void setInstallationId(String installationToken) {
        this.installationId = installationToken;
    }

    public List<CreditCard> getCreditCardList() {
        return creditCardList;
    }

    public List<Integer> getInstallments() { return installments; }

    public List<String> getPaymentMethods() { return paymentMethods; }

    public void setTermsConditionsVersions(List<TermsConditionsVersion> termsConditionsVersions) {
        this.termsConditionsVersions = termsConditionsVersions;
    }

    public void setCreditCardList(List<CreditCard> creditCardList) {
        this.creditCardList = creditCardList;
    }

    public void setInstallments(List<Integer> installments) { this.installments = installments; }

    public void setPaymentMethods(List<String> paymentMethods) { this.paymentMethods = paymentMethods; }
}
