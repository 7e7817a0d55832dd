/*
 * Backend stand-in (stubs/server): login.php, register.php and reset.php — signing in, the device
 * token, forgotten and changed passwords, employees signing up, and executives registering
 * dealers (type 2) and painters (type 3).
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.sylavik.contractorsclub.server.Store.reply;
import static com.sylavik.contractorsclub.server.Store.text;

final class AuthScripts {

    private AuthScripts() {
    }

    /** isLoggedIn of a painter or dealer who has never changed the password given to them. */
    static final String MUST_RESET = "2";

    static final class Login implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            if ("PUT".equals(request.method)) {
                return "2".equals(request.field("type")) ? forgot(request, store) : device(request, store);
            }
            JsonObject user = store.userByName(request.field("userName"));
            if (user == null || !text(user, "password").equals(request.field("password"))) {
                return reply("0", "Invalid username or password.");
            }
            JsonObject answer = reply("10", "Successfully logged in.");
            answer.addProperty("token", store.issueToken(user));
            answer.addProperty("type", text(user, "type"));
            answer.addProperty("id", text(user, "id"));
            answer.addProperty("userName", text(user, "userName"));
            answer.addProperty("isLoggedIn", user.has("isLoggedIn") ? text(user, "isLoggedIn") : "1");
            return answer;
        }

        private JsonElement device(Request request, Store store) {
            JsonObject user = store.caller(request);
            if (user == null) {
                return reply("0", "Unauthorized");
            }
            user.addProperty("deviceToken", request.field("deviceToken"));
            user.addProperty("deviceType", request.field("deviceType"));
            return reply("10", "Device updated.");
        }

        private JsonElement forgot(Request request, Store store) {
            JsonObject user = store.userByName(request.field("userName"));
            if (user == null) {
                return reply("0", "No user with this username.");
            }
            String type = text(user, "type");
            if ("2".equals(type) || "3".equals(type)) {
                user.addProperty("resetRequested", "1");
                return reply("10", "Request for reset password has been sent.");
            }
            if (!text(user, "dateOfBirth").equals(request.field("dateOfBirth"))) {
                return reply("0", "Date of birth does not match.");
            }
            user.addProperty("password", text(user, "userName"));
            return reply("10", "Your username has been set as your password");
        }
    }

    static final class Register implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            String type = request.field("type");
            if ("2".equals(type) || "3".equals(type)) {
                return registerByExecutive(request, store, type);
            }
            String userName = request.field("userName");
            if (userName == null || userName.trim().isEmpty() || request.field("password") == null
                    || request.field("password").isEmpty()) {
                return reply("0", "Username and password are required.");
            }
            if (!request.field("password").equals(request.field("confirmPassword"))) {
                return reply("0", "Passwords do not match.");
            }
            if (store.userByName(userName) != null) {
                return reply("0", "This user is already registered.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("userName", userName.trim().toUpperCase());
            user.addProperty("name", userName.trim().toUpperCase());
            user.addProperty("password", request.field("password"));
            user.addProperty("dateOfBirth", request.field("dateOfBirth"));
            user.addProperty("type", type);
            store.insert("users", user);
            return reply("10", "Registered successfully.");
        }

        /** A dealer or painter: a generated username, the mobile number as the first password. */
        private JsonElement registerByExecutive(Request request, Store store, String type) {
            String mobile = request.field("mobile");
            if (mobile == null || mobile.trim().isEmpty() || request.field("name") == null) {
                return reply("0", "Name and mobile are required.");
            }
            if (store.first("users", u -> type.equals(text(u, "type")) && mobile.equals(text(u, "mobile"))) != null) {
                return reply("0", "This mobile number is already registered.");
            }
            JsonObject user = new JsonObject();
            for (Map.Entry<String, JsonElement> field : request.body().entrySet()) {
                user.add(field.getKey(), field.getValue());
            }
            user = store.insert("users", user);
            String prefix = "2".equals(type) ? "DLR" : "PNT";
            String userName = prefix + String.format("%04d", Integer.parseInt(text(user, "id")));
            user.addProperty("userName", userName);
            user.addProperty("password", mobile);
            user.addProperty("isLoggedIn", MUST_RESET);
            JsonObject answer = reply("10", "Registered successfully.");
            answer.addProperty("userName", userName);
            return answer;
        }
    }

    static final class Reset implements Script {
        @Override
        public JsonElement handle(Request request, Store store) {
            JsonObject caller = store.caller(request);
            if (caller == null) {
                return reply("0", "Unauthorized");
            }
            if ("2".equals(request.field("type"))) {
                String userType = request.field("userType");
                JsonObject user = store.userByName(request.field("userName"));
                if (user == null || !text(user, "type").equals(userType)) {
                    return reply("0", "No such user.");
                }
                user.addProperty("password", text(user, "mobile"));
                user.addProperty("isLoggedIn", MUST_RESET);
                return reply("10", "Mobile number has been set as the password.");
            }
            if (!text(caller, "password").equals(request.field("oldPassword"))) {
                return reply("0", "Current password is wrong.");
            }
            String newPassword = request.field("newPassword");
            if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(request.field("confirmPassword"))) {
                return reply("0", "Passwords do not match.");
            }
            caller.addProperty("password", newPassword);
            caller.addProperty("isLoggedIn", "1");
            return reply("10", "Password changed.");
        }
    }
}
