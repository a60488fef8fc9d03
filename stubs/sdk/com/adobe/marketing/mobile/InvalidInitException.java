package com.adobe.marketing.mobile;

/**
 * Stand-in for the Adobe Mobile SDK's failure to register an extension.
 */
public class InvalidInitException extends Exception {
}
