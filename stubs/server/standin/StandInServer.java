/*
 * Serves the app's HTTPS calls from one JSON data tree plus in-memory maps and lists. Each
 * exchange is read into a Request (path, body, query and form parameters) and passed to route; the
 * Response it returns is written back, and any exception thrown on the way becomes a 500 error
 * body. The event log, version check, sign-in, terms, download and privacy paths need no session.
 * Every other path needs the authentication header to carry a token that a successful sign-in
 * stored in the token map. A purchase depends on an earlier buy-context call, whose conversation
 * id maps to the VIN being bought, and a VIN already in the purchase list is refused with 409.
 * Checklist steps are built from stored templates by replacing placeholders, and rendering a step
 * marked as grounding adds its VIN to the grounded list. Calling start on a server that is already
 * running reloads the data file and empties the tokens, failure counts, conversations and recorded
 * lists.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had here: the sign-in (SSO), lease-end vehicle
 * (LES) and auction-engine (AE) APIs, the event-log server and the version-check server. One small
 * HTTPS server (JDK HttpsServer, no framework) does their work from its data file
 * (stubs/server/data.json): it checks credentials and tokens, finds vehicles, builds checklists from
 * stored steps, validates the answers sent and moves a checklist to its next step, records
 * groundings, e-mails and purchases, compares the app version with the newest, and stores the
 * events it receives. It listens on 127.0.0.1:443; the JVM maps the host names to it with a hosts
 * file and trusts its certificate (build/standin.sh makes both).
 *
 * Run on its own: java -cp CLASSPATH standin.StandInServer [data.json] [keystore.p12]
 */
public class StandInServer {

    public static final String AUTH_HEADER = "X-Alrafen-Authentication";
    private static final String STORE_PASSWORD = "standin";
    private static StandInServer running;

    private final String dataFile;
    private JSONObject data;
    private final HttpsServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> purchaseConversations = new ConcurrentHashMap<>();
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> grounded = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> purchases = Collections.synchronizedList(new ArrayList<>());
    private final List<String> emails = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? args[0] : "stubs/server/data.json",
                args.length > 1 ? args[1] : "target/standin/keystore.p12");
        server.server.start();
        System.out.println("Stand-in server listening on https://127.0.0.1:443");
    }

    /**
     * The server of this JVM, started on first use with the project's data file and keystore, and
     * back in its first state (its data file as written, nothing received) on every call.
     */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer(System.getProperty("standin.data", "stubs/server/data.json"),
                    System.getProperty("standin.keystore", "target/standin/keystore.p12"));
            running.server.start();
        } else {
            running.restart();
        }
        return running;
    }

    private void restart() throws IOException, JSONException {
        data = load(dataFile);
        for (Map<?, ?> state : new Map<?, ?>[]{tokens, failures, purchaseConversations}) {
            state.clear();
        }
        for (List<?> state : new List<?>[]{events, grounded, purchases, emails}) {
            state.clear();
        }
    }

    private static JSONObject load(String dataFile) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    public StandInServer(String dataFile, String keyStoreFile) throws Exception {
        this.dataFile = dataFile;
        data = load(dataFile);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    // ---- what the server holds, for whoever runs it

    public List<JSONObject> events() {
        return events;
    }

    public List<String> groundedVins() {
        return grounded;
    }

    public List<JSONObject> purchases() {
        return purchases;
    }

    public List<String> emails() {
        return emails;
    }

    /**
     * Sets the newest version of the app that the version check offers.
     */
    public void setNewestVersion(String version, boolean forced) throws JSONException {
        data.getJSONObject("version").put("newest", version).put("forced", forced);
    }

    // ---- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Response response;
        try {
            response = route(request);
        } catch (Exception e) {
            response = error(500, "INTERNAL_ERROR", String.valueOf(e.getMessage()));
        }
        byte[] body = response.body;
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Response route(Request r) throws Exception {
        String path = r.path;
        JSONObject privacyPage = find(data.getJSONArray("privacyPolicies"), "path", path);
        if (path.equals("/loggerAPI/rest/services/log/applicationEvent.json")) {
            return logEvents(r);
        } else if (path.equals("/loggerAPI/rest/services/checkAppVersion")) {
            return checkVersion(r);
        } else if (path.equals("/sso/ssotokenservice")) {
            return signIn(r);
        } else if (path.equals(data.getJSONObject("termsOfUse").getString("path"))) {
            return new Response(200, "text/html", data.getJSONObject("termsOfUse").getString("html"));
        } else if (path.equals("/ae/download.html")) {
            return new Response(200, "text/html", "<html><body>Alrafen</body></html>");
        } else if (path.equals("/ae/userAgreement.json")) {
            // The terms are read before sign-in as well as after it.
            return termsOfUse();
        } else if (privacyPage != null) {
            return new Response(200, "text/html", privacyPage.getString("html"));
        }
        String user = tokens.get(String.valueOf(r.header(AUTH_HEADER)));
        if (user == null) {
            return error(401, "SESSION_TIMEOUT", "Your session has timed out");
        }
        JSONObject account = find(data.getJSONArray("users"), "loginName", user);
        switch (path) {
            case "/ae/userDetails.json": return userDetails(account);
            case "/ae/acceptUserAgreement.json":
                account.put("acceptedTerms", true);
                // Nothing to say back: 204, with no body and no Content-Type.
                return new Response(204, null, "");
            case "/ae/buyContext.json": return buyContext(r);
            case "/ae/purchaseContext.json": return purchaseContext(r);
            case "/ae/gdPurchase.json": return purchase(r, user);
            case "/ae/requestMBP.json": return requestMbp(r);
            case "/les/allyVehicleReturnChecklist":
                return json(new JSONObject().put("homeMessages", data.getJSONArray("news")));
            case "/les/inspection": return inspection(r);
            case "/les/checklist": return submitChecklist(r);
            case "/les/turnin": return startChecklist(r);
            case "/les/email": return email(r, account);
            case "/les/pdf": return pdf(r);
            default: break;
        }
        String[] parts = path.split("/");
        // /les/{leaseEndVehicle|allyLeaseEndVehicle}/{vin|account}/{id}
        if (parts.length == 5 && parts[1].equals("les") && parts[2].endsWith("easeEndVehicle")) {
            return findVehicle(r, parts[3], URLDecoder.decode(parts[4], "UTF-8"));
        }
        return error(404, "NOT_FOUND", "No such resource: " + path);
    }

    // ---- event log and version check

    private Response logEvents(Request r) throws JSONException {
        if (!data.getString("applicationKey").equals(r.header("applicationKey"))) {
            return error(403, "INVALID_KEY", "Unknown application key");
        }
        JSONObject submission = new JSONObject(r.body);
        JSONArray received = submission.getJSONArray("applicationEvents");
        for (int i = 0; i < received.length(); i++) {
            events.add(received.getJSONObject(i).put("deviceInfo", submission.optJSONObject("deviceInfo")));
        }
        return json(new JSONObject().put("received", received.length()));
    }

    private Response checkVersion(Request r) throws JSONException {
        JSONObject version = data.getJSONObject("version");
        if (!data.getString("applicationKey").equals(r.header("applicationKey"))
                || !version.getString("applicationId").equals(r.param("applicationId"))) {
            return error(403, "INVALID_KEY", "Unknown application");
        }
        String newest = version.getString("newest");
        if (compareVersions(newest, r.param("currentVersion")) <= 0) {
            return json(new JSONObject());
        }
        return json(new JSONObject().put("currentVersion", newest).put("forcedUpdate", version.getBoolean("forced"))
                .put("url", version.getString("url")).put("message", version.getString("message"))
                .put("verbose", version.getString("verbose")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Only an element's leading digits count: "0-rc1" is 0.
            int difference = (i < x.length ? Integer.parseInt("0" + x[i].replaceFirst("\\D.*", "")) : 0)
                    - (i < y.length ? Integer.parseInt("0" + y[i].replaceFirst("\\D.*", "")) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    // ---- sign-in, user details, terms of use

    private Response signIn(Request r) throws JSONException {
        String username = r.param("username");
        JSONObject account = find(data.getJSONArray("users"), "loginName", username);
        if (account == null) {
            return authError("AUTH_USR_UNKNOWN");
        }
        int failed = failures.getOrDefault(username, 0);
        if (account.getString("status").equals("disabled")) {
            return authError("AUTH_USR_DISABLED");
        } else if (failed >= data.getInt("maxFailures")) {
            return authError("AUTH_MAX_FAILURES");
        } else if (!account.getString("password").equals(r.param("password"))) {
            failures.put(username, failed + 1);
            return authError(failed + 1 >= data.getInt("maxFailures") ? "AUTH_MAX_FAILURES" : "AUTH_PWD_INVALID");
        } else if (account.getString("status").equals("passwordExpired")) {
            return authError("AUTH_FORCE_PASSWORD_CHANGE");
        }
        failures.remove(username);
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return json(new JSONObject().put("userid", account.getString("userid")).put("token", token));
    }

    private Response userDetails(JSONObject account) throws JSONException {
        JSONArray organizations = new JSONArray();
        JSONArray ids = account.getJSONArray("organizations");
        for (int i = 0; i < ids.length(); i++) {
            organizations.put(find(data.getJSONArray("organizations"), "id", ids.get(i)));
        }
        return json(new JSONObject().put("conversationId", "lc-" + UUID.randomUUID())
                .put("firstName", account.getString("firstName")).put("lastName", account.getString("lastName"))
                .put("loginName", account.getString("loginName")).put("email", account.getString("email"))
                .put("isAcceptedTermAndCondition", account.getBoolean("acceptedTerms"))
                .put("roles", account.getJSONArray("roles")).put("Organizations", organizations));
    }

    private Response termsOfUse() throws JSONException {
        JSONObject terms = data.getJSONObject("termsOfUse");
        return json(new JSONObject().put("agrementId", terms.getString("agreementId"))
                .put("HTML", "https://ae.example" + terms.getString("path")));
    }

    // ---- vehicles, condition reports, checklists

    private Response findVehicle(Request r, String by, String id) throws JSONException {
        JSONObject vehicle = find(data.getJSONArray("vehicles"), by.equals("vin") ? "vin" : "account", id);
        if (vehicle == null) {
            return error(404, "VEHICLE_NOT_FOUND", "No lease-end vehicle matches " + id);
        }
        String les = "https://" + r.host() + "/les/";
        JSONObject found = new JSONObject(vehicle.toString());
        found.put("isInspectionCompleted", vehicle.has("inspection"));
        // An Ally search without a process type is for a payoff quote.
        String flow = r.path.startsWith("/les/ally") && r.param("processType") == null ? "payoff" : vehicle.getString("checklist");
        found.put("apiUrls", new JSONObject()
                .put("inspectionUrl", les + "inspection?vehicleId=" + vehicle.getInt("vid"))
                .put("turninFlowUrl", les + "turnin?vehicleId=" + vehicle.getInt("vid") + "&flow=" + flow));
        for (String serverOnly : new String[]{"inspection", "checklist", "abpoPrices", "account", "mbpPrice"}) {
            found.remove(serverOnly);
        }
        return json(found);
    }

    private Response inspection(Request r) throws JSONException {
        JSONObject vehicle = vehicle(r);
        if (vehicle == null || !vehicle.has("inspection")) {
            return error(404, "INSPECTION_NOT_FOUND", "No condition report for this vehicle");
        }
        return json(new JSONObject().put("inspection", vehicle.getJSONObject("inspection")
                .put("vehicleId", vehicle.getInt("vid"))));
    }

    private Response startChecklist(Request r) throws JSONException {
        JSONObject vehicle = vehicle(r);
        if (vehicle == null) {
            return error(404, "VEHICLE_NOT_FOUND", "Unknown vehicle");
        }
        return json(step(r, vehicle, 0));
    }

    /**
     * Validates the answers sent for a step: missing required answers and answers that don't match
     * their rule come back as invalid; answers that need a second look come back to confirm unless
     * they were sent as confirmed; otherwise the next step is answered, the last one grounding the
     * vehicle.
     */
    private Response submitChecklist(Request r) throws JSONException {
        JSONObject vehicle = vehicle(r);
        JSONObject body = new JSONObject(r.body);
        JSONArray steps = data.getJSONObject("checklists").getJSONArray(flow(r, vehicle));
        int index = Integer.parseInt(r.param("step"));
        boolean confirmed = body.has("confirmed");
        Map<Long, String> answers = new HashMap<>();
        JSONArray sent = confirmed ? body.getJSONArray("confirmed") : body.optJSONArray("validate");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            answers.put(sent.getJSONObject(i).getLong("id"), sent.getJSONObject(i).opt("answer").toString());
        }
        JSONArray invalid = new JSONArray(), toConfirm = new JSONArray();
        JSONArray groups = steps.getJSONObject(index).getJSONArray("questionGroups");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray questions = groups.getJSONObject(g).getJSONArray("questions");
            for (int q = 0; q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                long id = question.getLong("id");
                String answer = answers.get(id);
                JSONObject rules = question.optJSONObject("acceptableAnswers");
                if (rules == null || !visible(question, answers)) {
                    continue;
                }
                String field = question.optString("fieldDesc");
                if (answer == null || answer.isEmpty() || (question.getString("questionType").equals("CHECK") && !answer.equals("true"))) {
                    if (rules.optBoolean("required")) {
                        invalid.put(submission(id, answer, field + " is required"));
                    }
                } else if (rules.has("regularExpression") && !answer.matches(rules.getString("regularExpression"))) {
                    invalid.put(submission(id, answer, field + " is not valid"));
                } else if (question.has("atLeast") && answer.matches("[0-9]+")
                        && Long.parseLong(answer) < vehicle.getLong(question.getJSONObject("atLeast").getString("vehicleField"))) {
                    invalid.put(submission(id, answer, question.getJSONObject("atLeast").getString("message")));
                } else if (question.has("confirm") && !confirmed && answer.matches("[0-9]+")
                        && Long.parseLong(answer) > question.getJSONObject("confirm").getLong("above")) {
                    toConfirm.put(submission(id, answer, question.getJSONObject("confirm").getString("message")));
                }
            }
        }
        if (invalid.length() > 0 || toConfirm.length() > 0) {
            JSONObject same = step(r, vehicle, index);
            return json(same.put("invalidQuestions", invalid).put("questionsToConfirm", toConfirm));
        }
        return json(step(r, vehicle, Math.min(index + 1, steps.length() - 1)));
    }

    private static boolean visible(JSONObject question, Map<Long, String> answers) throws JSONException {
        JSONObject dependency = question.optJSONObject("dependOn");
        if (dependency == null) {
            return true;
        }
        String parent = answers.get(dependency.getLong("questionId"));
        boolean matches = false;
        JSONArray values = dependency.getJSONArray("values");
        for (int i = 0; i < values.length(); i++) {
            matches |= values.getString(i).equalsIgnoreCase(parent);
        }
        return dependency.getString("type").equals("INVISIBLE") != matches;
    }

    private static String flow(Request r, JSONObject vehicle) throws JSONException {
        return r.param("flow") != null ? r.param("flow") : vehicle.getString("checklist");
    }

    private JSONObject step(Request r, JSONObject vehicle, int index) throws JSONException {
        JSONObject template = data.getJSONObject("checklists").getJSONArray(flow(r, vehicle)).getJSONObject(index);
        String text = template.toString()
                .replace("{flow}", flow(r, vehicle))
                .replace("{base}", "https://" + r.host())
                .replace("{vid}", String.valueOf(vehicle.getInt("vid")))
                .replace("{step}", String.valueOf(index))
                .replace("{vin}", vehicle.getString("vin"))
                .replace("{lessee}", vehicle.optString("lesseeName"))
                .replace("{payoff}", String.valueOf(vehicle.optInt("grossPayoffAmount")));
        JSONObject step = new JSONObject(text);
        step.getJSONObject("context").put("vid", String.valueOf(vehicle.getInt("vid"))).put("stepIndex", index);
        JSONArray attributes = new JSONArray().put(new JSONObject().put("name", "vehicleId").put("value", String.valueOf(vehicle.getInt("vid"))))
                .put(new JSONObject().put("name", "auctionId").put("value", String.valueOf(vehicle.optInt("auctionId"))));
        if (step.optBoolean("grounds")) {
            grounded.add(vehicle.getString("vin"));
            attributes.put(new JSONObject().put("name", "grounded").put("value", "true"));
        }
        step.remove("grounds");
        return step.put("additionalAttrs", attributes);
    }

    private Response email(Request r, JSONObject account) throws JSONException {
        JSONObject vehicle = vehicle(r);
        emails.add(account.getString("email") + " " + vehicle.getString("vin"));
        return json(new JSONObject().put("description", "The payoff quote for " + vehicle.getString("vin")
                + " was e-mailed to " + account.getString("email")));
    }

    private Response pdf(Request r) throws JSONException {
        JSONObject vehicle = vehicle(r);
        String text = "Payoff quote " + vehicle.getString("vin") + " " + vehicle.optInt("grossPayoffAmount");
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R>>endobj\n"
                + "4 0 obj<</Length " + (text.length() + 28) + ">>stream\nBT /F1 12 Tf 72 720 Td (" + text + ") Tj ET\nendstream endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n";
        return new Response(200, "application/pdf", pdf);
    }

    // ---- purchase (auction engine)

    private Response buyContext(Request r) throws JSONException {
        JSONObject vehicle = find(data.getJSONArray("vehicles"), "auctionId", Integer.parseInt(r.param("aid")));
        if (vehicle == null) {
            return imolaError(404, "Vehicle no longer available");
        }
        String conversationId = "pc-" + UUID.randomUUID();
        purchaseConversations.put(conversationId, vehicle.getString("vin"));
        JSONObject terms = data.getJSONObject("purchase");
        return json(new JSONObject().put("conversationId", conversationId).put("vin", vehicle.getString("vin"))
                .put("vehicleId", vehicle.getInt("vid")).put("buyPrice", vehicle.getDouble("buyPrice"))
                .put("groundingPrice", vehicle.getDouble("groundingPrice")).put("reserveMet", true)
                .put("paymentMethods", terms.getJSONArray("paymentMethods"))
                .put("lineItems", terms.getJSONArray("lineItems"))
                .put("transportTermsAndConditions", terms.getJSONObject("transportTermsAndConditions")));
    }

    private Response purchaseContext(Request r) throws JSONException {
        JSONObject vehicle = find(data.getJSONArray("vehicles"), "vid", Integer.parseInt(r.param("vid")));
        if (vehicle == null) {
            return imolaError(404, "Vehicle no longer available");
        }
        return json(new JSONObject().put("aid", vehicle.getInt("auctionId"))
                .put("status", isPurchased(vehicle.getString("vin")) ? "SOLD" : "OPEN")
                .put("abpoPrices", vehicle.getJSONArray("abpoPrices")));
    }

    private Response purchase(Request r, String user) throws JSONException {
        String vin = purchaseConversations.get(String.valueOf(r.param("conversationId")));
        if (vin == null) {
            return imolaError(400, "The purchase has expired, please start again");
        } else if (isPurchased(vin)) {
            return imolaError(409, "Vehicle no longer available");
        }
        JSONObject vehicle = find(data.getJSONArray("vehicles"), "vin", vin);
        JSONObject purchase = new JSONObject().put("vin", vin).put("user", user);
        for (String key : new String[]{"buy", "taid", "abpoid", "pmid", "rVin"}) {
            purchase.putOpt(key, r.param(key));
        }
        purchases.add(purchase);
        return json(new JSONObject().put("buyPrice", Double.parseDouble(r.param("buy")))
                .put("groundingPrice", vehicle.getDouble("groundingPrice"))
                .put("lineItems", data.getJSONObject("purchase").getJSONArray("lineItems"))
                .put("emsg", "").put("psiOption", ""));
    }

    private boolean isPurchased(String vin) throws JSONException {
        synchronized (purchases) {
            for (JSONObject purchase : purchases) {
                if (purchase.getString("vin").equals(vin)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Response requestMbp(Request r) throws JSONException {
        JSONObject vehicle = find(data.getJSONArray("vehicles"), "vid", Integer.parseInt(r.param("vid")));
        return json(vehicle != null && vehicle.has("mbpPrice") ? new JSONObject().put("mbpPrice", vehicle.getInt("mbpPrice")) : new JSONObject());
    }

    // ---- helpers

    private JSONObject vehicle(Request r) throws JSONException {
        String id = r.param("vehicleId");
        return id == null ? null : find(data.getJSONArray("vehicles"), "vid", Integer.parseInt(id));
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.has(key) && String.valueOf(item.get(key)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject submission(long id, String answer, String message) throws JSONException {
        return new JSONObject().put("id", id).put("answer", answer).put("message", message);
    }

    private static Response json(JSONObject body) {
        return new Response(200, "application/json; charset=utf-8", body.toString());
    }

    private static Response authError(String code) throws JSONException {
        return new Response(401, "application/json", new JSONObject().put("error", code).toString());
    }

    private static Response error(int status, String code, String description) {
        try {
            JSONObject detail = new JSONObject().put("code", code).put("description", description).put("emsg", description);
            return new Response(status, "application/json", new JSONObject().put("emsg", description)
                    .put("statuses", new JSONArray().put(new JSONObject().put("status", detail))).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response imolaError(int status, String message) {
        return error(status, "PURCHASE_FAILED", message);
    }

    private static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static class Request {
        final String path;
        final String body;
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            this.body = out.toString(StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                params.putIfAbsent(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }

        String param(String key) {
            return params.get(key);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String host() {
            String host = header("Host");
            return host == null ? "les.example" : host.replaceFirst(":443$", "");
        }
    }
}
