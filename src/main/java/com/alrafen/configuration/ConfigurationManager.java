package com.alrafen.configuration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alrafen.BuildConfig;
import com.alrafen.R;
import com.alrafen.model.user.TermsOfUse;
import com.alrafen.model.user.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings and the run-time state its services share.
 * <p>
 * The brand of the build is its private label id, the manifest's "privateLabelId" meta-data. The
 * brand's own values are the resources named for it ("brand" + id + "_" + name, in config.xml); the
 * environment and the servers are the same for every brand. The run-time state (the signed-in user,
 * the conversation ids, the terms of use, the objects screens hand on) is written from worker
 * threads and read on the UI thread, so it is volatile or synchronized.
 */
public class ConfigurationManager {

    private static final String PRIVATE_LABEL_ID = "privateLabelId";
    private static final String RELEASE = "release";

    private static final String ALLY = "ally";
    private static final String GMF = "gmf";
    private static final String GMF_CANADA = "gmfCanada";
    private static final String KIA = "kia";
    private static final String HYUNDAI = "hyundai";
    private static final String SETF = "setf";

    private final Context context;
    private final int privateLabelId;
    private final String brand;

    private volatile User currentUser;
    private volatile String loginContextConversationId;
    private volatile String purchaseContextConversationId;
    private volatile TermsOfUse currentTermsOfUse;
    private final Map<String, Object> objects = Collections.synchronizedMap(new HashMap<String, Object>());

    public ConfigurationManager(Context context) {
        this.context = context.getApplicationContext();
        this.privateLabelId = readPrivateLabelId(this.context);
        this.brand = getBrandString("kind");
    }

    private static int readPrivateLabelId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return Integer.parseInt(String.valueOf(metaData.get(PRIVATE_LABEL_ID)));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The manifest names no private label id", e);
        }
    }

    /**
     * The brand's value of a setting, or "" when the brand has none.
     */
    private String getBrandString(String name) {
        int id = context.getResources().getIdentifier("brand" + privateLabelId + "_" + name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    // ---- the brand

    public int getPrivateLabelId() {
        return privateLabelId;
    }

    public boolean isAlly() {
        return ALLY.equals(brand);
    }

    public boolean isGMF() {
        return GMF.equals(brand);
    }

    public boolean isGMFCanada() {
        return GMF_CANADA.equals(brand);
    }

    public boolean isKia() {
        return KIA.equals(brand);
    }

    public boolean isHyundai() {
        return HYUNDAI.equals(brand);
    }

    public boolean isSetf() {
        return SETF.equals(brand);
    }

    public boolean isMultilingual() {
        return Boolean.parseBoolean(getBrandString("multilingual"));
    }

    public String getMobileWebSiteUrl() {
        return getBrandString("webSiteUrl");
    }

    public String getPrivacyPolicyUrl() {
        return getBrandString("privacyPolicyUrl");
    }

    public String getPhone() {
        return getBrandString("phone");
    }

    public String getPhone2() {
        return getBrandString("phone2");
    }

    public String getPhone3() {
        return getBrandString("phone3");
    }

    public String getEmail() {
        return getBrandString("email");
    }

    public String getEmail2() {
        return getBrandString("email2");
    }

    public String getEmail3() {
        return getBrandString("email3");
    }

    public String getAdobeExperienceKey() {
        return getBrandString("adobeExperienceKey");
    }

    /**
     * The analytics session timeout, in milliseconds.
     */
    public long flushGoogleAnalyticsEventsEvery() {
        return context.getResources().getInteger(R.integer.config_analyticsTimeout);
    }

    // ---- the environment and its servers

    public String getEnvironment() {
        return context.getString(R.string.config_environment);
    }

    public boolean isInternalEnvironment() {
        return !RELEASE.equalsIgnoreCase(getEnvironment());
    }

    public String getSsoServerUrl() {
        return context.getString(R.string.config_ssoServerUrl);
    }

    public String getLesServerUrl() {
        return context.getString(R.string.config_lesServerUrl);
    }

    public String getAuctionEngineServerUrl() {
        return context.getString(R.string.config_auctionEngineServerUrl);
    }

    public String getApplicationId() {
        return context.getString(R.string.config_applicationId);
    }

    public String getApplicationKey() {
        return context.getString(R.string.config_applicationKey);
    }

    public String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public String getFullAppVersion() {
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    // ---- run-time state

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public String getLoginContextConversationId() {
        return loginContextConversationId;
    }

    public void setLoginContextConversationId(String loginContextConversationId) {
        this.loginContextConversationId = loginContextConversationId;
    }

    public String getPurchaseContextConversationId() {
        return purchaseContextConversationId;
    }

    public void setPurchaseContextConversationId(String purchaseContextConversationId) {
        this.purchaseContextConversationId = purchaseContextConversationId;
    }

    public TermsOfUse getCurrentTermsOfUse() {
        return currentTermsOfUse;
    }

    public void setCurrentTermsOfUse(TermsOfUse currentTermsOfUse) {
        this.currentTermsOfUse = currentTermsOfUse;
    }

    public Object getObject(String key) {
        return objects.get(key);
    }

    public void setObject(String key, Object value) {
        objects.put(key, value);
    }

    /**
     * Forgets what the screens handed on about the last vehicle; the user stays signed in.
     */
    public void reset() {
        objects.clear();
        purchaseContextConversationId = null;
    }
}
