/*
 * Describes one damage entry in a condition report. It holds area, region and type names and
 * descriptions, severity, estimated hours by kind, a repair cost in int and formatted form, and a
 * chargeable code. The code is a raw string that isDamageChargeable compares with CHARGEABLE_YES
 * to give a boolean. The other members only store and return values, and toString lists them all.
 */
package com.alrafen.model.conditionreport;

public class Damage {

    /**
     * isDamageChargeable compares only against CHARGEABLE_YES; this class never reads
     * CHARGEABLE_NO.
     */
    public static final String CHARGEABLE_YES = "Y";
    public static final String CHARGEABLE_NO = "N";

    private String exceptionSeverityDescription;
    private String exceptionTypeDescription;
    private String damageTypeName;
    private String furtherDiagnostic;
    /**
     * The hour estimates are whole ints, so fractional hours cannot be held, and each reads 0 when
     * unset.
     */
    private int estGenHrs;
    private String damageAreaDescription;
    /**
     * This is set apart from estimatedRepairCost, and nothing here keeps the two consistent.
     */
    private String estimatedRepairCostFormatted;
    private int id;
    private int estPaintHrs;
    private String damageTypeDescription;
    private String damageRegionName;
    private String damageAreaName;
    private String description;
    /**
     * This is a raw code, and any string or null may be stored here. Read it through
     * isDamageChargeable to get a yes/no answer.
     */
    private String chargeable;
    private int estimatedRepairCost;
    private int estMetalHrs;

    public String getExceptionSeverityDescription() {
        return exceptionSeverityDescription;
    }

    public void setExceptionSeverityDescription(String exceptionSeverityDescription) {
        this.exceptionSeverityDescription = exceptionSeverityDescription;
    }

    public String getExceptionTypeDescription() {
        return exceptionTypeDescription;
    }

    public void setExceptionTypeDescription(String exceptionTypeDescription) {
        this.exceptionTypeDescription = exceptionTypeDescription;
    }

    public String getDamageTypeName() {
        return damageTypeName;
    }

    public void setDamageTypeName(String damageTypeName) {
        this.damageTypeName = damageTypeName;
    }

    public String getFurtherDiagnostic() {
        return furtherDiagnostic;
    }

    public void setFurtherDiagnostic(String furtherDiagnostic) {
        this.furtherDiagnostic = furtherDiagnostic;
    }

    public int getEstGenHrs() {
        return estGenHrs;
    }

    public void setEstGenHrs(int estGenHrs) {
        this.estGenHrs = estGenHrs;
    }

    public String getDamageAreaDescription() {
        return damageAreaDescription;
    }

    public void setDamageAreaDescription(String damageAreaDescription) {
        this.damageAreaDescription = damageAreaDescription;
    }

    public String getEstimatedRepairCostFormatted() {
        return estimatedRepairCostFormatted;
    }

    public void setEstimatedRepairCostFormatted(String estimatedRepairCostFormatted) {
        this.estimatedRepairCostFormatted = estimatedRepairCostFormatted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEstPaintHrs() {
        return estPaintHrs;
    }

    public void setEstPaintHrs(int estPaintHrs) {
        this.estPaintHrs = estPaintHrs;
    }

    public String getDamageTypeDescription() {
        return damageTypeDescription;
    }

    public void setDamageTypeDescription(String damageTypeDescription) {
        this.damageTypeDescription = damageTypeDescription;
    }

    public String getDamageRegionName() {
        return damageRegionName;
    }

    public void setDamageRegionName(String damageRegionName) {
        this.damageRegionName = damageRegionName;
    }

    public String getDamageAreaName() {
        return damageAreaName;
    }

    public void setDamageAreaName(String damageAreaName) {
        this.damageAreaName = damageAreaName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChargeable() {
        return chargeable;
    }

    /**
     * Stores the value as given, without checking it against the Y/N constants.
     */
    public void setChargeable(String chargeable) {
        this.chargeable = chargeable;
    }

    /**
     * The match is exact and case-sensitive. "Y" gives true, while "y", "N", "Yes" or null give
     * false, so any value other than the exact code counts as not chargeable.
     */
    public boolean isDamageChargeable() {
        if (this.chargeable == null) {
            return false;
        } else if (chargeable.equals(CHARGEABLE_YES)) {
            return true;
        }
        return false;
    }

    /**
     * This is an int, and it reads 0 when never set. The formatted text is a separate field.
     */
    public int getEstimatedRepairCost() {
        return estimatedRepairCost;
    }

    public void setEstimatedRepairCost(int estimatedRepairCost) {
        this.estimatedRepairCost = estimatedRepairCost;
    }

    public int getEstMetalHrs() {
        return estMetalHrs;
    }

    public void setEstMetalHrs(int estMetalHrs) {
        this.estMetalHrs = estMetalHrs;
    }

    /**
     * Prints the raw chargeable code rather than the result of isDamageChargeable.
     */
    @Override
    public String toString() {
        return Damage.class.getSimpleName() + " [exceptionSeverityDescription=" + exceptionSeverityDescription
                + ", exceptionTypeDescription=" + exceptionTypeDescription + ", damageTypeName=" + damageTypeName
                + ", furtherDiagnostic=" + furtherDiagnostic + ", estGenHrs=" + estGenHrs + ", damageAreaDescription="
                + damageAreaDescription + ", estimatedRepairCostFormatted=" + estimatedRepairCostFormatted + ", id="
                + id + ", estPaintHrs=" + estPaintHrs + ", damageTypeDescription=" + damageTypeDescription
                + ", damageRegionName=" + damageRegionName + ", damageAreaName=" + damageAreaName + ", description="
                + description + ", chargeable=" + chargeable + ", estimatedRepairCost=" + estimatedRepairCost
                + ", estMetalHrs=" + estMetalHrs + "]";
    }

}
