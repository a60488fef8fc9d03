/*
 * Callback that reports the failure of an event-sending operation.
 */
package com.alrafen.eventlogginglib.internal.service.operations

interface SendEventsOperationListener {
    fun eventSendingOperationFailed()
}
