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

/**
 * Serves every endpoint a job of the app calls, on localhost, from state seeded by seed.json,
 * the same state as Firebase-style JSON under /firebase/ (GET path.json) and the web pages under
 * /about/ (GET /about/name, HTML) that the app shows. It stands in for a
 * server that commands cars, so it also answers for the cars. Codes that would go out by SMS or
 * e-mail are written to standard output.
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
    public static synchronized void start(int port, java.util.function.Consumer<JsonObject> change) throws IOException {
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
            Request q = new Request(exchange);
            Store current;
            synchronized (Main.class) {
                current = store;
            }
            if (current == null) {
                throw ApiException.detail(503, "The server is stopping.");
            }
            synchronized (current) {
                current.tick();
                String route = q.method + " " + String.join("/", q.segments);
                if (current.answers.has(route)) {
                    // A route the seed fixes: 204 with no body, any other status with a detail.
                    status = current.answers.get(route).getAsInt();
                    body = status == 204 ? "" : "{\"detail\":\"A server error occurred.\"}";
                } else if (q.segments.size() > 0 && q.segments.get(0).equals(FIREBASE_ROOT.replace("/", ""))) {
                    JsonElement answer = firebase(current, q);
                    status = 200;
                    body = FIREBASE.toJson(answer);
                } else if (q.method.equals("GET") && q.segments.size() == 2 && q.segments.get(0).equals("about")) {
                    status = 200;
                    body = current.page(q.segments.get(1));
                    type = "text/html; charset=utf-8";
                } else {
                    Answer answer = api(current, q);
                    status = answer.status;
                    body = answer.json == null ? "" : REST.toJson(answer.json);
                }
            }
        } catch (ApiException e) {
            status = e.status;
            body = REST.toJson(e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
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
    private static JsonElement firebase(Store store, Request q) {
        List<String> path = q.path(1);
        if (q.method.equals("POST") && path.size() == 1 && path.get(0).equals("accounts:signInWithCustomToken")) {
            int uid = store.firebaseUid(q.required("token"));
            JsonObject answer = new JsonObject();
            answer.addProperty("localId", String.valueOf(uid));
            answer.addProperty("idToken", q.required("token"));
            return answer;
        }
        if (!q.method.equals("GET")) {
            throw ApiException.detail(405, "Method \"" + q.method + "\" not allowed.");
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
        return new Answer(200, json);
    }

    private static Answer created(JsonElement json) {
        return new Answer(201, json);
    }

    /** Routes /api/v1/... and /api/v2/...; a trailing slash is optional on every path. */
    private static Answer api(Store s, Request q) {
        List<String> p = q.segments;
        if (p.size() < 3 || !p.get(0).equals("api")) {
            throw ApiException.notFound();
        }
        String route = q.method + " " + String.join("/", p.subList(1, p.size()));
        String m = q.method;
        String v = p.get(1);
        String what = p.get(2);
        int n = p.size();
        boolean expandVehicle = q.query.getOrDefault("expand", "").contains("vehicle");

        // Without a token: settings, releases, services, regions, zones, login, sign-up, password.
        switch (route) {
            case "GET v2/settings":
                return ok(s.settings(q.origin));
            case "GET v2/appreleases":
                return ok(s.appReleases());
            case "GET v2/carsharingservices":
                return ok(s.servicePage());
            case "GET v2/serviceregions":
                return ok(s.serviceRegions(q.query.get("product")));
            case "GET v2/geofences":
                return ok(s.notificationZones());
            case "GET v1/damagetypes":
                return ok(s.damageTypes());
            case "GET v1/damagelocations":
                return ok(s.damageLocations());
            case "GET v1/rentals/rating_reasons":
                return ok(s.ratingReasons());
            case "POST v2/authenticate":
                return ok(s.authenticate(q.required("username"), q.required("password")));
            case "POST v2/token-refresh":
                return ok(s.refresh(q.required("token")));
            case "POST v1/carsharingcustomers":
                return created(s.createCustomer(q));
            case "POST v2/users/reset_password":
                return ok(s.resetPassword(q));
            case "POST v2/appopens":
                s.appOpen(q.authorization != null ? s.account(q.authorization) : null,
                        q.number("lat", 0), q.number("lng", 0));
                return created(new JsonObject());
            default:
                break;
        }

        Store.Account a = s.account(q.authorization);
        if (v.equals("v1") && what.equals("carsharingcustomers")) {
            if (n == 3 && m.equals("GET")) {
                return ok(s.customers(a));
            }
            Store.Account c = n >= 4 ? s.own(a, p.get(3)) : null;
            if (n == 4 && m.equals("PATCH")) {
                return ok(s.updateCustomer(c, q));
            }
            if (n == 5) {
                switch (m + " " + p.get(4)) {
                    case "POST resend_pin":
                        return ok(s.resendPin(c));
                    case "POST accept_terms_of_service":
                        return ok(s.acceptTerms(c, q));
                    case "POST mailing_address":
                        return ok(s.mailingAddress(c, q));
                    case "POST driver_license":
                        return ok(s.driverLicense(c, q));
                    case "POST driver_license_address":
                        return ok(s.driverLicenseAddress(c, q));
                    case "POST reverify":
                        return ok(s.reverify(c, q));
                    case "POST verify":
                        return ok(s.verify(c, q));
                    case "POST cards":
                        return created(s.createCard(c, q));
                    case "GET cards":
                        return ok(s.cards(c));
                    default:
                        break;
                }
            }
        } else if (v.equals("v2") && what.equals("customers") && n == 5 && p.get(4).equals("registration")) {
            Store.Account c = s.own(a, p.get(3));
            if (m.equals("GET")) {
                return ok(s.registrationDetails(c, q.query.get("product")));
            }
            if (m.equals("POST")) {
                s.performRegistration(c, q);
                return ok(new JsonObject());
            }
        } else if (route.equals("GET v2/users/cc_auth_token")) {
            return ok(s.creditCardClientToken());
        } else if (v.equals("v1") && what.equals("rentals")) {
            if (n == 3 && m.equals("POST")) {
                return created(s.reserve(a, q));
            }
            if (n == 3 && m.equals("GET")) {
                return ok(s.rentalList(a, q.query));
            }
            if (n == 4) {
                switch (m) {
                    case "GET":
                        return ok(s.rental(a, p.get(3), expandVehicle));
                    case "PUT":
                        return ok(s.cancel(a, p.get(3), q));
                    case "PATCH":
                        return ok(s.patchRental(a, p.get(3), q, expandVehicle));
                    default:
                        break;
                }
            }
            if (n == 5 && m.equals("POST") && p.get(4).equals("ratings")) {
                s.rate(a, p.get(3), q);
                return created(new JsonObject());
            }
            if (n == 5 && m.equals("POST") && p.get(4).equals("send_receipt")) {
                s.sendReceipt(a, p.get(3));
                return ok(new JsonObject());
            }
        } else if (route.equals("GET v2/rentals")) {
            return ok(s.history(a, q.query, q.origin + "/api/v2/rentals/" + queryWithout(q, "page")));
        } else if (route.equals("POST v1/damagereports")) {
            return created(s.reportDamage(a, q));
        } else if (v.equals("v1") && what.equals("carsharingvehicles") && n == 5) {
            switch (m + " " + p.get(4)) {
                case "GET damage_reports":
                    return ok(s.damageReports(p.get(3)));
                case "POST discover":
                    return ok(s.discover(a, p.get(3)));
                case "POST update_door_status":
                    return ok(s.doorStatus(a, p.get(3), q));
                default:
                    break;
            }
        } else if (route.equals("GET v2/creditbalances/getforuser")) {
            return ok(s.creditBalance(a));
        } else if (v.equals("v2") && what.equals("coupons") && n == 5 && m.equals("POST") && p.get(4).equals("activate")) {
            return ok(s.activateCoupon(a, p.get(3)));
        }
        throw ApiException.notFound();
    }

    /** The request's query without one parameter, as "?a=1&b=2" ("" when nothing is left). */
    private static String queryWithout(Request q, String drop) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : q.query.entrySet()) {
            if (!entry.getKey().equals(drop)) {
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }
}
