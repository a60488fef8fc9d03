/*
 * Receives a turn-in request's outcome: its result of type T, or an error.
 */
package com.alrafen.services.turnin.listeners;

public interface TurnInServiceListener<T>
{
    void onSuccess(T result);

    void onFailure(com.alrafen.model.error.Error error);
}
