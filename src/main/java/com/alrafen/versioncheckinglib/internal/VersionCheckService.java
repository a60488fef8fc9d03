/*
 * Decides whether the app should be told about a newer version by combining three things: a forced
 * update saved on the device, a cooldown throttle kept in SharedPreferences, and an HTTPS query to
 * a configured REST endpoint. checkForUpdate runs these checks in that order, and only the network
 * request leaves the caller's thread, running on a single-thread executor. The JSON response is
 * turned into an Update. A forced one is serialized to a file in the app's files directory, so it
 * is reported again on later checks, without any network call, until the installed version reaches
 * it. Results reach the caller through VersionCheckServiceListener, bridged internally from
 * ResponseListener.
 */
package com.alrafen.versioncheckinglib.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alrafen.versioncheckinglib.Update;
import com.alrafen.versioncheckinglib.VersionCheckManager;
import com.alrafen.versioncheckinglib.internal.response.URLConnectionResponse;
import com.alrafen.http.trust.CustomX509TrustManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckService {

    private static final String VERSION_CHECK_PREFS = "versioncheck";
    private static final String LAST_VERSION_CHECK_TIME = "lastversioncheck";
    private static final String TLS_PROTOCOL = "TLSv1.2";
    private static final String CURRENT_VERSION = "currentVersion";
    private static final String FORCED_UPDATE = "forcedUpdate";
    private static final String VERBOSE = "verbose";
    private static final String URL = "url";
    private static final String MESSAGE = "message";
    private static final String APPLICATION_ID = "applicationId";
    private static final String APPLICATION_KEY = "applicationKey";
    private static final String DEVICE = "device";
    private static final String OS_VERSION = "osVersion";
    private static final String ERROR = "Update check failed";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String LOCALE = "locale";
    private static final int TIMEOUT = 60000;
    private static final String USER_AGENT = "User-Agent";
    private static final String KEY_ENCODING = "UTF-8";


    private static final long COOL_DOWN_TIME = 60 * 30 * 1000; // 30 minutes in milliseconds

    private Context context;
    private ConnectivityManager connectivityManager;
    private VersionCheckManager.Mode mode;
    private String applicationKey;
    private ExecutorService executorService;
    private String forcedUpdateFilePath;
    private String restUrl;
    private boolean internalEnvironment;
    private String language;
    /**
     * Replaceable through setCooldownTime. throttleRequest compares the time elapsed since the
     * last saved request against this value.
     */
    private long cooldownTime = COOL_DOWN_TIME;

    public VersionCheckService(Context context, VersionCheckManager.Mode mode, String applicationKey, String restUrl) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.context = context;
        this.applicationKey = applicationKey;
        this.mode = mode;
        this.restUrl = restUrl;
        // With one worker thread, the network requests of overlapping checkForUpdate calls run one
        // after another.
        this.executorService = Executors.newFixedThreadPool(1);
        // Kept in the app's private files directory, so a saved forced update survives restarts
        // until it is deleted.
        this.forcedUpdateFilePath = context.getFilesDir() + "/update.dat";
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setInternalEnvironment(boolean internalEnvironment) {
        this.internalEnvironment = internalEnvironment;
    }

    /**
     * Takes effect on the next throttleRequest. Zero effectively disables throttling as long as
     * the clock does not move backwards.
     */
    public void setCooldownTime(long milliseconds) {
        cooldownTime = milliseconds;
    }
    
    /**
     * Callbacks from the forced-update, throttle and offline branches run synchronously on the
     * caller's thread. Callbacks from the network request run on the executor's worker thread, so
     * listeners that touch UI must switch threads themselves.
     */
    public void checkForUpdate(final String applicationId, final String currentVersion, final VersionCheckServiceListener listener) {

        //Check if the update was forced and the app has not been updated
        Update forcedUpdate = checkForForcedUpdate(currentVersion);
        // This runs before the throttle and network checks, so a saved forced update is reported
        // even when offline or during cooldown.
        if (forcedUpdate != null) {
            Logger.getInstance().d("Previously saved forced update found");
            listener.onUpdateFound(forcedUpdate);
            return;
        }
        
        // Check to see if we throttle these requests
        if (this.throttleRequest()) {
            listener.onNoUpdateFound();
            return;
        }
        
        if (!isNetworkAvailable()) {
            Logger.getInstance().d("No internet connection, not checking for update");
            listener.onNoUpdateFound();
            return;
        }

        // The time is recorded before the request is sent, so a failing or timed-out request still
        // starts a new cooldown period.
        this.saveLastRequestTime();

        this.executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    getUpdate(applicationId, currentVersion, new ResponseListener() {
                        @Override
                        public void onSuccess(int statusCode, String result) {
                            // A 2xx body that is not valid JSON, or that lacks a non-empty
                            // currentVersion, yields null and is reported as no update.
                            Update update = buildUpdate(result);

                            if (update != null) {
                                Logger.getInstance().d("Found an update: " + update.toString());
                                //only save the update if it's a forced update
                                if (update.isForcedUpdate()) {
                                    // Only forced updates are persisted, overwriting any earlier
                                    // file. Later checks return this saved one without a request
                                    // until the installed version reaches it.
                                    saveForcedUpdate(update);
                                }
                                listener.onUpdateFound(update);
                            } else {
                                Logger.getInstance().d("No update found");
                                listener.onNoUpdateFound();
                            }                            
                        }

                        @Override
                        public void onFailure(int statusCode, Error error) {
                            Logger.getInstance().d("An error occurred while trying to get an update: " + error.getMessage());
                            listener.onFailed(error);
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions that getUpdate throws up to and including connect, such
                    // as TLS setup or malformed URL errors.
                    Logger.getInstance().e(e.getMessage());
                    listener.onFailed(new Error(ERROR, e));
                }
            }
        });
    }

    // Built to keep us from checking the rest url too often
    // Limit the rest url calls to once per cooldown period (30 minutes by default) in release mode
    // Skip this in debug mode to make testing easier
    private boolean throttleRequest() {

        // bypass in debug mode
        if (mode == VersionCheckManager.Mode.DEBUG) {
            return false;
        }

        // check time of last saved call
        SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION_CHECK_PREFS, Context.MODE_PRIVATE);
        long current = System.currentTimeMillis();
        long last = sharedPreferences.getLong(LAST_VERSION_CHECK_TIME, 0);
        // Example: with the default 1,800,000 ms cooldown and a last request 600,000 ms ago, this
        // is 1,200,000 ms, logged as 1200 seconds.
        long remainingCoolDownTime = cooldownTime - (current - last); // milliseconds remaining

        if (last == 0) { // wasn't set yet
            return false;
        }

        // If the device clock has moved back before the saved time, the difference is negative,
        // and requests stay throttled until current reaches last plus cooldownTime.
        if ((current - last) < cooldownTime) {
            long remainingSeconds = remainingCoolDownTime / 1000;
            Logger.getInstance().d(String.format(Locale.getDefault(),"Too early to check for another update, %d seconds remaining", remainingSeconds));
            return true;
        }

        return false;
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value is visible at once to the next
     * throttleRequest.
     */
    public void saveLastRequestTime() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(VERSION_CHECK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_VERSION_CHECK_TIME, System.currentTimeMillis());
        editor.apply();
    }

    private void saveForcedUpdate(Update update) {
        try {
            // Uses Java serialization, so Update must be serializable. Any failure is only logged,
            // and the forced update is then not remembered.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(forcedUpdateFilePath));
            objectOutputStream.writeObject(update);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (Exception e) {
            Logger.getInstance().e(e.getMessage());
        }
    }

    /**
     * Returns the saved forced update while the installed version is still below it. Otherwise it
     * deletes the stale file and returns null, which is also the result when no file exists.
     */
    private Update checkForForcedUpdate(String currentVersion) {
        //Check if the update was forced and the app has not been updated
        Update forcedUpdate = getForcedUpdate();
        if (forcedUpdate != null) {
            if (isForcedUpdateStillValid(forcedUpdate, currentVersion)) {
                return forcedUpdate;
            }
            //else the app has been updated and we need to remove from storage...
            deleteForcedUpdate();
        }
        
        return null;
    }

    /**
     * True only when the saved version is strictly greater in its first three numeric elements.
     * Example: saved 2.1 against installed 2.0.5 pads to 2.1.0 versus 2.0.5; the first elements
     * tie at 2, then 1 > 0 returns true. Installed 2.1 ties on all three elements and falls
     * through to false.
     */
    private boolean isForcedUpdateStillValid(Update forcedUpdate, String currentVersion) {
        //determine if the app version on the device is now the same or greater than the forced update current version
        List<String> previousVersionElements = padVersion(forcedUpdate.getCurrentVersion());
        List<String> currentVersionElements = padVersion(currentVersion);
        for(int i = 0; i < 3; i++) {
            // Only an element's leading digits count, so "0-rc1" reads as 0 and "beta" as 0.
            int previousVersionElement = Integer.parseInt("0" + previousVersionElements.get(i).replaceFirst("\\D.*", ""));
            int currentVersionElement = Integer.parseInt("0" + currentVersionElements.get(i).replaceFirst("\\D.*", ""));
            if (previousVersionElement > currentVersionElement) {
                return true;
            }
            if (previousVersionElement < currentVersionElement) {
                return false;
            }
        }

        return false;
    }

    /**
     * Splits on dots and appends "0" elements until there are three, so "3" becomes [3, 0, 0].
     * Longer versions keep all their elements.
     */
    private List<String> padVersion(String version) {
        List<String> paddedVersion = new ArrayList(Arrays.asList(version.split("\\.")));
        int numsToPad = 3 - paddedVersion.size();
        if (numsToPad > 0) {
            for(int i = 0; i < numsToPad; i++) {
                paddedVersion.add("0");
            }
        }

        return paddedVersion;
    }

    private void deleteForcedUpdate() {
        File forcedUpdateFile = new File(forcedUpdateFilePath);
        // The result of delete is ignored, so a file that cannot be removed will be read again on
        // the next check.
        forcedUpdateFile.delete();
    }

    private Update getForcedUpdate() {
        Update update = null;

        // A missing, unreadable or incompatible file all end in the catch and give null, which is
        // the normal case when no forced update is saved.
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(forcedUpdateFilePath));
            update = (Update) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            //throw it away...
        }

        return update;
    }

    private Update buildUpdate(String result) {
        if (result == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(result);
            // optString returns an empty string for a missing key, so a response without
            // currentVersion means no update. Other missing fields become empty strings, and
            // forcedUpdate becomes false.
            if (TextUtils.isEmpty(json.optString(CURRENT_VERSION))) {
                return null;
            }
            Update update = new Update();
            update.setCurrentVersion(json.optString(CURRENT_VERSION));
            update.setForcedUpdate(json.optBoolean(FORCED_UPDATE));
            update.setUpdateUrl(json.optString(URL));
            update.setMessage(json.optString(MESSAGE));
            update.setVerboseMessage(json.optString(VERBOSE));
            return update;
        } catch (JSONException e) {
            Logger.getInstance().e(e.getMessage());
        }
        return null;
    }

    /**
     * Blocking request run on the executor thread. Exceptions up to and including connect
     * propagate to the caller, while anything after connect reaches the listener.
     */
    private void getUpdate(String applicationId, String currentVersion, ResponseListener listener) throws NoSuchAlgorithmException, KeyManagementException, IOException {

        SSLContext sslContext;
        sslContext = SSLContext.getInstance(TLS_PROTOCOL);
        sslContext.init(null, new TrustManager[] { new CustomX509TrustManager() }, null);
        // setDefaultSSLSocketFactory is process-wide, so this context also applies to
        // HttpsURLConnections opened afterwards elsewhere in the app.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
       
        Map<String, String> params = new HashMap<>();
        params.put(APPLICATION_ID, applicationId);
        params.put(CURRENT_VERSION, currentVersion);
        params.put(DEVICE, Build.MODEL);
        params.put(OS_VERSION, Build.VERSION.RELEASE);
        // language is null until setLanguage is called, and setupUrlParams then leaves locale out
        // of the query.
        params.put(LOCALE, language);

        String urlParameters = setupUrlParams(params);
        Logger.getInstance().d(urlParameters);

        URL url = new URL(urlParameters);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        connection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
        // The application key travels in a request header named applicationKey, not in the query
        // string.
        connection.setRequestProperty(APPLICATION_KEY, applicationKey);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.connect();
        try {

            int statusCode = connection.getResponseCode();
            InputStream inputStream;

            // For status 400 and above, HttpURLConnection delivers the body through the error
            // stream rather than the input stream.
            if (statusCode >= 400) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }

            URLConnectionResponse response = new URLConnectionResponse();
            response.setResponseCode(connection.getResponseCode());
            response.setHeaders(connection.getHeaderFields());

            Logger.getInstance().i("statusCode " + statusCode);

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuilder result = new StringBuilder();

            // readLine drops line terminators, so a multi-line body is joined without separators.
            // JSON still parses because whitespace between tokens is optional.
            while ((inputLine = in.readLine()) != null) {
                result.append(inputLine);
            }
            inputStream.close();
            in.close();

            // Only 2xx counts as success. Any other code, including a 3xx that was not followed,
            // goes to onFailure and the body is discarded.
            if (statusCode >= 200 && statusCode <= 299) {
                listener.onSuccess(statusCode, result.toString());
            } else {
                listener.onFailure(statusCode, new Error(ERROR));
            }

        } catch (Exception e) {
            // The listener calls sit inside this try, so an exception thrown from onSuccess or
            // onFailure is also caught here and reported through onFailure with status 500.
            Logger.getInstance().e(e.getMessage());
            listener.onFailure(500, new Error(ERROR, e));
        } finally {
            //Release resources
            connection.disconnect();
        }
    }

    private String setupUrlParams(Map<String, String> params) {
        StringBuilder restUrl = new StringBuilder();
        restUrl.append(this.restUrl);

        // first is true only while nothing follows the "?", meaning the next pair needs no leading
        // "&".
        boolean first = false;

        if (!this.restUrl.contains("?")) {
            restUrl.append("?");
            first = true;
        } else if (this.restUrl.endsWith("?")) {
            first = true;
        }

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (key != null && value != null) {

                    // A parameter already present in restUrl is not added again, so a value
                    // written into the configured URL wins over the generated one.
                    if (!urlContainParam(this.restUrl, key)) {
                        if (first) {
                            first = false;
                        } else {
                            restUrl.append("&");
                        }

                        try {
                            restUrl.append(URLEncoder.encode(entry.getKey(), KEY_ENCODING))
                                    .append("=")
                                    .append(URLEncoder.encode(entry.getValue(), KEY_ENCODING));
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // is not reached in practice.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return restUrl.toString();
    }

    /**
     * Matches names case-insensitively by lowercasing both the URL and the name before Uri parses
     * the query.
     */
    private boolean urlContainParam(String url, String paramName) {
        if (paramName == null || url == null || url.length() == 0 || paramName.length() == 0) {
            return false;
        }

        if (!url.contains("?")) {
            return false;
        }

        Uri uri = Uri.parse(url.toLowerCase());
        Set<String> args = uri.getQueryParameterNames();
        return args.contains(paramName.toLowerCase());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before API 23 this uses NetworkInfo. From API 23, the active network counts only if it
        // has cellular, Wi-Fi or Ethernet transport; any other transport reports no network.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = null;
            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }
            return networkInfo != null && networkInfo.isConnected();
        } else {
            if (cm != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc != null) {
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
