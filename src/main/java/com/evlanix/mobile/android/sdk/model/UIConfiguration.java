package com.evlanix.mobile.android.sdk.model;

import java.io.Serializable;

/**
 * Values used to configure the UI
 */
public class UIConfiguration implements Serializable{

	/**
	 * Kept fixed so that instances serialized earlier can still be read after the fields change.
	 */
	private static final long serialVersionUID = -8244652346945278179L;

	private boolean showInstallments;
	private boolean showCVV;

	/**
	 * Both options start shown. Callers turn them off through the setters.
	 */
	public UIConfiguration(){
		this.showInstallments = true;
		this.showCVV = true;
	}

	/**
	 * Show or hide the installments option
	 */
	public boolean isShowInstallments() {
		return showInstallments;
	}

	/**
	 * Show or hide the installments option
	 */
	public void setShowInstallments(boolean showInstallments) {
		this.showInstallments = showInstallments;
	}

	/**
	 * Show or hide the CVV field
	 */
	public boolean isShowCVV() { return showCVV; }

	/**
	 * Show or hide the CVV field
	 */
	public void setShowCVV(boolean show){
		this.showCVV = show;
	}

}
