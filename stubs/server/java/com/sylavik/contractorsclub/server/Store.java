/*
 * Backend stand-in (stubs/server): what the backend keeps, as tables of JSON rows. The seed files
 * (stubs/server/data) hold what the app never creates; everything else is what the app sent.
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    /** The seed files read at start, each {"table": [rows], ...}. */
    static final String[] SEEDS = {"users.json", "painters.json", "fieldvisit.json", "travel.json"};

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private String baseUrl = "";

    Store() {
        for (String seed : SEEDS) {
            InputStream in = Store.class.getResourceAsStream("/server/" + seed);
            if (in == null) {
                continue;
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        insert(table.getKey(), row.getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("seed " + seed, e);
            }
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The rows of a table, live: scripts change rows in place. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds the row with the next numeric "id" (unless it has one) and returns it. */
    public synchronized JsonObject insert(String tableName, JsonObject row) {
        List<JsonObject> table = table(tableName);
        if (!row.has("id")) {
            long max = 0;
            for (JsonObject r : table) {
                max = Math.max(max, Long.parseLong(r.get("id").getAsString()));
            }
            row.addProperty("id", String.valueOf(max + 1));
        }
        table.add(row);
        return row;
    }

    public synchronized List<JsonObject> find(String tableName, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(tableName)) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized JsonObject first(String tableName, Predicate<JsonObject> test) {
        List<JsonObject> found = find(tableName, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether the text is missing or white space only. */
    public static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The text as a number; 0 when it is none. */
    public static double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A dd/MM/yyyy date as the app sends it; null when the text is no such date. */
    public static Date date(String value) {
        if (blank(value)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** A row's field as text ("" when absent). */
    public static String text(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public synchronized JsonObject user(String id) {
        return first("users", u -> text(u, "id").equals(id));
    }

    public synchronized JsonObject userByName(String userName) {
        return userName == null ? null : first("users", u -> text(u, "userName").equalsIgnoreCase(userName.trim()));
    }

    /** Signs the user in: a new bearer token for it. */
    public synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, text(user, "id"));
        return token;
    }

    /** The signed-in user a request's bearer token stands for, or null. */
    public synchronized JsonObject caller(Request request) {
        String id = request.token() == null ? null : tokens.get(request.token());
        return id == null ? null : user(id);
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    public synchronized String keepFile(String originalName, byte[] data) {
        String name = UUID.randomUUID() + "-" + (originalName == null ? "file" : originalName.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, data);
        return baseUrl + "files/" + name;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The usual reply: {"code": code, "message": message}. */
    public static JsonObject reply(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** A success reply carrying a data array. */
    public static JsonObject list(List<JsonObject> rows) {
        JsonObject reply = reply("10", "Success");
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            data.add(row);
        }
        reply.add("data", data);
        return reply;
    }
}
