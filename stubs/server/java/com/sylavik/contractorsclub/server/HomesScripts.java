/*
 * Backend stand-in (stubs/server): the managers' drill-down of painters/controller.php — all
 * zonal managers (type 9), the area managers of zonal managers (type 6) and the sales executives
 * of area managers (type 7), from the users' hierarchy (zonalManagerId, areaManagerId).
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.sylavik.contractorsclub.server.Store.reply;
import static com.sylavik.contractorsclub.server.Store.text;

public final class HomesScripts {

    private HomesScripts() {
    }

    /**
     * painters/controller.php types 9, 6 (zonalManagerIds[]) and 7 (areaManagerIds[]); null for
     * the types this does not answer.
     */
    public static JsonElement hierarchy(Request request, Store store) {
        String type = request.query("type");
        String role;
        String parent;
        String prefix;
        if ("9".equals(type)) {
            role = "5";
            parent = null;
            prefix = "zonalManager";
        } else if ("6".equals(type)) {
            role = "4";
            parent = "zonalManagerId";
            prefix = "areaManager";
        } else if ("7".equals(type)) {
            role = "1";
            parent = "areaManagerId";
            prefix = "employee";
        } else {
            return null;
        }
        if (store.caller(request) == null) {
            return reply("0", "Unauthorized");
        }
        List<String> parents = parent == null ? null : request.queryAll(parent + "s");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject user : store.find("users", u -> role.equals(text(u, "type"))
                && (parents == null || parents.contains(text(u, parent))))) {
            JsonObject row = new JsonObject();
            row.addProperty(prefix + "Id", text(user, "id"));
            row.addProperty(prefix + "Code", text(user, "userName"));
            row.addProperty(prefix + "Name", text(user, "name"));
            rows.add(row);
        }
        return Store.list(rows);
    }
}
