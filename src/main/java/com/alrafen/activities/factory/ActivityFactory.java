/*
 * Builds the Intents that move the user between the app's screens. Each method takes the current
 * BaseActivity as the launching context and returns an Intent, which the caller must still pass to
 * startActivity. A few targets are chosen from configuration flags read through the activity's
 * turn-in context. Data meant for the next screen is never put into Intent extras. Methods that
 * take data store it with setPassThroughObject on that same context, and they do so when the
 * Intent is requested, not when it is started.
 */
package com.alrafen.activities.factory;

import android.content.Intent;

import com.alrafen.activities.BaseActivity;
import com.alrafen.activities.conditionreport.ConditionReportActivity;
import com.alrafen.activities.conditionreport.WearAndTearConditionReportActivity;
import com.alrafen.activities.contactus.ContactUsActivity;
import com.alrafen.activities.help.BelritraHelpActivity;
import com.alrafen.activities.home.HomePageActivity;
import com.alrafen.activities.home.groundvehicle.GroundingFindVehicleActivity;
import com.alrafen.activities.home.groundvehicle.GroundingOptionsActivity;
import com.alrafen.activities.login.LoginActivity;
import com.alrafen.activities.login.SpecialLoginActivity;
import com.alrafen.activities.organization.OrganizationSelectionActivity;
import com.alrafen.activities.payoffquote.PayoffQuoteCheckListActivity;
import com.alrafen.activities.payoffquote.PayoffQuoteFindVehicleActivity;
import com.alrafen.activities.purchase.PurchaseActivity;
import com.alrafen.activities.settings.SettingsActivity;
import com.alrafen.activities.termsofuse.TermsOfUseActivity;
import com.alrafen.activities.turnin.ConfirmVehicleActivity;
import com.alrafen.activities.turnin.FindVehicleActivity;
import com.alrafen.activities.turnin.checklist.CheckListActivity;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.purchase.details.PurchaseContext;
import com.alrafen.model.purchase.details.PurchaseDetails;
import com.alrafen.model.vehicle.Vehicle;

import java.util.HashMap;
import java.util.Map;

public class ActivityFactory {

    public ActivityFactory() {
    }

    /**
     * Returns a SpecialLoginActivity Intent when isAlly is true and a LoginActivity Intent
     * otherwise. The flag is reached through activity, so activity must not be null.
     */
    public Intent getLoginActivityIntent(BaseActivity activity) {
        Intent loginIntent;

        if (!activity.getTurnInContext().getConfigurationManager().isAlly()) {
            loginIntent = new Intent(activity, LoginActivity.class);
        }
        else {
            loginIntent = new Intent(activity, SpecialLoginActivity.class);
        }
        return loginIntent;
    }

    public Intent getOrganizationSelectionActivityIntent(BaseActivity activity) {
        Intent organizationSelectionIntent = new Intent(activity, OrganizationSelectionActivity.class);
        return organizationSelectionIntent;
    }

    public Intent getHomePageActivityIntent(BaseActivity activity) {
        Intent homePageIntent = new Intent(activity, HomePageActivity.class);
        return homePageIntent;
    }

    /**
     * The mode travels as the turn-in context's pass-through object, not inside the Intent. It is
     * stored at the moment this method is called.
     */
    public Intent getTermsOfUseActivityIntent(BaseActivity activity, TermsOfUseActivity.Mode mode) {
        activity.getTurnInContext().setPassThroughObject(mode);
        Intent termsOfUseIntent = new Intent(activity, TermsOfUseActivity.class);
        return termsOfUseIntent;
    }

    /**
     * When isAlly is true this returns a HomePageActivity Intent, not a vehicle search screen.
     * Otherwise it returns FindVehicleActivity.
     */
    public Intent getFindVehicleActivityIntent(BaseActivity activity) {
        Intent findVehicleIntent;

        if (!activity.getTurnInContext().getConfigurationManager().isAlly()) {
            findVehicleIntent = new Intent(activity, FindVehicleActivity.class);
        }
        else {
            findVehicleIntent = new Intent(activity, HomePageActivity.class);
        }
        return findVehicleIntent;
    }

    public Intent getPayoffQuoteFindVehicleActivityIntent(BaseActivity activity) {
        Intent findVehicleIntent = new Intent(activity, PayoffQuoteFindVehicleActivity.class);
        return findVehicleIntent;
    }

    public Intent getGroundingOptionsActivityIntent(BaseActivity activity) {
        Intent groundingOptionsIntent = new Intent(activity, GroundingOptionsActivity.class);
        return groundingOptionsIntent;
    }

    public Intent getGroundingFindVehicleActivityIntent(BaseActivity activity) {
        Intent groundingFindVehicleIntent = new Intent(activity, GroundingFindVehicleActivity.class);
        return groundingFindVehicleIntent;
    }

    /**
     * This overload does not touch the pass-through object. The String overload below stores the
     * text first, and both open ContactUsActivity.
     */
    public Intent getContactUsActivityIntent(BaseActivity activity) {
        Intent contactUsIntent = new Intent(activity, ContactUsActivity.class);
        return contactUsIntent;
    }

    public Intent getContactUsActivityIntent(BaseActivity activity, String content) {
        activity.getTurnInContext().setPassThroughObject(content);
        Intent contactUsIntent = new Intent(activity, ContactUsActivity.class);
        return contactUsIntent;
    }

    /**
     * The vehicle is stored as the pass-through object before the ConfirmVehicleActivity Intent is
     * built.
     */
    public Intent getConfirmVehicleActivityIntent(BaseActivity activity, Vehicle vehicle) {
        activity.getTurnInContext().setPassThroughObject(vehicle);
        Intent confirmVehicleIntent = new Intent(activity, ConfirmVehicleActivity.class);
        return confirmVehicleIntent;
    }

    /**
     * Stores the checklist response for the turn-in checklist screen. The payoff-quote variant
     * below takes the same response type but opens a different activity.
     */
    public Intent getCheckListActivityIntent(BaseActivity activity, CheckListResponse checkListResponse) {
        activity.getTurnInContext().setPassThroughObject(checkListResponse);
        Intent confirmVehicleIntent = new Intent(activity, CheckListActivity.class);
        return confirmVehicleIntent;
    }

    public Intent getPayoffQuoteCheckListActivityIntent(BaseActivity activity, CheckListResponse checkListResponse) {
        activity.getTurnInContext().setPassThroughObject(checkListResponse);
        Intent payoffQuoteCheckListIntent = new Intent(activity, PayoffQuoteCheckListActivity.class);
        return payoffQuoteCheckListIntent;
    }

    /**
     * The report is stored before the screen is chosen, so it is set whichever of the two
     * activities is picked.
     */
    public Intent getConditionReportActivityIntent(BaseActivity activity, ConditionReport conditionReport) {
        Intent conditionReportIntent;

        activity.getTurnInContext().setPassThroughObject(conditionReport);

        // Either GMF flag selects the wear-and-tear screen. BelritraHelpActivity checks only isGMF,
        // so the two can diverge for GMF Canada.
        if (activity.getTurnInContext().getConfigurationManager().isGMF() ||
                activity.getTurnInContext().getConfigurationManager().isGMFCanada()) {
            conditionReportIntent = new Intent(activity, WearAndTearConditionReportActivity.class);
        }
        else {
            conditionReportIntent = new Intent(activity, ConditionReportActivity.class);
        }
        return conditionReportIntent;
    }

    /**
     * Shorthand that passes a null PurchaseContext, so the bundled map gets no purchaseContext
     * key.
     */
    public Intent getPurchaseActivityIntent(BaseActivity activity, PurchaseDetails purchaseDetails,
                                            Vehicle vehicle) {
        return getPurchaseActivityIntent(activity, purchaseDetails, null, vehicle);
    }

    /**
     * Packs every value into one raw HashMap, keyed by string, and stores that map as the single
     * pass-through object. For example, a call from a CheckListActivity with a context gives four
     * keys: purchaseDetails, vehicle, purchaseContext and earlyTermOfCaNy. A call from another
     * screen through the three-argument overload gives two keys. A null purchaseDetails or vehicle
     * is still stored, because HashMap accepts null values.
     */
    public Intent getPurchaseActivityIntent(BaseActivity activity, PurchaseDetails purchaseDetails,
                                            PurchaseContext purchaseContext,
                                            Vehicle vehicle) {
        Map bundledObjects = new HashMap();
        bundledObjects.put("purchaseDetails", purchaseDetails);
        bundledObjects.put("vehicle", vehicle);
        if ((purchaseContext != null)) {
            bundledObjects.put("purchaseContext", purchaseContext);
        }
        // The check compares classes exactly rather than using instanceof, so a subclass of
        // CheckListActivity adds no early-term entry, and the cast is valid only because of this
        // check. The key is spelled earlyTermOfCaNy, which differs in case from the getter; any
        // reader of the map must use that exact string.
        if ((activity != null) && (activity.getClass() == CheckListActivity.class)) {
            bundledObjects.put("earlyTermOfCaNy", ((CheckListActivity)activity).getEarlyTermOfCANY());
        }
        activity.getTurnInContext().setPassThroughObject(bundledObjects);

        Intent purchaseIntent = new Intent(activity, PurchaseActivity.class);
        return purchaseIntent;
    }

    public Intent getSettingsActivityIntent(BaseActivity activity) {
        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
        return settingsIntent;
    }

    /**
     * Returns a plain Intent. Which help layout appears is decided inside BelritraHelpActivity.
     */
    public Intent getBelritraHelpActivityIntent(BaseActivity activity)
    {
        Intent belritraHelpIntent = new Intent(activity, BelritraHelpActivity.class);
        return belritraHelpIntent;
    }
}
