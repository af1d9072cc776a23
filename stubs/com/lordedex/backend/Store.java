// Stand-in for the app's server (see Main): its state in memory and the rules that change it.
package com.lordedex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accounts, tokens, cards, licences, phone codes, vehicles, rentals, damage reports, ratings,
 * credits and coupons. Seeded from seed.json; everything else is made by the requests. Time-driven
 * steps (the car's answer to a reservation, the end of an unused reservation) are applied by
 * {@link #tick()} before each request is answered. Callers hold the store's lock.
 */
final class Store {
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^\\+\\d{8,15}$");
    private static final Pattern DIGIT = Pattern.compile("\\d");
    private static final Pattern PIN = Pattern.compile("^\\d{4}$");
    private static final Pattern POSTAL_CODE = Pattern.compile("\\d{2,5}(-\\d{3,4})?");
    /** A card token may name the card: "tok_visa_4242_..." gives Visa ending in 4242. */
    private static final Pattern LAST_FOUR = Pattern.compile("(?:^|_)(\\d{4})(?=_|$)");
    private static final String[] CARD_BRANDS =
            {"Visa", "MasterCard", "American Express", "Amex", "Discover", "Maestro", "JCB", "Diners"};

    private final SecureRandom random = new SecureRandom();
    private final Tokens tokens = new Tokens();

    private final JsonObject rules;
    private final JsonObject settings;
    private final JsonObject systemStatus;
    private final JsonArray appReleases;
    private final JsonArray serviceRegions;
    private final JsonArray damageTypes;
    private final JsonArray damageLocations;
    private final JsonArray ratingReasons;
    private final JsonArray notificationZones;
    private final JsonObject pages;
    /** Routes a test's seed answers with a fixed status ("answers": {"GET api/v2/settings": 500}). */
    final JsonObject answers;
    private final ZoneId zone;

    private final Map<Integer, JsonObject> services = new LinkedHashMap<>();
    private final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Rental> rentals = new LinkedHashMap<>();
    private final List<JsonObject> damageReports = new ArrayList<>();

    private int nextAccountId = 1;
    private int nextRentalId = 1;
    private int nextCardId = 1;
    private int nextCreditId = 1;
    private int nextDamageReportId = 1;

    Store(JsonObject seed) {
        rules = seed.getAsJsonObject("rules");
        settings = seed.getAsJsonObject("settings");
        systemStatus = seed.getAsJsonObject("system_status");
        appReleases = seed.getAsJsonArray("app_releases");
        serviceRegions = seed.getAsJsonArray("service_regions");
        damageTypes = seed.getAsJsonArray("damage_types");
        damageLocations = seed.getAsJsonArray("damage_locations");
        ratingReasons = seed.getAsJsonArray("rating_reasons");
        notificationZones = seed.getAsJsonArray("notification_zones");
        pages = seed.getAsJsonObject("pages");
        answers = seed.has("answers") ? seed.getAsJsonObject("answers") : new JsonObject();
        zone = ZoneId.of(settings.get("timezone").getAsString());
        for (JsonElement service : seed.getAsJsonArray("services")) {
            services.put(service.getAsJsonObject().get("id").getAsInt(), service.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("vehicles")) {
            Vehicle vehicle = new Vehicle(element.getAsJsonObject());
            vehicles.put(vehicle.id, vehicle);
        }
        for (JsonElement coupon : seed.getAsJsonArray("coupons")) {
            coupons.put(coupon.getAsJsonObject().get("code").getAsString().toUpperCase(Locale.ROOT),
                    coupon.getAsJsonObject());
        }
        for (JsonElement report : seed.getAsJsonArray("damage_reports")) {
            JsonObject copy = report.getAsJsonObject().deepCopy();
            copy.addProperty("id", nextDamageReportId++);
            copy.add("reported_by_customer", JsonNull.INSTANCE);
            damageReports.add(copy);
        }
    }

    // ---------------------------------------------------------------- configuration

    JsonObject settings(String origin) {
        JsonObject answer = settings.deepCopy();
        answer.addProperty("firebase_url", origin + Main.FIREBASE_ROOT);
        return answer;
    }

    JsonArray appReleases() {
        return appReleases.deepCopy();
    }

    JsonObject servicePage() {
        JsonArray results = new JsonArray();
        for (JsonObject service : services.values()) {
            results.add(service.deepCopy());
        }
        return page(results, results.size(), null, null);
    }

    JsonArray serviceRegions(String product) {
        JsonArray answer = new JsonArray();
        for (JsonElement region : serviceRegions) {
            if (product == null || product.equalsIgnoreCase(region.getAsJsonObject().get("product").getAsString())) {
                answer.add(region.deepCopy());
            }
        }
        return answer;
    }

    JsonArray damageTypes() {
        return damageTypes.deepCopy();
    }

    JsonArray damageLocations() {
        return damageLocations.deepCopy();
    }

    JsonArray ratingReasons() {
        return ratingReasons.deepCopy();
    }

    JsonArray notificationZones() {
        return notificationZones.deepCopy();
    }

    /** A page of the service's web site (how it works, FAQ, terms, privacy, parking) as HTML. */
    String page(String name) {
        if (!pages.has(name)) {
            throw ApiException.notFound();
        }
        JsonObject page = pages.getAsJsonObject(name);
        String title = html(page.get("title").getAsString());
        StringBuilder answer = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        for (JsonElement paragraph : page.getAsJsonArray("text")) {
            answer.append("<p>").append(html(paragraph.getAsString())).append("</p>");
        }
        return answer.append("</body></html>").toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    void appOpen(Account account, double lat, double lng) {
        log("app opened at " + lat + "," + lng + (account != null ? " by customer " + account.id : ""));
    }

    // ---------------------------------------------------------------- tokens

    JsonObject authenticate(String username, String password) {
        Account account = byEmail(username);
        if (account == null || !account.password.equals(password)) {
            throw ApiException.badRequest("Unable to log in with provided credentials.");
        }
        return authentication(account);
    }

    JsonObject refresh(String token) {
        JsonObject claims = tokens.verify(token, HttpURLConnection.HTTP_BAD_REQUEST);
        Account account = accounts.get(claims.get("user_id").getAsInt());
        if (account == null) {
            throw ApiException.badRequest("User doesn't exist.");
        }
        return authentication(account);
    }

    /** The customer whose token the Authorization header ("JWT <token>") carries. */
    Account account(String authorization) {
        if (authorization == null || !authorization.startsWith("JWT ")) {
            throw ApiException.unauthorized("Authentication credentials were not provided.");
        }
        JsonObject claims = tokens.verify(authorization.substring(4), HttpURLConnection.HTTP_UNAUTHORIZED);
        Account account = accounts.get(claims.get("user_id").getAsInt());
        if (account == null) {
            throw ApiException.unauthorized("User doesn't exist.");
        }
        return account;
    }

    /** The customer id a Firebase custom token names. */
    int firebaseUid(String customToken) {
        JsonObject claims = tokens.verify(customToken, HttpURLConnection.HTTP_BAD_REQUEST);
        int uid = Integer.parseInt(claims.get("uid").getAsString());
        if (!accounts.containsKey(uid)) {
            throw ApiException.badRequest("User doesn't exist.");
        }
        return uid;
    }

    private JsonObject authentication(Account account) {
        long now = now();
        long authExpiry = now + rules.get("auth_token_days").getAsLong() * 86_400_000L;
        long firebaseExpiry = now + rules.get("firebase_token_minutes").getAsLong() * 60_000L;
        JsonObject authClaims = new JsonObject();
        authClaims.addProperty("user_id", account.id);
        authClaims.addProperty("username", account.email);
        authClaims.addProperty("exp", authExpiry / 1000);
        authClaims.addProperty("orig_iat", now / 1000);
        JsonObject firebaseClaims = new JsonObject();
        firebaseClaims.addProperty("uid", String.valueOf(account.id));
        firebaseClaims.addProperty("iat", now / 1000);
        firebaseClaims.addProperty("exp", firebaseExpiry / 1000);
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_token", tokens.sign(authClaims));
        answer.addProperty("auth_token_expiry", iso(authExpiry));
        answer.addProperty("new_firebase_token", tokens.sign(firebaseClaims));
        answer.addProperty("firebase_token_expiry", iso(firebaseExpiry));
        return answer;
    }

    // ---------------------------------------------------------------- customers

    JsonObject createCustomer(Request request) {
        String email = request.required("email").toLowerCase(Locale.ROOT);
        String password = request.required("password");
        String phone = request.required("phone_number");
        if (!EMAIL.matcher(email).matches()) {
            throw ApiException.field("email", "Enter a valid email address.");
        }
        if (byEmail(email) != null) {
            throw ApiException.field("email", "A user with that email already exists.");
        }
        if (password.length() < 6) {
            throw ApiException.field("password", "This password is too short. It must contain at least 6 characters.");
        }
        checkPhone(phone, null);
        Account account = new Account(nextAccountId++, email, password, phone);
        account.fullName = request.text("full_name");
        for (JsonElement service : rules.getAsJsonArray("default_customer_services")) {
            account.services.add(service.getAsInt());
        }
        accounts.put(account.id, account);
        log("customer " + account.id + " registered: " + email);
        sendVerificationCode(account);
        return customerJson(account);
    }

    /** GET carsharingcustomers/: the caller only. */
    JsonArray customers(Account account) {
        JsonArray answer = new JsonArray();
        answer.add(customerJson(account));
        return answer;
    }

    /** The customer {@code id} of the URL, which must be the caller's own. */
    Account own(Account caller, String id) {
        if (!String.valueOf(caller.id).equals(id)) {
            throw ApiException.notFound();
        }
        return caller;
    }

    JsonObject updateCustomer(Account account, Request request) {
        String first = request.text("first_name");
        String last = request.text("last_name");
        String pin = request.text("pin_number");
        String phone = request.text("phone_number");
        if (phone != null) {
            // A phone number as the profile shows it, with spaces or dashes, is stored without them.
            phone = phone.replaceAll("[\\s()-]", "");
        }
        if (first != null) {
            checkName("first_name", first);
        }
        if (last != null) {
            checkName("last_name", last);
        }
        if (pin != null && !PIN.matcher(pin).matches()) {
            throw ApiException.field("pin_number", "The PIN must be 4 digits.");
        }
        if (phone != null) {
            checkPhone(phone, account);
        }
        if (first != null) {
            account.firstName = first.trim();
        }
        if (last != null) {
            account.lastName = last.trim();
        }
        if (pin != null) {
            account.pin = pin;
        }
        if (phone != null) {
            account.phone = phone;
        }
        return customerJson(account);
    }

    JsonObject resendPin(Account account) {
        if (account.pin.isEmpty()) {
            throw ApiException.badRequest("No PIN has been set yet.");
        }
        log("SMS to " + account.phone + ": your PIN is " + account.pin);
        return customerJson(account);
    }

    JsonObject acceptTerms(Account account, Request request) {
        int version = request.requiredInt("last_signed_tos_version");
        int current = settings.get("terms_of_service_version").getAsInt();
        if (version < 1 || version > current) {
            throw ApiException.field("last_signed_tos_version", "There is no terms of service version " + version + ".");
        }
        account.tosVersion = version;
        return customerJson(account);
    }

    JsonObject mailingAddress(Account account, Request request) {
        String display = request.required("display_name");
        account.mailingAddress = place(request.number("lat", 0), request.number("lng", 0), display);
        log("access card for customer " + account.id + " will be mailed to: " + display);
        return customerJson(account);
    }

    JsonObject driverLicense(Account account, Request request) {
        String number = request.required("license_number");
        LocalDate expiry = date(request, "license_expiry_date");
        LocalDate birth = date(request, "date_of_birth");
        String state = request.required("license_issued_state");
        LocalDate today = LocalDate.now(zone);
        if (!birth.isBefore(today)) {
            throw ApiException.field("date_of_birth", "The date of birth must be in the past.");
        }
        long now = now();
        boolean oldEnough = !birth.plusYears(rules.get("min_driver_age").getAsInt()).isAfter(today);
        JsonObject license = new JsonObject();
        license.addProperty("mvr_id", "MVR-" + account.id + "-" + (now / 1000));
        license.addProperty("license_number", number);
        license.addProperty("license_expiry_date", expiry.toString());
        license.addProperty("date_of_birth", birth.toString());
        license.addProperty("license_issued_state", state);
        license.add("license_mailing_address", account.license != null
                ? account.license.get("license_mailing_address") : JsonNull.INSTANCE);
        // The driving-record check is the server's own; it answers at once from the age.
        license.addProperty("report_created_at", iso(now));
        license.addProperty("report_completed_at", iso(now));
        license.addProperty("candidate_id", "C-" + account.id);
        license.addProperty("is_license_verified", oldEnough);
        account.license = license;
        account.jumioReportCreatedAt = iso(now);
        account.jumioVerified = oldEnough;
        log("licence " + number + " of customer " + account.id + (oldEnough ? " verified" : " refused: under age"));
        return customerJson(account);
    }

    JsonObject driverLicenseAddress(Account account, Request request) {
        if (account.license == null) {
            throw ApiException.badRequest("Add a driver's license first.");
        }
        String display = request.required("display_name");
        JsonObject address = place(request.number("lat", 0), request.number("lng", 0), display);
        addressParts(address, display.trim().split("\\s+"));
        account.license.add("license_mailing_address", address);
        return customerJson(account);
    }

    /**
     * The parts of an address sent as one text (street and number, city, region, postal code), as
     * the server resolves them: the postal code is the last token that looks like one; the city
     * stands before it, after an optional two-letter region; the street number is the first token
     * with a digit in the rest, and the street the words beside it. Where the street comes first
     * ("Marszalkowska 104 Warszawa"), the words after the number are the city; where the number
     * does ("104 Main Street Springfield"), the city is the last word.
     */
    private static void addressParts(JsonObject address, String[] tokens) {
        int end = tokens.length;
        for (int i = tokens.length - 1; i > 0; i--) {
            if (POSTAL_CODE.matcher(tokens[i]).matches()) {
                address.addProperty("postal_code", tokens[i]);
                end = i;
                break;
            }
        }
        if (end > 1 && tokens[end - 1].matches("[A-Z]{2}")) {
            end--;
        }
        int number = 0;
        while (number < end && !DIGIT.matcher(tokens[number]).find()) {
            number++;
        }
        if (number == end) {
            addressPart(address, "street", tokens, 0, end - 1);
            addressPart(address, "locality", tokens, end - 1, end);
        } else if (number == 0) {
            int city = Math.max(end - 1, 1);
            addressPart(address, "street_number", tokens, 0, 1);
            addressPart(address, "street", tokens, 1, city);
            addressPart(address, "locality", tokens, city, end);
        } else {
            addressPart(address, "street", tokens, 0, number);
            addressPart(address, "street_number", tokens, number, number + 1);
            addressPart(address, "locality", tokens, number + 1, end);
        }
    }

    private static void addressPart(JsonObject address, String name, String[] tokens, int from, int to) {
        if (from < to) {
            address.addProperty(name, String.join(" ", Arrays.copyOfRange(tokens, from, to)));
        }
    }

    JsonObject reverify(Account account, Request request) {
        String phone = request.required("phone");
        checkPhone(phone, account);
        if (!phone.equals(account.phone)) {
            account.phone = phone;
            account.verified = false;
        }
        sendVerificationCode(account);
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", "A verification code was sent to " + phone + ".");
        return answer;
    }

    JsonObject verify(Account account, Request request) {
        String code = request.required("verification_code");
        if (account.verificationCode == null || !account.verificationCode.equals(code)) {
            throw ApiException.field("verification_code", "Invalid verification code.");
        }
        account.verified = true;
        account.verificationCode = null;
        log("customer " + account.id + " verified " + account.phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("verified", true);
        return answer;
    }

    JsonObject registrationDetails(Account account, String product) {
        if (product == null || product.trim().isEmpty()) {
            throw ApiException.field("product", "This field is required.");
        }
        JsonObject data = new JsonObject();
        data.add("completed_at", account.registrationCompletedAt == 0
                ? JsonNull.INSTANCE : new JsonPrimitive(iso(account.registrationCompletedAt)));
        JsonObject fee = new JsonObject();
        fee.addProperty("registration_fee_text", rules.get("registration_fee_text").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("customer_registration_data", data);
        answer.add("registration_fee_details", fee);
        return answer;
    }

    void performRegistration(Account account, Request request) {
        request.required("product");
        request.number("lat", 0);
        request.number("lng", 0);
        if (card(account) == null) {
            throw ApiException.badRequest("Add a payment card first.");
        }
        if (account.registrationCompletedAt == 0) {
            account.registrationCompletedAt = now();
            log("registration of customer " + account.id + " completed; fee: "
                    + rules.get("registration_fee_text").getAsString());
        }
    }

    JsonObject resetPassword(Request request) {
        String phone = request.required("phone_number");
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.phone.equals(phone)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw ApiException.field("phone_number", "There is no account with this phone number.");
        }
        account.password = Tokens.random(6);
        log("SMS to " + phone + ": your new password is " + account.password);
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", "A new password was sent to " + phone + ".");
        return answer;
    }

    // ---------------------------------------------------------------- cards and credits

    JsonObject createCard(Account account, Request request) {
        String token = request.required("stripe_token");
        Card card = new Card();
        card.id = nextCardId++;
        card.token = token;
        card.type = "Card";
        List<String> words = Arrays.asList(token.toLowerCase(Locale.ROOT).split("_"));
        for (String brand : CARD_BRANDS) {
            if (words.contains(brand.toLowerCase(Locale.ROOT).replace(" ", ""))) {
                card.type = brand;
                break;
            }
        }
        Matcher lastFour = LAST_FOUR.matcher(token);
        card.lastFour = lastFour.find() ? lastFour.group(1) : "";
        for (Card old : account.cards) {
            old.inUse = false;
        }
        account.cards.add(card);
        log("card " + card.type + " ending in " + card.lastFour + " added for customer " + account.id);
        return card.json();
    }

    JsonArray cards(Account account) {
        JsonArray answer = new JsonArray();
        for (Card card : account.cards) {
            answer.add(card.json());
        }
        return answer;
    }

    JsonObject creditBalance(Account account) {
        long now = now();
        JsonArray credits = new JsonArray();
        long updated = account.createdAt;
        for (Credit credit : account.credits) {
            credits.add(credit.json(money(credit.total)));
            updated = Math.max(updated, credit.updatedAt);
        }
        double usable = usableBalance(account, now);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.id);
        answer.addProperty("created_at", iso(account.createdAt));
        answer.addProperty("updated_at", iso(updated));
        answer.addProperty("usable_balance_amount", usable);
        answer.addProperty("usable_balance_amount_display", money(usable));
        answer.add("credits", credits);
        return answer;
    }

    JsonObject activateCoupon(Account account, String code) {
        JsonObject coupon = coupons.get(code.trim().toUpperCase(Locale.ROOT));
        if (coupon == null) {
            throw ApiException.notFound();
        }
        String key = coupon.get("code").getAsString();
        if (!coupon.get("active").getAsBoolean()) {
            throw ApiException.field("code", "This coupon is no longer valid.");
        }
        for (Credit credit : account.credits) {
            if (credit.couponCode.equals(key)) {
                throw ApiException.field("code", "You have already activated this coupon.");
            }
        }
        long now = now();
        Credit credit = new Credit();
        credit.id = nextCreditId++;
        credit.couponCode = key;
        credit.total = coupon.get("coupon_amount").getAsDouble();
        credit.remaining = credit.total;
        credit.expiresAt = now + coupon.get("valid_days").getAsLong() * 86_400_000L;
        credit.createdAt = now;
        credit.updatedAt = now;
        account.credits.add(credit);
        log("coupon " + key + " activated by customer " + account.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", key);
        answer.addProperty("coupon_amount", credit.total);
        answer.addProperty("coupon_amount_display", money(credit.total));
        return answer;
    }

    JsonObject creditCardClientToken() {
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_token", Tokens.random(48));
        return answer;
    }

    // ---------------------------------------------------------------- vehicles

    JsonArray damageReports(String vehicleId) {
        Vehicle vehicle = vehicle(vehicleId);
        JsonArray answer = new JsonArray();
        for (JsonObject report : damageReports) {
            if (report.get("vehicle").getAsInt() == vehicle.id) {
                answer.add(report.deepCopy());
            }
        }
        return answer;
    }

    JsonArray reportDamage(Account account, Request request) {
        int vehicleId = request.requiredInt("vehicle");
        if (!vehicles.containsKey(vehicleId)) {
            throw ApiException.field("vehicle", "Invalid pk \"" + vehicleId + "\" - object does not exist.");
        }
        JsonElement damages = request.fields.get("damages");
        if (damages == null || !damages.isJsonArray() || damages.getAsJsonArray().size() == 0) {
            throw ApiException.field("damages", "This list may not be empty.");
        }
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement damage : damages.getAsJsonArray()) {
            int type = listed(damage, "type", damageTypes);
            int location = listed(damage, "location", damageLocations);
            JsonObject report = new JsonObject();
            report.addProperty("id", nextDamageReportId++);
            report.addProperty("vehicle", vehicleId);
            report.addProperty("type", type);
            report.addProperty("location", location);
            report.addProperty("reported_by_customer", account.id);
            made.add(report);
        }
        JsonArray answer = new JsonArray();
        for (JsonObject report : made) {
            damageReports.add(report);
            answer.add(report.deepCopy());
        }
        log(made.size() + " damage(s) reported on vehicle " + vehicleId + " by customer " + account.id);
        return answer;
    }

    JsonObject discover(Account account, String vehicleId) {
        Vehicle vehicle = vehicle(vehicleId);
        Rental rental = rentalOf(account, vehicle);
        if (!rental.acknowledged()) {
            throw ApiException.badRequest("The car has not confirmed the reservation yet.");
        }
        log("car " + vehicle.plate() + ": flashes its lights and sounds the horn");
        return vehicle.json();
    }

    JsonObject doorStatus(Account account, String vehicleId, Request request) {
        Vehicle vehicle = vehicle(vehicleId);
        String command = request.required("door_status").toLowerCase(Locale.ROOT);
        if (!command.equals("lock") && !command.equals("unlock")) {
            throw ApiException.field("door_status", "\"" + command + "\" is not a valid choice.");
        }
        Rental rental = rentalOf(account, vehicle);
        if (!rental.acknowledged()) {
            throw ApiException.badRequest("The car has not confirmed the reservation yet.");
        }
        long now = now();
        if (command.equals("unlock")) {
            if (rental.bookedAt == 0) {
                rental.bookedAt = now;
                rental.startLocation = vehicle.location.deepCopy();
                rental.fuelStart = vehicle.fuel();
                log("rental " + rental.id + " booked: first unlock of " + vehicle.plate());
            }
            if (rental.parkedSince != 0) {
                rental.parkedMillis += now - rental.parkedSince;
                rental.parkedSince = 0;
            }
            vehicle.reservationStatus = "booked";
            vehicle.doorStatus = "unlocked";
        } else {
            if (rental.bookedAt != 0 && rental.parkedSince == 0) {
                rental.parkedSince = now;
                rental.parkedTimes++;
                vehicle.reservationStatus = "booked parked";
            }
            vehicle.doorStatus = "locked";
        }
        log("car " + vehicle.plate() + ": doors " + vehicle.doorStatus);
        return vehicle.json();
    }

    // ---------------------------------------------------------------- rentals

    JsonObject reserve(Account account, Request request) {
        int customer = request.requiredInt("customer");
        int vehicleId = request.requiredInt("vehicle");
        if (customer != account.id) {
            throw ApiException.field("customer", "You can only reserve for yourself.");
        }
        Vehicle vehicle = vehicles.get(vehicleId);
        if (vehicle == null) {
            throw ApiException.field("vehicle", "Invalid pk \"" + vehicleId + "\" - object does not exist.");
        }
        if (!account.verified) {
            throw ApiException.badRequest("Your account is not verified yet.");
        }
        if (card(account) == null) {
            throw ApiException.badRequest("Add a payment card before you reserve.");
        }
        if (active(account) != null) {
            throw ApiException.badRequest("You already have an active rental.");
        }
        long now = now();
        Long blockedUntil = account.blocked.get(vehicleId);
        if (blockedUntil != null && blockedUntil > now) {
            throw ApiException.field("vehicle", "This vehicle is blocked for you until " + display(blockedUntil) + ".");
        }
        Rental rental = new Rental();
        rental.id = nextRentalId++;
        rental.customer = account.id;
        rental.vehicle = vehicleId;
        rental.createdAt = now;
        rental.answerAt = now + rules.get("ack_delay_seconds").getAsLong() * 1000L;
        rental.validUntil = now + rules.get("reservation_minutes").getAsLong() * 60_000L;
        // The car's answer is decided now and shown from answerAt on, as the car would send it.
        if (vehicle.defect) {
            rental.answer = "nackdefect";
        } else if (vehicle.rental != 0 && vehicle.reservationStatus.startsWith("booked")) {
            rental.answer = "nackbooked";
        } else if (vehicle.rental != 0) {
            rental.answer = "nackreserved";
        } else {
            rental.answer = "ack";
            vehicle.rental = rental.id;
            vehicle.available = false;
            vehicle.reservationStatus = "reserved";
        }
        rentals.put(rental.id, rental);
        account.rental = rental.id;
        log("rental " + rental.id + ": customer " + account.id + " reserves " + vehicle.plate()
                + "; the car will answer " + rental.answer);
        return rentalJson(rental, false);
    }

    JsonObject rental(Account account, String id, boolean expandVehicle) {
        return rentalJson(ownRental(account, id), expandVehicle);
    }

    JsonObject cancel(Account account, String id, Request request) {
        Rental rental = ownRental(account, id);
        instant(request, "cancelled_at");
        if (rental.cancelledAt != 0 || rental.endAt != 0 || rental.refused()) {
            throw ApiException.field("cancelled_at", "This rental is already over.");
        }
        if (rental.bookedAt != 0) {
            throw ApiException.field("cancelled_at", "A started rental can't be cancelled; end it instead.");
        }
        close(rental, now(), "byCustomer");
        return rentalJson(rental, false);
    }

    JsonObject patchRental(Account account, String id, Request request, boolean expandVehicle) {
        Rental rental = ownRental(account, id);
        boolean changed = false;
        if (request.has("damage_screen_shown")) {
            rental.damageScreenShown = Boolean.parseBoolean(request.text("damage_screen_shown"));
            changed = true;
        }
        if (request.has("navigation_lat") || request.has("navigation_lng") || request.has("navigation_display_name")) {
            rental.navigation = place(request.number("navigation_lat", 0), request.number("navigation_lng", 0),
                    request.text("navigation_display_name"));
            log("rental " + rental.id + ": destination " + request.text("navigation_display_name"));
            changed = true;
        }
        if (request.has("end_datetime")) {
            instant(request, "end_datetime");
            end(rental);
            changed = true;
        }
        if (!changed) {
            throw ApiException.badRequest("Nothing to update.");
        }
        return rentalJson(rental, expandVehicle);
    }

    JsonObject history(Account account, Map<String, String> query, String url) {
        List<Rental> list = rentals(account, "true".equalsIgnoreCase(query.get("completed")));
        int size = rules.get("history_page_size").getAsInt();
        int pageNumber;
        try {
            pageNumber = Integer.parseInt(query.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            throw ApiException.detail(HttpURLConnection.HTTP_NOT_FOUND, "Invalid page.");
        }
        int pages = Math.max(1, (list.size() + size - 1) / size);
        if (pageNumber < 1 || pageNumber > pages) {
            throw ApiException.detail(HttpURLConnection.HTTP_NOT_FOUND, "Invalid page.");
        }
        JsonArray results = new JsonArray();
        for (Rental rental : list.subList((pageNumber - 1) * size, Math.min(list.size(), pageNumber * size))) {
            results.add(rentalJson(rental, true));
        }
        String base = url + (url.contains("?") ? "&" : "?") + "page=";
        return page(results, list.size(),
                pageNumber < pages ? base + (pageNumber + 1) : null,
                pageNumber > 1 ? base + (pageNumber - 1) : null);
    }

    JsonArray rentalList(Account account, Map<String, String> query) {
        JsonArray answer = new JsonArray();
        for (Rental rental : rentals(account, "true".equalsIgnoreCase(query.get("completed")))) {
            answer.add(rentalJson(rental, true));
        }
        return answer;
    }

    void rate(Account account, String id, Request request) {
        Rental rental = ownRental(account, id);
        if (rental.endAt == 0) {
            throw ApiException.badRequest("Only an ended rental can be rated.");
        }
        if (rental.rating != null) {
            throw ApiException.badRequest("This rental has already been rated.");
        }
        int score = request.requiredInt("score");
        if (score < 1 || score > 5) {
            throw ApiException.field("score", "Ensure this value is between 1 and 5.");
        }
        JsonArray reasons = new JsonArray();
        JsonElement given = request.fields.get("reasons");
        if (given != null && given.isJsonArray()) {
            for (JsonElement reason : given.getAsJsonArray()) {
                int reasonId = reason.getAsInt();
                // -1 is the app's own "something else", told in the comment.
                if (reasonId != -1 && find(ratingReasons, reasonId) == null) {
                    throw ApiException.field("reasons", "Invalid pk \"" + reasonId + "\" - object does not exist.");
                }
                reasons.add(reasonId);
            }
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("score", score);
        rating.addProperty("comment", request.text("comment") == null ? "" : request.text("comment"));
        rating.add("reasons", reasons);
        rating.addProperty("created_at", iso(now()));
        rental.rating = rating;
        log("rental " + rental.id + " rated " + score);
    }

    void sendReceipt(Account account, String id) {
        Rental rental = ownRental(account, id);
        if (rental.endAt == 0) {
            throw ApiException.badRequest("The rental has not ended yet.");
        }
        StringBuilder text = new StringBuilder("receipt " + rental.payment.get("short_receipt_id").getAsString()
                + " e-mailed to " + account.email + ":");
        for (JsonElement line : rental.paymentDisplay) {
            text.append(" ").append(line.getAsJsonObject().get("display").getAsString())
                    .append(" ").append(line.getAsJsonObject().get("amount").getAsString()).append(";");
        }
        text.append(" total ").append(money(rental.payment.get("total_to_charge").getAsDouble()));
        log(text.toString());
    }

    // ---------------------------------------------------------------- Firebase view

    /** The tree served under /firebase/: carsharing/vehicles, carsharing/customers, system_status. */
    JsonObject firebaseTree() {
        JsonObject vehicleTree = new JsonObject();
        for (Vehicle vehicle : vehicles.values()) {
            vehicleTree.add(String.valueOf(vehicle.id), vehicle.json());
        }
        JsonObject customerTree = new JsonObject();
        for (Account account : accounts.values()) {
            customerTree.add(String.valueOf(account.id), customerJson(account));
        }
        JsonObject carsharing = new JsonObject();
        carsharing.add("vehicles", vehicleTree);
        carsharing.add("customers", customerTree);
        JsonObject root = new JsonObject();
        root.add("carsharing", carsharing);
        root.add("system_status", systemStatus.deepCopy());
        return root;
    }

    // ---------------------------------------------------------------- time-driven steps

    /** Applies the car's answers that have arrived and ends reservations whose time ran out unused. */
    void tick() {
        long now = now();
        for (Rental rental : rentals.values()) {
            if (!rental.answerSeen && now >= rental.answerAt) {
                rental.answerSeen = true;
                if (rental.answer.equals("nackdefect")) {
                    // The car reported a defect: it leaves the map until it is repaired.
                    vehicles.get(rental.vehicle).available = false;
                }
            }
            if (rental.acknowledged() && rental.bookedAt == 0 && rental.cancelledAt == 0
                    && now >= rental.validUntil) {
                close(rental, rental.validUntil, "reservationTimeout");
                rental.expiredAt = rental.validUntil;
                long minutes = rules.get("block_after_timeout_minutes").getAsLong();
                accounts.get(rental.customer).blocked.put(rental.vehicle, rental.validUntil + minutes * 60_000L);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private void close(Rental rental, long at, String reason) {
        rental.cancelledAt = at;
        rental.cancellationReason = reason;
        Vehicle vehicle = vehicles.get(rental.vehicle);
        if (vehicle.rental == rental.id) {
            vehicle.free();
        }
        log("rental " + rental.id + " cancelled: " + reason);
    }

    private void end(Rental rental) {
        if (rental.endAt != 0 || rental.cancelledAt != 0) {
            throw ApiException.field("end_datetime", "This rental is already over.");
        }
        if (rental.bookedAt == 0) {
            throw ApiException.field("end_datetime", "The rental has not started.");
        }
        long now = now();
        Vehicle vehicle = vehicles.get(rental.vehicle);
        if (rental.parkedSince != 0) {
            rental.parkedMillis += now - rental.parkedSince;
            rental.parkedSince = 0;
        }
        rental.endAt = now;
        rental.endLocation = vehicle.location.deepCopy();
        rental.fuelEnd = vehicle.fuel();
        charge(accounts.get(rental.customer), rental, vehicle);
        vehicle.free();
        log("rental " + rental.id + " ended; charged " + rental.totalDisplay);
    }

    /** Fare by the minute at the rates of the vehicle's service, less the customer's credits. */
    private void charge(Account account, Rental rental, Vehicle vehicle) {
        JsonObject pricing = services.get(vehicle.serviceFor(account)).getAsJsonObject("pricing");
        long total = rental.endAt - rental.bookedAt;
        long parkedMinutes = (rental.parkedMillis + 59_999) / 60_000;
        long driveMinutes = Math.max(1, (total - rental.parkedMillis + 59_999) / 60_000);
        double driveFare = round(driveMinutes * pricing.get("driving_rate").getAsDouble());
        double parkedFare = round(parkedMinutes * pricing.get("parking_rate").getAsDouble());
        double fare = round(driveFare + parkedFare);
        double discount = 0;
        List<Credit> credits = new ArrayList<>(account.credits);
        credits.sort(Comparator.comparingLong(credit -> credit.expiresAt));
        for (Credit credit : credits) {
            if (credit.expiresAt >= rental.endAt && credit.remaining > 0 && discount < fare) {
                double used = round(Math.min(credit.remaining, fare - discount));
                credit.remaining = round(credit.remaining - used);
                credit.updatedAt = rental.endAt;
                discount = round(discount + used);
            }
        }
        double toCharge = round(fare - discount);
        Card card = card(account);

        JsonArray lines = new JsonArray();
        lines.add(line("Driving " + driveMinutes + " min", money(driveFare), false));
        lines.add(line("Parking " + parkedMinutes + " min", money(parkedFare), false));
        if (discount > 0) {
            lines.add(line("Credit", "-" + money(discount), true));
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", rental.id);
        payment.add("card", card.json());
        payment.addProperty("fare", fare);
        payment.addProperty("total_to_charge", toCharge);
        payment.addProperty("payment_mode", "card");
        payment.addProperty("customer_charge_id", "ch_" + rental.id);
        payment.addProperty("customer_debited_at", iso(rental.endAt));
        payment.add("debit_failed_at", JsonNull.INSTANCE);
        payment.add("debit_feailed_reason", JsonNull.INSTANCE);
        payment.addProperty("transaction_fee", "0.00");
        payment.addProperty("total_to_pay", String.format(Locale.ROOT, "%.2f", toCharge));
        payment.addProperty("is_refunded", false);
        payment.add("refund_reason", JsonNull.INSTANCE);
        payment.addProperty("credit_card", card.id);
        payment.add("trip", JsonNull.INSTANCE);
        payment.addProperty("drive_time", (float) driveMinutes);
        payment.addProperty("parked_time", (float) parkedMinutes);
        payment.addProperty("drive_fare", driveFare);
        payment.addProperty("parked_fare", parkedFare);
        // Prices include 23 % VAT.
        payment.addProperty("tax", round(toCharge * 23 / 123));
        payment.addProperty("trust_and_safety_fee", 0.0);
        payment.add("discounts", new JsonArray());
        payment.addProperty("short_receipt_id", String.format(Locale.ROOT, "R-%06d", rental.id));
        rental.payment = payment;
        rental.paymentDisplay = lines;
        rental.totalDisplay = money(toCharge);
    }

    private JsonObject rentalJson(Rental rental, boolean expandVehicle) {
        Vehicle vehicle = vehicles.get(rental.vehicle);
        long minutes = rules.get("reservation_minutes").getAsLong();
        JsonObject json = new JsonObject();
        json.addProperty("id", rental.id);
        json.addProperty("customer", rental.customer);
        json.add("vehicle", expandVehicle ? vehicle.json() : new JsonPrimitive(vehicle.id));
        json.addProperty("valid_until", iso(rental.validUntil));
        json.addProperty("validity", minutes);
        json.addProperty("event_id", "rental-" + rental.id);
        json.addProperty("in_progress", rental.acknowledged() && rental.endAt == 0 && rental.cancelledAt == 0);
        json.addProperty("has_rental_data", rental.bookedAt != 0);
        json.add("expired_at", time(rental.expiredAt));
        json.add("cancelled_at", time(rental.cancelledAt));
        json.addProperty("cancellation_reason", rental.cancellationReason);
        json.addProperty("reservation_code", rental.reservationCode());
        json.add("booked_at", time(rental.bookedAt));
        json.add("start_datetime", time(rental.bookedAt));
        json.add("end_datetime", time(rental.endAt));
        json.add("mileage_start", JsonNull.INSTANCE);
        json.add("mileage_end", JsonNull.INSTANCE);
        json.add("parking_fee", JsonNull.INSTANCE);
        json.addProperty("parked_times", rental.parkedTimes);
        json.add("parking_fee_accepted", JsonNull.INSTANCE);
        json.addProperty("idle_time", rental.parkedMillis / 60_000.0);
        json.add("cleanness", JsonNull.INSTANCE);
        json.add("fuel_percent_start", rental.fuelStart == null ? JsonNull.INSTANCE : new JsonPrimitive(rental.fuelStart));
        json.add("fuel_percent_end", rental.fuelEnd == null ? JsonNull.INSTANCE : new JsonPrimitive(rental.fuelEnd));
        json.add("fuel_liter_start", JsonNull.INSTANCE);
        json.add("fuel_liter_end", JsonNull.INSTANCE);
        json.addProperty("row_created_at", iso(rental.createdAt));
        json.add("payment", rental.payment == null ? JsonNull.INSTANCE : rental.payment.deepCopy());
        json.add("charge_id", rental.payment == null ? JsonNull.INSTANCE : rental.payment.get("customer_charge_id"));
        json.add("payment_display", rental.paymentDisplay == null ? JsonNull.INSTANCE : rental.paymentDisplay.deepCopy());
        json.add("total_to_charge_display", rental.totalDisplay == null ? JsonNull.INSTANCE : new JsonPrimitive(rental.totalDisplay));
        json.addProperty("damage_screen_shown", rental.damageScreenShown);
        json.add("start_location", rental.startLocation == null ? JsonNull.INSTANCE : rental.startLocation.deepCopy());
        json.add("end_location", rental.endLocation == null ? JsonNull.INSTANCE : rental.endLocation.deepCopy());
        json.add("mileage_driven", rental.endAt == 0 ? JsonNull.INSTANCE : new JsonPrimitive(String.format(Locale.ROOT, "%.1f",
                distanceKm(rental.startLocation, rental.endLocation))));
        json.add("total_time_display", rental.endAt == 0 ? JsonNull.INSTANCE : new JsonPrimitive(duration(rental.endAt - rental.bookedAt)));
        json.add("rating", rental.rating == null ? JsonNull.INSTANCE : rental.rating.deepCopy());
        json.add("booked_at_display", rental.bookedAt == 0 ? JsonNull.INSTANCE : new JsonPrimitive(display(rental.bookedAt)));
        json.add("end_datetime_display", rental.endAt == 0 ? JsonNull.INSTANCE : new JsonPrimitive(display(rental.endAt)));
        json.addProperty("reservation_mode", "Online");
        json.add("navigation", rental.navigation == null ? JsonNull.INSTANCE : rental.navigation.deepCopy());
        return json;
    }

    private JsonObject customerJson(Account account) {
        long now = now();
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("username", account.email);
        user.addProperty("email", account.email);
        user.addProperty("first_name", account.firstName);
        user.addProperty("last_name", account.lastName);
        JsonArray customerServices = new JsonArray();
        for (int service : account.services) {
            customerServices.add(services.get(service).deepCopy());
        }
        JsonArray blocked = new JsonArray();
        for (Map.Entry<Integer, Long> entry : account.blocked.entrySet()) {
            if (entry.getValue() > now) {
                Vehicle vehicle = vehicles.get(entry.getKey());
                JsonObject block = new JsonObject();
                block.addProperty("vehicle", vehicle.id);
                block.addProperty("license_plate_number", vehicle.plate());
                block.addProperty("vin_number", "VIN" + vehicle.id);
                block.addProperty("blocked_until", iso(entry.getValue()));
                blocked.add(block);
            }
        }
        String fullName = account.fullName != null ? account.fullName
                : (account.firstName + " " + account.lastName).trim();
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.add("user", user);
        json.addProperty("phone_number", account.phone);
        json.addProperty("full_name", fullName);
        json.addProperty("verified", account.verified);
        json.addProperty("pin_number", account.pin);
        json.add("mailing_address", account.mailingAddress == null ? JsonNull.INSTANCE : account.mailingAddress.deepCopy());
        json.addProperty("mailing_address_needed", account.mailingAddress == null);
        json.add("mailing_address_display", account.mailingAddress == null ? JsonNull.INSTANCE
                : account.mailingAddress.get("short_display_address"));
        json.add("services", customerServices);
        json.addProperty("has_valid_cc", card(account) != null);
        json.addProperty("is_jumio_verified", account.jumioVerified);
        json.add("jumio_report_created_at", account.jumioReportCreatedAt == null ? JsonNull.INSTANCE
                : new JsonPrimitive(account.jumioReportCreatedAt));
        json.add("blocked_vehicles", blocked);
        json.addProperty("last_signed_tos_version", account.tosVersion);
        json.add("license", account.license == null ? JsonNull.INSTANCE : account.license.deepCopy());
        json.add("rental", account.rental == 0 ? JsonNull.INSTANCE : rentalJson(rentals.get(account.rental), true));
        return json;
    }

    private static JsonObject page(JsonArray results, int count, String next, String previous) {
        JsonObject page = new JsonObject();
        page.addProperty("count", count);
        page.add("next", next == null ? JsonNull.INSTANCE : new JsonPrimitive(next));
        page.add("previous", previous == null ? JsonNull.INSTANCE : new JsonPrimitive(previous));
        page.add("results", results);
        return page;
    }

    private List<Rental> rentals(Account account, boolean completedOnly) {
        List<Rental> list = new ArrayList<>();
        for (Rental rental : rentals.values()) {
            if (rental.customer == account.id && (!completedOnly || rental.endAt != 0)) {
                list.add(rental);
            }
        }
        list.sort(Comparator.comparingLong((Rental rental) -> rental.bookedAt != 0 ? rental.bookedAt : rental.createdAt).reversed());
        return list;
    }

    private Rental ownRental(Account account, String id) {
        for (Rental rental : rentals.values()) {
            if (String.valueOf(rental.id).equals(id) && rental.customer == account.id) {
                return rental;
            }
        }
        throw ApiException.notFound();
    }

    private Rental active(Account account) {
        Rental rental = account.rental == 0 ? null : rentals.get(account.rental);
        return rental != null && rental.cancelledAt == 0 && rental.endAt == 0 && !rental.refused() ? rental : null;
    }

    private Rental rentalOf(Account account, Vehicle vehicle) {
        Rental rental = active(account);
        if (rental == null || rental.vehicle != vehicle.id) {
            throw ApiException.badRequest("You have no rental of this vehicle.");
        }
        return rental;
    }

    private Vehicle vehicle(String id) {
        for (Vehicle vehicle : vehicles.values()) {
            if (String.valueOf(vehicle.id).equals(id)) {
                return vehicle;
            }
        }
        throw ApiException.notFound();
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    private static Card card(Account account) {
        for (Card card : account.cards) {
            if (card.inUse) {
                return card;
            }
        }
        return null;
    }

    private double usableBalance(Account account, long now) {
        double usable = 0;
        for (Credit credit : account.credits) {
            if (credit.expiresAt >= now) {
                usable += credit.remaining;
            }
        }
        return round(usable);
    }

    private void sendVerificationCode(Account account) {
        account.verificationCode = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        log("SMS to " + account.phone + ": your verification code is " + account.verificationCode);
    }

    private void checkPhone(String phone, Account self) {
        if (!PHONE.matcher(phone).matches()) {
            throw ApiException.field("phone_number", "Enter a valid phone number.");
        }
        for (Account other : accounts.values()) {
            if (other != self && other.phone.equals(phone)) {
                throw ApiException.field("phone_number", "A customer with this phone number already exists.");
            }
        }
    }

    private static void checkName(String field, String name) {
        if (name.trim().isEmpty()) {
            throw ApiException.field(field, "This field may not be blank.");
        }
        if (DIGIT.matcher(name).find()) {
            throw ApiException.field(field, "A name can't contain digits.");
        }
    }

    private static LocalDate date(Request request, String field) {
        try {
            return LocalDate.parse(request.required(field));
        } catch (DateTimeParseException e) {
            throw ApiException.field(field, "Date has wrong format. Use one of these formats instead: YYYY-MM-DD.");
        }
    }

    /** A time the app sends (ISO 8601 with an offset); the server's own clock decides the record. */
    private static void instant(Request request, String field) {
        try {
            OffsetDateTime.parse(request.required(field));
        } catch (DateTimeParseException e) {
            throw ApiException.field(field, "Datetime has wrong format. Use one of these formats instead: "
                    + "YYYY-MM-DDThh:mm[:ss[.uuuuuu]][+HH:MM|-HH:MM|Z].");
        }
    }

    private static int listed(JsonElement damage, String field, JsonArray list) {
        JsonElement value = damage.isJsonObject() ? damage.getAsJsonObject().get(field) : null;
        if (value == null || value.isJsonNull()) {
            throw ApiException.field(field, "This field is required.");
        }
        int id = value.getAsInt();
        if (find(list, id) == null) {
            throw ApiException.field(field, "Invalid pk \"" + id + "\" - object does not exist.");
        }
        return id;
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A place the app sent: coordinates and the text typed or picked. */
    private static JsonObject place(double lat, double lng, String display) {
        JsonObject place = new JsonObject();
        place.addProperty("lat", lat);
        place.addProperty("lng", lng);
        place.addProperty("display_name", display);
        place.addProperty("formatted_address", display);
        place.addProperty("short_display_address", display);
        return place;
    }

    private static JsonObject line(String display, String amount, boolean discount) {
        JsonObject line = new JsonObject();
        line.addProperty("display", display);
        line.addProperty("amount", amount);
        line.addProperty("is_discount", discount);
        return line;
    }

    private static double distanceKm(JsonObject from, JsonObject to) {
        if (from == null || to == null) {
            return 0;
        }
        double lat1 = Math.toRadians(from.get("lat").getAsDouble());
        double lat2 = Math.toRadians(to.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.get("lng").getAsDouble() - from.get("lng").getAsDouble());
        double haversine = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));
    }

    private static String duration(long millis) {
        long minutes = (millis + 59_999) / 60_000;
        return minutes / 60 + "h " + String.format(Locale.ROOT, "%02d", minutes % 60) + "m";
    }

    private String display(long millis) {
        return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(zone).format(Instant.ofEpochMilli(millis));
    }

    private String money(double amount) {
        return String.format(Locale.ROOT, rules.get("currency_format").getAsString(), amount);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Times go out with milliseconds and an offset, as Joda's ISODateTimeFormat.dateTime() reads them. */
    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    private static JsonElement time(long millis) {
        return millis == 0 ? JsonNull.INSTANCE : new JsonPrimitive(iso(millis));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    // ---------------------------------------------------------------- records

    static final class Account {
        final int id;
        final String email;
        final long createdAt = now();
        String password;
        String phone;
        String fullName;
        String firstName = "";
        String lastName = "";
        String pin = "";
        boolean verified;
        String verificationCode;
        JsonObject mailingAddress;
        JsonObject license;
        String jumioReportCreatedAt;
        boolean jumioVerified;
        int tosVersion;
        long registrationCompletedAt;
        int rental;
        final List<Integer> services = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        final List<Credit> credits = new ArrayList<>();
        final Map<Integer, Long> blocked = new LinkedHashMap<>();

        Account(int id, String email, String password, String phone) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.phone = phone;
        }
    }

    static final class Card {
        int id;
        String token;
        String type;
        String lastFour;
        boolean inUse = true;

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("card_type", type);
            json.addProperty("last_four_digits", lastFour);
            json.addProperty("in_use", inUse);
            return json;
        }
    }

    static final class Credit {
        int id;
        String couponCode;
        double total;
        double remaining;
        long expiresAt;
        long createdAt;
        long updatedAt;

        JsonObject json(String totalDisplay) {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("coupon_code", couponCode);
            json.addProperty("usage_expiry_at", iso(expiresAt));
            json.addProperty("credit_total_amount", total);
            json.addProperty("credit_total_amount_display", totalDisplay);
            json.addProperty("credit_remaining_amount", remaining);
            json.addProperty("created_at", iso(createdAt));
            json.addProperty("updated_at", iso(updatedAt));
            return json;
        }
    }

    static final class Rental {
        int id;
        int customer;
        int vehicle;
        long createdAt;
        /** When the car's answer arrives, and what it is: "ack" or one of the "nack" codes. */
        long answerAt;
        String answer;
        boolean answerSeen;
        long validUntil;
        long expiredAt;
        long cancelledAt;
        String cancellationReason = "";
        long bookedAt;
        long endAt;
        long parkedSince;
        long parkedMillis;
        int parkedTimes;
        boolean damageScreenShown;
        Double fuelStart;
        Double fuelEnd;
        JsonObject startLocation;
        JsonObject endLocation;
        JsonObject navigation;
        JsonObject payment;
        JsonArray paymentDisplay;
        String totalDisplay;
        JsonObject rating;

        /** "" until the car has answered. */
        String reservationCode() {
            return System.currentTimeMillis() >= answerAt ? answer : "";
        }

        boolean acknowledged() {
            return reservationCode().equals("ack");
        }

        boolean refused() {
            return reservationCode().startsWith("nack");
        }
    }

    final class Vehicle {
        final int id;
        final JsonObject seed;
        final JsonObject location;
        final List<Integer> serviceIds = new ArrayList<>();
        boolean defect;
        boolean available = true;
        String doorStatus = "locked";
        String reservationStatus = "free";
        /** The rental holding the vehicle, 0 for none. */
        int rental;

        Vehicle(JsonObject seed) {
            this.seed = seed;
            id = seed.get("id").getAsInt();
            defect = seed.get("defect").getAsBoolean();
            for (JsonElement service : seed.getAsJsonArray("services")) {
                serviceIds.add(service.getAsInt());
            }
            JsonObject seedLocation = seed.getAsJsonObject("location");
            String street = seedLocation.get("street").getAsString() + " " + seedLocation.get("street_number").getAsString();
            location = place(seedLocation.get("lat").getAsDouble(), seedLocation.get("lng").getAsDouble(), street);
            for (String key : new String[]{"street", "street_number", "locality", "postal_code"}) {
                location.add(key, seedLocation.get(key));
            }
            location.addProperty("formatted_address", street + ", " + seedLocation.get("postal_code").getAsString()
                    + " " + seedLocation.get("locality").getAsString());
        }

        String plate() {
            return seed.get("license_plate_number").getAsString();
        }

        Double fuel() {
            return seed.get("fuel_percentage").getAsDouble();
        }

        void free() {
            rental = 0;
            available = true;
            doorStatus = "locked";
            reservationStatus = "free";
        }

        /** The vehicle's service the customer holds, else its first one. */
        int serviceFor(Account account) {
            for (int service : serviceIds) {
                if (account.services.contains(service)) {
                    return service;
                }
            }
            return serviceIds.get(0);
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            for (String key : new String[]{"vehicle_pic", "vehicle_pic_absolute_url", "vehicle_make",
                    "license_plate_number", "fuel_percentage", "battery_level", "remaining_mileage"}) {
                json.add(key, seed.get(key));
            }
            json.add("lat", location.get("lat"));
            json.add("lng", location.get("lng"));
            json.addProperty("is_available", available);
            json.addProperty("door_status", doorStatus);
            json.addProperty("reservation_status", reservationStatus);
            JsonArray serviceList = new JsonArray();
            for (int service : serviceIds) {
                serviceList.add(services.get(service).deepCopy());
            }
            json.add("services", serviceList);
            JsonObject gps = new JsonObject();
            gps.add("lat", location.get("lat"));
            gps.add("lng", location.get("lng"));
            gps.add("location", location.deepCopy());
            json.add("gpsposition", gps);
            return json;
        }
    }
}
