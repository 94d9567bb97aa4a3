/*
 * Holds a payment result and carries it between Android components as a Parcelable. The
 * no-argument constructor leaves every field null, and the setters fill it in. writeToParcel
 * writes the sixteen fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. The two lists must therefore change together.
 */
package com.evlanix.mobile.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a payment as handed back to the merchant; codes and states are their names.
 */
public class PaymentResponse implements Parcelable {

    private String email;
    private String reference;
    private String value;
    /**
     * The only field that is not a String. It is boxed so it can be null, which is why it is
     * parcelled with writeValue and readValue and not with writeInt.
     */
    private Integer orderId;
    private String transactionId;
    private String state;
    private String responseCode;
    private String responseMessage;
    private String errorCode;
    private String pendingReason;
    private String authorizationCode;
    private String trazabilityCode;
    private String paymentNetworkResponseCode;
    private String paymentNetworkResponseErrorMessage;
    private String transactionDate;
    private String transactionTime;

    /**
     * All fields start null, and a caller that builds a response by hand sets them one by one
     * through the setters.
     */
    public PaymentResponse() {
    }

    /**
     * A Parcel stores no field names, only a sequence of values. Adding, removing or reordering a
     * read here without the same change in writeToParcel shifts every later value into the wrong
     * field.
     */
    protected PaymentResponse(Parcel in) {
        email = in.readString();
        reference = in.readString();
        value = in.readString();
        // readValue reads the type tag that writeValue stored. It returns null when a null was
        // written, and otherwise returns the Integer that the cast expects.
        orderId = (Integer) in.readValue(Integer.class.getClassLoader());
        transactionId = in.readString();
        state = in.readString();
        responseCode = in.readString();
        responseMessage = in.readString();
        errorCode = in.readString();
        pendingReason = in.readString();
        authorizationCode = in.readString();
        trazabilityCode = in.readString();
        paymentNetworkResponseCode = in.readString();
        paymentNetworkResponseErrorMessage = in.readString();
        transactionDate = in.readString();
        transactionTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(reference);
        dest.writeString(value);
        // writeValue tags the value, so a null orderId is written and restored as null. Unboxing
        // it into writeInt would throw instead.
        dest.writeValue(orderId);
        dest.writeString(transactionId);
        dest.writeString(state);
        dest.writeString(responseCode);
        dest.writeString(responseMessage);
        dest.writeString(errorCode);
        dest.writeString(pendingReason);
        dest.writeString(authorizationCode);
        dest.writeString(trazabilityCode);
        dest.writeString(paymentNetworkResponseCode);
        dest.writeString(paymentNetworkResponseErrorMessage);
        dest.writeString(transactionDate);
        dest.writeString(transactionTime);
    }

    @Override
    public int describeContents() {
        // Zero, because none of the fields holds a file descriptor.
        return 0;
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR. Android looks it up to
     * rebuild the object, for example from an Intent extra.
     */
    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            // Returns an array of the given size with every slot null. It is used when a parcel
            // holds an array of these responses.
            return new PaymentResponse[size];
        }
    };

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getPendingReason() {
        return pendingReason;
    }

    public void setPendingReason(String pendingReason) {
        this.pendingReason = pendingReason;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getTrazabilityCode() {
        return trazabilityCode;
    }

    public void setTrazabilityCode(String trazabilityCode) {
        this.trazabilityCode = trazabilityCode;
    }

    public String getPaymentNetworkResponseCode() {
        return paymentNetworkResponseCode;
    }

    public void setPaymentNetworkResponseCode(String paymentNetworkResponseCode) {
        this.paymentNetworkResponseCode = paymentNetworkResponseCode;
    }

    public String getPaymentNetworkResponseErrorMessage() {
        return paymentNetworkResponseErrorMessage;
    }

    public void setPaymentNetworkResponseErrorMessage(String paymentNetworkResponseErrorMessage) {
        this.paymentNetworkResponseErrorMessage = paymentNetworkResponseErrorMessage;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }
}
