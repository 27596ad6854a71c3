/*
 * Part of the stand-in server: the account server (the user centre). Users are kept in memory:
 * a device's visitor, email and mobile passports with their passwords, the third-party accounts
 * bound to them, a security (second) password, and one session each; it also lists the countries of
 * mobile numbers. A verification code it "sends" is kept in `codes`, where the start or a test reads it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AccountApi {
    /** the codes sent, by the email or the area code and mobile they went to */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** the users by user id */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> visitors = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(100001);
    private final SecureRandom random = new SecureRandom();

    private interface Handler {
        JsonObject handle(JsonObject request) throws Exception;
    }

    /** an error answer (the IM server refuses with it too) */
    static class Refused extends Exception {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    void register(StandInServer server) {
        route(server, "/uc/visitor/login", request -> {
            // a deleted visitor's install starts a new one
            JsonObject visitor = users.get(visitors.getOrDefault(text(request, "visitorId"), ""));
            return account(visitor == null || visitor.has("deleted") ? newVisitor(request) : visitor);
        });
        route(server, "/uc/visitor/register", request -> account(newVisitor(request)));
        route(server, "/uc/session/verify", request -> account(sessionUser(request)));
        route(server, "/uc/user/info", request -> account(sessionUser(request)));
        route(server, "/uc/vc", request -> {
            sendCode(address(request));
            return null;
        });
        route(server, "/uc/login", request -> {
            JsonObject user = find(request);
            if (user == null) {
                throw new Refused("NO_ACCOUNT", "no such account");
            }
            if (!request.has("platform") && !text(request, "pwd").equals(text(user, "pwd"))) {
                throw new Refused("WRONG_PASSWORD", "wrong password");
            }
            return account(user);
        });
        route(server, "/uc/register", request -> {
            if (find(request) != null) {
                throw new Refused("ACCOUNT_EXISTS", "already registered");
            }
            checkCode(request);
            JsonObject user = newUser(false);
            copyAddress(request, user);
            return account(user);
        });
        route(server, "/uc/bind", request -> {
            JsonObject user = sessionUser(request);
            JsonObject other = find(request);
            if (other != null && other != user) {
                throw new Refused("BOUND_TO_OTHER", "bound to another account");
            }
            checkCode(request);
            if (!request.has("platform") && text(request, "pwd").isEmpty() && text(user, "pwd").isEmpty()) {
                throw new Refused("PASSWORD_REQUIRED", "the account needs a password");
            }
            checkSecurityToken(user, request);
            copyAddress(request, user);
            user.addProperty("guest", false);
            return account(user);
        });
        registerPassport(server);
        registerSecurityPwd(server);
        route(server, "/uc/country/list", request -> {
            JsonObject answer = new JsonObject();
            answer.add("countries", countries());
            return answer;
        });
    }

    /** the email and mobile passports: identity check, code check, password reset and change, email verification */
    private void registerPassport(StandInServer server) {
        route(server, "/uc/identify/check", request -> {
            JsonObject holder = find(request);
            JsonObject self = users.get(text(request, "userId"));
            boolean loggedIn = self != null && text(self, "sessionId").equals(text(request, "sessionId"));
            JsonObject result = new JsonObject();
            result.addProperty("passportcreated", holder != null);
            result.addProperty("projectExisted", holder != null);
            // a code proves the address before it is registered or bound
            result.addProperty("validflag", true);
            // the logged-in account has a password already: a bind needs no new one
            result.addProperty("bindflag", loggedIn && !text(self, "pwd").isEmpty());
            return result;
        });
        route(server, "/uc/vc/check", request -> {
            requireCode(address(request), text(request, "code"), false);
            return null;
        });
        route(server, "/uc/password/reset", request -> {
            JsonObject user = find(request);
            if (user == null) {
                throw new Refused("NO_ACCOUNT", "no such account");
            }
            requireCode(address(request), text(request, "code"), true);
            user.addProperty("pwd", required(request, "pwd"));
            // the old sessions end with the old password
            user.addProperty("sessionId", UUID.randomUUID().toString());
            return account(user);
        });
        route(server, "/uc/password/modify", request -> {
            JsonObject user = sessionUser(request);
            if (!text(request, "oldPwd").equals(text(user, "pwd"))) {
                throw new Refused("WRONG_PASSWORD", "wrong password");
            }
            user.addProperty("pwd", required(request, "pwd"));
            return account(user);
        });
        route(server, "/uc/email/verify", request -> {
            JsonObject user = sessionUser(request);
            if (text(user, "email").isEmpty() || !text(user, "email").equalsIgnoreCase(text(request, "email"))) {
                throw new Refused("NOT_BOUND", "not the account's email");
            }
            checkSecurityToken(user, request);
            user.addProperty("emailVerified", true);
            return account(user);
        });
    }

    /**
     * the security (second) password: status, set, modify, verify, close, and by a code sent to the
     * account's own email or mobile, close and reset; set, modify, verify and reset answer with a
     * new token that binds and email verifications then carry
     */
    private void registerSecurityPwd(StandInServer server) {
        route(server, "/uc/safepwd/status", request -> {
            JsonObject user = sessionUser(request);
            JsonObject status = new JsonObject();
            status.addProperty("enable", true);
            status.addProperty("open", user.has("safePwd"));
            return status;
        });
        route(server, "/uc/safepwd/set", request -> {
            JsonObject user = sessionUser(request);
            if (user.has("safePwd")) {
                throw new Refused("SAFE_PWD_EXISTS", "security password already set");
            }
            user.addProperty("safePwd", required(request, "safePwd"));
            return newToken(user);
        });
        route(server, "/uc/safepwd/modify", request -> {
            JsonObject user = sessionUser(request);
            requireSafePwd(user, text(request, "oldSafePwd"));
            user.addProperty("safePwd", required(request, "safePwd"));
            return newToken(user);
        });
        route(server, "/uc/safepwd/verify", request -> {
            JsonObject user = sessionUser(request);
            requireSafePwd(user, text(request, "safePwd"));
            return newToken(user);
        });
        route(server, "/uc/safepwd/close", request -> {
            JsonObject user = sessionUser(request);
            requireSafePwd(user, text(request, "safePwd"));
            user.remove("safePwd");
            user.remove("safeToken");
            return null;
        });
        route(server, "/uc/safepwd/vc", request -> {
            JsonObject user = sessionUser(request);
            if (request.has("mobile")) {
                if (text(user, "mobile").isEmpty() || !text(user, "mobile").equals(text(request, "mobile"))) {
                    throw new Refused("NOT_BOUND", "not the account's mobile");
                }
                sendCode(text(user, "areaCode") + text(user, "mobile"));
            } else {
                if (text(user, "email").isEmpty()) {
                    throw new Refused("NOT_BOUND", "no email bound");
                }
                sendCode(text(user, "email"));
            }
            return null;
        });
        route(server, "/uc/safepwd/close/vc", request -> {
            JsonObject user = sessionUser(request);
            requireOwnCode(user, text(request, "code"));
            user.remove("safePwd");
            user.remove("safeToken");
            return null;
        });
        route(server, "/uc/safepwd/reset", request -> {
            JsonObject user = sessionUser(request);
            requireOwnCode(user, text(request, "code"));
            user.addProperty("safePwd", required(request, "safePwd"));
            return newToken(user);
        });
    }

    private void sendCode(String address) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address, code);
        System.out.println("server: code " + code + " sent to " + address);
    }

    /** the code sent to the address; used up when asked */
    private void requireCode(String address, String code, boolean useUp) throws Refused {
        if (code.isEmpty() || !code.equals(codes.get(address))) {
            throw new Refused("WRONG_CODE", "wrong verification code");
        }
        if (useUp) {
            codes.remove(address);
        }
    }

    /** a code sent to the user's own email or mobile, used up */
    private void requireOwnCode(JsonObject user, String code) throws Refused {
        for (String address : new String[]{text(user, "email"), text(user, "areaCode") + text(user, "mobile")}) {
            if (!address.isEmpty() && !code.isEmpty() && code.equals(codes.get(address))) {
                codes.remove(address);
                return;
            }
        }
        throw new Refused("WRONG_CODE", "wrong verification code");
    }

    private static void requireSafePwd(JsonObject user, String safePwd) throws Refused {
        if (!user.has("safePwd")) {
            throw new Refused("SAFE_PWD_NOT_SET", "no security password");
        }
        if (!text(user, "safePwd").equals(safePwd)) {
            throw new Refused("WRONG_SAFE_PWD", "wrong security password");
        }
    }

    /** with a security password, a request needs the token of its last verification */
    private static void checkSecurityToken(JsonObject user, JsonObject request) throws Refused {
        if (user.has("safePwd") && (text(request, "securityToken").isEmpty()
                || !text(request, "securityToken").equals(text(user, "safeToken")))) {
            throw new Refused("SAFE_PWD_REQUIRED", "verify the security password first");
        }
    }

    private static JsonObject newToken(JsonObject user) {
        user.addProperty("safeToken", UUID.randomUUID().toString());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", text(user, "safeToken"));
        return answer;
    }

    private static String required(JsonObject request, String key) throws Refused {
        if (text(request, key).isEmpty()) {
            throw new Refused("PARAM_ERROR", "no " + key);
        }
        return text(request, key);
    }

    /** the countries of mobile numbers: region, calling code, name, among the frequent ones, the national number's pattern */
    private static JsonArray countries() {
        String[][] rows = {
                {"CN", "86", "China", "1", "1[3-9][0-9]{9}"},
                {"US", "1", "United States", "1", "[2-9][0-9]{9}"},
                {"JP", "81", "Japan", "1", "[789]0[0-9]{8}"},
                {"SA", "966", "Saudi Arabia", "1", "5[0-9]{8}"},
                {"GB", "44", "United Kingdom", "0", "7[0-9]{9}"},
                {"DE", "49", "Germany", "0", "1[5-7][0-9]{8,9}"},
                {"FR", "33", "France", "0", "[67][0-9]{8}"},
                {"AE", "971", "United Arab Emirates", "0", "5[0-9]{8}"},
                {"EG", "20", "Egypt", "0", "1[0125][0-9]{8}"},
                {"IN", "91", "India", "0", "[6-9][0-9]{9}"},
        };
        JsonArray countries = new JsonArray();
        for (String[] row : rows) {
            JsonObject country = new JsonObject();
            country.addProperty("regionCode", row[0]);
            country.addProperty("areaCode", row[1]);
            country.addProperty("countryName", row[2]);
            country.addProperty("hotFlag", Integer.parseInt(row[3]));
            country.addProperty("regex", row[4]);
            country.addProperty("icon", "");
            countries.add(country);
        }
        return countries;
    }

    private void route(StandInServer server, String path, Handler handler) {
        server.route(path, exchange -> {
            JsonObject request = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            JsonObject answer;
            try {
                answer = VoiceApi.result("SUCCESS", "ok", handler.handle(request));
            } catch (Refused refused) {
                answer = VoiceApi.result(refused.code, refused.getMessage(), null);
            }
            System.out.println("server: " + path + " -> " + answer.get("rtncode").getAsString());
            StandInServer.sendJson(exchange, 200, answer);
        });
    }

    static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** where a code goes: the email, else the area code and mobile */
    private static String address(JsonObject request) {
        return request.has("email") ? text(request, "email") : text(request, "areaCode") + text(request, "mobile");
    }

    /** an email or mobile needs the code sent to it (a platform account none) */
    private void checkCode(JsonObject request) throws Refused {
        if (!request.has("platform") && !text(request, "code").equals(codes.get(address(request)))) {
            throw new Refused("WRONG_CODE", "wrong verification code");
        }
    }

    private JsonObject newUser(boolean guest) {
        JsonObject user = new JsonObject();
        String userId = String.valueOf(nextId.getAndIncrement());
        user.addProperty("userId", userId);
        user.addProperty("sessionId", UUID.randomUUID().toString());
        user.addProperty("guest", guest);
        user.add("thirdParties", new JsonObject());
        users.put(userId, user);
        return user;
    }

    private JsonObject newVisitor(JsonObject request) throws Refused {
        String deviceId = text(request, "visitorId");
        if (deviceId.isEmpty()) {
            throw new Refused("PARAM_ERROR", "no device");
        }
        JsonObject user = newUser(true);
        user.addProperty("name", "visitor" + text(user, "userId"));
        visitors.put(deviceId, text(user, "userId"));
        return user;
    }

    /** the user of the request's session */
    private JsonObject sessionUser(JsonObject request) throws Refused {
        JsonObject user = users.get(text(request, "userId"));
        if (user == null || !text(user, "sessionId").equals(text(request, "sessionId"))) {
            throw new Refused("SESSION_INVALID", "not logged in");
        }
        if (user.has("deleted")) {
            throw new Refused("ACCOUNT_DELETED", "account deleted");
        }
        return user;
    }

    /** the user holding the request's platform account, email or mobile */
    private JsonObject find(JsonObject request) {
        for (JsonObject user : users.values()) {
            boolean same = request.has("platform")
                    ? text(request, "openId").equals(text(user.getAsJsonObject("openIds"), text(request, "platform")))
                    : request.has("email") ? !text(request, "email").isEmpty() && text(request, "email").equalsIgnoreCase(text(user, "email"))
                    : request.has("mobile") && !text(request, "mobile").isEmpty() && (text(request, "areaCode").isEmpty()
                    ? text(request, "mobile").equals(text(user, "mobile"))
                    : address(request).equals(text(user, "areaCode") + text(user, "mobile")));
            if (same) {
                return user;
            }
        }
        return null;
    }

    /** the request's platform account, email or mobile (and password) become the user's */
    private static void copyAddress(JsonObject request, JsonObject user) {
        if (request.has("platform")) {
            String platform = text(request, "platform");
            user.getAsJsonObject("thirdParties").addProperty(platform, platform + " player");
            if (!user.has("openIds")) {
                user.add("openIds", new JsonObject());
            }
            user.getAsJsonObject("openIds").addProperty(platform, text(request, "openId"));
            return;
        }
        for (String key : new String[]{"email", "mobile", "areaCode", "regionCode", "pwd"}) {
            if (request.has(key) && !text(request, key).isEmpty()) {
                user.addProperty(key, text(request, key));
            }
        }
        user.addProperty("name", user.has("email") ? text(user, "email") : text(user, "mobile"));
        if (request.has("email") && request.has("code")) {
            user.addProperty("emailVerified", true);
        }
    }

    /** the account as the SDK reads it (no password, no platform ids) */
    private static JsonObject account(JsonObject user) {
        JsonObject account = user.deepCopy();
        account.remove("pwd");
        account.remove("openIds");
        account.remove("safePwd");
        account.remove("safeToken");
        if (user.has("mobile")) {
            account.addProperty("encryptMobile", text(user, "mobile"));
        }
        return account;
    }
}
