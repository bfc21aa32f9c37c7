package com.fenrovo.server;

import com.fenrovo.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The api/v2 endpoints of the stand-in server: each reads the JSON body the app sends and answers
 * from the Store, with the keys the app's FenrovoQuery and model classes read.
 */
class Api {

    /** An error the client sees as {"result":"FAIL","error":message}. */
    static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    private static final String[] ID_KEYS = {"Serving", "servingId", "Exercise", "exerciseId", "Biometric", "biometricId", "Note", "noteId"};
    /** SearchHit.Source ordinals by source prefix. */
    private static final String[][] SOURCES = {{"USDAWeb", "11"}, {"USDA", "1"}, {"CNF", "2"}, {"CRDB", "3"}, {"IFCDB", "4"},
            {"Custom", "5"}, {"UKCoF", "6"}, {"NUTTAB", "7"}, {"NCCDB", "8"}, {"ESHA", "9"}, {"Nutritionix", "10"}};

    /** Prefs only the server sets: the subscription and the account's email state. */
    private static final List<String> SERVER_PREFS = List.of("gold", "goldType", "goldExpiry", "android_adfree", "email", "email.validated");

    private final Store store;
    private final FenrovoServer server;

    Api(Store store, FenrovoServer server) {
        this.store = store;
        this.server = server;
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("result", "SUCCESS");
    }

    /** The session's user; a missing or wrong token fails with "Authentication Failed". */
    User auth(JSONObject body) throws Fail {
        JSONObject auth = body.optJSONObject("auth");
        String token = auth == null ? null : auth.optString("token", null);
        User u = token == null ? null : store.sessions.get(token);
        if (u == null || u.id != auth.optInt("userId")) {
            throw new Fail("Authentication Failed");
        }
        return u;
    }

    static String token(JSONObject body) {
        JSONObject auth = body.optJSONObject("auth");
        return auth == null ? null : auth.optString("token", null);
    }

    JSONObject call(String endpoint, JSONObject b) throws Fail, JSONException {
        switch (endpoint) {
            case "login": return login(b);
            case "signup": return signup(b);
            case "googlelogin":
            case "fblogin": return signInLogin(b);
            case "reset_password": {
                if (store.user(b.optString("email")) == null) {
                    throw new Fail("No account uses that email address");
                }
                store.user(b.optString("email")).passwordReset = true;
                return success();
            }
            case "check_messages": {
                auth(b);
                List<JSONObject> queued = store.messages.computeIfAbsent(token(b), k -> new ArrayList<>());
                JSONObject reply = new JSONObject().put("messages", new JSONArray(queued));
                queued.clear();
                return reply;
            }
            default:
        }
        User u = auth(b);
        switch (endpoint) {
            case "logout":
                store.sessions.remove(token(b));
                store.messages.remove(token(b));
                return success();
            case "chpwd": {
                if (!u.password.equals(b.optString("old")) && !(u.passwordReset && b.optString("old").isEmpty())) {
                    throw new Fail("The old password is not correct");
                }
                u.password = b.getString("new");
                u.passwordReset = false;
                return success();
            }
            case "change_email": {
                String email = b.getString("email");
                User other = store.user(email);
                if (other != null && other != u) {
                    throw new Fail("That email address is already in use");
                }
                u.email = email;
                u.prefs.put("email", email);
                u.prefs.put("email.validated", "false");
                return success();
            }
            case "resend_validation":
                // an edited address replaces the account's one (it was mistyped at sign-up)
                if (b.has("email") && !b.getString("email").equalsIgnoreCase(u.email)) {
                    if (store.user(b.getString("email")) != null) {
                        throw new Fail("That email address is already in use");
                    }
                    u.email = b.getString("email");
                    u.prefs.put("email", u.email);
                }
                // no mail goes out: the link it would carry is the page validate?email=
                System.out.println("validation link: " + server.url() + "validate?email=" + u.email);
                return success();
            case "get_profile": return profile(u);
            case "set_pref": {
                if (SERVER_PREFS.contains(b.getString("key"))) {
                    throw new Fail("Invalid Rights: " + b.getString("key") + " is set by the server");
                }
                if (b.has("val")) {
                    u.prefs.put(b.getString("key"), b.optString("val"));
                } else {
                    u.prefs.remove(b.getString("key"));
                }
                return success();
            }
            case "edit_gender":
                u.gender = b.getString("gender");
                u.status = b.optString("status", u.status);
                return success();
            case "edit_birthdate": {
                String[] p = b.getString("birthdate").split("-");
                u.birthdate = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
                u.prefs.put("birthdate", u.birthdate); // the one birthdate that login and profile replies carry
                return success();
            }
            case "get_nutrients": return new JSONObject().put("nutrients", new JSONArray(store.nutrients.values()));
            case "get_metrics": return new JSONObject().put("metrics", store.metrics);
            case "get_targets": return new JSONObject().put("targets", new JSONArray(u.targets.values()));
            case "suggest_targets": {
                // without an id the suggestions replace the targets the user has not set himself
                List<JSONObject> list = store.suggestTargets(u, !b.has("id"));
                list.removeIf(t -> b.has("id") && t.optInt("id") != b.optInt("id"));
                return new JSONObject().put("targets", new JSONArray(b.has("id") ? list : u.targets.values()));
            }
            case "edit_target": {
                int id = b.getInt("id");
                JSONObject t = new JSONObject().put("id", id).put("custom", b.optBoolean("cus")).put("vis", b.optBoolean("vis"))
                        .putOpt("min", b.opt("min")).putOpt("max", b.opt("max"));
                u.targets.put(id, t);
                return success();
            }
            case "get_diary": return diary(u, b.getString("day"));
            case "get_summary": {
                List<String> days = new ArrayList<>();
                days.add(b.getString("day"));
                return new JSONObject().put("summary", store.summary(u, days));
            }
            case "get_report": return report(u, b);
            case "copy": {
                for (JSONObject e : store.entries(u, b.getString("from"), null)) {
                    add(u, new JSONObject(e.toString()).put("day", b.getString("to")), b);
                }
                return success();
            }
            case "set_complete":
                dayInfo(u, b.getString("day")).put("complete", b.optBoolean("complete"));
                return success();
            case "set_dayinfo_meta":
                dayInfo(u, b.getString("day")).put("meta", b.getJSONObject("meta"));
                return success();
            case "add_serving": return new JSONObject().put("id", add(u, b.getJSONObject("serving"), b));
            case "add_exercise": return new JSONObject().put("id", add(u, b.getJSONObject("exercise"), b));
            case "add_note": return new JSONObject().put("id", add(u, b.getJSONObject("note"), b));
            case "add_biometric": return body(u, new JSONObject().put("id", add(u, b.getJSONObject("biometric"), b)));
            case "edit_serving": edit(u, b.getJSONObject("serving"), b); return success();
            case "edit_exercise": edit(u, b.getJSONObject("exercise"), b); return success();
            case "edit_note": edit(u, b.getJSONObject("note"), b); return success();
            case "edit_biometric": edit(u, b.getJSONObject("biometric"), b); return body(u, success());
            case "del_serving": return delete(u, b.getLong("servingId"), b);
            case "del_exercise": return delete(u, b.getLong("exerciseId"), b);
            case "del_biometric": return delete(u, b.getLong("biometricId"), b);
            case "del_note": return delete(u, b.getLong("noteId"), b);
            case "add_diary_entries": {
                JSONArray stored = new JSONArray();
                for (Object o : Store.iterable(b.getJSONArray("diaryEntries"))) {
                    stored.put(out(u.entries.get(add(u, (JSONObject) o, b))));
                }
                return body(u, success().put("diaryEntries", stored));
            }
            case "delete_source_diary_entries": {
                int removed = 0;
                for (JSONObject e : store.entries(u, b.getString("day"), null)) {
                    if (b.getString("source").equals(e.optString("source"))) {
                        u.entries.remove(entryId(e));
                        removed++;
                    }
                }
                changed(u, b);
                return body(u, success().put("deleted", removed));
            }
            case "update_order": {
                for (Object o : Store.iterable(b.getJSONArray("diaryEntries"))) {
                    JSONObject sent = (JSONObject) o;
                    JSONObject e = owned(u, entryId(sent));
                    e.put("order", sent.getInt("order")).put("day", sent.optString("day", e.optString("day")));
                }
                changed(u, b);
                return success();
            }
            case "get_food": return food(b.getInt("id"));
            case "get_foods": {
                JSONArray foods = new JSONArray();
                for (Object id : Store.iterable(b.getJSONArray("ids"))) {
                    JSONObject f = store.food(((Number) id).intValue());
                    if (f != null) {
                        foods.put(f);
                    }
                }
                return new JSONObject().put("foods", foods);
            }
            case "get_topfoods": return topFoods(u);
            case "find_food": return findFood(u, b.optString("query"), b.optString("tab", "ALL"));
            case "barcode": {
                for (JSONObject f : store.foods.values()) {
                    if (b.getString("query").equals(f.optString("barcode")) && !store.retiredFoods.contains(f.getInt("id"))) {
                        return new JSONObject().put("foodId", f.getInt("id"));
                    }
                }
                return success();
            }
            case "get_myfoods": {
                JSONArray foods = new JSONArray(), recipes = new JSONArray();
                for (JSONObject f : store.foods.values()) {
                    if (f.optInt("owner") == u.id && !store.retiredFoods.contains(f.getInt("id"))) {
                        (f.has("ingredients") ? recipes : foods).put(new JSONObject().put("id", f.getInt("id")).put("name", f.getString("name")));
                    }
                }
                return new JSONObject().put("foods", foods).put("recipes", recipes);
            }
            case "add_food": return new JSONObject().put("id", addFood(u, b.getJSONObject("data")));
            case "del_food": {
                int id = b.getInt("id");
                ownFood(u, id);
                if (b.optBoolean("retire")) {
                    // a retired food stays for the servings that use it, out of search, pointing at its successor
                    store.retiredFoods.add(id);
                    if (b.optInt("new_food") > 0) {
                        store.food(id).put("alternateId", b.getInt("new_food"));
                    }
                } else {
                    store.foods.remove(id);
                }
                return success();
            }
            case "food_stats": return foodStats(u, b.getInt("id"));
            case "mark_favourite": {
                if (b.optBoolean("fav")) {
                    u.favourites.put(b.getInt("foodId"), b.optInt("translationId"));
                } else {
                    u.favourites.remove(b.getInt("foodId"));
                }
                return success();
            }
            case "get_topactivities": return topActivities(u);
            case "find_activity": {
                JSONArray hits = new JSONArray();
                for (JSONObject a : store.activities.values()) {
                    if (matches(a.getString("name") + " " + a.optString("category"), b.optString("query"))) {
                        hits.put(a);
                    }
                }
                return new JSONObject().put("activities", hits);
            }
            case "get_activity": {
                // id 0 is a custom exercise (own calories, no catalogue entry)
                JSONObject a = b.getInt("id") == 0 ? new JSONObject().put("id", 0).put("name", "Custom").put("cals", 0)
                        : store.activities.get(b.getInt("id"));
                if (a == null) {
                    throw new Fail("No activity " + b.getInt("id"));
                }
                return a;
            }
            case "oracle_query": return oracle(u, b);
            case "suggest_foods": return suggestFoods(u, b);
            case "suggest_feedback": {
                if (b.optBoolean("like")) {
                    u.disliked.remove(b.getInt("foodId"));
                } else {
                    u.disliked.add(b.getInt("foodId"));
                }
                return success();
            }
            case "get_user_share_items": return shareItems(u);
            case "set_sharing_item": return setSharing(u, b);
            case "track_marketing_action":
                u.marketingActions.add(new JSONObject().put("userExperimentId", b.optInt("userExperimentId"))
                        .put("type", b.optString("type")).put("actionId", b.optInt("actionId")));
                return success();
            case "get_photo_url":
            case "get_photo_thumbnail_url": {
                String id = b.optString("id");
                if (!store.photos.containsKey(id)) {
                    throw new Fail("403 Forbidden: no photo " + id);
                }
                String url = server.url() + "photo/" + id + (endpoint.equals("get_photo_url") ? "" : "?size=thumbnail");
                return new JSONObject().put("signed_url", url);
            }
            case "android_subscription":
                // Play purchases can't be verified here: billing answers unpaid
                throw new Fail("The purchase could not be verified");
            default:
                throw new Fail("Unknown endpoint " + endpoint);
        }
    }

    // ---- accounts ----

    private JSONObject login(JSONObject b) throws Fail, JSONException {
        if (b.has("email")) {
            User u = store.user(b.getString("email"));
            if (u == null || !u.password.equals(b.optString("password"))) {
                throw new Fail("Invalid username or password");
            }
            return loginReply(goldChecked(u), store.newSession(u), b);
        }
        return loginReply(goldChecked(auth(b)), token(b), b);
    }

    /** The gold-only edition of the service (Store.goldOnly) lets only gold accounts log in. */
    private User goldChecked(User u) throws Fail {
        if (store.goldOnly && !u.isGold()) {
            throw new Fail("Subscription Required");
        }
        return u;
    }

    private JSONObject signInLogin(JSONObject b) throws Fail, JSONException {
        // the Google sign-in stand-in's token, standin:<account>:<scope>, is Google's word for the account
        String[] google = b.optString("access_token").split(":");
        User verified = google.length > 2 && google[0].equals("standin") ? store.user(google[1]) : null;
        if (verified != null) {
            return loginReply(goldChecked(verified), store.newSession(verified), b);
        }
        for (User u : store.users.values()) {
            if (u.signInTokens.contains(b.optString("access_token"))) {
                return loginReply(goldChecked(u), store.newSession(u), b);
            }
        }
        throw new Fail("Invalid username or password");
    }

    private JSONObject signup(JSONObject b) throws Fail, JSONException {
        String email = b.getString("email");
        if (store.user(email) != null) {
            throw new Fail("That email address is already in use");
        }
        User u = store.newUser(email, b.getString("password"));
        u.gender = b.optString("gender", u.gender);
        u.status = b.optString("reproduction", u.status);
        u.birthdate = LocalDate.of(b.getInt("year"), b.getInt("month"), b.getInt("day")).toString();
        double weight = Store.parse(b.optString("weight"), 70);
        String weightUnit = b.optString("weight-unit", "Kilograms");
        u.prefs.put("weightUnit", weightUnit);
        u.prefs.put("heightUnit", b.optString("height-unit", "Centimeters"));
        u.prefs.put("weightInKG", String.valueOf(weightUnit.startsWith("P") || weightUnit.startsWith("lb") ? weight * 0.45359237 : weight));
        u.prefs.put("heightInCM", String.valueOf(Store.parse(b.optString("height-cm"), 170)));
        u.prefs.putIfAbsent("weightGoal", b.optString("weightGoal", "0"));
        store.suggestTargets(u, true);
        return loginReply(u, store.newSession(u), b);
    }

    private JSONObject loginReply(User u, String sessionKey, JSONObject b) throws JSONException {
        u.timezone = b.optString("timezone", u.timezone);
        JSONArray favs = new JSONArray();
        for (Map.Entry<Integer, Integer> f : u.favourites.entrySet()) {
            favs.put(new JSONObject().put("foodId", f.getKey()).put("translationId", f.getValue()));
        }
        JSONObject share = shareItems(u);
        return new JSONObject().put("version", 1).put("id", u.id).put("created", u.created).put("sessionKey", sessionKey)
                .put("age", u.age()).put("gender", u.gender).put("mercola", u.mercola).put("timezone", u.timezone)
                .put("prefs", prefs(u)).put("weight", String.valueOf(u.weightKg())).put("show_ads", !u.isGold())
                .put("favouritesV2", favs)
                // a verified pro may hide the nutrient information from his client (the client's "hideNutrition")
                .putOpt("client_details", u.pros.containsValue(true) ? new JSONObject().put("hideNutrition", Boolean.parseBoolean(u.prefs.get("hideNutrition"))) : null)
                .putOpt("privacy_notice", store.privacyNotice != null && !store.privacyNotice.equals(u.prefs.get("ppv")) ? store.privacyNotice : null)
                .put("sharing", new JSONObject().put("pros", share.get("pros")).put("friends", share.get("friends")));
    }

    private static JSONArray prefs(User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> p : u.prefs.entrySet()) {
            a.put(new JSONObject().put("key", p.getKey()).put("val", p.getValue()));
        }
        return a;
    }

    private JSONObject profile(User u) throws JSONException {
        return success().put("created", u.created).put("gender", u.gender).put("weight", String.valueOf(u.weightKg()))
                .put("id", String.valueOf(u.id)).put("pref.weight.unit", "kg").put("version", "1").put("email", u.email)
                .put("age", String.valueOf(u.age())).put("birthdate", u.birthdate).putOpt("weightDate", u.prefs.get("weightDate"))
                .put("prefs", prefs(u)).put("status", u.status);
    }

    // ---- diary ----

    private JSONObject dayInfo(User u, String day) throws JSONException {
        JSONObject info = u.days.get(day);
        if (info == null) {
            info = new JSONObject().put("complete", false);
            u.days.put(day, info);
        }
        return info;
    }

    private JSONObject diary(User u, String day) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject e : store.entries(u, day, null)) {
            list.put(out(e));
        }
        List<String> days = new ArrayList<>();
        days.add(day);
        return new JSONObject().put("diary", list).put("summary", store.summary(u, days))
                .put("info", new JSONObject(dayInfo(u, day).toString()));
    }

    /** An entry as the client reads it: Exercise and Biometric send meta as a string and read it back as an object. */
    private static JSONObject out(JSONObject e) throws JSONException {
        JSONObject out = new JSONObject(e.toString());
        String type = out.optString("type");
        if ((type.equals("Exercise") || type.equals("Biometric")) && out.opt("meta") instanceof String) {
            String meta = out.getString("meta");
            out.remove("meta");
            if (meta.trim().startsWith("{")) {
                out.put("meta", new JSONObject(meta));
            }
        }
        return out;
    }

    private static String idKey(JSONObject e) {
        for (int i = 0; i < ID_KEYS.length; i += 2) {
            if (ID_KEYS[i].equals(e.optString("type"))) {
                return ID_KEYS[i + 1];
            }
        }
        return "id";
    }

    private static long entryId(JSONObject e) {
        return e.optLong(idKey(e));
    }

    private long add(User u, JSONObject e, JSONObject b) throws Fail, JSONException {
        if (idKey(e).equals("id")) {
            throw new Fail("Unknown entry type " + e.optString("type"));
        }
        long id = store.nextEntryId();
        e.put(idKey(e), id).put("userId", u.id);
        u.entries.put(id, e);
        changed(u, b);
        return id;
    }

    private JSONObject owned(User u, long id) throws Fail {
        JSONObject e = u.entries.get(id);
        if (e == null) {
            throw new Fail("Invalid Rights: no diary entry " + id);
        }
        return e;
    }

    private void edit(User u, JSONObject e, JSONObject b) throws Fail, JSONException {
        long id = entryId(e);
        owned(u, id);
        u.entries.put(id, e.put("userId", u.id));
        changed(u, b);
    }

    private JSONObject delete(User u, long id, JSONObject b) throws Fail, JSONException {
        owned(u, id);
        u.entries.remove(id);
        changed(u, b);
        return body(u, success());
    }

    /** After a diary change: weight and height follow the biometrics, other sessions hear DATA_CHANGED. */
    private void changed(User u, JSONObject b) {
        store.updateBody(u);
        store.notify(u, token(b), "DATA_CHANGED", null);
    }

    private static JSONObject body(User u, JSONObject reply) throws JSONException {
        return reply.put("weightInKG", u.weightKg()).put("heightInCM", u.heightCm());
    }

    private JSONObject report(User u, JSONObject b) throws JSONException {
        List<String> days = store.reportDays(u, b.getString("start"), b.getString("end"), b.optString("type", "All"));
        boolean supplements = b.optBoolean("supplements");
        int n = Math.max(1, days.size());
        JSONArray items = new JSONArray();
        for (int nid : store.nutrients.keySet()) {
            double amount = 0;
            Map<Integer, Double> grams = new LinkedHashMap<>();
            for (String d : days) {
                amount += store.dayAmount(u, d, nid, supplements) / n;
                for (JSONObject s : store.entries(u, d, "Serving")) {
                    JSONObject f = store.food(s.optInt("foodId"));
                    if (f != null && Store.per100(f, nid) > 0 && (supplements || f.optInt("category") != 24)) {
                        // what the food gave of the nutrient, in the nutrient's unit, as the client reads it
                        grams.merge(f.getInt("id"), Store.per100(f, nid) * s.optDouble("grams") / 100 / n, Double::sum);
                    }
                }
            }
            JSONArray contributions = new JSONArray();
            for (Map.Entry<Integer, Double> g : grams.entrySet()) {
                contributions.put(new JSONObject().put("foodId", g.getKey()).put("grams", g.getValue()));
            }
            items.put(new JSONObject().put("nid", nid).put("amount", amount).put("contributions", contributions));
        }
        return new JSONObject().put("items", items).put("summary", store.summary(u, days));
    }

    // ---- foods and activities ----

    private JSONObject food(int id) throws Fail {
        JSONObject f = store.food(id);
        if (f == null) {
            throw new Fail("No food " + id);
        }
        return f;
    }

    private JSONObject ownFood(User u, int id) throws Fail {
        JSONObject f = food(id);
        if (f.optInt("owner") != u.id) {
            throw new Fail("Invalid Rights: food " + id + " belongs to someone else");
        }
        return f;
    }

    private int addFood(User u, JSONObject data) throws Fail, JSONException {
        int id = data.optInt("id");
        if (id > 0 && store.foods.containsKey(id)) {
            ownFood(u, id);
        } else {
            id = store.nextFoodId();
        }
        data.put("id", id).put("owner", u.id).put("source", "Custom");
        // new measures come with id 0: number them, the first one standing in for an unset default
        JSONArray measures = data.getJSONArray("measures");
        for (int i = 0; i < measures.length(); i++) {
            JSONObject m = measures.getJSONObject(i);
            if (m.optInt("id") <= 0) {
                m.put("id", id * 10 + i + 1);
            }
            if (data.optInt("defaultMeasureId") <= 0) {
                data.put("defaultMeasureId", m.getInt("id"));
            }
        }
        store.foods.put(id, Store.derive(data));
        return id;
    }

    private JSONObject foodStats(User u, int id) throws JSONException {
        int servings = 0, ingredients = 0;
        boolean others = false;
        for (User user : store.users.values()) {
            for (JSONObject s : store.entries(user, null, "Serving")) {
                if (s.optInt("foodId") == id) {
                    servings += user == u ? 1 : 0;
                    others |= user != u;
                }
            }
        }
        for (JSONObject f : store.foods.values()) {
            for (Object i : Store.iterable(f.optJSONArray("ingredients"))) {
                if (((JSONObject) i).optInt("foodId") == id) {
                    ingredients++;
                    others |= f.optInt("owner") != u.id;
                }
            }
        }
        return new JSONObject().put("used_by_others", others).put("ingredients", ingredients).put("servings", servings);
    }

    private boolean visible(User u, JSONObject f) {
        return !store.retiredFoods.contains(f.optInt("id")) && (!f.has("owner") || f.optInt("owner") == u.id);
    }

    static boolean matches(String name, String query) {
        String n = name.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!n.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject hit(JSONObject f, int score, int translationId) throws JSONException {
        int src = 12;
        for (String[] s : SOURCES) {
            if (f.optString("source").startsWith(s[0])) {
                src = Integer.parseInt(s[1]);
                break;
            }
        }
        JSONObject hit = new JSONObject().put("id", f.getInt("id")).put("name", f.getString("name")).put("src", src).put("score", score);
        return translationId == 0 ? hit : hit.put("translationId", translationId);
    }

    private Map<Integer, Integer> usage(User u) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (JSONObject s : store.entries(u, null, "Serving")) {
            counts.merge(s.optInt("foodId"), 1, Integer::sum);
        }
        return counts;
    }

    /** The user's most used foods, then the rest of the table, up to 30. */
    private JSONObject topFoods(User u) throws JSONException {
        Map<Integer, Integer> counts = usage(u);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : store.foods.values()) {
            if (visible(u, f)) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparingInt(f -> -counts.getOrDefault(f.optInt("id"), 0)));
        JSONArray foods = new JSONArray();
        for (JSONObject f : list.subList(0, Math.min(30, list.size()))) {
            foods.put(hit(f, counts.getOrDefault(f.optInt("id"), 0), u.favourites.getOrDefault(f.optInt("id"), 0)));
        }
        return new JSONObject().put("foods", foods);
    }

    private JSONObject findFood(User u, String query, String tab) throws JSONException {
        Map<Integer, Integer> counts = usage(u);
        JSONArray foods = new JSONArray();
        for (JSONObject f : store.foods.values()) {
            int category = f.optInt("category");
            boolean inTab;
            switch (tab) {
                case "FAVOURITES": inTab = u.favourites.containsKey(f.optInt("id")); break;
                case "COMMON_FOODS": inTab = (f.optString("source").startsWith("USDAsr") || f.optString("source").startsWith("NCCDB")) && category != 24 && category != 36; break;
                case "SUPPLEMENTS": inTab = category == 24; break;
                case "PRODUCTS": inTab = f.has("barcode"); break;
                case "CUSTOM": inTab = f.optInt("owner") == u.id; break;
                case "RESTAURANT": inTab = category == 36; break;
                default: inTab = true;
            }
            if (inTab && visible(u, f) && matches(f.getString("name"), query)) {
                foods.put(hit(f, counts.getOrDefault(f.optInt("id"), 0), u.favourites.getOrDefault(f.optInt("id"), 0)));
            }
        }
        return new JSONObject().put("foods", foods);
    }

    private JSONObject topActivities(User u) throws JSONException {
        Map<Integer, Integer> counts = new HashMap<>();
        for (JSONObject e : store.entries(u, null, "Exercise")) {
            counts.merge(e.optInt("activityId"), 1, Integer::sum);
        }
        List<JSONObject> list = new ArrayList<>(store.activities.values());
        list.sort(Comparator.comparingInt(a -> -counts.getOrDefault(a.optInt("id"), 0)));
        return new JSONObject().put("activities", new JSONArray(list));
    }

    /** The food-group code of each category the client sends as its 1-based place in R.array.food_categories. */
    private static final int[] FOOD_GROUPS = {0, 1, 2, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19, 20, 25};

    /** Foods richest in a nutrient, per 100 g (rankBy 0 or 1) or per calorie (rankBy 2), as the client ranks. Gold only. */
    private JSONObject oracle(User u, JSONObject b) throws Fail, JSONException {
        if (!u.isGold()) {
            throw new Fail("Subscription Required");
        }
        int nid = b.getInt("nutrientId");
        List<Integer> categories = new ArrayList<>();
        for (Object c : Store.iterable(b.optJSONArray("categoryIds"))) {
            categories.add(FOOD_GROUPS[((Number) c).intValue()]);
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : store.foods.values()) {
            double amount = Store.per100(f, nid), kcal = Store.per100(f, 208);
            if (amount > 0 && visible(u, f) && (!b.has("categoryIds") || categories.contains(f.optInt("category")))) {
                hits.add(new JSONObject().put("name", f.getString("name")).put("perHundredGram", amount)
                        .put("perCalorie", kcal > 0 ? amount / kcal : 0));
            }
        }
        String key = b.optInt("rankBy") == 2 ? "perCalorie" : "perHundredGram";
        hits.sort(Comparator.comparingDouble(h -> -h.optDouble(key)));
        return new JSONObject().put("hits", new JSONArray(hits.subList(0, Math.min(b.optInt("limit", 10), hits.size()))));
    }

    /**
     * Foods that best fill the day's unmet targets: for each food's default measure, the gain in
     * percent of each target minimum still open, summed. Diet type and exclusions filter the foods.
     */
    private JSONObject suggestFoods(User u, JSONObject b) throws JSONException {
        String day = b.getString("day");
        String type = b.optString("foodType", "ALL_FOOD");
        JSONObject ex = b.optJSONObject("exclusions");
        String tags = ex == null || ex.optJSONArray("tags") == null ? "" : ex.getJSONArray("tags").toString();
        Map<Integer, Double> open = new HashMap<>();
        for (JSONObject t : u.targets.values()) {
            double min = t.optDouble("min", 0), eaten = store.dayAmount(u, day, t.optInt("id"), true);
            if (min > 0 && eaten < min && t.optInt("id") != 208) {
                open.put(t.optInt("id"), min - eaten);
            }
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : store.foods.values()) {
            int c = f.optInt("category");
            boolean meat = c == 5 || c == 7 || c == 10 || c == 13 || c == 15 || c == 17 || c == 36;
            if (!visible(u, f) || u.disliked.contains(f.optInt("id")) || (!type.equals("ALL_FOOD") && meat)
                    || (type.equals("VEGAN") && c == 1) || (ex != null && ex.optBoolean("recipes") && f.has("ingredients"))
                    || (tags.contains("Seafood") && c == 15) || (tags.contains("Nuts") && c == 12)
                    || (tags.contains("Dairy") && c == 1) || (tags.contains("Supplement") && c == 24)) {
                continue;
            }
            JSONObject m = defaultMeasure(f);
            double grams = m.optDouble("value") * m.optDouble("amount", 1);
            List<int[]> increases = new ArrayList<>();
            int total = 0;
            for (Map.Entry<Integer, Double> o : open.entrySet()) {
                JSONObject t = u.targets.get(o.getKey());
                double gain = Math.min(o.getValue(), Store.per100(f, o.getKey()) * grams / 100);
                int percent = (int) Math.round(gain * 100 / t.optDouble("min"));
                if (percent > 0) {
                    increases.add(new int[]{o.getKey(), percent});
                    total += percent;
                }
            }
            if (total == 0) {
                continue;
            }
            increases.sort((x, y) -> y[1] - x[1]);
            JSONArray ni = new JSONArray();
            for (int[] i : increases.subList(0, Math.min(3, increases.size()))) {
                ni.put(new JSONObject().put("id", i[0]).put("amount", i[1]));
            }
            hits.add(new JSONObject().put("id", f.getInt("id")).put("name", f.getString("name")).put("source", f.getString("source"))
                    .put("percent_increase", total).put("measure_name", m.getString("name")).put("measure_id", m.getInt("id"))
                    .put("measure_amount", m.optDouble("amount", 1)).put("nutrient_increases", ni)
                    .put("food_macro_values", new JSONObject().put("protein", Store.per100(f, 203) * grams / 100)
                            .put("carbs", Store.per100(f, 205) * grams / 100).put("fat", Store.per100(f, 204) * grams / 100)
                            .put("alcohol", Store.per100(f, 221) * grams / 100)));
        }
        hits.sort(Comparator.comparingInt(h -> -h.optInt("percent_increase")));
        return new JSONObject().put("hits", new JSONArray(hits.subList(0, Math.min(10, hits.size()))));
    }

    private static JSONObject defaultMeasure(JSONObject f) throws JSONException {
        JSONArray ms = f.getJSONArray("measures");
        for (int i = 0; i < ms.length(); i++) {
            if (ms.getJSONObject(i).optInt("id") == f.optInt("defaultMeasureId")) {
                return ms.getJSONObject(i);
            }
        }
        return ms.getJSONObject(0);
    }

    // ---- sharing ----

    private JSONObject shareItems(User u) throws JSONException {
        JSONArray friends = new JSONArray(), pros = new JSONArray(), enrollments = new JSONArray();
        for (Map.Entry<Integer, String> f : u.friends.entrySet()) {
            User friend = store.users.get(f.getKey());
            if (friend != null) {
                friends.put(new JSONObject().put("id", friend.id).put("name", friend.email).put("userStatus", f.getValue())
                        .put("status", friend.friends.getOrDefault(u.id, "Pending")));
            }
        }
        for (Map.Entry<Integer, Boolean> p : u.pros.entrySet()) {
            pros.put(new JSONObject().put("proId", p.getKey()).put("name", store.pros.get(p.getKey())).put("clientVerified", p.getValue()));
        }
        for (String name : new String[]{"MERCOLA", "GRASSROOTS"}) {
            enrollments.put(new JSONObject().put("name", name).put("enrolled", u.enrollments.getOrDefault(name, false)));
        }
        return new JSONObject().put("friends", friends).put("pros", pros).put("enrollments", enrollments);
    }

    private JSONObject setSharing(User u, JSONObject b) throws Fail, JSONException {
        String action = b.optString("action");
        switch (b.optString("type")) {
            case "FRIEND": {
                User friend = action.equals("REQUEST") ? store.user(b.optString("friendEmail")) : store.users.get(b.optInt("friendId"));
                if (friend == null || friend == u) {
                    throw new Fail("No such user");
                }
                if (action.equals("REQUEST") || action.equals("SET")) {
                    u.friends.put(friend.id, action.equals("REQUEST") ? "Accepted" : b.optString("state", "Accepted"));
                    friend.friends.putIfAbsent(u.id, "Pending");
                } else {
                    u.friends.remove(friend.id);
                    friend.friends.remove(u.id);
                }
                return success();
            }
            case "PRO": {
                int proId = b.optInt("proId");
                if (!u.pros.containsKey(proId)) {
                    throw new Fail("Invalid Rights: no pro " + proId);
                }
                if (action.equals("ACCEPT")) {
                    u.pros.put(proId, true);
                } else {
                    u.pros.remove(proId);
                }
                return success();
            }
            case "ENROLLMENT": {
                boolean enroll = b.optBoolean("enroll");
                u.enrollments.put(b.optString("name"), enroll);
                if (b.optString("name").equals("MERCOLA")) {
                    u.mercola = enroll;
                }
                return success();
            }
            default:
                throw new Fail("Unknown sharing type " + b.optString("type"));
        }
    }
}
