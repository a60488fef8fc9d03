/*
 * Carries a vehicle condition report as plain fields: mileage, dates, cost and labor totals,
 * yes/no findings, comments, the company and its list of damages. Each total is kept twice, as an
 * int and as a formatted string that is set separately. Nothing here derives one from the other or
 * keeps them in step. The accessors only store and return values, and toString lists every field.
 */
package com.alrafen.model.conditionreport;

import java.util.List;

public class ConditionReport {

    /**
     * Int fields read 0 when never set, so an unset value looks the same as a real 0.
     */
    private int mileage;
    private int laborHoursTotal;
    /**
     * This is set on its own; changing partCostTotal does not update this text.
     */
    private String partCostTotalFormatted;
    private int vehicleId;
    /**
     * dateLong and date are both stored exactly as given, and neither is computed from the other.
     */
    private long dateLong;
    private String estimatedRepairCostTotalFormatted;
    /**
     * The Boolean is boxed, so an unknown answer can stay null, which is distinct from false.
     */
    private Boolean wasTestDriven;
    private int partCostTotal;
    private String date;
    private Boolean frameDamage;
    private Boolean smokedIn;
    private int id;
    private String laborHoursTotalFormatted;
    private int odometerConditionId;
    /**
     * Holds whatever list reference was passed in, and it is null until set.
     */
    private List<Damage> damages;
    private Company company;
    private int estimatedRepairCostTotal;
    private String comments;
    private Boolean priorPaintWork;
    /**
     * The chargeable and non-chargeable totals are stored apart, and nothing checks that they add
     * up to estimatedRepairCostTotal.
     */
    private int nonChargeableEstimatedRepairCostTotal;
    private String nonChargeableEstimatedRepairCostTotalFormatted;
    private int chargeableEstimatedRepairCostTotal;
    private String chargeableEstimatedRepairCostTotalFormatted;

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getLaborHoursTotal() {
        return laborHoursTotal;
    }

    public void setLaborHoursTotal(int laborHoursTotal) {
        this.laborHoursTotal = laborHoursTotal;
    }

    public String getPartCostTotalFormatted() {
        return partCostTotalFormatted;
    }

    public void setPartCostTotalFormatted(String partCostTotalFormatted) {
        this.partCostTotalFormatted = partCostTotalFormatted;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getDateLong() {
        return dateLong;
    }

    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    public String getEstimatedRepairCostTotalFormatted() {
        return estimatedRepairCostTotalFormatted;
    }

    public void setEstimatedRepairCostTotalFormatted(String estimatedRepairCostTotalFormatted) {
        this.estimatedRepairCostTotalFormatted = estimatedRepairCostTotalFormatted;
    }

    /**
     * Returns the value as stored, which may be null. Unboxing it into a primitive boolean while
     * it is unset throws NullPointerException.
     */
    public Boolean wasTestDriven() {
        return wasTestDriven;
    }

    /**
     * Passing null marks the answer as unknown.
     */
    public void setWasTestDriven(Boolean wasTestDriven) {
        this.wasTestDriven = wasTestDriven;
    }

    public int getPartCostTotal() {
        return partCostTotal;
    }

    public void setPartCostTotal(int partCostTotal) {
        this.partCostTotal = partCostTotal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Like wasTestDriven, this may return null when the value was never set.
     */
    public Boolean hasFrameDamage() {
        return frameDamage;
    }

    public void setFrameDamage(Boolean frameDamage) {
        this.frameDamage = frameDamage;
    }

    /**
     * This may return null when the value was never set.
     */
    public Boolean wasSmokedIn() {
        return smokedIn;
    }

    public void setSmokedIn(Boolean smokedIn) {
        this.smokedIn = smokedIn;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLaborHoursTotalFormatted() {
        return laborHoursTotalFormatted;
    }

    public void setLaborHoursTotalFormatted(String laborHoursTotalFormatted) {
        this.laborHoursTotalFormatted = laborHoursTotalFormatted;
    }

    public int getOdometerConditionId() {
        return odometerConditionId;
    }

    public void setOdometerConditionId(int odometerConditionId) {
        this.odometerConditionId = odometerConditionId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this report.
     */
    public List<Damage> getDamages() {
        return damages;
    }

    public void setDamages(List<Damage> damages) {
        this.damages = damages;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * This is an int, separate from the formatted text and from the chargeable and non-chargeable
     * parts.
     */
    public int getEstimatedRepairCostTotal() {
        return estimatedRepairCostTotal;
    }

    public void setEstimatedRepairCostTotal(int estimatedRepairCostTotal) {
        this.estimatedRepairCostTotal = estimatedRepairCostTotal;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * This may return null when the value was never set.
     */
    public Boolean hasPriorPaintWork() {
        return priorPaintWork;
    }

    public void setPriorPaintWork(Boolean priorPaintWork) {
        this.priorPaintWork = priorPaintWork;
    }

    public int getNonChargeableEstimatedRepairCostTotal() {
        return nonChargeableEstimatedRepairCostTotal;
    }

    public void setNonChargeableEstimatedRepairCostTotal(int nonChargeableEstimatedRepairCostTotal) {
        this.nonChargeableEstimatedRepairCostTotal = nonChargeableEstimatedRepairCostTotal;
    }

    public String getNonChargeableEstimatedRepairCostTotalFormatted() {
        return nonChargeableEstimatedRepairCostTotalFormatted;
    }

    public void setNonChargeableEstimatedRepairCostTotalFormatted(String nonChargeableEstimatedRepairCostTotalFormatted) {
        this.nonChargeableEstimatedRepairCostTotalFormatted = nonChargeableEstimatedRepairCostTotalFormatted;
    }

    public int getChargeableEstimatedRepairCostTotal() {
        return chargeableEstimatedRepairCostTotal;
    }

    public void setChargeableEstimatedRepairCostTotal(int chargeableEstimatedRepairCostTotal) {
        this.chargeableEstimatedRepairCostTotal = chargeableEstimatedRepairCostTotal;
    }

    public String getChargeableEstimatedRepairCostTotalFormatted() {
        return chargeableEstimatedRepairCostTotalFormatted;
    }

    public void setChargeableEstimatedRepairCostTotalFormatted(String chargeableEstimatedRepairCostTotalFormatted) {
        this.chargeableEstimatedRepairCostTotalFormatted = chargeableEstimatedRepairCostTotalFormatted;
    }

    /**
     * The output nests the toString of the damages and the company, so one damaged report can give
     * a long string.
     */
    @Override
    public String toString() {
        return ConditionReport.class.getSimpleName() + " [mileage=" + mileage + ", laborHoursTotal=" + laborHoursTotal
                + ", partCostTotalFormatted=" + partCostTotalFormatted + ", vehicleId=" + vehicleId + ", dateLong="
                + dateLong + ", estimatedRepairCostTotalFormatted=" + estimatedRepairCostTotalFormatted
                + ", wasTestDriven=" + wasTestDriven + ", partCostTotal=" + partCostTotal + ", date=" + date
                + ", frameDamage=" + frameDamage + ", smokedIn=" + smokedIn + ", id=" + id
                + ", laborHoursTotalFormatted=" + laborHoursTotalFormatted + ", odometerConditionId="
                + odometerConditionId + ", damages=" + damages + ", company=" + company + ", estimatedRepairCostTotal="
                + estimatedRepairCostTotal + ", comments=" + comments + ", priorPaintWork=" + priorPaintWork
                + ", nonChargeableEstimatedRepairCostTotal=" + nonChargeableEstimatedRepairCostTotal
                + ", nonChargeableEstimatedRepairCostTotalFormatted=" + nonChargeableEstimatedRepairCostTotalFormatted
                + ", chargeableEstimatedRepairCostTotal=" + chargeableEstimatedRepairCostTotal
                + ", chargeableEstimatedRepairCostTotalFormatted=" + chargeableEstimatedRepairCostTotalFormatted + "]";
    }

}
