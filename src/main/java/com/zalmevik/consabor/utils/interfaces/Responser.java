/*
 * Result callback: onSuccess gets a value of type T; onError gets a code, a message and a response
 * string.
 */
package com.zalmevik.consabor.utils.interfaces;

public interface Responser<T> {

    void onSuccess(T response);

    void onError(int code, String message, String response);
}
