/*
 * Checks ResponsePayu.fromName: known response names map to the messages shown, matching ignores
 * case ("insufficient_funds"), null and unknown names give UNKNOWN, and ERROR carries code 9999.
 */
package com.zalmevik.consabor.payu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResponsePayuTest {

    @Test
    public void responseCodesMapToTheMessagesShown() {
        assertEquals("Transacción aprobada", ResponsePayu.fromName("APPROVED").getMessage());
        assertEquals("Transacción rechazada por el banco", ResponsePayu.fromName("ENTITY_DECLINED").getMessage());
        assertEquals("Fondos insuficientes", ResponsePayu.fromName("insufficient_funds").getMessage());
        assertEquals(ResponsePayu.UNKNOWN, ResponsePayu.fromName(null));
        assertEquals(ResponsePayu.UNKNOWN, ResponsePayu.fromName("NOT_A_CODE"));
        assertEquals(9999, ResponsePayu.fromName("ERROR").getCode());
    }
}
