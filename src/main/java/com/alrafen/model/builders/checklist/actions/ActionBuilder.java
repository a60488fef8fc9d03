/*
 * Turns one action JSON object into an Action: its id becomes the action type, plus label, url,
 * method, optional extra attributes and an optional confirmation message. Messages are built by an
 * ActionMessageBuilder, which builds its own nested actions through an ActionBuilder. The two are
 * therefore wired to each other through their setters before use.
 */
package com.alrafen.model.builders.checklist.actions;

import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.actions.Action;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionBuilder {

    private static final String ID_KEY = "id";
    private static final String LABEL_KEY = "label";
    private static final String URL_KEY = "url";
    private static final String METHOD_KEY = "method";
    private static final String ADDITIONAL_ATTRS_KEY = "additionalAttrs";
    private static final String MESSAGE_KEY = "message";

    private ActionMessageBuilder actionMessageBuilder;

    public ActionMessageBuilder getActionMessageBuilder() {
        return actionMessageBuilder;
    }

    public void setActionMessageBuilder(ActionMessageBuilder actionMessageBuilder) {
        this.actionMessageBuilder = actionMessageBuilder;
    }

    /**
     * Returns null for a null object. A missing id becomes 0, and a missing label, url or method
     * becomes null.
     */
    public Action buildAction(JSONObject actionJson) {
        Action result = null;

        if (actionJson != null) {
            result = new Action();
            result.setActionType(actionJson.optInt(ID_KEY));
            result.setLabel(actionJson.optString(LABEL_KEY, null));
            result.setUrl(actionJson.optString(URL_KEY, null));
            result.setMethod(actionJson.optString(METHOD_KEY, null));

            JSONArray additionalAttributesJsonArray = actionJson.optJSONArray(ADDITIONAL_ATTRS_KEY);
            if (additionalAttributesJsonArray != null) {
                result.setAdditionalAttributes(new AdditionalAttributes(additionalAttributesJsonArray));
            }

            // Only the first element of the message array is read and any others are ignored. A
            // first element that is not an object leaves the message null. actionMessageBuilder
            // must be set whenever the JSON has a message array.
            JSONArray messageJsonArray = actionJson.optJSONArray(MESSAGE_KEY);
            if (messageJsonArray != null) {
                result.setMessage(actionMessageBuilder.buildActionMessage(messageJsonArray.optJSONObject(0)));
            }
        }

        return result;
    }

}
