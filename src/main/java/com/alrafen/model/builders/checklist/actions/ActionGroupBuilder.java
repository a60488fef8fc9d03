/*
 * Builds a group or a list of actions from JSON and hands each element to an ActionBuilder, which
 * must be set first.
 */
package com.alrafen.model.builders.checklist.actions;

import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.actions.ActionGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionGroupBuilder {

    private static final String ACTIONS_KEY = "actions";

    private ActionBuilder actionBuilder;

    public ActionBuilder getActionBuilder() {
        return actionBuilder;
    }

    public void setActionBuilder(ActionBuilder actionBuilder) {
        this.actionBuilder = actionBuilder;
    }

    /**
     * Returns null for a null object. A missing or non-array actions value gives a group whose
     * action list is null.
     */
    public ActionGroup buildActionGroup(JSONObject actionGroupJson) {
        ActionGroup result = null;

        if (actionGroupJson != null) {
            result = new ActionGroup();
            result.setActions(buildActions(actionGroupJson.optJSONArray(ACTIONS_KEY)));
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the array is null. Elements that are not objects give
     * no action and are skipped, so [{"id":1},"x"] yields one action.
     */
    public List<Action> buildActions(JSONArray actionsArrayJson) {
        List<Action> actions = null;

        if (actionsArrayJson != null) {
            actions = new ArrayList<Action>();
            for (int i = 0; i < actionsArrayJson.length(); i++) {
                JSONObject actionJson = actionsArrayJson.optJSONObject(i);
                Action action = actionBuilder.buildAction(actionJson);
                if (action != null) {
                    actions.add(action);
                }
            }
        }

        return actions;
    }

}
