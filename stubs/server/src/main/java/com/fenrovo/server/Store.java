package com.fenrovo.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state of the stand-in for the app's own server: users with their prefs, targets,
 * diary entries and sharing, the food and activity tables, and uploaded photos. Seeded from the
 * JSON files under resources/seed; every endpoint reads and writes this state.
 */
public class Store {

    /** One account. Tests may change its fields directly (e.g. prefs "gold"). */
    public static class User {
        public int id;
        public String email, password, gender = "Female", status = "Normal", birthdate = "1980-01-01", timezone = "";
        public long created;
        public boolean mercola;
        /** Set by reset_password: the next chpwd may leave out the old password (the reset link). */
        public boolean passwordReset;
        /** The prefs the client reads, including email, weightInKG, heightInCM, gold. */
        public final Map<String, String> prefs = new LinkedHashMap<>();
        /** Nutrient id to {id, vis, custom, min?, max?}. */
        public final Map<Integer, JSONObject> targets = new LinkedHashMap<>();
        /** Entry id to the entry as the client sends it (type, day, order, ...). */
        public final Map<Long, JSONObject> entries = new LinkedHashMap<>();
        /** Day to {complete, meta?}. */
        public final Map<String, JSONObject> days = new HashMap<>();
        /** Favourite food id to translation id. */
        public final Map<Integer, Integer> favourites = new LinkedHashMap<>();
        /** Friend's user id to this user's own status towards the friend. */
        public final Map<Integer, String> friends = new LinkedHashMap<>();
        /** Pro id to whether this user has accepted (verified) the pro. */
        public final Map<Integer, Boolean> pros = new LinkedHashMap<>();
        public final Map<String, Boolean> enrollments = new LinkedHashMap<>();
        public final Set<Integer> disliked = new HashSet<>();
        /** Access tokens of the Google or Facebook sign-in linked to this account. */
        public final Set<String> signInTokens = new HashSet<>();
        public final List<JSONObject> marketingActions = new ArrayList<>();

        public double weightKg() { return Double.parseDouble(prefs.getOrDefault("weightInKG", "70")); }

        public double heightCm() { return Double.parseDouble(prefs.getOrDefault("heightInCM", "170")); }

        public int age() {
            try {
                return Period.between(LocalDate.parse(birthdate), LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                return 30;
            }
        }

        public boolean isGold() { return "true".equals(prefs.get("gold")); }
    }

    public final Map<Integer, JSONObject> nutrients = new LinkedHashMap<>();
    public final JSONArray metrics;
    public final Map<Integer, JSONObject> foods = new LinkedHashMap<>();
    public final Set<Integer> retiredFoods = new HashSet<>();
    public final Map<Integer, JSONObject> activities = new LinkedHashMap<>();
    public final JSONArray defaultTargets;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, String> pros = new LinkedHashMap<>();
    /** Version of the current privacy policy, or null: a login reply names it while the user's "ppv" pref differs. */
    public String privacyNotice;
    /** Session key to user. */
    public final Map<String, User> sessions = new HashMap<>();
    /** The gold-only edition of the service: logins of accounts that are not gold answer "Subscription Required". */
    public boolean goldOnly;
    /** Session key to the messages that check_messages hands out next. */
    public final Map<String, List<JSONObject>> messages = new HashMap<>();
    /** Photo id to JPEG bytes, served at photo/&lt;id&gt;. */
    public final Map<String, byte[]> photos = new HashMap<>();
    /** Label uploads and issue reports: {action, userId, foodId, barcode?, comment?, photos[]}. */
    public final List<JSONObject> uploads = new ArrayList<>();
    private int nextUserId = 1, nextFoodId = 100000;
    private long nextEntryId = 1;

    public Store() {
        try {
            for (Object o : iterable(new JSONArray(resource("nutrients.json")))) {
                nutrients.put(((JSONObject) o).getInt("id"), (JSONObject) o);
            }
            metrics = new JSONArray(resource("metrics.json"));
            defaultTargets = new JSONArray(resource("targets.json"));
            for (Object o : iterable(new JSONArray(resource("activities.json")))) {
                JSONObject a = (JSONObject) o;
                // the client's cals value is (MET + 1) x kg per lb, see ExActivity.getCaloriesBurned
                a.put("cals", (a.getDouble("met") + 1) * 0.45359237);
                activities.put(a.getInt("id"), a);
            }
            for (Object o : iterable(new JSONArray(resource("foods.json")))) {
                JSONObject f = seedFood((JSONObject) o);
                foods.put(f.getInt("id"), f);
            }
            JSONObject seedUsers = new JSONObject(resource("users.json"));
            for (Object o : iterable(seedUsers.getJSONArray("pros"))) {
                pros.put(((JSONObject) o).getInt("proId"), ((JSONObject) o).getString("name"));
            }
            for (Object o : iterable(seedUsers.getJSONArray("users"))) {
                seedUser((JSONObject) o);
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("bad seed data", e);
        }
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/seed/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static Iterable<Object> iterable(JSONArray a) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.opt(i));
        }
        return list;
    }

    static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    /** Seed form: measures [[name, grams]], n {nutrientId: amount per 100 g}; the client's form has a gram measure too. */
    private static JSONObject seedFood(JSONObject s) throws JSONException {
        int id = s.getInt("id");
        JSONArray measures = new JSONArray();
        measures.put(measure(id * 10, "g", 1, 1));
        JSONArray sm = s.getJSONArray("measures");
        for (int i = 0; i < sm.length(); i++) {
            measures.put(measure(id * 10 + i + 1, sm.getJSONArray(i).getString(0), sm.getJSONArray(i).getDouble(1), 1));
        }
        JSONArray nutrients = new JSONArray();
        JSONObject n = s.getJSONObject("n");
        for (String k : keys(n)) {
            nutrients.put(new JSONObject().put("id", Integer.parseInt(k)).put("amount", n.getDouble(k)));
        }
        JSONObject f = new JSONObject().put("id", id).put("name", s.getString("name")).put("category", s.getInt("category"))
                .put("source", s.getString("source")).put("defaultMeasureId", id * 10 + 1)
                .put("measures", measures).put("nutrients", nutrients);
        if (s.has("barcode")) {
            f.put("barcode", s.getString("barcode"));
        }
        return derive(f);
    }

    /** Adds the values the client reads with a food but never works out itself: kcal from protein, carbs, fat and alcohol (-203, -205, -204, -221) and net carbs (-1205). */
    static JSONObject derive(JSONObject food) throws JSONException {
        JSONArray kept = new JSONArray();
        for (Object o : iterable(food.getJSONArray("nutrients"))) {
            if (((JSONObject) o).getInt("id") >= 0) {
                kept.put(o);
            }
        }
        food.put("nutrients", kept);
        double[][] kcal = {{203, 4}, {205, 4}, {204, 9}, {221, 7}};
        for (double[] k : kcal) {
            kept.put(new JSONObject().put("id", -(int) k[0]).put("amount", per100(food, (int) k[0]) * k[1]));
        }
        kept.put(new JSONObject().put("id", -1205).put("amount", Math.max(0, per100(food, 205) - per100(food, 291))));
        return food;
    }

    private static JSONObject measure(int id, String name, double grams, double amount) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("value", grams).put("amount", amount).put("type", "Weight");
    }

    private void seedUser(JSONObject s) throws JSONException {
        User u = new User();
        u.id = s.getInt("id");
        nextUserId = Math.max(nextUserId, u.id + 1);
        u.email = s.getString("email");
        u.password = s.getString("password");
        u.gender = s.getString("gender");
        u.status = s.getString("status");
        u.birthdate = s.getString("birthdate");
        u.created = s.getLong("created");
        JSONObject prefs = s.getJSONObject("prefs");
        for (String k : keys(prefs)) {
            u.prefs.put(k, prefs.getString(k));
        }
        u.prefs.put("email", u.email);
        u.prefs.put("weightInKG", String.valueOf(s.getDouble("weightInKG")));
        u.prefs.put("heightInCM", String.valueOf(s.getDouble("heightInCM")));
        for (Object t : iterable(s.optJSONArray("signInTokens"))) {
            u.signInTokens.add((String) t);
        }
        JSONObject friends = s.optJSONObject("friends");
        for (String k : friends == null ? List.<String>of() : keys(friends)) {
            u.friends.put(Integer.parseInt(k), friends.getString(k));
        }
        JSONObject pros = s.optJSONObject("pros");
        for (String k : pros == null ? List.<String>of() : keys(pros)) {
            u.pros.put(Integer.parseInt(k), pros.getBoolean(k));
        }
        JSONObject enrollments = s.optJSONObject("enrollments");
        for (String k : enrollments == null ? List.<String>of() : keys(enrollments)) {
            u.enrollments.put(k, enrollments.getBoolean(k));
        }
        users.put(u.id, u);
        suggestTargets(u, true);
    }

    public User user(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public User newUser(String email, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.created = System.currentTimeMillis();
        u.prefs.put("email", email);
        u.prefs.put("gold", "false");
        u.prefs.put("email.validated", "false");
        users.put(u.id, u);
        return u;
    }

    public String newSession(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u);
        messages.put(key, new ArrayList<>());
        return key;
    }

    /** Queues a check_messages message for every session of the user except the one given. */
    public void notify(User u, String exceptSession, String type, String text) {
        for (Map.Entry<String, User> s : sessions.entrySet()) {
            if (s.getValue() == u && !s.getKey().equals(exceptSession)) {
                try {
                    messages.get(s.getKey()).add(new JSONObject().put("type", type).putOpt("text", text));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public long nextEntryId() { return nextEntryId++; }

    public int nextFoodId() { return nextFoodId++; }

    // ---- targets, energy and nutrients ----

    public double bmr(User u) {
        double custom = parse(u.prefs.get("bmr"), 0);
        if (custom > 0) {
            return custom;
        }
        return 10 * u.weightKg() + 6.25 * u.heightCm() - 5 * u.age() + ("Male".equals(u.gender) ? 5 : -161);
    }

    /** Daily activity on top of BMR: pref calories.activity is a fraction of BMR, -1 means calories.activity.custom. */
    public double activity(User u, double bmr) {
        double level = parse(u.prefs.get("calories.activity"), 0.2);
        if (level < 0) {
            level = parse(u.prefs.get("calories.activity.custom"), 0);
        }
        return bmr * level;
    }

    static double parse(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Suggested targets from the defaults and the user's body; with apply, stored for the non-custom ones. */
    public List<JSONObject> suggestTargets(User u, boolean apply) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        double bmr = bmr(u);
        double energy = Math.round(bmr + activity(u, bmr));
        for (Object o : iterable(defaultTargets)) {
            JSONObject d = (JSONObject) o;
            int id = d.getInt("id");
            JSONObject t = new JSONObject().put("id", id).put("vis", d.getBoolean("vis")).put("custom", false);
            if (id == 208) {
                t.put("min", energy);
            } else if (id == 203) {
                t.put("min", Math.round(0.8 * u.weightKg()));
            } else if (id == 205) {
                t.put("min", Math.round(energy * 0.5 / 4));
            } else if (id == 204) {
                t.put("min", Math.round(energy * 0.2 / 9)).put("max", Math.round(energy * 0.35 / 9));
            } else {
                t.putOpt("min", d.opt("min")).putOpt("max", d.opt("max"));
            }
            JSONObject old = u.targets.get(id);
            if (old != null) {
                t.put("vis", old.getBoolean("vis"));
            }
            list.add(t);
            if (apply && (old == null || !old.getBoolean("custom"))) {
                u.targets.put(id, t);
            }
        }
        return list;
    }

    public JSONObject food(int id) { return foods.get(id); }

    /** Amount per 100 g. */
    public static double per100(JSONObject food, int nid) {
        if (nid == -1205) {
            return Math.max(0, per100(food, 205) - per100(food, 291));
        }
        JSONArray n = food.optJSONArray("nutrients");
        for (int i = 0; n != null && i < n.length(); i++) {
            JSONObject o = n.optJSONObject(i);
            if (o.optInt("id") == nid) {
                return o.optDouble("amount", 0);
            }
        }
        return 0;
    }

    public List<JSONObject> entries(User u, String day, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : u.entries.values()) {
            if ((day == null || day.equals(e.optString("day"))) && (type == null || type.equals(e.optString("type")))) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
        return list;
    }

    /** A nutrient eaten on one day; the negative ids are the client's derived values (net carbs, calories from, burned, net). */
    public double dayAmount(User u, String day, int nid, boolean supplements) {
        switch (nid) {
            case -1205: return dayAmount(u, day, 205, supplements) - dayAmount(u, day, 291, supplements);
            case -203: return dayAmount(u, day, 203, supplements) * 4;
            case -205: return dayAmount(u, day, 205, supplements) * 4;
            case -204: return dayAmount(u, day, 204, supplements) * 9;
            case -221: return dayAmount(u, day, 221, supplements) * 7;
            case -208: return burned(u, day);
            case -1208: return dayAmount(u, day, 208, supplements) - burned(u, day);
            default:
        }
        double sum = 0;
        for (JSONObject s : entries(u, day, "Serving")) {
            JSONObject f = food(s.optInt("foodId"));
            if (f != null && (supplements || f.optInt("category") != 24)) {
                sum += per100(f, nid) * s.optDouble("grams", 0) / 100;
            }
        }
        return sum;
    }

    public double exercise(User u, String day) {
        double sum = 0;
        for (JSONObject e : entries(u, day, "Exercise")) {
            sum += Math.abs(e.optDouble("calories", 0));
        }
        return sum;
    }

    public double burned(User u, String day) {
        double bmr = bmr(u);
        return bmr + activity(u, bmr) + exercise(u, day);
    }

    /** The Summary object the client reads, averaged over the given days. */
    public JSONObject summary(User u, List<String> days) throws JSONException {
        int n = Math.max(1, days.size());
        double kcal = 0, p = 0, f = 0, c = 0, a = 0, ex = 0, targetsPercent = 0;
        for (String d : days) {
            kcal += dayAmount(u, d, 208, true) / n;
            p += dayAmount(u, d, 203, true) / n;
            f += dayAmount(u, d, 204, true) / n;
            c += dayAmount(u, d, 205, true) / n;
            a += dayAmount(u, d, 221, true) / n;
            ex += exercise(u, d) / n;
            targetsPercent += targetsPercent(u, d) / n;
        }
        double bmr = bmr(u), act = activity(u, bmr), burned = bmr + act + ex;
        double macroKcal = p * 4 + c * 4 + f * 9 + a * 7;
        JSONObject consumed = new JSONObject().put("total", kcal)
                .put("protein_g", p).put("carbs_g", c).put("fat_g", f).put("alcohol_g", a)
                .put("protein_kcal", p * 4).put("carbs_kcal", c * 4).put("fat_kcal", f * 9).put("alcohol_kcal", a * 7)
                .put("protein_percent", pct(p * 4, macroKcal)).put("carbs_percent", pct(c * 4, macroKcal))
                .put("fat_percent", pct(f * 9, macroKcal)).put("alcohol_percent", pct(a * 7, macroKcal))
                .put("deficit_kcal", Math.max(0, burned - kcal)).put("deficit_percent", pct(Math.max(0, burned - kcal), burned));
        JSONObject burnedJ = new JSONObject().put("total", burned)
                .put("bmr_kcal", bmr).put("bmr_percent", pct(bmr, burned))
                .put("activity_kcal", act).put("activity_percent", pct(act, burned))
                .put("exercise_kcal", ex).put("exercise_percent", pct(ex, burned))
                .put("surplus_kcal", Math.max(0, kcal - burned)).put("surplus_percent", pct(Math.max(0, kcal - burned), burned));
        JSONObject macros = new JSONObject();
        macros.putOpt("energy", targetMin(u, 208)).putOpt("protein", targetMin(u, 203))
                .putOpt("carbs", targetMin(u, 205)).putOpt("fat", targetMin(u, 204));
        JSONObject summary = new JSONObject().put("consumed", consumed).put("burned", burnedJ).put("macros", macros)
                .put("targets_percent", targetsPercent);
        if (u.prefs.containsKey("weightGoal")) {
            summary.put("weight_goal", parse(u.prefs.get("weightGoal"), 0));
        }
        return summary;
    }

    private Double targetMin(User u, int nid) {
        JSONObject t = u.targets.get(nid);
        return t != null && t.has("min") ? t.optDouble("min") : null;
    }

    static double pct(double part, double whole) {
        return whole > 0 ? part * 100 / whole : 0;
    }

    /** Mean over the visible targets with a minimum of how far the day reaches it, each capped at 100. */
    public double targetsPercent(User u, String day) {
        double sum = 0;
        int count = 0;
        for (JSONObject t : u.targets.values()) {
            double min = t.optDouble("min", 0);
            if (t.optBoolean("vis") && min > 0) {
                sum += Math.min(100, pct(dayAmount(u, day, t.optInt("id"), true), min));
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /** Days from start to end that count for a report type: All (from the first day with data), NonEmpty, Complete. */
    public List<String> reportDays(User u, String start, String end, String type) {
        List<String> list = new ArrayList<>();
        String first = null;
        for (JSONObject e : u.entries.values()) {
            String d = e.optString("day");
            if (first == null || d.compareTo(first) < 0) {
                first = d;
            }
        }
        if (first == null) {
            return list;
        }
        LocalDate from = LocalDate.parse(start.compareTo(first) < 0 ? first : start);
        for (LocalDate d = from; !d.isAfter(LocalDate.parse(end)); d = d.plusDays(1)) {
            String day = d.toString();
            boolean hasFood = !entries(u, day, "Serving").isEmpty();
            JSONObject info = u.days.get(day);
            boolean complete = info != null && info.optBoolean("complete");
            if ("All".equals(type) || ("NonEmpty".equals(type) && hasFood) || ("Complete".equals(type) && complete)) {
                list.add(day);
            }
        }
        return list;
    }

    /** A biometric amount converted to another unit of its metric (temperatures by formula). */
    public double convert(int metricId, double amount, int fromUnit, int toUnit) {
        if (fromUnit == toUnit) {
            return amount;
        }
        if (metricId == 7) {
            return toUnit == 11 ? amount * 9 / 5 + 32 : (amount - 32) * 5 / 9;
        }
        return amount * unitConversion(fromUnit) / unitConversion(toUnit);
    }

    private double unitConversion(int unitId) {
        for (Object m : iterable(metrics)) {
            for (Object un : iterable(((JSONObject) m).optJSONArray("units"))) {
                if (((JSONObject) un).optInt("id") == unitId) {
                    return ((JSONObject) un).optDouble("conversion", 1);
                }
            }
        }
        return 1;
    }

    /** Weight and height follow the latest weight and height biometrics. */
    public void updateBody(User u) {
        JSONObject weight = null, height = null;
        for (JSONObject e : u.entries.values()) {
            if (!"Biometric".equals(e.optString("type"))) {
                continue;
            }
            if (e.optInt("metricId") == 1 && later(e, weight)) {
                weight = e;
            } else if (e.optInt("metricId") == 2 && later(e, height)) {
                height = e;
            }
        }
        if (weight != null) {
            u.prefs.put("weightInKG", String.valueOf(convert(1, weight.optDouble("amount"), weight.optInt("unitId"), 1)));
            u.prefs.put("weightDate", weight.optString("day"));
        }
        if (height != null) {
            u.prefs.put("heightInCM", String.valueOf(convert(2, height.optDouble("amount"), height.optInt("unitId"), 3)));
        }
    }

    private static boolean later(JSONObject e, JSONObject than) {
        if (than == null) {
            return true;
        }
        int c = e.optString("day").compareTo(than.optString("day"));
        return c > 0 || (c == 0 && e.optInt("order") >= than.optInt("order"));
    }
}
