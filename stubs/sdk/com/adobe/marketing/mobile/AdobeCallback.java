package com.adobe.marketing.mobile;

/**
 * Stand-in for the Adobe Mobile SDK's callback type.
 */
public interface AdobeCallback<T> {

    void call(T value);
}
