/*
 * Stand-in server endpoints (see StandInServer): the domain check, sign-in and the dashboard's
 * balance and notice refresh.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Accounts {

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        // DomainActivity: any device may use this server
        server.on("sTart", StandInServer.Mode.PLAIN, call ->
                new JSONObject().put("success", call.get("KEY_DEVICE").isEmpty() ? 0 : 1));

        // FakeActivity: the account, its services, rates and modes, and a session key
        server.on("signIn", StandInServer.Mode.OPEN, call -> {
            JSONObject account = state.account(call.get("KEY_USERNAME"));
            if (account == null || !account.getString("password").equals(call.get("KEY_PASSWORD"))) {
                return new JSONObject().put("success", 0).put("error", "Wrong user name or password.");
            }
            if (account.optBoolean("blocked")) {
                return new JSONObject().put("success", 3).put("error", "Blocked.");
            }
            state.logAccess(account, call.ip, "Login");
            JSONObject user = new JSONObject(account.toString());
            user.remove("password");
            user.remove("pin");
            return new JSONObject().put("success", 1)
                    .put("userKey", state.openSession(account.getString("username"), call.get("KEY_DEVICE")))
                    .put("user", user)
                    .put("services", state.list("services"))
                    .put("rates", state.list("rates"))
                    .put("modes", state.list("modes"));
        });

        // BackgroundOperatorTask: the balance and the notices of the account
        server.on("userInfo", StandInServer.Mode.SIGNED, call -> {
            JSONArray notices = new JSONArray();
            JSONArray all = state.list("notices");
            for (int i = 0; i < all.length(); i++) {
                JSONObject notice = all.getJSONObject(i);
                String to = notice.optString("username", "");
                if (to.isEmpty() || to.equals(call.account.getString("username"))) {
                    notices.put(notice);
                }
            }
            return new JSONObject().put("success", 1)
                    .put("balance", call.account.get("balance"))
                    .put("notices", notices);
        });
    }
}
