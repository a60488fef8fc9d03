/*
 * Converts damage JSON into Damage objects, either one object at a time or a whole array, with
 * buildDamages calling buildDamage for each element. Fields are copied with the lenient opt
 * getters, so absent keys become an empty string or 0 instead of throwing.
 */
package com.alrafen.model.builders.conditionreport;

import com.alrafen.model.conditionreport.Damage;
import com.alrafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DamageBuilder {

    private static final String EXCEPTION_SEVERITY_DESCRIPTION_KEY = "exceptionSeverityDescription";
    private static final String EXCEPTION_TYPE_DESCRIPTION_KEY = "exceptionTypeDescription";
    private static final String DAMAGE_TYPE_NAME_KEY = "damageTypeName";
    private static final String FURTHER_DIAGNOSTIC_KEY = "furtherDiagnostic";
    private static final String EST_GEN_HRS_KEY = "estGenHrs";
    private static final String DAMAGE_AREA_DESCRIPTION_KEY = "damageAreaDescription";
    private static final String ESTIMATED_REPAIR_COST_FORMATTED_KEY = "estimatedRepairCostFormatted";
    private static final String ID_KEY = "id";
    private static final String EST_PAINT_HRS_KEY = "estPaintHrs";
    private static final String DAMAGE_TYPE_DESCRIPTION_KEY = "damageTypeDescription";
    private static final String DAMAGE_REGION_NAME_KEY = "damageRegionName";
    private static final String DAMAGE_AREA_NAME_KEY = "damageAreaName";
    private static final String DESCRIPTION_KEY = "description";
    private static final String CHARGEABLE_KEY = "chargeable";
    private static final String ESTIMATED_REPAIR_COST_KEY = "estimatedRepairCost";
    private static final String EST_METAL_HRS_KEY = "estMetalHrs";

    /**
     * Returns null only for a null input; an empty object still yields a Damage with every string
     * field empty and every number 0.
     */
    public Damage buildDamage (JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        Damage damage = new Damage();
        damage.setExceptionSeverityDescription(jsonObject.optString(EXCEPTION_SEVERITY_DESCRIPTION_KEY));
        damage.setExceptionTypeDescription(jsonObject.optString(EXCEPTION_TYPE_DESCRIPTION_KEY));
        // Only the damage type name passes through StringUtils.stripHtml; the other text fields
        // are stored as received.
        damage.setDamageTypeName(StringUtils.stripHtml(jsonObject.optString(DAMAGE_TYPE_NAME_KEY)).toString());
        damage.setFurtherDiagnostic(jsonObject.optString(FURTHER_DIAGNOSTIC_KEY));
        damage.setEstGenHrs(jsonObject.optInt(EST_GEN_HRS_KEY));
        damage.setDamageAreaDescription(jsonObject.optString(DAMAGE_AREA_DESCRIPTION_KEY));
        damage.setEstimatedRepairCostFormatted(jsonObject.optString(ESTIMATED_REPAIR_COST_FORMATTED_KEY));
        damage.setId(jsonObject.optInt(ID_KEY));
        damage.setEstPaintHrs(jsonObject.optInt(EST_PAINT_HRS_KEY));
        damage.setDamageTypeDescription(jsonObject.optString(DAMAGE_TYPE_DESCRIPTION_KEY));
        damage.setDamageRegionName(jsonObject.optString(DAMAGE_REGION_NAME_KEY));
        damage.setDamageAreaName(jsonObject.optString(DAMAGE_AREA_NAME_KEY));
        damage.setDescription(jsonObject.optString(DESCRIPTION_KEY));
        // chargeable is kept as text, so a JSON true is stored as the string "true".
        damage.setChargeable(jsonObject.optString(CHARGEABLE_KEY));
        damage.setEstimatedRepairCost(jsonObject.optInt(ESTIMATED_REPAIR_COST_KEY));
        damage.setEstMetalHrs(jsonObject.optInt(EST_METAL_HRS_KEY));

        return damage;
    }

    /**
     * A null array returns null, whereas an empty array returns an empty list, so callers can see
     * two different results that both mean no damages.
     */
    public List<Damage> buildDamages (JSONArray jsonArray) {

        if (jsonArray == null) {
            return null;
        }

        List<Damage> damages = new ArrayList<>();

        // Elements that are not JSON objects make optJSONObject return null and are skipped. Order
        // is kept but the list can be shorter, so [{...}, "x", {...}] produces two damages.
        for (int i = 0; i < jsonArray.length(); i++) {
            Damage damage = buildDamage(jsonArray.optJSONObject(i));
            if (damage != null) {
                damages.add(damage);
            }
        }

        return damages;
    }
}
