/*
 * Turns a condition-report JSON response into a ConditionReport by reading every field from its
 * nested inspection object. The damages array and the company object are handed to the
 * DamageBuilder and CompanyBuilder held in fields. Both must be injected through the setters
 * before buildConditionReport runs, as BuilderFactory.createConditionReportBuilder does; otherwise
 * the delegation throws NullPointerException. Scalar fields use the lenient opt getters, so absent
 * values become 0, 0L or an empty string instead of failing.
 */
package com.alrafen.model.builders.conditionreport;

import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.utils.StringUtils;

import org.json.JSONObject;

public class ConditionReportBuilder {

    /**
     * Wire key names. Only INSPECTION_KEY is read from the top-level object; all the others are
     * read from inside the inspection object.
     */
    private static final String INSPECTION_KEY = "inspection";
    private static final String COMMENTS_KEY = "comments";
    private static final String COMPANY_KEY = "company";
    private static final String DAMAGES_KEY = "damages";
    private static final String MILEAGE_KEY = "mileage";
    private static final String LABOR_HOURS_TOTAL_KEY = "laborHoursTotal";
    private static final String CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_FORMATTED_KEY = "chargeableEstimatedRepairCostTotalFormatted";
    private static final String VEHICLE_ID_KEY = "vehicleId";
    private static final String DATE_LONG_KEY = "dateLong";
    private static final String ESTIMATED_REPAIR_COST_TOTAL_FORMATTED_KEY = "estimatedRepairCostTotalFormatted";
    private static final String PART_COST_TOTAL_KEY = "partCostTotal";
    private static final String DATE_KEY = "date";
    private static final String ID_KEY = "id";
    private static final String LABOR_HOURS_TOTAL_FORMATTED_KEY = "laborHoursTotalFormatted";
    private static final String PART_COST_TOTAL_FORMATTED_KEY = "partCostTotalFormatted";
    private static final String ODOMETER_CONDITION_ID_KEY = "odometerConditionId";
    private static final String ESTIMATED_REPAIR_COST_TOTAL_KEY = "estimatedRepairCostTotal";
    private static final String NON_CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_FORMATTED_KEY = "nonchargeableEstimatedRepairCostTotalFormatted";
    private static final String NON_CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_KEY = "nonChargableEstimatedRepairCostTotal";
    private static final String CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_KEY = "chargeableEstimatedRepairCostTotal";
    private static final String PRIOR_PAINT_WORK_KEY = "hasPriorPaintWork";
    private static final String WAS_TEST_DRIVEN_KEY = "wasTestDriven";
    private static final String FRAME_DAMAGE_KEY = "frameDamage";
    private static final String SMOKED_IN_KEY = "smokedIn";

    /**
     * Sub-builders for the damages array and the company object; both stay null until their
     * setters are called.
     */
    private DamageBuilder damageBuilder;
    private CompanyBuilder companyBuilder;

    public void setDamageBuilder(DamageBuilder damageBuilder) {
        this.damageBuilder = damageBuilder;
    }

    public void setCompanyBuilder(CompanyBuilder companyBuilder) {
        this.companyBuilder = companyBuilder;
    }

    public ConditionReport buildConditionReport (JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        JSONObject inspectionObject = null;
        // optJSONObject yields null both when inspection is missing and when it holds something
        // other than an object, such as a string. Either case ends the build with null rather than
        // an empty report.
        if (jsonObject.optJSONObject(INSPECTION_KEY) != null) {
            inspectionObject =  jsonObject.optJSONObject(INSPECTION_KEY);
        } else {
            return null;
        }

        ConditionReport conditionReport = new ConditionReport();
        // optInt truncates fractional numbers and falls back to 0. A partCostTotal of 350.75 is
        // stored as 350, and a missing mileage as 0, which cannot be told apart from a real zero.
        conditionReport.setMileage(inspectionObject.optInt(MILEAGE_KEY));
        conditionReport.setLaborHoursTotal(inspectionObject.optInt(LABOR_HOURS_TOTAL_KEY));
        conditionReport.setPartCostTotalFormatted(inspectionObject.optString(PART_COST_TOTAL_FORMATTED_KEY));
        conditionReport.setVehicleId(inspectionObject.optInt(VEHICLE_ID_KEY));
        // dateLong is read as a long that defaults to 0 when absent; the string date is stored
        // separately next to it.
        conditionReport.setDateLong(inspectionObject.optLong(DATE_LONG_KEY));
        conditionReport.setEstimatedRepairCostTotalFormatted(inspectionObject.optString(ESTIMATED_REPAIR_COST_TOTAL_FORMATTED_KEY));
        conditionReport.setPartCostTotal(inspectionObject.optInt(PART_COST_TOTAL_KEY));
        conditionReport.setDate(inspectionObject.optString(DATE_KEY));
        conditionReport.setId(inspectionObject.optInt(ID_KEY));
        conditionReport.setLaborHoursTotalFormatted(inspectionObject.optString(LABOR_HOURS_TOTAL_FORMATTED_KEY));
        conditionReport.setOdometerConditionId(inspectionObject.optInt(ODOMETER_CONDITION_ID_KEY));
        // A missing damages array leaves the report's damages null rather than empty, and
        // DamageBuilder drops array entries that are not objects.
        conditionReport.setDamages(damageBuilder.buildDamages(inspectionObject.optJSONArray(DAMAGES_KEY)));
        // Company is null when the company key is absent or not an object.
        conditionReport.setCompany(companyBuilder.buildCompany(inspectionObject.optJSONObject(COMPANY_KEY)));
        conditionReport.setEstimatedRepairCostTotal(inspectionObject.optInt(ESTIMATED_REPAIR_COST_TOTAL_KEY));
        // Comments pass through StringUtils.stripHtml and are converted with toString before
        // storage; a missing comments key feeds an empty string in.
        conditionReport.setComments(StringUtils.stripHtml(inspectionObject.optString(COMMENTS_KEY)).toString());
        conditionReport.setNonChargeableEstimatedRepairCostTotalFormatted(inspectionObject.optString(NON_CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_FORMATTED_KEY));
        conditionReport.setNonChargeableEstimatedRepairCostTotal(inspectionObject.optInt(NON_CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_KEY));
        conditionReport.setChargeableEstimatedRepairCostTotalFormatted(inspectionObject.optString(CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_FORMATTED_KEY));
        conditionReport.setChargeableEstimatedRepairCostTotal(inspectionObject.optInt(CHARGEABLE_ESTIMATED_REPAIR_COST_TOTAL_KEY));

        // opt returns null only for an absent key, so a flag's setter is skipped when its key is
        // missing and the report keeps its own default for that flag. When the key is present,
        // optBoolean accepts a boolean or a "true"/"false" string and maps anything else to false.
        if (inspectionObject.opt(PRIOR_PAINT_WORK_KEY) != null) {
            conditionReport.setPriorPaintWork(inspectionObject.optBoolean(PRIOR_PAINT_WORK_KEY));
        }
        if (inspectionObject.opt(WAS_TEST_DRIVEN_KEY) != null) {
            conditionReport.setWasTestDriven(inspectionObject.optBoolean(WAS_TEST_DRIVEN_KEY));
        }
        if (inspectionObject.opt(FRAME_DAMAGE_KEY) != null) {
            conditionReport.setFrameDamage(inspectionObject.optBoolean(FRAME_DAMAGE_KEY));
        }
        if (inspectionObject.opt(SMOKED_IN_KEY) != null) {
            conditionReport.setSmokedIn(inspectionObject.optBoolean(SMOKED_IN_KEY));
        }

        return conditionReport;
    }
}
