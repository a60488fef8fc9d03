/*
 * Callback for a service operation that either succeeds with no payload or fails with an Error
 * object.
 */
package com.alrafen.services;

public interface ServiceListener
{
	public void onSuccess();
	public void onFailure(com.alrafen.model.error.Error errorException);
}
