/*
 * Lowercase identifiers, one per service call named by the constant, each returned by getName and
 * toString so it can be used as a string value such as an event detail.
 */
package com.alrafen.events;

public enum EventServiceNames {
	/**
	 * Every string equals its constant name in lower case, so a logged value maps back to a
	 * constant by uppercasing it.
	 */
	SSO_TOKEN_SERVICE("sso_token_service"),
    FETCH_USER_DETAILS_SERVICE("fetch_user_details_service"),
    ACCEPT_TERMS_OF_USE_SERVICE("accept_terms_of_use_service"),
    GET_TERMS_OF_USE_SERVICE("get_terms_of_use_service"),
    PURCHASE_DETAILS_SERVICE("purchase_details_service"),
    PURCHASE_SERVICE("purchase_service"),
    FIND_VEHICLE_SERVICE("find_vehicle_service"),
    GET_CHECKLIST_QUESTIONS_SERVICE("get_checklist_questions_service"),
    SUBMIT_CHECKLIST_QUESTIONS_SERVICE("submit_checklist_questions_service"),
    SEND_EMAIL_SERVICE("send_email_service"),
    REQUEST_PDF_GET_SERVICE("request_pdf_get_service"),
    REQUEST_PDF_POST_SERVICE("request_pdf_post_service"),
    DOWNLOAD_CR_SERVICE("download_cr_service"),
    MBP_SERVICE("mbp_service");

	private String name;

	EventServiceNames(String name) {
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
