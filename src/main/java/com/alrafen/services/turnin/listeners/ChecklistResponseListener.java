package com.alrafen.services.turnin.listeners;

import com.alrafen.model.checklist.response.CheckListResponse;

/**
 * The outcomes of a checklist request: the next step, a failure, answers the server refused, or
 * answers it asks to confirm.
 */
public interface ChecklistResponseListener
{
    void onSuccess(CheckListResponse response);

    void onFailure(com.alrafen.model.error.Error error);

    void onValidationFailure(CheckListResponse response);

    void onConfirmation(CheckListResponse response);
}
