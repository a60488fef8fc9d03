/*
 * Fixed set of analytics categories, each holding a label returned by getName and toString.
 */
package com.alrafen.events;

public enum EventCategory {
	LIFECYCLE("Lifecycle"),
	DEVELOPER("developer"),
	SCAN("scan"),
	SCANNER("scanner"),
	UPGRADE("upgrade"),
	TOU("Terms of Use"),
	TURN_IN("Turn In"),
	INTEGRATION("integration"),
	LOGIN("login"),
	PREFERENCES("preferences"),
	Payoff_Quote("Payoff Quote"),
	REST_API("REST API"),
	GENERAL("general");

	private String name;

	EventCategory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Printing a constant yields its label, e.g. TOU gives "Terms of Use".
	 */
	@Override
	public String toString() {
		return name;
	}
}
