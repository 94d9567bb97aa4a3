/*
 * Holds the payment request and the card details entered for it, and carries them between Android
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order,
 * and with the matching read calls, that writeToParcel uses to write them; a new field has to go
 * in at the same position in both. Either tokenId or the card number, expiry and brand is used
 * when the request is built, depending on whether tokenId is null.
 */
package com.evlanix.mobile.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlanix.mobile.android.sdk.api.PaymentMethod;

/**
 * What the merchant asks the payer to pay, filled in with the card data on the payment screen.
 */
public class Payment implements Parcelable {

    private String payerName;
    private String payerDocument;
    /**
     * Carried through the parcel but not put into the request map by TransactionSubmitter.
     */
    private String payerDocumentType;
    private String payerCellPhoneNumber;
    private String payerEmail;
    private String reference;
    private String description;
    private String currency;
    /**
     * Nullable Double; writeValue and readValue keep a null across the parcel, which writeDouble
     * could not.
     */
    private Double value;
    private String cardNumber;
    private String expirationDate;
    private PaymentMethod paymentMethod;
    private String tokenId;
    private String cvv2;
    /**
     * Primitive, so it defaults to false and is parcelled as one byte, 1 for true and 0 for false.
     */
    private boolean processWithoutCvv2;
    /**
     * Null means not chosen; the setter takes an int, so once set it can't be cleared back to null
     * except by reading a parcel that holds null.
     */
    private Integer installmentsNumber;
    private Boolean createToken;

    public Payment() {
    }

    protected Payment(Parcel in) {
        payerName = in.readString();
        payerDocument = in.readString();
        payerDocumentType = in.readString();
        payerCellPhoneNumber = in.readString();
        payerEmail = in.readString();
        reference = in.readString();
        description = in.readString();
        currency = in.readString();
        // readValue with the Double class loader mirrors writeValue and returns null when null was
        // written.
        value = (Double) in.readValue(Double.class.getClassLoader());
        cardNumber = in.readString();
        expirationDate = in.readString();
        String method = in.readString();
        // Read back by exact enum name; a name that is not one of the constants makes valueOf
        // throw IllegalArgumentException while unparcelling.
        paymentMethod = method == null ? null : PaymentMethod.valueOf(method);
        tokenId = in.readString();
        cvv2 = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        processWithoutCvv2 = in.readByte() != 0;
        installmentsNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        createToken = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payerName);
        dest.writeString(payerDocument);
        dest.writeString(payerDocumentType);
        dest.writeString(payerCellPhoneNumber);
        dest.writeString(payerEmail);
        dest.writeString(reference);
        dest.writeString(description);
        dest.writeString(currency);
        dest.writeValue(value);
        dest.writeString(cardNumber);
        dest.writeString(expirationDate);
        // Written as the constant's name, or null, so the enum crosses the parcel as a plain
        // string.
        dest.writeString(paymentMethod == null ? null : paymentMethod.name());
        dest.writeString(tokenId);
        dest.writeString(cvv2);
        dest.writeByte((byte) (processWithoutCvv2 ? 1 : 0));
        dest.writeValue(installmentsNumber);
        dest.writeValue(createToken);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android unparcels Payment through this static CREATOR field, which must keep this exact
     * name.
     */
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getPayerDocument() {
        return payerDocument;
    }

    public void setPayerDocument(String payerDocument) {
        this.payerDocument = payerDocument;
    }

    public String getPayerDocumentType() {
        return payerDocumentType;
    }

    public void setPayerDocumentType(String payerDocumentType) {
        this.payerDocumentType = payerDocumentType;
    }

    public String getPayerCellPhoneNumber() {
        return payerCellPhoneNumber;
    }

    public void setPayerCellPhoneNumber(String payerCellPhoneNumber) {
        this.payerCellPhoneNumber = payerCellPhoneNumber;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public boolean isProcessWithoutCvv2() {
        return processWithoutCvv2;
    }

    public void setProcessWithoutCvv2(boolean processWithoutCvv2) {
        this.processWithoutCvv2 = processWithoutCvv2;
    }

    public Integer getInstallmentsNumber() {
        return installmentsNumber;
    }

    /**
     * Boxes the int, so any int is accepted, including 0 and negative counts.
     */
    public void setInstallmentsNumber(int installmentsNumber) {
        this.installmentsNumber = installmentsNumber;
    }

    public Boolean getCreateToken() {
        return createToken;
    }

    public void setCreateToken(Boolean createToken) {
        this.createToken = createToken;
    }
}
