/*
 * Builds the confirmation message attached to an action: a title, a body and its own list of
 * actions, each made by the shared ActionBuilder.
 */
package com.alrafen.model.builders.checklist.actions;

import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.actions.ActionMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionMessageBuilder {

    private static final String ACTIONS_KEY = "actions";
    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";

    private ActionBuilder actionBuilder;

    public ActionBuilder getActionBuilder() {
        return actionBuilder;
    }

    public void setActionBuilder(ActionBuilder actionBuilder) {
        this.actionBuilder = actionBuilder;
    }

    /**
     * Returns null for a null object, which is what ActionBuilder stores when the first message
     * element is not an object.
     */
    public ActionMessage buildActionMessage(JSONObject actionMessageJson) {
        ActionMessage result = null;

        if (actionMessageJson != null) {
            result = new ActionMessage();
            // The type is always CONFIRMATION; no type is read from the JSON.
            result.setType(ActionMessage.ActionMessageType.CONFIRMATION);
            result.setTitle(actionMessageJson.optString(TITLE_KEY, null));
            result.setBody(actionMessageJson.optString(BODY_KEY, null));

            // Actions are set only when the key holds an array; otherwise the message keeps its
            // own default. Elements that are not objects are skipped, as in ActionGroupBuilder.
            JSONArray actionsJsonArray = actionMessageJson.optJSONArray(ACTIONS_KEY);
            if (actionsJsonArray != null) {
                List<Action> actions = new ArrayList<Action>();
                for (int i = 0; i < actionsJsonArray.length(); i++) {
                    JSONObject actionJson = actionsJsonArray.optJSONObject(i);
                    Action action = actionBuilder.buildAction(actionJson);
                    if (action != null) {
                        actions.add(action);
                    }
                }

                result.setActions(actions);
            }
        }

        return result;
    }

}
