package com.alrafen.model.user;

/**
 * The terms of use a user accepts; url is the page that shows them.
 */
public class TermsOfUse {

    private String agreementId;
    private String url;

    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
