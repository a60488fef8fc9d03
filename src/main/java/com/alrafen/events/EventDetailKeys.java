/*
 * Keys naming the detail fields attached to logged events, each mapped to a lowercase string
 * returned by getKey and toString.
 */
package com.alrafen.events;

public enum EventDetailKeys {
	SERVICE("service"),
	USER_NAME("user_name"),
	REASON("reason"),
	STATUS_CODE("status_code"),
	STEP("step"),
	VID("vid"),
	VIN("vin"),
	SYMBOLOGY("symbology"),
	AUCTION_ID("auction_id"),
	CURRENT_VERSION("current_version"),
	NEW_VERSION("new_version"),
	TIME("time");

	private String key;

	EventDetailKeys(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return key;
	}

}
