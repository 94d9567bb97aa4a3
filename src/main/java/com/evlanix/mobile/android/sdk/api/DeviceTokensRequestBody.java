/*
 * Adds no fields to the installation-authorized request; it is a distinct type that the token
 * removal request extends.
 */
package com.evlanix.mobile.android.sdk.api;

public class DeviceTokensRequestBody extends DeviceAuthorizationRequestBody {

    private static final long serialVersionUID = -7076580656871256303L;

}
