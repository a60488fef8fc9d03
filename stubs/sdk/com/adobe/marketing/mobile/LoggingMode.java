package com.adobe.marketing.mobile;

/**
 * Stand-in for the Adobe Mobile SDK's log levels.
 */
public enum LoggingMode {
    ERROR, WARNING, DEBUG, VERBOSE
}
