// Stand-in for the app's server: its REST API (rest/ApiInterface) and its Firebase Realtime Database
// (the JSON paths under firebase_endpoint), a small HTTP server with its state in memory.
package com.lordedex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Serves every endpoint the app calls, on localhost, from state seeded by seed.json, the same
 * state as Firebase-style JSON under /firebase/ (GET path.json) and the web pages under /about/
 * (GET /about/name, HTML) that the app shows. It stands in for a server that commands cars, so it
 * also answers for the cars. Codes that would go out by SMS or e-mail are written to standard output.
 *
 * Start: java -cp CLASSES:gson.jar com.lordedex.backend.Main [port]; in-process: Main.start(port)
 * and Main.stop().
 */
public final class Main {
    /** The port the app's api_endpoint and firebase_endpoint strings name. */
    public static final int PORT = 8089;
    /** Where the Firebase tree is served; firebase_endpoint is http://localhost:PORT + this. */
    static final String FIREBASE_ROOT = "/firebase/";

    private static final String SEED = "seed.json";
    private static final Path SEED_SOURCE = Paths.get("stubs", "com", "lordedex", "backend", SEED);

    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;

    private static final Gson REST = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Firebase keeps no nulls: a null child is an absent one. */
    private static final Gson FIREBASE = new GsonBuilder().disableHtmlEscaping().create();

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** Starts the server with fresh state from the seed; a running one is stopped first. */
    public static synchronized void start(int port) throws IOException {
        start(port, seed -> { });
    }

    /** As start(port), with the seed first changed by the caller (e.g. a newer app release). */
    public static synchronized void start(int port, Consumer<JsonObject> change) throws IOException {
        stop();
        JsonObject seed = loadSeed();
        change.accept(seed);
        store = new Store(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", Main::handle);
        server.start();
        Store.log("listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            store = null;
        }
    }

    /** The seed from the class path, else from the source tree under the working directory. */
    private static JsonObject loadSeed() throws IOException {
        InputStream in = Main.class.getResourceAsStream(SEED);
        if (in == null) {
            if (!Files.exists(SEED_SOURCE)) {
                throw new IOException(SEED + " is neither on the class path nor at " + SEED_SOURCE.toAbsolutePath());
            }
            in = Files.newInputStream(SEED_SOURCE);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        String type = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            Store current;
            synchronized (Main.class) {
                current = store;
            }
            if (current == null) {
                throw ApiException.detail(HttpURLConnection.HTTP_UNAVAILABLE, "The server is stopping.");
            }
            synchronized (current) {
                current.tick();
                String route = request.method + " " + String.join("/", request.segments);
                if (current.answers.has(route)) {
                    // A route the seed fixes: 204 with no body, any other status with a detail.
                    status = current.answers.get(route).getAsInt();
                    body = status == HttpURLConnection.HTTP_NO_CONTENT ? "" : "{\"detail\":\"A server error occurred.\"}";
                } else if (request.segments.size() > 0 && request.segments.get(0).equals(FIREBASE_ROOT.replace("/", ""))) {
                    JsonElement answer = firebase(current, request);
                    status = HttpURLConnection.HTTP_OK;
                    body = FIREBASE.toJson(answer);
                } else if (request.method.equals("GET") && request.segments.size() == 2 && request.segments.get(0).equals("about")) {
                    status = HttpURLConnection.HTTP_OK;
                    body = current.page(request.segments.get(1));
                    type = "text/html; charset=utf-8";
                } else {
                    Answer answer = api(current, request);
                    status = answer.status;
                    body = answer.json == null ? "" : REST.toJson(answer.json);
                }
            }
        } catch (ApiException e) {
            status = e.status;
            body = REST.toJson(e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = "{\"detail\":\"A server error occurred.\"}";
        }
        Store.log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    // ---------------------------------------------------------------- Firebase

    /**
     * GET /firebase/a/b.json gives the value at a/b (null when absent). POST
     * /firebase/accounts:signInWithCustomToken {"token"} exchanges a custom token for the uid.
     */
    private static JsonElement firebase(Store store, Request request) {
        // Query parameters such as shallow, orderBy or limitToFirst are ignored here, while the
        // Realtime Database REST API applies them to what a GET returns.
        List<String> path = request.path(1);
        if (request.method.equals("POST") && path.size() == 1 && path.get(0).equals("accounts:signInWithCustomToken")) {
            int uid = store.firebaseUid(request.required("token"));
            JsonObject answer = new JsonObject();
            answer.addProperty("localId", String.valueOf(uid));
            // Echoes the caller's custom token as idToken and gives no refreshToken or expiresIn,
            // whereas Firebase's signInWithCustomToken issues a new ID token together with a
            // refresh token and its lifetime.
            answer.addProperty("idToken", request.required("token"));
            return answer;
        }
        // Writes with PUT, POST, PATCH or DELETE are refused with 405 here, while the Realtime
        // Database REST API accepts them at any path.
        if (!request.method.equals("GET")) {
            throw ApiException.detail(HttpURLConnection.HTTP_BAD_METHOD, "Method \"" + request.method + "\" not allowed.");
        }
        JsonElement node = store.firebaseTree();
        for (int i = 0; i < path.size(); i++) {
            String key = path.get(i);
            if (i == path.size() - 1) {
                if (!key.endsWith(".json")) {
                    throw ApiException.notFound();
                }
                key = key.substring(0, key.length() - ".json".length());
                if (key.isEmpty()) {
                    break;
                }
            }
            node = node.isJsonObject() && node.getAsJsonObject().has(key) ? node.getAsJsonObject().get(key) : JsonNull.INSTANCE;
        }
        return node;
    }

    // ---------------------------------------------------------------- REST

    private static final class Answer {
        final int status;
        final JsonElement json;

        Answer(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    private static Answer ok(JsonElement json) {
        return new Answer(HttpURLConnection.HTTP_OK, json);
    }

    private static Answer created(JsonElement json) {
        return new Answer(HttpURLConnection.HTTP_CREATED, json);
    }

    /** Routes /api/v1/... and /api/v2/...; a trailing slash is optional on every path. */
    private static Answer api(Store store, Request request) {
        List<String> segments = request.segments;
        if (segments.size() < 3 || !segments.get(0).equals("api")) {
            throw ApiException.notFound();
        }
        String route = request.method + " " + String.join("/", segments.subList(1, segments.size()));
        String method = request.method;
        String version = segments.get(1);
        String what = segments.get(2);
        int segmentCount = segments.size();
        boolean expandVehicle = request.query.getOrDefault("expand", "").contains("vehicle");

        // Without a token: settings, releases, services, regions, zones, login, sign-up, password.
        switch (route) {
            case "GET v2/settings":
                return ok(store.settings(request.origin));
            case "GET v2/appreleases":
                return ok(store.appReleases());
            case "GET v2/carsharingservices":
                return ok(store.servicePage());
            case "GET v2/serviceregions":
                return ok(store.serviceRegions(request.query.get("product")));
            case "GET v2/geofences":
                return ok(store.notificationZones());
            case "GET v1/damagetypes":
                return ok(store.damageTypes());
            case "GET v1/damagelocations":
                return ok(store.damageLocations());
            case "GET v1/rentals/rating_reasons":
                return ok(store.ratingReasons());
            case "POST v2/authenticate":
                return ok(store.authenticate(request.required("username"), request.required("password")));
            case "POST v2/token-refresh":
                return ok(store.refresh(request.required("token")));
            case "POST v1/carsharingcustomers":
                return created(store.createCustomer(request));
            case "POST v2/users/reset_password":
                return ok(store.resetPassword(request));
            case "POST v2/appopens":
                store.appOpen(request.authorization != null ? store.account(request.authorization) : null,
                        request.number("lat", 0), request.number("lng", 0));
                return created(new JsonObject());
            default:
                break;
        }

        Store.Account account = store.account(request.authorization);
        if (version.equals("v1") && what.equals("carsharingcustomers")) {
            if (segmentCount == 3 && method.equals("GET")) {
                return ok(store.customers(account));
            }
            Store.Account customer = segmentCount >= 4 ? store.own(account, segments.get(3)) : null;
            if (segmentCount == 4 && method.equals("PATCH")) {
                return ok(store.updateCustomer(customer, request));
            }
            if (segmentCount == 5) {
                switch (method + " " + segments.get(4)) {
                    case "POST resend_pin":
                        return ok(store.resendPin(customer));
                    case "POST accept_terms_of_service":
                        return ok(store.acceptTerms(customer, request));
                    case "POST mailing_address":
                        return ok(store.mailingAddress(customer, request));
                    case "POST driver_license":
                        return ok(store.driverLicense(customer, request));
                    case "POST driver_license_address":
                        return ok(store.driverLicenseAddress(customer, request));
                    case "POST reverify":
                        return ok(store.reverify(customer, request));
                    case "POST verify":
                        return ok(store.verify(customer, request));
                    case "POST cards":
                        return created(store.createCard(customer, request));
                    case "GET cards":
                        return ok(store.cards(customer));
                    default:
                        break;
                }
            }
        } else if (version.equals("v2") && what.equals("customers") && segmentCount == 5 && segments.get(4).equals("registration")) {
            Store.Account customer = store.own(account, segments.get(3));
            if (method.equals("GET")) {
                return ok(store.registrationDetails(customer, request.query.get("product")));
            }
            if (method.equals("POST")) {
                store.performRegistration(customer, request);
                return ok(new JsonObject());
            }
        } else if (route.equals("GET v2/users/cc_auth_token")) {
            return ok(store.creditCardClientToken());
        } else if (version.equals("v1") && what.equals("rentals")) {
            if (segmentCount == 3 && method.equals("POST")) {
                return created(store.reserve(account, request));
            }
            if (segmentCount == 3 && method.equals("GET")) {
                return ok(store.rentalList(account, request.query));
            }
            if (segmentCount == 4) {
                switch (method) {
                    case "GET":
                        return ok(store.rental(account, segments.get(3), expandVehicle));
                    case "PUT":
                        return ok(store.cancel(account, segments.get(3), request));
                    case "PATCH":
                        return ok(store.patchRental(account, segments.get(3), request, expandVehicle));
                    default:
                        break;
                }
            }
            if (segmentCount == 5 && method.equals("POST") && segments.get(4).equals("ratings")) {
                store.rate(account, segments.get(3), request);
                return created(new JsonObject());
            }
            if (segmentCount == 5 && method.equals("POST") && segments.get(4).equals("send_receipt")) {
                store.sendReceipt(account, segments.get(3));
                return ok(new JsonObject());
            }
        } else if (route.equals("GET v2/rentals")) {
            return ok(store.history(account, request.query, request.origin + "/api/v2/rentals/" + queryWithout(request, "page")));
        } else if (route.equals("POST v1/damagereports")) {
            return created(store.reportDamage(account, request));
        } else if (version.equals("v1") && what.equals("carsharingvehicles") && segmentCount == 5) {
            switch (method + " " + segments.get(4)) {
                case "GET damage_reports":
                    return ok(store.damageReports(segments.get(3)));
                case "POST discover":
                    return ok(store.discover(account, segments.get(3)));
                case "POST update_door_status":
                    return ok(store.doorStatus(account, segments.get(3), request));
                default:
                    break;
            }
        } else if (route.equals("GET v2/creditbalances/getforuser")) {
            return ok(store.creditBalance(account));
        } else if (version.equals("v2") && what.equals("coupons") && segmentCount == 5 && method.equals("POST")
                && segments.get(4).equals("activate")) {
            return ok(store.activateCoupon(account, segments.get(3)));
        }
        throw ApiException.notFound();
    }

    /** The request's query without one parameter, as "?a=1&b=2" ("" when nothing is left). */
    private static String queryWithout(Request request, String drop) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : request.query.entrySet()) {
            if (!entry.getKey().equals(drop)) {
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }
}
