/*
 * Holds a group's actions and finds the first one with a given type id, or returns null.
 */
package com.alrafen.model.checklist.actions;

import java.util.List;

public class ActionGroup {

    private List<Action> actions;

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public Action getAction(int actionTypeId) {
        if (actions == null) { return null; }
        for (Action action : actions) {
            // Compares the converted type's id, so a lookup for 0 can also match actions whose raw
            // id was unrecognised.
            if (action.getActionType().getActionId() == actionTypeId) { return action; }
        }
        return null;
    }

    @Override
	public String toString() {
		return "ActionGroup [actions=" + actions + "]";
	}

}
