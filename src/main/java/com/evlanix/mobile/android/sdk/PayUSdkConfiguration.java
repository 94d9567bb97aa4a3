/*
 * Holds the immutable merchant settings the SDK needs. The Builder checks that the Context and the
 * five credential strings are present, and its optional setters reject blank or null values. build
 * fills in defaults for country, language and endpoint, then calls the package-private
 * constructor. with() builds once through the Builder and caches the result in a static field, so
 * later calls return that first instance. The two public constants are Intent extra keys that the
 * activities read for the action bar icon and the response page flag.
 */
package com.evlanix.mobile.android.sdk;

import android.content.Context;

import com.evlanix.mobile.android.sdk.api.Language;
import com.evlanix.mobile.android.sdk.api.PaymentCountry;
import com.evlanix.mobile.android.sdk.util.StringUtils;

/**
 * PayUSdkConfiguration
 * Main configuration class, used to provide common and required values
 */
public final class PayUSdkConfiguration {
    /**
     * Intent extra key; activities read it with getIntExtra and a default of 0, which BaseActivity
     * treats as no logo.
     */
    public static final String MERCHANT_ACTIONBAR_ICON = "MERCHANT_ACTIONBAR_ICON";
    public static final String USE_MERCHANT_RESPONSE_PAGE = "MERCHANT_RESPONSE_PAGE_ENABLE";
    /**
     * Set by the first with() call and never replaced; instances made by Builder.build are not
     * stored here.
     */
    private static PayUSdkConfiguration singleton;
    private final String publicKey;
    private final String apiLogin;
    private final String merchantId;
    private final String accountId;
    private final String payerEmail;
    private final String paymentCountry;
    private final boolean transactionsInTestMode;
    private final String language;
    private final Endpoint endpoint;
    private final Context context;

    /**
     * Package-private, so outside code goes through the Builder or with(), which do the validation
     * and apply the defaults.
     */
    PayUSdkConfiguration(Context context, String publicKey, String apiLogin, String merchantId,
                         String accountId, String payerEmail, String paymentCountry,
                         boolean transactionsInTestMode, String language, Endpoint endpoint) {
        this.publicKey = publicKey;
        this.apiLogin = apiLogin;
        this.merchantId = merchantId;
        this.accountId = accountId;
        this.payerEmail = payerEmail;
        this.paymentCountry = paymentCountry;
        this.transactionsInTestMode = transactionsInTestMode;
        this.language = language;
        this.endpoint = endpoint;
        this.context = context;
    }

    /**
     * Only the first call's arguments are used: once singleton is set, every later call returns it
     * unchanged, even with different credentials. Its result always carries the Builder defaults
     * (CO, es, PRODUCTION, test mode off) because no optional setter is called.
     */
    public static PayUSdkConfiguration with(Context context, String publicKey, String apiLogin, String merchantId, String accountId, String payerEmail) {
        if (singleton == null) {
            singleton = new PayUSdkConfiguration.Builder(context, publicKey, apiLogin, merchantId, accountId, payerEmail).build();
        }
        return singleton;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getApiLogin() {
        return apiLogin;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public boolean isTransactionsInTestMode() {
        return transactionsInTestMode;
    }

    public String getPaymentCountry() {
        return paymentCountry;
    }

    public String getLanguage() {
        return language;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Required values are final and validated in the constructor; optional ones stay null (or
     * false) until a setter runs, and build gives them defaults.
     */
    public static class Builder {
        private final String publicKey;
        private final String apiLogin;
        private final String merchantId;
        private final String accountId;
        private final String payerEmail;
        private final Context context;

        private String paymentCountry;
        private boolean transactionsInTestMode;
        private String language;
        private Endpoint endpoint;


        /**
         * Checks run in order and throw IllegalArgumentException on the first failure: null
         * context, then blank publicKey, apiLogin, merchantId, accountId and payerEmail.
         * StringUtils.isBlank decides blankness; the email's format is not checked.
         */
        public Builder(Context context, String publicKey, String apiLogin, String merchantId,
                       String accountId, String payerEmail) {
            if (context == null) {
                throw new IllegalArgumentException("You must provide a non-null android Context.");
            }

            if (StringUtils.isBlank(publicKey)) {
                throw new IllegalArgumentException("You must provide a PayU Public key.");
            }

            if (StringUtils.isBlank(apiLogin)) {
                throw new IllegalArgumentException("You must provide a Payu API login.");
            }

            if (StringUtils.isBlank(merchantId)) {
                throw new IllegalArgumentException("You must provide a PayU merchant identification.");
            }

            if (StringUtils.isBlank(accountId)) {
                throw new IllegalArgumentException("You must provide a PayU Account identification.");
            }

            if (StringUtils.isBlank(payerEmail)) {
                throw new IllegalArgumentException("You must provide a valid payer email.");

            }

            this.context = context;
            this.publicKey = publicKey;
            this.apiLogin = apiLogin;
            this.merchantId = merchantId;
            this.accountId = accountId;
            this.payerEmail = payerEmail;
        }

        /**
         * Stays false when this is never called.
         */
        public Builder transactionsInTestMode(boolean test) {
            this.transactionsInTestMode = test;
            return this;
        }

        /**
         * Any non-blank string is accepted; it is not checked against PaymentCountry.
         */
        public Builder paymentCountry(String paymentCountry) {
            if (StringUtils.isBlank(paymentCountry)) {
                throw new IllegalArgumentException("You must provide a valid payment country");
            }
            this.paymentCountry = paymentCountry;
            return this;
        }

        /**
         * Any non-blank string is accepted; it is not checked against Language.
         */
        public Builder languageForResponses(String language) {
            if (StringUtils.isBlank(language)) {
                throw new IllegalArgumentException("You must provide a valid language");
            }
            this.language = language;
            return this;
        }

        /**
         * Null is rejected here, so the PRODUCTION default comes only from never calling this
         * setter.
         */
        public Builder endpoint(Endpoint endpoint) {
            if (endpoint == null) {
                throw new IllegalArgumentException("You must provide a valid endpoint");
            }
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Defaults are written into the builder's own fields, so a second build() yields the same
         * values. Example: a Builder given only the required arguments builds with paymentCountry
         * "CO", language "es" and Endpoint.PRODUCTION.
         */
        public PayUSdkConfiguration build() {
            if (paymentCountry == null) {
                paymentCountry = provideDefaultPaymentCountry();
            }
            if (language == null) {
                language = provideDefaultLanguage();
            }
            if (endpoint == null) {
                endpoint = Endpoint.PRODUCTION;
            }
            return new PayUSdkConfiguration(context, publicKey, apiLogin, merchantId, accountId, payerEmail, paymentCountry, transactionsInTestMode, language, endpoint);
        }

        private String provideDefaultPaymentCountry() {
            return PaymentCountry.CO.name();
        }

        private String provideDefaultLanguage() {
            return Language.es.name();
        }

    }
}
