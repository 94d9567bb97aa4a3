package com.evlanix.mobile.android.sdk.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The installment counts a payer can choose, as digit strings from "1" to "36".
 */
public class InstallmentsHelper {

    private static final int MAX_INSTALLMENTS = 36;

    private final List<String> installments;

    public InstallmentsHelper() {
        List<String> options = new ArrayList<>();
        for (int i = 1; i <= MAX_INSTALLMENTS; i++) {
            options.add(String.valueOf(i));
        }
        installments = Collections.unmodifiableList(options);
    }

    public List<String> getInstallments() {
        return installments;
    }

    /**
     * Valid indexes are 0 to 35; index 0 is one installment.
     */
    public String getInstallment(int index) {
        return installments.get(index);
    }

    public String getDefaultInstallment() {
        return installments.get(0);
    }
}
