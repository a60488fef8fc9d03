/*
 * Names of the user and service events the app reports, grouped by screen or feature, each
 * carrying the string that getName and toString return for use as the logged action.
 */
package com.alrafen.events;

public enum EventNames {
	//lifecycle
	APPLICATION_START("application_start"),
	SESSION_START("session_start"),
	SESSION_END("session_end"),

	//auto-upgrade
	UPGRADE_SHOWN("upgrade_shown"),
	UPGRADE_ACCEPTED("upgrade_accepted"),
	UPGRADE_DECLINED("upgrade_declined"),

	//login
	LOGIN("login"),
	LOGIN_FAILURE("login_failure"),
	USER_DETAILS("user_details"),
	USER_DETAILS_FAILURE("user_details_failure"),
	LOGOUT("logout"),

	//Terms of Use
	TOU_DOWNLOAD("toc_download"),
	TOU_DOWNLOAD_FAILURE("toc_download_failure"),
	TOU_VIEW("toc_view"),
	TOU_LOAD_FAILURE("toc_load_failure"),
	TOU_ACCEPTED("toc_accepted"),
	TOU_ACCEPT_FAILURE("toc_accept_failure"),
	TOU_DECLINED("toc_declined"),

	//Navigation
	MOBILE_WEB_SITE("mobile_web_site"),
	SETTINGS_SCREEN("settings_screen"),

	//Vehicle Search
	VEHICLE_SEARCH_SCREEN("vehicle_search_screen"),
	VEHICLE_SEARCH("vehicle_search"),
	VEHICLE_SEARCH_FAILURE("vehicle_search_failure"),

	//Vehicle Details
	VEHICLE_CONFIRMATION_SCREEN("vehicle_confirmation_screen"),
	GET_CHECK_LIST_QUESTIONS("get_check_list_questions"),
	GET_CHECK_LIST_QUESTIONS_FAILURE("get_check_list_questions_failure"),

	//Turn In CheckList
	CHECK_LIST_SCREEN("check_list_screen"),
	CHECK_LIST_CANCEL("check_list_cancel"),
	CHECK_LIST_SUBMISSION("check_list_submission"),
	CHECK_LIST_SUBMISSION_FAILURE("check_list_submission_failure"),
	SEND_EMAIL_SUCCESS("send_email_success"),
	SEND_EMAIL_FAILURE("send_email_failure"),
	REQUEST_PDF_SUCCESS("request_pdf_success"),
	REQUEST_PDF_FAILURE("request_pdf_failure"),

	/**
	 * The grounding and scan events carry no group heading of their own and follow the checklist
	 * ones.
	 */
	VEHICLE_GROUNDED("vehicle_grounded"),
	SCAN_BUTTON_PRESSED("scan_button_pressed"),
	SCAN_SUCCESS("scan_success"),
	SCAN_CANCELLED("scan_cancelled"),
	SCAN_HELP_SCREEN("scan_help_screen"),

	//Purchase
	PURCHASE_SCREEN("purchase_screen"),
	PURCHASE_DETAILS_DOWNLOAD("purchase_details_download"),
	PURCHASE_DETAILS_DOWNLOAD_FAILURE("purchase_details_download_failure"),
	PURCHASE_CONTEXT_DOWNLOAD("purchase_context_download"),
	PURCHASE_CONTEXT_DOWNLOAD_FAILURE("purchase_context_download_failure"),
	PURCHASE("purchase"),
	PURCHASE_FAILED("purchase_failed"),
	PURCHASE_ACTION("purchase_action"),

	//Condition Report
	CONDITION_REPORT_SCREEN("condition_report_screen"),
	DOWNLOAD_CR("download_cr"),
	DOWNLOAD_CR_FAILURE("download_cr_failure"),
	VIEW_CR_ACTION("view_cr_action"),
	WEBSITE_ACTION("website_action"),
	SEND_EMAIL_ACTION("send_email_action"),
	REQUEST_PDF_ACTION("request_pdf_action"),

	//MBP
	MBP_REQUESTED("mbp_requested"),
	MBP_REQUEST_FAILURE("mbp_request_failure"),

	//Contact Us or Customer Service
	CONTACT_US_SCREEN("contact_us_screen"),
	CALL_CUSTOMER_SERVICE("call_customer_service"),
	EMAIL_CUSTOMER_SERVICE("email_customer_service"),

	/**
	 * Unlike every other value here this string is mixed case with no underscores; the analytics
	 * wrapper truncates action values but does not reformat them, so it is sent as written.
	 */
	ALLY_LEASE_TURN_IN("AllyLeaseTurnIn"),
	
	//REST events
	REST_SERVICE_EXECUTION_TIME("rest_service_execution_time");

	/**
	 * Set once by the constructor; constant names and their strings can differ, as with the TOU_
	 * constants above.
	 */
	private String name;

	EventNames(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
