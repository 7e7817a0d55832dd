/*
 * Backend stand-in (stubs/server): up-country travel and its expense claims. upcountry_visit.php
 * (city list, approved travel requests with their allowance, local conveyance and itemised food &
 * lodging claims; field_visit_summary is FieldVisitScripts'), new_travel.php (new travel requests,
 * own-arrangement food & lodging, the self/approval claim lists and approving) and the
 * upcountryVisit part of location_detail.php (food expense and lodging claims). Cities and the
 * allowance of each city class are seed (stubs/server/data/travel.json); requests and claims are
 * what the app sent. Approval lists hold the claims of the users below the approver in the seed
 * hierarchy; the admin's hold every pending claim.
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.sylavik.contractorsclub.server.Store.blank;
import static com.sylavik.contractorsclub.server.Store.date;
import static com.sylavik.contractorsclub.server.Store.reply;
import static com.sylavik.contractorsclub.server.Store.text;

public final class TravelScripts {

    /** New travel requests and the local conveyance, food expense and lodging claims. */
    static final String CLAIMS = "upcountryClaims";
    /** Day-wise food & lodging claims (itemised or own arrangement). */
    static final String FOOD_LODGING = "foodLodgingClaims";
    static final String CITIES = "cities";
    static final String ALLOWANCES = "cityAllowances";

    static final String PENDING = "pending";
    static final String APPROVED = "approved";
    static final String ADMIN = "6";

    private static final String[] FOOD_ITEMS = {"lodging", "breakfast", "lunch", "dinner", "other"};

    private TravelScripts() {
    }

    /** upcountry_visit.php */
    static final class UpcountryVisit implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            String controller = String.valueOf(request.field("controller"));
            if ("field_visit_summary".equals(controller)) {
                return FieldVisitScripts.fieldVisitSummary(request, store);
            }
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            String claimType = String.valueOf(request.field("claim_type"));
            if ("travelExpense".equals(controller)) {
                switch (claimType) {
                    case "cityList":
                        return cityList(store);
                    case "travelAllowance":
                        return travelAllowance(user, store);
                    case "foodLodgingExpense":
                        return foodLodgingExpense(request, user, store);
                    default:
                        break;
                }
            } else if ("upcountryVisit".equals(controller) && "localConveyance".equals(claimType)) {
                return localConveyance(request, user, store);
            }
            return reply("0", "Unknown request");
        }
    }

    /** new_travel.php */
    static final class NewTravel implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            String controller = String.valueOf(request.field("controller"));
            String claimType = String.valueOf(request.field("claim_type"));
            switch (controller) {
                case "upcountryVisit":
                    if ("newTravel".equals(claimType)) {
                        return newTravel(request, user, store);
                    }
                    break;
                case "approval":
                    return approval(request, claimType, user, store);
                case "approveClaim":
                    return approve(request, CLAIMS, user, store);
                case "approveLodgingFoodClaim":
                    return approve(request, FOOD_LODGING, user, store);
                default:
                    break;
            }
            return reply("0", "Unknown request");
        }
    }

    /**
     * location_detail.php, controller upcountryVisit: a food expense or a lodging claim with its
     * bill (called by the script FieldVisitScripts registers).
     */
    public static JsonElement locationDetail(Request request, Store store) {
        JsonObject user = store.caller(request);
        if (user == null) {
            return reply("0", "Unauthorized");
        }
        if (ADMIN.equals(text(user, "type"))) {
            return reply("0", "Admin no need to claim");
        }
        String claimType = String.valueOf(request.field("claim_type"));
        if (!"foodExpense".equals(claimType) && !"lodging".equals(claimType)) {
            return reply("0", "Unknown request");
        }
        if (blank(request.field("hotel_name")) || blank(request.field("from_date"))
                || blank(request.field("amount"))) {
            return reply("0", "Hotel name, date and amount are required.");
        }
        JsonObject claim = newClaim(claimType, user);
        copy(request, claim, "hotel_name", "from_date", "own_arrangement", "amount");
        if ("foodExpense".equals(claimType)) {
            copy(request, claim, "meals");
        } else {
            if (blank(request.field("to_date"))) {
                return reply("0", "To date is required.");
            }
            copy(request, claim, "hotel_address", "to_date");
        }
        claim.addProperty("file", keep(request, "file", store));
        store.insert(CLAIMS, claim);
        return reply("10", "foodExpense".equals(claimType) ? "Food expense claimed successfully."
                : "Lodging claimed successfully.");
    }

    private static JsonElement cityList(Store store) {
        JsonObject answer = reply("10", "Success");
        JsonArray cities = new JsonArray();
        for (JsonObject city : store.table(CITIES)) {
            JsonObject row = new JsonObject();
            row.addProperty("cityId", text(city, "id"));
            row.addProperty("cityName", text(city, "cityName"));
            row.addProperty("class", text(city, "class"));
            cities.add(row);
        }
        answer.add("cityList", cities);
        return answer;
    }

    /** The caller's approved travel requests, each with the allowance of its destination's class. */
    private static JsonElement travelAllowance(JsonObject user, Store store) {
        JsonObject answer = reply("10", "Success");
        JsonArray requests = new JsonArray();
        for (JsonObject travel : store.find(CLAIMS, c -> "newTravel".equals(text(c, "claim_type"))
                && owns(user, c) && APPROVED.equals(text(c, "status")))) {
            JsonObject city = city(store, text(travel, "travel_to"));
            JsonObject allowance = allowance(store, travel);
            JsonObject row = new JsonObject();
            row.addProperty("travelRequestId", text(travel, "id"));
            row.addProperty("travel_from", text(travel, "travel_from"));
            row.addProperty("cityName", blank(text(travel, "destination")) ? text(city, "cityName")
                    : text(travel, "destination"));
            row.addProperty("class", text(city, "class"));
            row.addProperty("from_date", text(travel, "from_date"));
            row.addProperty("to_date", text(travel, "to_date"));
            row.addProperty("userGrade", text(user, "type"));
            row.addProperty("allowed_cost", text(allowance, "allowed_cost"));
            row.addProperty("flat_rate", text(allowance, "flat_rate"));
            requests.add(row);
        }
        answer.add("approvedTravelRequest", requests);
        return answer;
    }

    private static JsonElement newTravel(Request request, JsonObject user, Store store) {
        if (ADMIN.equals(text(user, "type"))) {
            return reply("0", "Admin no need to claim");
        }
        JsonObject city = city(store, request.field("travel_to"));
        if (city == null) {
            return reply("0", "Choose a destination.");
        }
        String from = request.field("travel_from");
        String destination = request.field("destination");
        if (blank(from) || blank(destination)) {
            return reply("0", "Enter the start and destination places.");
        }
        if (from.trim().equalsIgnoreCase(destination.trim())) {
            return reply("0", "Start and destination cannot be the same.");
        }
        Date fromDate = date(request.field("from_date"));
        Date toDate = date(request.field("to_date"));
        if (fromDate == null || toDate == null || toDate.before(fromDate)) {
            return reply("0", "Enter valid from and to dates.");
        }
        JsonObject claim = newClaim("newTravel", user);
        copy(request, claim, "travel_from", "travel_to", "destination", "travel_mode", "from_date", "to_date",
                "purpose_of_visit");
        store.insert(CLAIMS, claim);
        return reply("10", "Travel request submitted successfully.");
    }

    private static JsonElement localConveyance(Request request, JsonObject user, Store store) {
        JsonObject refusal = refusal(request, user, store);
        if (refusal != null) {
            return refusal;
        }
        if (blank(request.field("travel_from")) || blank(request.field("travel_to"))
                || !isAmount(request.field("amount")) || request.file("file") == null) {
            return reply("0", "From, to, amount and the bill are required.");
        }
        JsonObject claim = newClaim("localConveyance", user);
        copy(request, claim, "travel_from", "travel_to", "travel_mode", "amount", "travelRequestId");
        claim.addProperty("file", keep(request, "file", store));
        store.insert(CLAIMS, claim);
        return reply("10", "Local conveyance claimed successfully.");
    }

    /** An itemised day of food & lodging: the five amounts and bill numbers, with optional bills. */
    private static JsonElement foodLodgingExpense(Request request, JsonObject user, Store store) {
        JsonObject refusal = refusal(request, user, store);
        if (refusal != null) {
            return refusal;
        }
        JsonObject travel = approvedTravel(store, user, request.field("travelRequestId"));
        if (blank(request.field("expense_date")) || blank(request.field("lodging_name"))) {
            return reply("0", "Date and hotel name are required.");
        }
        int total = 0;
        for (String item : FOOD_ITEMS) {
            String amount = request.field(item + "_amount");
            if (!blank(amount)) {
                if (!isAmount(amount)) {
                    return reply("0", "Amounts must be numbers.");
                }
                total += Integer.parseInt(amount.trim());
            }
        }
        String allowed = text(allowance(store, travel), "allowed_cost");
        if (total == 0) {
            return reply("0", "Enter any bill amount.");
        }
        if (isAmount(allowed) && total > Integer.parseInt(allowed)) {
            return reply("0", "The total is above your allowed cost " + allowed + ".");
        }
        JsonObject claim = newFoodLodging(request, user, "2");
        claim.addProperty("lodging_name", request.field("lodging_name"));
        for (String item : FOOD_ITEMS) {
            claim.addProperty(item + "_amount", nonNull(request.field(item + "_amount")));
            claim.addProperty(item + "_bill_no", nonNull(request.field(item + "_bill_no")));
            claim.addProperty(item + "_bill", request.file(item + "_bill") == null ? "" : keep(request, item + "_bill", store));
        }
        claim.addProperty("today_amount", String.valueOf(total));
        store.insert(FOOD_LODGING, claim);
        return reply("10", "Food & lodging expense claimed successfully.");
    }

    /** A day of own arrangement: the flat rate of the travel's destination class. */
    private static JsonElement foodLodgingOwn(Request request, JsonObject user, Store store) {
        JsonObject refusal = refusal(request, user, store);
        if (refusal != null) {
            return refusal;
        }
        JsonObject travel = approvedTravel(store, user, request.field("travelRequestId"));
        if (blank(request.field("expense_date"))) {
            return reply("0", "Date is required.");
        }
        JsonObject claim = newFoodLodging(request, user, "1");
        claim.addProperty("today_amount",
                text(allowance(store, travel), "flat_rate"));
        store.insert(FOOD_LODGING, claim);
        return reply("10", "Own arrangement claimed successfully.");
    }

    private static JsonElement approval(Request request, String claimType, JsonObject user, Store store) {
        if ("foodLodgingOwnArrangement".equals(claimType)) {
            return foodLodgingOwn(request, user, store);
        }
        String table = CLAIMS;
        String kind = null;
        boolean self;
        switch (claimType) {
            case "selfClaimList":
            case "approvalList":
                self = "selfClaimList".equals(claimType);
                String filter = request.field("filter");
                kind = blank(filter) || "none".equals(filter) ? null : filter;
                break;
            case "selfNewTravelList":
            case "approveNewTravelList":
                self = claimType.startsWith("self");
                kind = "newTravel";
                break;
            case "selfLocalConveyanceList":
            case "approveLocalConveyanceList":
                self = claimType.startsWith("self");
                kind = "localConveyance";
                break;
            case "selfLodgingFoodList":
            case "approveFoodLodgingList":
                self = claimType.startsWith("self");
                table = FOOD_LODGING;
                break;
            default:
                return reply("0", "Unknown request");
        }
        final String wanted = kind;
        Set<String> below = self ? null : usersBelow(user, store);
        boolean admin = ADMIN.equals(text(user, "type"));
        List<JsonObject> rows = store.find(table, c -> (wanted == null || wanted.equals(text(c, "claim_type")))
                && (self ? owns(user, c)
                : admin ? PENDING.equals(text(c, "status")) : below.contains(text(c, "userName").toUpperCase())));
        JsonArray answer = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            answer.add(rows.get(i));
        }
        return answer;
    }

    /** Approves a pending claim of a user below the approver (any user's for the admin). */
    private static JsonElement approve(Request request, String table, JsonObject user, Store store) {
        String claimId = request.field("claimId");
        JsonObject claim = store.first(table, c -> text(c, "id").equals(claimId));
        if (claim == null) {
            return reply("0", "No such claim.");
        }
        if (!ADMIN.equals(text(user, "type"))
                && !usersBelow(user, store).contains(text(claim, "userName").toUpperCase())) {
            return reply("0", "You cannot approve this claim.");
        }
        if (!PENDING.equals(text(claim, "status"))) {
            return reply("0", "This claim is already approved.");
        }
        claim.addProperty("status", APPROVED);
        claim.addProperty("approved_by", blank(text(user, "name")) ? text(user, "userName") : text(user, "name"));
        claim.addProperty("updated_on", now());
        return reply("10", "Claim approved successfully.");
    }

    /** User names (upper case) of the executives and area managers below a manager. */
    private static Set<String> usersBelow(JsonObject manager, Store store) {
        Set<String> ids = new HashSet<>();
        String type = text(manager, "type");
        String id = text(manager, "id");
        if ("5".equals(type)) {
            for (JsonObject am : store.find("users", u -> id.equals(text(u, "zonalManagerId")))) {
                ids.add(text(am, "id"));
            }
        }
        if ("4".equals(type)) {
            ids.add(id);
        }
        Set<String> names = new HashSet<>();
        for (JsonObject u : store.table("users")) {
            if (ids.contains(text(u, "areaManagerId"))
                    || ("5".equals(type) && ids.contains(text(u, "id")))) {
                names.add(text(u, "userName").toUpperCase());
            }
        }
        return names;
    }

    private static JsonObject newClaim(String claimType, JsonObject user) {
        JsonObject claim = new JsonObject();
        claim.addProperty("claim_type", claimType);
        claim.addProperty("userName", text(user, "userName"));
        claim.addProperty("status", PENDING);
        claim.addProperty("approved_by", "");
        claim.addProperty("updated_on", now());
        return claim;
    }

    private static JsonObject newFoodLodging(Request request, JsonObject user, String ownArrangement) {
        JsonObject claim = newClaim("foodLodging", user);
        claim.addProperty("travelRequestId", request.field("travelRequestId"));
        claim.addProperty("expense_date", request.field("expense_date"));
        claim.addProperty("own_arrangement", ownArrangement);
        return claim;
    }

    /** Why the caller may not claim against the travel request the request names, or null. */
    private static JsonObject refusal(Request request, JsonObject user, Store store) {
        if (ADMIN.equals(text(user, "type"))) {
            return reply("0", "Admin no need to claim");
        }
        if (approvedTravel(store, user, request.field("travelRequestId")) == null) {
            return reply("0", "No approved travel request.");
        }
        return null;
    }

    private static JsonObject approvedTravel(Store store, JsonObject user, String travelRequestId) {
        return store.first(CLAIMS, c -> "newTravel".equals(text(c, "claim_type")) && owns(user, c)
                && APPROVED.equals(text(c, "status")) && text(c, "id").equals(travelRequestId));
    }

    private static JsonObject city(Store store, String cityId) {
        return store.first(CITIES, c -> text(c, "id").equals(cityId));
    }

    /** The allowance of the class of the travel request's destination city. */
    private static JsonObject allowance(Store store, JsonObject travel) {
        String cityClass = text(city(store, text(travel, "travel_to")), "class");
        return store.first(ALLOWANCES, a -> text(a, "class").equals(cityClass));
    }

    private static boolean owns(JsonObject user, JsonObject claim) {
        return text(claim, "userName").equalsIgnoreCase(text(user, "userName"));
    }

    private static void copy(Request request, JsonObject claim, String... fields) {
        for (String field : fields) {
            claim.addProperty(field, nonNull(request.field(field)));
        }
    }

    private static String keep(Request request, String part, Store store) {
        byte[] data = request.file(part);
        return data == null ? "" : store.keepFile(request.fileName(part), data);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }


    private static boolean isAmount(String value) {
        return value != null && value.trim().matches("[0-9]{1,9}");
    }


    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
