/*
 * Stand-in server endpoints (see StandInServer) of the history screens. The lists are the user's
 * own rows, newest first, one page of 20 ending at the limit the app sends (KEY_LIMIT or OFFSET
 * 20, 40, ...; data 0 past the end):
 *  /history        KEY_CAT 1 SMS (seed list "sms"), 4 prepaid cards ("soldCards" of /buyCard),
 *                  7 tickets and 8 bills (the /request rows of those categories)
 *  /flexiHistory   the other /request rows (recharge, packs, international, mobile banking),
 *                  filtered by KEY_NUMBER, KEY_FROM/KEY_TO (dates) and KEY_SERVICE where given
 *  /balanceCardHistory  "balanceCards" of /balanceCard_add
 *  /paymentHistory, /receiveHistory  "payments" sent and received, P_TYPE 0 all, 1 transfer,
 *                  2 returned, 3 refund
 *  /req_action     resend, cancel (cost refunded) or complete a pending request (plain reply)
 * Rows that other endpoints write are read with opt*: a field they lack comes back empty.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Histories {

    private static final int PAGE = 20;

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        server.on("history", StandInServer.Mode.SIGNED, call -> {
            String user = call.account.getString("username");
            String cat = call.get("KEY_CAT");
            List<JSONObject> rows;
            if (cat.equals("1")) {
                rows = mine(state.list("sms"), user);
            } else if (cat.equals("4")) {
                rows = mine(state.list("soldCards"), user);
            } else {
                rows = new ArrayList<>();
                for (JSONObject row : mine(state.list("transactions"), user)) {
                    if (String.valueOf(row.optInt("catid")).equals(cat)) {
                        rows.add(row);
                    }
                }
            }
            JSONArray history = new JSONArray();
            for (JSONObject row : page(rows, call.get("KEY_LIMIT"))) {
                if (cat.equals("1")) {
                    history.put(row);
                } else if (cat.equals("4")) {
                    history.put(new JSONObject()
                            .put("serial", row.optString("serial"))
                            .put("sender", String.valueOf(call.account.getInt("id")))
                            .put("sender_name", user)
                            .put("brand", row.optString("operator"))
                            .put("title", row.optString("operator"))
                            .put("amount", row.optString("amount"))
                            .put("mycost", row.optString("cost"))
                            .put("bal", row.optString("balance"))
                            .put("pin", row.optString("pin"))
                            .put("buy_date", row.optString("buy_date"))
                            .put("expire_date", row.optString("expire_date"))
                            .put("last_update", row.optString("buy_date"))
                            .put("ip", row.optString("ip"))
                            .put("usage_desc", row.optString("usage_desc"))
                            .put("service_id", row.optInt("service")));
                } else if (cat.equals("7")) {
                    history.put(new JSONObject()
                            .put("id", row.optString("id"))
                            .put("ticket_code", row.optString("trxid"))
                            .put("sender_name", user)
                            .put("title", provider(state, "ticketProviders", row))
                            .put("number", row.optString("number"))
                            .put("from_city", row.optString("from"))
                            .put("to_city", row.optString("to"))
                            .put("travel_date", row.optString("date"))
                            .put("out_date", row.optString("returndate"))
                            .put("note", row.optString("note"))
                            .put("details", row.optString("details"))
                            .put("last_update", row.optString("last_update", row.optString("time")))
                            .put("time", row.optString("time"))
                            .put("status", row.optInt("status"))
                            .put("service", row.optString("service_name"))
                            .put("service_id", row.optInt("service")));
                } else {
                    history.put(new JSONObject()
                            .put("id", row.optString("id"))
                            .put("sender", row.optString("userid"))
                            .put("sender_name", user)
                            .put("receiver", row.optString("number"))
                            .put("ac_title", row.optString("acname"))
                            .put("amount", row.optString("amount"))
                            .put("ac_area", row.optString("area"))
                            .put("opt_name", provider(state, "billProviders", row))
                            .put("mycost", row.optString("cost"))
                            .put("bal", row.optString("balance"))
                            .put("ref_id", row.optString("trxid"))
                            .put("ref_number", row.optString("billno"))
                            .put("last_update", row.optString("last_update", row.optString("time")))
                            .put("time", row.optString("time"))
                            .put("ip", row.optString("ip"))
                            .put("status", row.optInt("status"))
                            .put("service", row.optString("service_name"))
                            .put("service_id", row.optInt("service")));
                }
            }
            return listReply(history);
        });

        server.on("flexiHistory", StandInServer.Mode.SIGNED, call -> {
            String number = call.get("KEY_NUMBER");
            String from = call.get("KEY_FROM");
            String to = call.get("KEY_TO");
            String service = call.get("KEY_SERVICE");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : mine(state.list("transactions"), call.account.getString("username"))) {
                int cat = row.optInt("catid");
                String day = row.optString("time");
                if (cat != 4 && cat != 7 && cat != 8
                        && row.optString("number").contains(number)
                        && (from.isEmpty() || day.compareTo(from) >= 0)
                        && (to.isEmpty() || day.substring(0, Math.min(10, day.length())).compareTo(to) <= 0)
                        && (service.isEmpty() || String.valueOf(row.optInt("service")).equals(service))) {
                    rows.add(row);
                }
            }
            JSONArray history = new JSONArray();
            for (JSONObject row : page(rows, call.get("KEY_LIMIT"))) {
                JSONObject country = state.find("int_countries", "id", row.optString("country"));
                history.put(new JSONObject()
                        .put("id", row.optString("id"))
                        .put("sender", row.optString("userid"))
                        .put("sender_name", row.optString("username"))
                        .put("number", row.optString("number"))
                        .put("amount", row.optString("amount"))
                        .put("mycost", row.optString("cost"))
                        .put("bal", row.optString("balance"))
                        .put("trxid", row.optString("trxid"))
                        .put("type_name", modeName(state, row))
                        .put("service", row.optString("service_name"))
                        .put("customer", operatorName(state, row))
                        .put("cid", row.optString("country"))
                        .put("country", country == null ? "" : country.optString("name"))
                        .put("opid", row.optString("operator"))
                        .put("catid", row.optString("catid"))
                        .put("req_time", row.optString("time"))
                        .put("last_update", row.optString("last_update", row.optString("time")))
                        .put("time", row.optString("time"))
                        .put("ip", row.optString("ip"))
                        .put("status", row.optInt("status"))
                        .put("service_id", row.optInt("service")));
            }
            return listReply(history);
        });

        server.on("balanceCardHistory", StandInServer.Mode.SIGNED, call -> {
            JSONArray history = new JSONArray();
            for (JSONObject row : page(mine(state.list("balanceCards"), call.account.getString("username")), call.get("KEY_LIMIT"))) {
                history.put(new JSONObject()
                        .put("id", row.optString("id"))
                        .put("number", row.optString("number"))
                        .put("amount", row.optString("amount"))
                        .put("cost", row.optString("cost"))
                        .put("serial", row.optString("serial"))
                        .put("refer_id", row.optString("refer_id"))
                        .put("create_date", row.optString("create_date"))
                        .put("use_time", row.optString("use_time"))
                        .put("status", row.optInt("status") == 0 ? "Not Used" : "Used")
                        .put("pos_id", row.optString("pos_id")));
            }
            return listReply(history);
        });

        payments(server, "paymentHistory", "from", "bal_to_name", "to");
        payments(server, "receiveHistory", "to", "bal_from_name", "from");

        server.on("req_action", StandInServer.Mode.SIGNED_PLAIN_REPLY, call -> {
            JSONObject row = state.find("transactions", "id", call.get("KEY_REQID"));
            if (row == null || !row.optString("username").equals(call.account.getString("username"))) {
                return new JSONObject().put("success", 0).put("error", "No record is found.");
            }
            if (row.optInt("status") > 2) {
                return new JSONObject().put("success", 0).put("error", "Request " + row.optString("id") + " is already closed.");
            }
            String action = call.get("KEY_ACTION");
            String done;
            if (action.equals("resend")) {
                row.put("status", 0);
                done = "resent";
            } else if (action.equals("cancel")) {
                call.account.put("balance", Math.round((call.account.getDouble("balance") + row.optDouble("cost", 0)) * 100) / 100.0);
                row.put("status", 3);
                done = "cancelled";
            } else if (action.equals("complite")) {
                row.put("status", 4);
                done = "completed";
            } else {
                return new JSONObject().put("success", 0).put("error", "Unknown action.");
            }
            row.put("last_update", State.now());
            return new JSONObject().put("success", 1).put("error", "Request " + row.optString("id") + " " + done + ".");
        });
    }

    /** Payments of the user on one side ("from" sent, "to" received), with the other side's name. */
    private static void payments(StandInServer server, String name, String side, String otherName, String other) throws JSONException {
        State state = server.state;
        server.on(name, StandInServer.Mode.SIGNED, call -> {
            String[] kinds = {"", "transfer", "return", "Canceled"};
            int filter;
            try {
                filter = Integer.parseInt(call.get("P_TYPE"));
            } catch (NumberFormatException e) {
                filter = 0;
            }
            String kind = filter > 0 && filter < kinds.length ? kinds[filter] : "";
            List<JSONObject> rows = new ArrayList<>();
            JSONArray payments = state.list("payments");
            for (int i = payments.length() - 1; i >= 0; i--) {
                JSONObject payment = payments.getJSONObject(i);
                if (payment.optString(side).equals(call.account.getString("username")) && payment.optString("type").contains(kind)) {
                    rows.add(payment);
                }
            }
            JSONArray history = new JSONArray();
            for (JSONObject row : page(rows, call.get("OFFSET"))) {
                history.put(new JSONObject().put(otherName, row.optString(other))
                        .put("amount", row.optString("amount"))
                        .put("actual", row.optString("actual"))
                        .put("paytime", row.optString("paytime"))
                        .put("note", row.optString("note"))
                        .put("type", row.optString("type")));
            }
            return listReply(history);
        });
    }

    /** The rows of the user, newest first. */
    private static List<JSONObject> mine(JSONArray all, String user) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).optString("username").equals(user)) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The page of 20 that ends at the limit. */
    private static List<JSONObject> page(List<JSONObject> rows, String limit) {
        int end;
        try {
            end = Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            end = PAGE;
        }
        return rows.subList(Math.min(Math.max(0, end - PAGE), rows.size()), Math.min(end, rows.size()));
    }

    private static JSONObject listReply(JSONArray history) throws JSONException {
        return new JSONObject().put("success", 1).put("data", history.length() > 0 ? 1 : 0).put("history", history);
    }

    private static String provider(State state, String list, JSONObject row) throws JSONException {
        JSONObject provider = state.find(list, "comCode", row.optString("operator"));
        return provider == null ? row.optString("service_name") : provider.optString("operator");
    }

    private static String modeName(State state, JSONObject row) throws JSONException {
        JSONArray modes = state.list("modes");
        for (int i = 0; i < modes.length(); i++) {
            JSONObject mode = modes.getJSONObject(i);
            if (mode.optInt("service_id") == row.optInt("service") && mode.optString("mode_id").equals(row.optString("type"))) {
                return mode.optString("mode_name");
            }
        }
        return "";
    }

    /** The operator of the rate the request was priced with (the longest prefix of its number). */
    private static String operatorName(State state, JSONObject row) throws JSONException {
        JSONArray rates = state.list("rates");
        String name = "";
        int best = -1;
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.getJSONObject(i);
            String prefix = rate.optString("prefix");
            if (rate.optInt("service_id") == row.optInt("service") && prefix.length() > best
                    && (prefix.equals("-1") || row.optString("number").startsWith(prefix))) {
                name = rate.optString("op_name");
                best = prefix.length();
            }
        }
        return name;
    }
}
