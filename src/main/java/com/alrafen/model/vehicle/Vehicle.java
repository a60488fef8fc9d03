/*
 * Holds one vehicle's identity, inspection results, payoff amount and link fields as mutable
 * properties. Beyond its getters and setters it derives two values: whether the vehicle counts as
 * grounding, from the entry code plus the app-wide configuration reached through TurnInContext,
 * and a one-line year, make, model and series label. The grounding check reads that shared
 * singleton on every call, so its answer can change without any field here changing.
 */
package com.alrafen.model.vehicle;

import android.text.TextUtils;

import com.alrafen.TurnInContext;

import java.util.List;

public class Vehicle {

	/**
	 * The only public entry code, so callers outside this class can compare getEntry against it,
	 * while the other codes stay private.
	 */
	public static final int	ENTRY_VALUE_NOT_AVAILABLE	= -1;

	private static final int	ENTRY_VALUE_ONE	    = 1;
	private static final int	ENTRY_VALUE_TWO     = 2;
	private static final int	ENTRY_VALUE_ZERO	= 0;	// Grounding Vehicle

	private int	vid;
	private String	vin;
	private int	year;
	private String	make;
	private String	model;
	private String	series;
	private String	color;
	private int	inspectionMileage;
	private boolean	frameDamaged;
	private boolean	odometerProblem;
	private String odometerProblemDesc;
	private boolean	inspectionCompleted;
	private int	grossPayoffAmount;
	private String	inspectionUrl;
	private String	turnInUrl;
	/**
	 * An int defaults to 0, which equals ENTRY_VALUE_ZERO, so a Vehicle whose entry is never set
	 * counts as grounding in isGrounding whenever the configuration reports isAlly.
	 */
	private int	entry;
	/**
	 * bodyTypeList and bodyType are set independently; nothing here checks that bodyType matches
	 * an entry in the list.
	 */
	private List<VehicleBodyType> bodyTypeList;
	private String bodyType;
	private String lesseeName;

	public Vehicle() {
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}
	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}


	public int getInspectionMileage() {
		return inspectionMileage;
	}

	public void setInspectionMileage(int inspectionMileage) {
		this.inspectionMileage = inspectionMileage;
	}	

	public boolean isFrameDamaged() {
		return frameDamaged;
	}

	public void setFrameDamaged(boolean frameDamaged) {
		this.frameDamaged = frameDamaged;
	}

	public boolean hasOdometerProblem() {
		return odometerProblem;
	}

	public void setOdometerProblem(boolean odometerProblem) {
		this.odometerProblem = odometerProblem;
	}

	public String getOdometerProblemDesc() {
		return odometerProblemDesc;
	}

	public void setOdometerProblemDesc(String odometerProblemDesc) {
		this.odometerProblemDesc = odometerProblemDesc;
	}

	public boolean isInspectionCompleted() {
		return inspectionCompleted;
	}

	public void setInspectionCompleted(boolean inspectionCompleted) {
		this.inspectionCompleted = inspectionCompleted;
	}


	public int getGrossPayoffAmount() {
		return grossPayoffAmount;
	}

	public void setGrossPayoffAmount(int grossPayoffAmount) {
		this.grossPayoffAmount = grossPayoffAmount;
	}

	public String getInspectionUrl() {
		return inspectionUrl;
	}

	public void setInspectionUrl(String inspectionUrl) {
		this.inspectionUrl = inspectionUrl;
	}	

	public String getTurnInUrl() {
		return turnInUrl;
	}

	public void setTurnInUrl(String turnInUrl) {
		this.turnInUrl = turnInUrl;
	}

	public int getEntry() {
		return entry;
	}

	public void setEntry(int entry) {
		this.entry = entry;
	}

	/**
	 * Returns false whenever the configuration is not isAlly, whatever entry holds; otherwise it
	 * returns true only for entry 0, so 1, 2, -1 or any other value give false. For example, entry
	 * 0 with isAlly true gives true, and entry 0 with isAlly false gives false.
	 */
	public boolean isGrounding() {
		if (TurnInContext.getInstance().getConfigurationManager().isAlly() == false) {
			return false;
		}
		return entry == ENTRY_VALUE_ZERO ? true : false;
	}

	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		// The year is always written first, even when it is still 0. Each later part is added with
		// a leading space only when TextUtils.isEmpty says it is neither null nor empty. With year
		// 2018, make "Ford", an empty model and series "SE", the result is "2018 Ford SE"; with
		// nothing set, it is "0".
		sb.append(year);

		if (!TextUtils.isEmpty(make)) {
			sb.append(" ");
			sb.append(make);
		}

		if (!TextUtils.isEmpty(model)) {
			sb.append(" ");
			sb.append(model);
		}

		if (!TextUtils.isEmpty(series)) {
			sb.append(" ");
			sb.append(series);
		}

		return sb.toString();
	}

	public List<VehicleBodyType> getBodyTypeList() {
		return bodyTypeList;
	}

	public void setBodyTypeList(List<VehicleBodyType> bodyTypeList) {
		this.bodyTypeList = bodyTypeList;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getLesseeName() {
		return lesseeName;
	}

	public void setLesseeName(String lesseeName) {
		this.lesseeName = lesseeName;
	}

	@Override
	public String toString() {
		return "Vehicle{" +
				"vid=" + vid +
		        ", vin='" + vin + '\'' +
		        ", year=" + year +
		        ", make='" + make + '\'' +
		        ", model='" + model + '\'' +
		        ", series='" + series + '\'' +
		        ", color='" + color + '\'' +
		        ", inspectionMileage=" + inspectionMileage +
		        ", frameDamaged=" + frameDamaged +
		        ", odometerProblem=" + odometerProblem +
		        ", odometerProblemDesc='" + odometerProblemDesc + '\'' +
		        ", inspectionCompleted=" + inspectionCompleted +
		        ", grossPayoffAmount=" + grossPayoffAmount +
		        ", inspectionUrl='" + inspectionUrl + '\'' +
		        ", turnInUrl='" + turnInUrl + '\'' +
		        ", entry=" + entry +
		        ", bodyTypeList=" + bodyTypeList +
		        ", bodyType='" + bodyType + '\'' +
		        ", lesseeName='" + lesseeName + '\'' +
		        '}';
	}
}
