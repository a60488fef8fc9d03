/*
 * Describes a message attached to an action, such as a confirmation, with a title, a body and its
 * own list of actions. The cancel and accept helpers scan that list for the first CANCEL or
 * CONTINUE action and expose its label for display. They return null when the list is unset or
 * holds no such action.
 */
package com.alrafen.model.checklist.actions;

import java.util.List;

public class ActionMessage {

    private ActionMessageType type;
    private String title;
    private String body;
    private List<Action> actions;

    public ActionMessageType getType() {
        return type;
    }

    public void setType(ActionMessageType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public boolean isConfirmation() {
        return ActionMessageType.CONFIRMATION.equals(type);
    }

    /**
     * Because ActionType.convert maps unrecognised ids to CANCEL, such an action can be returned
     * here if it comes before the real cancel action.
     */
    public Action getCancelAction() {
        if (actions != null) {
            for (Action action : actions) {
                if (action.isCancelAction()) {
                    return action;
                }
            }
        }
        return null;
    }

    public String getCancelActionLabel() {
        Action action = getCancelAction();
        if (action != null) { return action.getLabel(); }
        else { return null; }
    }

    /**
     * The accept action is the first CONTINUE action; GMF_ACCEPT and other types are not
     * considered.
     */
    public Action getAcceptAction() {
        if (actions != null) {
            for (Action action : actions) {
                if (action.isContinueAction()) {
                    return action;
                }
            }
        }
        return null;
    }

    public String getAcceptActionLabel() {
        Action action = getAcceptAction();
        if (action != null) { return action.getLabel(); }
        else { return null; }
    }

    @Override
	public String toString() {
		return "ActionMessage [type=" + type + ", title=" + title + ", body="
				+ body + ", actions=" + actions + "]";
	}

	public static enum ActionMessageType {
        CONFIRMATION
    }
}
