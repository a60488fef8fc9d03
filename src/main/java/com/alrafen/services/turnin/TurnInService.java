package com.alrafen.services.turnin;

import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.home.NewsFeedItem;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Every call returns void, so results reach the caller only through the listener passed in.
 */
public interface TurnInService
{
    /**
     * The value equals the constant's name, and anything sending or receiving this broadcast must
     * use the same string.
     */
    String VEHICLE_GROUNDED_BROADCAST = "VEHICLE_GROUNDED_BROADCAST";


    /**
     * The PDF arrives as raw bytes in the listener, and pdfName travels with the request.
     */
    void sendPdfGetWithAction(Action action, TurnInServiceListener<byte[]> futureRegistrationListener, String pdfName);

    /**
     * Unlike the GET variant, this also sends the question list and its JSON form with the action.
     */
    void sendPdfPostWithAction(List<BaseQuestion> questionList,Action action, JSONObject questionsJSON, TurnInServiceListener<byte[]> futureRegistrationListener, String pdfName);

    /**
     * Used to get the set of questions to ask for a specific vehicle and situation
     *
     * @param vehicle that was scanned and returned from the service
     * @param requestType type of checklist request
     * @param responseListener callback to notify of results from service call
     */
    void getChecklistQuestions(Vehicle vehicle, int requestType, ChecklistResponseListener responseListener);

    /**
     * Used to get the set of questions to ask for a specific vehicle.
     *
     * @param vehicle that was scanned and returned from the service
     * @param responseListener callback to notify of results from service call
     */
    void getChecklistQuestions(Vehicle vehicle, ChecklistResponseListener responseListener);

    /**
     * Used to submit checklist questions and corresponding answers to the server.
     *
     * @param questions to send server
     * @param action has the link to submit the checklist
     * @param responseListener to deliver service results to
     */
    void submitChecklistQuestions(List<BaseQuestion> questions, Action action, JSONObject questionsJSON, ChecklistResponseListener responseListener);

    /**
     * Used to confirm checklist questions and corresponding answers with the server.
     *
     * @param questions to send server
     */
    void confirmChecklistQuestions(List<BaseQuestion> questions, Action action, JSONObject questionsJSON, ChecklistResponseListener responseListener);

    /**
     * Gets the list of messages for the home screen feed
     * @param responseListener returns a list of newsfeed items
     */
    void getHomeMessages(TurnInServiceListener<List<NewsFeedItem>> responseListener);

    void cancelCurrentRequest();

    //GETS A CONDITION REPORT FROM AN ACTION
    void getConditionReport(Action action, TurnInServiceListener<ConditionReport> responseListener);

    void sendEmailWithAction(Action action, TurnInServiceListener<String> responseListener, String groundVehicle);

    void getAllyVehicleByVin(String vin, TurnInServiceListener<Vehicle> listener);

    /**
     * Overloads that omit type leave the request type to the implementation.
     */
    void getAllyVehicleByVin(String vin, int type, TurnInServiceListener<Vehicle> listener);

    void getAllyVehicleByAccountNumber(String accountNumber, int type, TurnInServiceListener<Vehicle> listener);

    void getAllyVehicleByAccountNumber(String accountNumber, TurnInServiceListener<Vehicle> listener);

    void getVehicleByVin(String vin, TurnInServiceListener<Vehicle> listener);

    void getVehicleByAccountNumber(String accountNumber, TurnInServiceListener<Vehicle> listener);

    /**
     * This overload looks the report up from a vehicle rather than from an action.
     */
    void getConditionReport(Vehicle mVehicle, TurnInServiceListener<ConditionReport> conditionReportTurnInServiceListener);

    /**
     * Takes no listener, so callers get no result or failure back from it.
     */
    void performAction(Action action);



}
