/*
 * Stand-in server endpoints (see StandInServer) of the support screens: complaints and their
 * messages, offers, password change and the access log.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Support {

    /** ComplainActivity asks for 20 complaints a page; OFFSET is where the page ends. */
    private static final int PAGE = 20;

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        // ComplainActivity: the account's complaints, newest first, the page ending at OFFSET
        server.on("complainList", StandInServer.Mode.SIGNED, call -> {
            JSONArray mine = new JSONArray();
            JSONArray all = state.list("complaints");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("username").equals(call.account.getString("username"))) {
                    mine.put(all.getJSONObject(i));
                }
            }
            int offset = Integer.parseInt(call.get("OFFSET"));
            JSONArray page = new JSONArray();
            for (int i = Math.max(offset - PAGE, 0); i < Math.min(offset, mine.length()); i++) {
                JSONObject complaint = mine.getJSONObject(i);
                JSONArray messages = complaint.getJSONArray("messages");
                page.put(new JSONObject().put("id", String.valueOf(complaint.getInt("id")))
                        .put("title", complaint.getString("title"))
                        .put("message", messages.getJSONObject(0).getString("msg"))
                        .put("showDate", complaint.getString("time"))
                        .put("sender", messages.getJSONObject(messages.length() - 1).getString("sender"))
                        .put("status", complaint.getInt("status")));
            }
            return new JSONObject().put("success", 1).put("data", page.length() > 0 ? 1 : 0).put("complain", page);
        });

        // ComplainNewActivity: a new open complaint with its first message
        server.on("complainNew", StandInServer.Mode.SIGNED, call -> {
            if (call.get("SUBJECT").trim().isEmpty() || call.get("MESSAGE").trim().isEmpty()) {
                return new JSONObject().put("success", 0).put("message", "Subject and message are required.");
            }
            JSONObject complaint = new JSONObject().put("id", state.nextId("complaints"))
                    .put("username", call.account.getString("username"))
                    .put("title", call.get("SUBJECT"))
                    .put("time", State.now())
                    .put("status", 1)
                    .put("messages", new JSONArray().put(message(call.account.getString("fullName"), call.get("MESSAGE"), "left")));
            state.list("complaints").put(complaint);
            return new JSONObject().put("success", 1).put("message", "Complain submitted.");
        });

        // ChatActivity: the messages of one of the account's complaints
        server.on("complainView", StandInServer.Mode.SIGNED, call -> {
            JSONObject complaint = ownComplaint(state, call);
            if (complaint == null) {
                return new JSONObject().put("success", 0).put("error", "No complain found.");
            }
            return new JSONObject().put("success", 1).put("complain", new JSONObject()
                    .put("title", complaint.getString("title"))
                    .put("data", complaint.getJSONArray("messages")));
        });

        // ChatActivity: the account's reply to its complaint, which is open again
        server.on("complainReplay", StandInServer.Mode.SIGNED, call -> {
            JSONObject complaint = ownComplaint(state, call);
            if (complaint == null) {
                return new JSONObject().put("success", 0).put("error", "No complain found.");
            }
            if (complaint.getInt("status") == 5) {
                return new JSONObject().put("success", 0).put("error", "This complain is closed.");
            }
            complaint.getJSONArray("messages").put(message(call.account.getString("fullName"), call.get("MESSAGE"), "left"));
            complaint.put("status", 1);
            return new JSONObject().put("success", 1);
        });

        // OffersViewActivity: the offers, as a plain JSON array
        server.on("offer_list", StandInServer.Mode.SIGNED_PLAIN_REPLY, call -> state.list("offers"));

        // PasswordActivity: the old password must be right and the new one confirmed; the
        // account's sessions end, so it signs in again
        server.on("passChange", StandInServer.Mode.SIGNED, call -> {
            if (!call.account.getString("password").equals(call.get("KEY_PASS"))) {
                return new JSONObject().put("success", 0).put("error", "Old password is wrong.");
            }
            if (!call.get("KEY_NEWPASS").equals(call.get("KEY_CONPASS"))) {
                return new JSONObject().put("success", 0).put("error", "New password is not confirmed.");
            }
            call.account.put("password", call.get("KEY_NEWPASS"));
            state.logAccess(call.account, call.ip, "Password change");
            state.closeSessions(call.account.getString("username"));
            return new JSONObject().put("success", 1).put("error", "Password changed. Sign in again.");
        });

        // SecondActivity's AccessLogPanel: the account's access log, newest first
        server.on("accessLogs", StandInServer.Mode.SIGNED, call -> {
            JSONArray logs = new JSONArray();
            JSONArray all = state.list("access_logs");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("username").equals(call.account.getString("username"))) {
                    logs.put(all.getJSONObject(i));
                }
            }
            return new JSONObject().put("success", 1).put("logs", logs);
        });
    }

    private static JSONObject message(String sender, String text, String position) throws JSONException {
        return new JSONObject().put("sender", sender).put("time", State.now()).put("msg", text).put("position", position);
    }

    private static JSONObject ownComplaint(State state, StandInServer.Call call) throws JSONException {
        JSONObject complaint = state.find("complaints", "id", call.get("COMPLAINID"));
        if (complaint == null || !complaint.getString("username").equals(call.account.getString("username"))) {
            return null;
        }
        return complaint;
    }
}
