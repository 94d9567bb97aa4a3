/*
 * Adds onPages to Responser, reporting a page count alongside the success and error callbacks.
 */
package com.zalmevik.consabor.utils.interfaces;

public interface ResponserPager<T> extends Responser<T>{

    void onPages(int count);
}
