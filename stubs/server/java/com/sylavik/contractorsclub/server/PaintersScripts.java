/*
 * Backend stand-in (stubs/server): painters, dealers, projects and point claims —
 * painters/controller.php types 1, 5, 10; dealers/controller.php types 1, 7; projects.php (lists
 * 1, 2, 5, POST, PUT type 2); claims.php (lists 1-8, POST, the executive's and the dealer's
 * decisions by PUT); productionMaster.php types 1-4 from the product master seed
 * (stubs/server/data/painters.json: groups, items, pack sizes, points per item and pack, QR codes,
 * reward slabs). Painters and dealers are users (types 3 and 2) that register.php created; a
 * painter's dealers are the dealers of the same executive, and the other way round.
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static com.sylavik.contractorsclub.server.Store.blank;
import static com.sylavik.contractorsclub.server.Store.date;
import static com.sylavik.contractorsclub.server.Store.number;
import static com.sylavik.contractorsclub.server.Store.reply;
import static com.sylavik.contractorsclub.server.Store.text;

public final class PaintersScripts {

    static final String CLAIMS = "pointClaims";
    static final String CLAIM_ITEMS = "pointClaimItems";
    static final String PROJECTS = "projects";

    private PaintersScripts() {
    }

    /**
     * Tries the first script (one that answers null for what it does not handle, as
     * HomesScripts.hierarchy does for painters/controller.php), then the second.
     */
    static Script either(Script first, Script second) {
        return (request, store) -> {
            JsonElement answer = first.handle(request, store);
            return answer != null ? answer : second.handle(request, store);
        };
    }

    private static JsonObject unknown() {
        return reply("0", "Unknown request.");
    }

    // ---------------------------------------------------------------- painters/controller.php

    /** Types 1 (employeeId), 5 (dealerId) and 10 (areaManagerIds[]). */
    static JsonElement painters(Request request, Store store) {
        String type = request.query("type");
        Predicate<JsonObject> wanted;
        if ("1".equals(type)) {
            String employeeId = request.query("employeeId");
            wanted = u -> text(u, "employeeId").equals(employeeId);
        } else if ("5".equals(type)) {
            JsonObject dealer = store.user(request.query("dealerId"));
            String employeeId = dealer == null ? null : text(dealer, "employeeId");
            wanted = u -> text(u, "employeeId").equals(employeeId);
        } else if ("10".equals(type)) {
            List<String> areas = request.queryAll("areaManagerIds");
            wanted = u -> areas.contains(text(store.user(text(u, "employeeId")), "areaManagerId"));
        } else {
            return unknown();
        }
        if (store.caller(request) == null) {
            return reply("0", "Unauthorized");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject painter : store.find("users", u -> "3".equals(text(u, "type")) && wanted.test(u))) {
            JsonObject row = new JsonObject();
            row.addProperty("painterId", text(painter, "id"));
            row.addProperty("name", text(painter, "name"));
            row.addProperty("painterCode", text(painter, "userName"));
            row.addProperty("isLoggedIn", text(painter, "isLoggedIn"));
            row.addProperty("mobile", text(painter, "mobile"));
            row.addProperty("category", text(painter, "category"));
            addCounts(row, claims(store, c -> text(c, "painterId").equals(text(painter, "id"))));
            rows.add(row);
        }
        return Store.list(rows);
    }

    // ----------------------------------------------------------------- dealers/controller.php

    /** Type 1: an executive's dealers; type 7: a painter's dealers. */
    static JsonElement dealers(Request request, Store store) {
        if (store.caller(request) == null) {
            return reply("0", "Unauthorized");
        }
        String type = request.query("type");
        if ("1".equals(type)) {
            String employeeId = request.query("employeeId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject dealer : usersOf(store, "2", employeeId)) {
                JsonObject row = new JsonObject();
                row.addProperty("dealerId", text(dealer, "id"));
                row.addProperty("name", text(dealer, "name"));
                row.addProperty("dealerCode", text(dealer, "userName"));
                row.addProperty("isLoggedIn", text(dealer, "isLoggedIn"));
                row.addProperty("mobile", text(dealer, "mobile"));
                row.addProperty("painterCount", String.valueOf(usersOf(store, "3", employeeId).size()));
                addCounts(row, claims(store, c -> text(c, "dealerId").equals(text(dealer, "id"))));
                rows.add(row);
            }
            return Store.list(rows);
        }
        if ("7".equals(type)) {
            JsonObject painter = store.user(request.query("painterId"));
            if (painter == null) {
                return reply("0", "No such painter.");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject dealer : usersOf(store, "2", text(painter, "employeeId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("dealerId", text(dealer, "id"));
                row.addProperty("dealerName", text(dealer, "name"));
                row.addProperty("dealerCode", text(dealer, "userName"));
                rows.add(row);
            }
            return Store.list(rows);
        }
        return unknown();
    }

    private static List<JsonObject> usersOf(Store store, String userType, String employeeId) {
        return store.find("users", u -> userType.equals(text(u, "type")) && text(u, "employeeId").equals(employeeId));
    }

    // ------------------------------------------------------------------------- projects.php

    static JsonElement projects(Request request, Store store) {
        JsonObject caller = store.caller(request);
        if (caller == null) {
            return reply("0", "Unauthorized");
        }
        if ("POST".equals(request.method)) {
            return addProject(request, store);
        }
        if ("PUT".equals(request.method)) {
            return "2".equals(request.field("type")) ? completeProject(request, store) : unknown();
        }
        String type = request.query("type");
        Predicate<JsonObject> wanted;
        if ("1".equals(type)) {
            String employeeId = request.query("employeeId");
            wanted = p -> text(p, "employeeId").equals(employeeId);
        } else if ("2".equals(type)) {
            String painterId = request.query("painterId");
            wanted = p -> text(p, "painterId").equals(painterId);
        } else if ("5".equals(type)) {
            List<String> areas = request.queryAll("areaManagerIds");
            wanted = p -> areas.contains(text(store.user(text(p, "employeeId")), "areaManagerId"));
        } else {
            return unknown();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject project : store.find(PROJECTS, wanted)) {
            JsonObject row = new JsonObject();
            row.addProperty("projectId", text(project, "id"));
            row.addProperty("projectName", text(project, "projectName"));
            row.addProperty("painterId", text(project, "painterId"));
            row.addProperty("painterName", text(store.user(text(project, "painterId")), "name"));
            for (String field : new String[]{"address1", "address2", "area", "city", "pincode", "projectDate", "isCompleted"}) {
                row.addProperty(field, text(project, field));
            }
            addCounts(row, claims(store, c -> text(c, "projectId").equals(text(project, "id"))));
            rows.add(row);
        }
        return Store.list(rows);
    }

    private static JsonElement addProject(Request request, Store store) {
        if (blank(request.field("projectName"))) {
            return reply("0", "Enter the project name.");
        }
        JsonObject painter = store.user(request.field("painterId"));
        if (painter == null || !"3".equals(text(painter, "type"))) {
            return reply("0", "Select a painter.");
        }
        JsonObject project = new JsonObject();
        for (Map.Entry<String, JsonElement> field : request.body().entrySet()) {
            if (!"id".equals(field.getKey())) {
                project.add(field.getKey(), field.getValue());
            }
        }
        project.addProperty("isCompleted", "0");
        project = store.insert(PROJECTS, project);
        JsonObject answer = reply("10", "Project added.");
        answer.addProperty("projectId", text(project, "id"));
        return answer;
    }

    private static JsonElement completeProject(Request request, Store store) {
        JsonObject project = store.first(PROJECTS, p -> text(p, "id").equals(request.field("projectId")));
        if (project == null) {
            return reply("0", "No such project.");
        }
        if (claims(store, c -> text(c, "projectId").equals(text(project, "id"))).isEmpty()) {
            return reply("0", "No claims in this project!");
        }
        project.addProperty("isCompleted", "1");
        project.addProperty("completedBy", request.field("employeeId"));
        return reply("10", "Project completed.");
    }

    // --------------------------------------------------------------------------- claims.php

    static JsonElement claimsScript(Request request, Store store) {
        JsonObject caller = store.caller(request);
        if (caller == null) {
            return reply("0", "Unauthorized");
        }
        if ("POST".equals(request.method)) {
            return addClaim(request, store);
        }
        if ("PUT".equals(request.method)) {
            return decide(request, store);
        }
        String type = request.query("type");
        switch (type == null ? "" : type) {
            case "1":
                return claimList(store, "projectId", request.query("projectId"), true);
            case "2":
                return claimItems(store, request.query("claimId"));
            case "3":
                return claimList(store, "employeeId", request.query("employeeId"), false);
            case "4":
                return claimList(store, "painterId", request.query("painterId"), true);
            case "5":
                return claimList(store, "dealerId", request.query("dealerId"), true);
            case "6":
                return itemList(store);
            case "7":
                return packList(store, request.query("itemId"));
            case "8":
                return rewards(store, request.query("painterId"), request.query("from"), request.query("to"));
            default:
                return unknown();
        }
    }

    private static JsonElement claimList(Store store, String key, String value, boolean totals) {
        List<JsonObject> found = claims(store, c -> text(c, key).equals(value));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject claim : found) {
            rows.add(claimRow(store, claim));
        }
        Collections.reverse(rows);
        JsonObject answer = Store.list(rows);
        if (totals) {
            addCounts(answer, found);
        }
        return answer;
    }

    private static JsonObject claimRow(Store store, JsonObject claim) {
        double litres = 0;
        double points = 0;
        for (JsonObject item : itemsOf(store, claim)) {
            litres += number(text(item, "quantity")) * number(text(item, "packSize"));
            points += number(text(item, "quantity")) * number(text(item, "point"));
        }
        JsonObject row = new JsonObject();
        row.addProperty("claimId", text(claim, "id"));
        row.addProperty("isApprovedByDealer", text(claim, "isApprovedByDealer"));
        row.addProperty("isApprovedByEmployee", text(claim, "isApprovedByEmployee"));
        row.addProperty("painterName", text(store.user(text(claim, "painterId")), "name"));
        row.addProperty("dealerName", text(store.user(text(claim, "dealerId")), "name"));
        row.addProperty("totalQuantity", format(litres));
        row.addProperty("date", text(claim, "date"));
        row.addProperty("projectName", text(project(store, text(claim, "projectId")), "projectName"));
        row.addProperty("totalPoints", format(points));
        return row;
    }

    /** The claim's items; totalPoints is the points of one pack, which the app multiplies by the quantity. */
    private static JsonElement claimItems(Store store, String claimId) {
        JsonObject claim = store.first(CLAIMS, c -> text(c, "id").equals(claimId));
        if (claim == null) {
            return reply("0", "No such claim.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : itemsOf(store, claim)) {
            JsonObject row = new JsonObject();
            row.addProperty("claimItemId", text(item, "id"));
            row.addProperty("itemName", text(item, "itemName"));
            row.addProperty("quantity", text(item, "quantity"));
            row.addProperty("packSize", text(item, "packSize"));
            row.addProperty("total", text(item, "total"));
            row.addProperty("totalPoints", text(item, "point"));
            row.addProperty("qrCode", text(item, "qrCode"));
            rows.add(row);
        }
        return Store.list(rows);
    }

    private static JsonElement itemList(Store store) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject name : store.table("itemNames")) {
            JsonObject row = new JsonObject();
            row.addProperty("itemNameId", text(name, "id"));
            row.addProperty("itemName", text(name, "itemName"));
            row.addProperty("itemGroupId", text(name, "itemGroupId"));
            rows.add(row);
        }
        return Store.list(rows);
    }

    /** The pack sizes an item (by its itemNameId, sent as itemId) is sold in. */
    private static JsonElement packList(Store store, String itemNameId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject product : store.find("products", p -> text(p, "itemNameId").equals(itemNameId))) {
            JsonObject pack = store.first("packSizes", s -> text(s, "id").equals(text(product, "packSizeId")));
            JsonObject row = new JsonObject();
            row.addProperty("id", text(pack, "id"));
            row.addProperty("quantity", text(pack, "quantity"));
            rows.add(row);
        }
        return Store.list(rows);
    }

    private static JsonElement addClaim(Request request, Store store) {
        if (blank(request.field("date"))) {
            return reply("0", "Enter a valid date.");
        }
        JsonElement sentItems = request.body().get("items");
        if (sentItems == null || !sentItems.isJsonArray() || sentItems.getAsJsonArray().size() == 0) {
            return reply("0", "Please add an item.");
        }
        JsonObject project = project(store, request.field("projectId"));
        if (project == null) {
            return reply("0", "No such project.");
        }
        if ("1".equals(text(project, "isCompleted"))) {
            return reply("0", "This project is completed.");
        }
        JsonObject painter = store.user(request.field("painterId"));
        JsonObject dealer = store.user(request.field("dealerId"));
        if (painter == null || dealer == null || !"2".equals(text(dealer, "type"))) {
            return reply("0", "Select a dealer.");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : sentItems.getAsJsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            JsonObject product = store.first("products", p -> text(p, "id").equals(text(sent, "itemId")));
            if (product == null) {
                return reply("0", "Unknown item.");
            }
            if (number(text(sent, "quantity")) <= 0) {
                return reply("0", "Enter a valid quantity.");
            }
            String qrCode = text(sent, "qrCode");
            if (!qrCode.isEmpty() && !"null".equals(qrCode) && claimedQr(store, qrCode)) {
                return reply("0", "The QR code " + qrCode + " has already been claimed.");
            }
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                item.add(field.getKey(), field.getValue());
            }
            item.addProperty("itemName", text(store.first("itemNames", n -> text(n, "id").equals(text(product, "itemNameId"))), "itemName"));
            item.addProperty("itemNameId", text(product, "itemNameId"));
            item.addProperty("packSize", text(store.first("packSizes", s -> text(s, "id").equals(text(product, "packSizeId"))), "quantity"));
            item.addProperty("point", text(product, "point"));
            items.add(item);
        }
        JsonObject claim = new JsonObject();
        claim.addProperty("projectId", text(project, "id"));
        claim.addProperty("painterId", text(painter, "id"));
        claim.addProperty("dealerId", text(dealer, "id"));
        claim.addProperty("employeeId", text(painter, "employeeId"));
        claim.addProperty("date", request.field("date"));
        claim.addProperty("isApprovedByDealer", "0");
        claim.addProperty("isApprovedByEmployee", "0");
        claim = store.insert(CLAIMS, claim);
        for (JsonObject item : items) {
            item.addProperty("claimId", text(claim, "id"));
            store.insert(CLAIM_ITEMS, item);
        }
        JsonObject answer = reply("10", "Claim added.");
        answer.addProperty("claimId", text(claim, "id"));
        return answer;
    }

    /** PUT type 1: the executive's decision (isApprovedByEmployee); type 2: the claim's dealer's (isApprovedByDealer). */
    private static JsonElement decide(Request request, Store store) {
        String type = request.field("type");
        String field;
        if ("1".equals(type)) {
            field = "isApprovedByEmployee";
        } else if ("2".equals(type)) {
            field = "isApprovedByDealer";
        } else {
            return unknown();
        }
        JsonObject claim = store.first(CLAIMS, c -> text(c, "id").equals(request.field("claimId")));
        if (claim == null) {
            return reply("0", "No such claim.");
        }
        if ("2".equals(type) && !text(claim, "dealerId").equals(text(store.caller(request), "id"))) {
            return reply("0", "This claim was made with another dealer.");
        }
        String decision = request.field(field);
        if (!"1".equals(decision) && !"2".equals(decision)) {
            return reply("0", "Approve or reject the claim.");
        }
        if (!"0".equals(text(claim, field))) {
            return reply("0", "This claim has already been decided.");
        }
        claim.addProperty(field, decision);
        return reply("10", "1".equals(decision) ? "Claim approved." : "Claim rejected.");
    }

    /**
     * Type 8: the painter's approved claims purchased from..to (dd/MM/yyyy, both included), by item
     * group and item, with the total points, the slab they reach and its amount in rupees.
     */
    private static JsonElement rewards(Store store, String painterId, String from, String to) {
        Date start = date(from);
        Date end = date(to);
        if (start == null || end == null) {
            return reply("0", "Please enter both dates");
        }
        if (end.before(start)) {
            return reply("0", "To date cannot be lesser");
        }
        Map<String, Map<String, double[]>> groups = new LinkedHashMap<>();
        for (JsonObject group : store.table("itemGroups")) {
            groups.put(text(group, "id"), new LinkedHashMap<>());
        }
        double total = 0;
        for (JsonObject claim : claims(store, c -> text(c, "painterId").equals(painterId) && "approved".equals(state(c)))) {
            Date purchased = date(text(claim, "date"));
            if (purchased == null || purchased.before(start) || purchased.after(end)) {
                continue;
            }
            for (JsonObject item : itemsOf(store, claim)) {
                JsonObject name = store.first("itemNames", n -> text(n, "id").equals(text(item, "itemNameId")));
                double[] sums = groups.get(text(name, "itemGroupId")).computeIfAbsent(text(name, "itemName"), k -> new double[2]);
                double quantity = number(text(item, "quantity"));
                sums[0] += quantity * number(text(item, "packSize"));
                sums[1] += quantity * number(text(item, "point"));
                total += quantity * number(text(item, "point"));
            }
        }
        JsonArray categories = new JsonArray();
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Map<String, double[]>> group : groups.entrySet()) {
            if (group.getValue().isEmpty()) {
                continue;
            }
            JsonObject groupRow = store.first("itemGroups", g -> text(g, "id").equals(group.getKey()));
            categories.add(text(groupRow, "groupName"));
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, double[]> item : group.getValue().entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("name", item.getKey());
                row.addProperty("total", format(item.getValue()[0]));
                row.addProperty("points", format(item.getValue()[1]));
                rows.add(row);
            }
            items.add(rows);
        }
        JsonObject report = new JsonObject();
        report.addProperty("total", format(total));
        double rate = 0;
        for (JsonObject slab : store.table("rewardSlabs")) {
            if (total > 0 && total >= number(text(slab, "minPoints"))) {
                report.addProperty("pointSlab", text(slab, "name"));
                rate = number(text(slab, "rupeesPerPoint"));
            }
        }
        report.addProperty("amountAndroid", String.format(Locale.ENGLISH, "%.2f", total * rate));
        JsonObject data = new JsonObject();
        data.add("categories", categories);
        data.add("items", items);
        data.add("report", report);
        JsonObject answer = reply("10", "Success");
        answer.add("data", data);
        return answer;
    }

    // ------------------------------------------------------------------ productionMaster.php

    static JsonElement productionMaster(Request request, Store store) {
        if (store.caller(request) == null) {
            return reply("0", "Unauthorized");
        }
        String type = request.query("type");
        if ("1".equals(type)) {
            String qrCode = request.query("qrCode");
            JsonObject code = store.first("qrCodes", q -> text(q, "qrCode").equals(qrCode));
            if (code == null) {
                return reply("0", "This QR code is not valid.");
            }
            if (claimedQr(store, qrCode)) {
                return reply("0", "This QR code has already been claimed.");
            }
            JsonObject product = store.first("products", p -> text(p, "id").equals(text(code, "productId")));
            JsonObject name = store.first("itemNames", n -> text(n, "id").equals(text(product, "itemNameId")));
            JsonObject data = new JsonObject();
            data.addProperty("itemNameId", text(name, "id"));
            data.addProperty("groupName", text(store.first("itemGroups", g -> text(g, "id").equals(text(name, "itemGroupId"))), "groupName"));
            data.addProperty("itemName", text(name, "itemName"));
            data.addProperty("packSizeId", text(product, "packSizeId"));
            data.addProperty("batchNo", text(code, "batchNo"));
            data.addProperty("productCode", text(code, "productCode"));
            data.addProperty("itemGroupId", text(name, "itemGroupId"));
            data.addProperty("quantity", text(store.first("packSizes", s -> text(s, "id").equals(text(product, "packSizeId"))), "quantity"));
            data.addProperty("points", text(product, "point"));
            data.addProperty("itemId", text(product, "id"));
            JsonObject answer = reply("10", "Success");
            answer.add("data", data);
            return answer;
        }
        if ("2".equals(type)) {
            JsonObject product = store.first("products", p -> text(p, "itemNameId").equals(request.query("itemNameId"))
                    && text(p, "packSizeId").equals(request.query("packSizeId")));
            if (product == null) {
                return reply("0", "No points for this pack.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("point", text(product, "point"));
            data.addProperty("itemId", text(product, "id"));
            JsonObject answer = reply("10", "Success");
            answer.add("data", data);
            return answer;
        }
        if ("3".equals(type)) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject group : store.table("itemGroups")) {
                JsonObject row = new JsonObject();
                row.addProperty("id", text(group, "id"));
                row.addProperty("groupName", text(group, "groupName"));
                rows.add(row);
            }
            return Store.list(rows);
        }
        if ("4".equals(type)) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject name : store.find("itemNames", n -> text(n, "itemGroupId").equals(request.query("itemGroupId")))) {
                JsonObject row = new JsonObject();
                row.addProperty("itemNameId", text(name, "id"));
                row.addProperty("itemName", text(name, "itemName"));
                rows.add(row);
            }
            return Store.list(rows);
        }
        return unknown();
    }

    // ------------------------------------------------------------------------------ helpers

    private static List<JsonObject> claims(Store store, Predicate<JsonObject> test) {
        return store.find(CLAIMS, test);
    }

    private static List<JsonObject> itemsOf(Store store, JsonObject claim) {
        return store.find(CLAIM_ITEMS, i -> text(i, "claimId").equals(text(claim, "id")));
    }

    private static JsonObject project(Store store, String id) {
        return store.first(PROJECTS, p -> text(p, "id").equals(id));
    }

    private static boolean claimedQr(Store store, String qrCode) {
        return store.first(CLAIM_ITEMS, i -> qrCode.equals(text(i, "qrCode"))) != null;
    }

    /**
     * A claim is rejected when the dealer or the executive rejected it, approved once the
     * executive approved it, and pending until then.
     */
    static String state(JsonObject claim) {
        if ("2".equals(text(claim, "isApprovedByDealer")) || "2".equals(text(claim, "isApprovedByEmployee"))) {
            return "rejected";
        }
        return "1".equals(text(claim, "isApprovedByEmployee")) ? "approved" : "pending";
    }

    /** totalClaims, approvedClaims and pendingClaims of the claims. */
    private static void addCounts(JsonObject row, List<JsonObject> claims) {
        int approved = 0;
        int pending = 0;
        for (JsonObject claim : claims) {
            String state = state(claim);
            if ("approved".equals(state)) {
                approved++;
            } else if ("pending".equals(state)) {
                pending++;
            }
        }
        row.addProperty("totalClaims", String.valueOf(claims.size()));
        row.addProperty("approvedClaims", String.valueOf(approved));
        row.addProperty("pendingClaims", String.valueOf(pending));
    }



    /** 12.0 as "12", 12.5 as "12.5". */
    static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(Math.round(value * 100) / 100.0);
    }

}
