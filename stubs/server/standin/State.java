/*
 * The stand-in server's state (part of the stand-in for the app's server, see StandInServer):
 * every stubs/data/*.json file is read at start and its top-level keys merged into one JSON object;
 * the endpoints read and change it in memory. All access goes through the server's lock.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class State {

    public final File dir;
    public final JSONObject data = new JSONObject();
    private final Map<String, String[]> sessions = new HashMap<>();

    State(File dir) throws IOException, JSONException {
        this.dir = dir;
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (String key : seed.keySet()) {
                data.put(key, seed.get(key));
            }
        }
    }

    /** A top-level list of the state, made empty when the seed has none. */
    public JSONArray list(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    /** The first row of a list whose field has the value, or null. */
    public JSONObject find(String list, String field, Object value) throws JSONException {
        JSONArray rows = list(list);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).opt(field)).equals(String.valueOf(value))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject account(String username) throws JSONException {
        return find("accounts", "username", username);
    }

    /** The accounts whose parent is the account (its resellers), in id order. */
    public JSONArray children(JSONObject account) throws JSONException {
        JSONArray children = new JSONArray();
        JSONArray accounts = list("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optInt("parent", -1) == account.getInt("id")) {
                children.put(accounts.getJSONObject(i));
            }
        }
        return children;
    }

    /** The next id of a list: one more than the largest "id" in it. */
    public int nextId(String list) throws JSONException {
        JSONArray rows = list(list);
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Opens a session for the account on the device and returns its key. */
    public String openSession(String username, String device) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, new String[]{username, device});
        return key;
    }

    /** The account of a live session opened on this device, or null. */
    public JSONObject session(String userKey, String device) throws JSONException {
        String[] session = userKey == null ? null : sessions.get(userKey);
        if (session == null || !session[1].equals(device)) {
            return null;
        }
        return account(session[0]);
    }

    public void closeSessions(String username) {
        sessions.values().removeIf(session -> session[0].equals(username));
    }

    /** Adds a row to the account's access log, as the seed's rows read. */
    public void logAccess(JSONObject account, String ip, String event) throws JSONException {
        list("access_logs").put(new JSONObject().put("username", account.getString("username")).put("ip", ip)
                .put("time", now()).put("event", event).put("activity", "Android App"));
    }

    /** Whether the PIN is the account's (any PIN but an empty one, for an account that has none). */
    public static boolean pinMatches(JSONObject account, String pin) throws JSONException {
        return !pin.isEmpty() && (!account.has("pin") || account.getString("pin").equals(pin));
    }

    /** Takes the cost from the account's balance; false, and nothing taken, when it is too low. */
    public boolean charge(JSONObject account, double cost) throws JSONException {
        double balance = account.getDouble("balance");
        if (cost > balance) {
            return false;
        }
        account.put("balance", Math.round((balance - cost) * 100) / 100.0);
        return true;
    }
}
