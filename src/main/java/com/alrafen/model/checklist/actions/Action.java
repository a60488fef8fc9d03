/*
 * Models a checklist action: its type, label, target URL, HTTP method, optional message and extra
 * attributes. The numeric type id is mapped through ActionType.convert, whose result depends on
 * the global configuration, and the is...Action predicates compare against that mapped type.
 * getVid parses the URL's query string into a map on first use, and later calls reuse that map.
 */
package com.alrafen.model.checklist.actions;

import com.alrafen.TurnInContext;
import com.alrafen.model.AdditionalAttributes;

import java.util.HashMap;
import java.util.Map;

public class Action {

    private static final String VEHICLE_ID = "vehicleId";
    private static final String VID = "vid";

    private ActionType actionType;
    private String label;
    private String url;
    private String method;
    private ActionMessage message;
    private AdditionalAttributes additionalAttributes;
    /**
     * Filled by parseQueryString on the first getVid call and reused afterwards.
     */
    private Map<String, String> queryParams;

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Ids with no constant, and ids 9 to 12 when isAlly() is false, are stored as CANCEL, so
     * isCancelAction can be true for an id other than 0.
     */
    public void setActionType(int actionTypeId) {
        this.actionType = ActionType.convert(actionTypeId);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ActionMessage getMessage() {
        return message;
    }

    public void setMessage(ActionMessage message) {
        this.message = message;
    }

    public void setAdditionalAttributes(AdditionalAttributes additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public AdditionalAttributes getAdditionalAttributes() {
        return additionalAttributes;
    }

    public boolean isCancelAction() {
        return ActionType.CANCEL.equals(actionType);
    }

    public boolean isBackAction() {
        return ActionType.BACK.equals(actionType);
    }

    public boolean isContinueAction() {
        return ActionType.CONTINUE.equals(actionType);
    }

    public boolean isGMFAcceptAction() {
        return ActionType.GMF_ACCEPT.equals(actionType);
    }

    public boolean isGMFTurnInAction() {
        return ActionType.GMF_TURN_IN.equals(actionType);
    }

    public boolean isViewCRAction() {
        return ActionType.VIEW_CR.equals(actionType);
    }

    public boolean isPurchaseAction() {
        return ActionType.PURCHASE.equals(actionType);
    }

    public boolean isWebsiteAction() {
        return ActionType.WEBSITE.equals(actionType);
    }

    public boolean isMBPAction() {
        return ActionType.MBP.equals(actionType);
    }

    public boolean isDoneAction() {
        return ActionType.DONE.equals(actionType);
    }

    public boolean isEmailQuoteAction() {
        return ActionType.EMAIL_QUOTE.equals(actionType);
    }

    public boolean isRequestPDFQuoteAction() {
        return ActionType.REQUEST_PDF_QUOTE.equals(actionType);
    }



    public boolean isStartOverAction() {
        return ActionType.START_OVER.equals(actionType);
    }

    public boolean isHomePageAction() {
        return ActionType.HOME_PAGE.equals(actionType);
    }

    public boolean isGroundAnotherVehicleAction() {
        return ActionType.GROUND_ANOTHER_VEHCILE.equals(actionType);
    }

    public boolean hasMessage() {
        return (message != null);
    }

    /**
     * Every type except BACK is rendered.
     */
    public boolean isRenderable() {
        return !isBackAction();
    }


    /**
     * Returns the vehicleId query parameter, falling back to vid; for example
     * "...?vid=7&vehicleId=42" yields "42". The url must be set before this is called, because the
     * map is only built from a non-null url.
     */
    public String getVid() {
        parseQueryString();
        String vehicleIdString = queryParams.get(VEHICLE_ID);
        if (vehicleIdString == null) {
            vehicleIdString = queryParams.get(VID);
        }
        return vehicleIdString;
    }

    private void parseQueryString() {
        if (url != null && queryParams == null) {
            if (queryParams == null) {
                queryParams = new HashMap<String, String>();
            }
            // Only the text between the first and second '?' is read. It is split on '&', and a
            // pair is kept only when '=' splits it into exactly two parts, so "a=1&flag&b=2=3&c="
            // keeps just a=1. A url with no '?' leaves the map empty.
            if (url.split("\\?").length > 1) {
                String[] queryParamArray = url.split("\\?")[1].split("&");
                for (String queryparamString : queryParamArray) {
                    String[] parts = queryparamString.split("=");
                    if (parts.length == 2) {
                        queryParams.put(parts[0], parts[1]);
                    }
                }
            }
        }
    }

    @Override
	public String toString() {
		return Action.class.getSimpleName() + " [actionType=" + actionType +
				", label=" + label + ", url=" + url + ", method=" + method
				+ ", message=" + message + ", additionalAttributes=" + additionalAttributes + "]";
	}

    public static enum ActionType {
        CANCEL(0), CONTINUE(1), VIEW_CR(2), PURCHASE(3), WEBSITE(6), MBP(7), DONE(8), START_OVER(9), EMAIL_QUOTE(10), HOME_PAGE(11), GROUND_ANOTHER_VEHCILE(12), REQUEST_PDF_QUOTE(14), BACK(99), GMF_ACCEPT(1251), GMF_TURN_IN(1252);

        private int actionId;

        ActionType(int actionId) {
            this.actionId = actionId;
        }

        public int getActionId() {
            return actionId;
        }

        /**
         * Returns the constant whose id matches. When isAlly() is false, ids 9 through 12
         * (START_OVER, EMAIL_QUOTE, HOME_PAGE, GROUND_ANOTHER_VEHCILE) skip the match; no other
         * constant shares those ids, so the loop ends and CANCEL is returned. Ids with no
         * constant, such as 4, 5 or 13, also give CANCEL. The configuration is consulted only
         * after an id matches.
         */
        public static ActionType convert(int actionId) {
            for (ActionType type : ActionType.values()) {
                if (type.getActionId() == actionId) {
                    if (TurnInContext.getInstance().getConfigurationManager().isAlly() ) {
                        return type;
                    }

                    switch (actionId) {
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // Do nothing. Intentional Fall-through.
                            break;
                        default:
                            return type;
                    }
                }
            }
            return ActionType.CANCEL;
        }
    }
}
