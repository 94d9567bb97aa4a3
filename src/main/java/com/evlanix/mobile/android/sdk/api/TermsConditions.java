package com.evlanix.mobile.android.sdk.api;

/**
 * One terms version together with its HTML document.
 */
public class TermsConditions extends TermsConditionsVersion {

    private static final long serialVersionUID = 1L;
    private String htmlContent;

    public String getHtmlContent() {
        return htmlContent;
    }
}
