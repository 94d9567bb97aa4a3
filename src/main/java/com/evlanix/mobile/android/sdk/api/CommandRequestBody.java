package com.evlanix.mobile.android.sdk.api;

/**
 * Package-private request base that carries which Command to run and the Merchant it runs for;
 * PaymentRequestBody extends it to add a transaction.
 */
class CommandRequestBody extends RequestBody {

    private static final long serialVersionUID = 404737321362981389L;

    private Command command;
    private Merchant merchant;

    public Command getCommand() {
        return command;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }
}
