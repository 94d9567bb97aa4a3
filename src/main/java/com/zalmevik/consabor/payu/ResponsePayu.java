/*
 * Maps response code names from the payment gateway to a numeric code and a Spanish message for
 * the user. ModelPay.getResponse looks up a stored response code here by name and returns its
 * message.
 */
package com.zalmevik.consabor.payu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Package-private and reached from ModelPay in this package. Numeric codes repeat across constants
 * (8, 25, 9996, 9998 and 9999 each appear more than once), so a number cannot identify a constant
 * and lookup goes by the constant name alone.
 */
enum ResponsePayu {
    UNKNOWN(0, "Unknown"),
    APPROVED(1, "Transacción aprobada"),
    PAYMENT_NETWORK_REJECTED(4, "Transacción rechazada por entidad financiera"),
    ENTITY_DECLINED(5, "Transacción rechazada por el banco"),
    INSUFFICIENT_FUNDS(6, "Fondos insuficientes"),
    INVALID_CARD(7, "Tarjeta inválida"),
    CONTACT_THE_ENTITY(8, "Contactar entidad financiera"),
    BANK_ACCOUNT_ACTIVATION_ERROR(8, "Débito automático no permitido"),
    BANK_ACCOUNT_NOT_AUTHORIZED_FOR_AUTOMATIC_DEBIT(8, "Débito automático no permitido"),
    INVALID_AGENCY_BANK_ACCOUNT(8, "Débito automático no permitido"),
    INVALID_BANK_ACCOUNT(8, "Débito automático no permitido"),
    INVALID_BANK(8, "Débito automático no permitido"),
    EXPIRED_CARD(9, "Tarjeta vencida"),
    RESTRICTED_CARD(10, "Tarjeta restringida"),
    INVALID_EXPIRATION_DATE_OR_SECURITY_CODE(12, "Fecha de expiración o código de seguridadinválidos"),
    REPEAT_TRANSACTION(13, "Reintentar pago"),
    INVALID_TRANSACTION(14, "Transacción inválida"),
    EXCEEDED_AMOUNT(17, "El valor excede el máximo permitido por la entidad"),
    ABANDONED_TRANSACTION(19, "Transacción abandonada por el pagador"),
    CREDIT_CARD_NOT_AUTHORIZED_FOR_INTERNET_TRANSACTIONS(22, "Tarjeta no autorizada para comprar por internet"),
    ANTIFRAUD_REJECTED(23, "Transacción rechazada por sospecha de fraude"),
    DIGITAL_CERTIFICATE_NOT_FOUND(9995, "Certificado digital no encotnrado"),
    BANK_UNREACHABLE(9996, "Error tratando de cominicarse con el banco"),
    ENTITY_MESSAGING_ERROR(9997, "Error comunicándose con la entidad financiera"),
    NOT_ACCEPTED_TRANSACTION(9998, "Transacción no permitida al tarjetahabiente"),

    /**
     * Every constant in this group uses code 9999 and has an English message.
     */
    INTERNAL_PAYMENT_PROVIDER_ERROR(9999, "INTERNAL PAYMENT PROVIDER ERROR"),
    INACTIVE_PAYMENT_PROVIDER(9999, "Inactive payment provider"),
    ERROR(9999, "Error"),
    ERROR_CONVERTING_TRANSACTION_AMOUNTS(9999, "Error converting transaction amounts"),
    FIX_NOT_REQUIRED(9999, "Fix not required"),
    AUTOMATICALLY_FIXED_AND_SUCCESS_REVERSAL(9999, "Automatically fixed and success reversal"),
    AUTOMATICALLY_FIXED_AND_UNSUCCESS_REVERSAL(9999, "Automatically fixed and unsuccess reversal"),
    AUTOMATIC_FIXED_NOT_SUPPORTED(9999, "Automatic fixed not supported"),
    NOT_FIXED_FOR_ERROR_STATE(9999, "Not fixed for error state"),
    ERROR_FIXING_AND_REVERSING(9999, "Error fixing and reversing"),
    ERROR_FIXING_INCOMPLETE_DATA(9999, "Error fixing incomplete data"),
    PAYMENT_NETWORK_BAD_RESPONSE(9999, "MetodoPago network bad response"),
    PAYMENT_NETWORK_NO_CONNECTION(9996, "No fue posible establecer comunicación con la entidad financiera"),
    PAYMENT_NETWORK_NO_RESPONSE(9996, "No se recibió respuesta de la entidad financiera"),

    EXPIRED_TRANSACTION(20, "Transacción expirada"),
    PENDING_TRANSACTION_REVIEW(15, "Transacción en validación manual"),
    PENDING_TRANSACTION_CONFIRMATION(25, "Recibo de pago generado. En espera de pago"),
    PENDING_TRANSACTION_TRANSMISSION(9998, "Transacción no permitida"),
    PENDING_PAYMENT_IN_ENTITY(25, "Recibo de pago generado. En espera de pago"),
    PENDING_PAYMENT_IN_BANK(26, "Recibo de pago generado. En espera de pago"),
    /**
     * The message is empty, so getMessage returns an empty string for this state.
     */
    PENDING_SENT_TO_FINANCIAL_ENTITY(29, ""),
    PENDING_AWAITING_PSE_CONFIRMATION(9994, "En espera de confirmación de PSE"),
    PENDING_NOTIFYING_ENTITY(25, "Recibo de pago generado. En espera de pago");

    int mCode;
    String mMessage;

    ResponsePayu(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @NonNull
    public static ResponsePayu fromName(@Nullable String state) {

        if (state == null)
            return UNKNOWN;

        for (ResponsePayu value : values()) {
            if (value.name().toLowerCase().equals(state.toLowerCase()))
                return value;
        }

        return UNKNOWN;
    }

    /**
     * Returns the number paired with the constant, which is not unique across constants.
     */
    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

}
