package com.evlanix.mobile.android.sdk.messaging;

import com.evlanix.mobile.android.sdk.api.CreditCard;
import com.evlanix.mobile.android.sdk.security.Obfuscation;
import com.evlanix.mobile.android.sdk.security.ObfuscationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagingSession {
    
    private static MessagingSession instance;
    
    private String merchantId;
    private String accountId;
    private String publicKey;
    private String language;
    private String deviceSessionId;
    private HashMap<String, String> extraParams;
    private List<CreditCard> creditCards;
    
    private MessagingSession() {
        
        creditCards = new ArrayList<CreditCard>();
    }
    
    public static MessagingSession getInstance() {
        
        // The first call creates the instance with an empty card list; later calls return the same
        // object.
        if (instance == null) {
            
            instance = new MessagingSession();
            
        }
        
        return instance;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDeviceSessionId() {
        return deviceSessionId;
    }

    public void setDeviceSessionId(String deviceSessionId) {
        this.deviceSessionId = deviceSessionId;
    }

    public HashMap<String, String> getExtraParams() {
        // Returns a shallow copy, so changes to the returned map do not reach the stored one. This
        // throws NullPointerException if setExtraParams was never called, since the field starts
        // null.
        return (HashMap<String,String>)extraParams.clone();
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        // Stores the caller's map itself, so later changes the caller makes to it show up here.
        this.extraParams = extraParams;
    }

    public List<CreditCard> getCreditCards() {
        // Returns the live list, not a copy.
        return creditCards;
    }

    public void setCreditCards(List<CreditCard> creditCards) throws ObfuscationException {

        // Order matters: the identifier must be computed from the token before the token is
        // overwritten by its encrypted value.
        for (CreditCard card : creditCards) {
            card.setTokenIdentifier(Obfuscation.signHmac(card.getToken()));
            card.setToken(Obfuscation.encrypt(card.getToken()));
        }

        this.creditCards = creditCards;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refuses cloning, so no second instance can be made from the singleton.
        throw new CloneNotSupportedException();
    }
}
