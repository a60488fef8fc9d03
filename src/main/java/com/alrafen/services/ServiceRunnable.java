/*
 * Runnable base for service work: run calls execute and, if it throws any Exception, logs it and
 * passes it to executeFailure instead of letting it escape the thread.
 */
package com.alrafen.services;

import com.alrafen.logger.Logger;

public abstract class ServiceRunnable implements Runnable
{
    private static final String TAG = ServiceRunnable.class.getName();

    @Override
    public void run()
    {
        try
        {
            execute();
        }
        catch(Exception exception)
        {
            Logger.logError(TAG, exception);
            executeFailure(exception);
        }
    }

    public abstract void execute() throws Exception;

    public abstract void executeFailure(Exception exception);
}
