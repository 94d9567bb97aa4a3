/*
 * Serializable wrapper around a list of terms and conditions versions, the same list type
 * DeviceIdentifierResponse carries; the list is null until set.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;
import java.util.List;

public class TermsConditionsVersionResponse implements Serializable {
    private static final long serialVersionUID = -8046718741224043012L;

    private List<TermsConditionsVersion> termsConditionsVersions;


    public List<TermsConditionsVersion> getTermsConditionsVersions() {
        return termsConditionsVersions;
    }

    public void setTermsConditionsVersions(List<TermsConditionsVersion> termsConditionsVersions) {
        this.termsConditionsVersions = termsConditionsVersions;
    }
}
