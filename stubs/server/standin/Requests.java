/*
 * Stand-in server endpoint (see StandInServer): /request, the one call every request screen sends
 * (recharge, pack, international, mobile banking, bill, ticket). It prices the request from the
 * rates, takes the cost from the balance and records the request with every payload field.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Requests {

    static void register(StandInServer server) throws JSONException {
        State state = server.state;
        server.on("request", StandInServer.Mode.SIGNED, call -> {
            int service = Integer.parseInt(call.get("KEY_SERVICE"));
            JSONObject serviceRow = state.find("services", "type", service);
            // a request without an amount (a ticket booking) is recorded unpriced; the row keeps
            // the amount as the app sent it
            String sent = call.data.getOrDefault("KEY_AMOUNT", "0");
            double amount;
            try {
                amount = Double.parseDouble(sent);
            } catch (NumberFormatException e) {
                return new JSONObject().put("success", 0).put("error", "Invalid amount.");
            }
            if (serviceRow == null || amount <= 0 && call.data.containsKey("KEY_AMOUNT")) {
                return new JSONObject().put("success", 0).put("error", "Invalid request.");
            }
            double cost = cost(state.list("rates"), service, call.get("KEY_TYPE"), call.get("KEY_NUMBER"), amount);
            // an international pack of the operator costs its p_disc percent less, as
            // NewRequestFlActivity3 shows it
            for (JSONObject pack : Recharges.rows(state.list("int_amounts"), "operator", call.get("KEY_OPERATOR"))) {
                if (pack.has("p_disc") && pack.getDouble("amount") == amount) {
                    cost = Math.round(cost * (100 - pack.getDouble("p_disc"))) / 100.0;
                    break;
                }
            }
            if (!state.charge(call.account, cost)) {
                return new JSONObject().put("success", 0).put("error", "Insufficient balance.");
            }
            JSONObject row = new JSONObject();
            for (Map.Entry<String, String> field : call.data.entrySet()) {
                row.put(field.getKey().replaceFirst("^KEY_", "").toLowerCase(), field.getValue());
            }
            row.put("id", state.nextId("transactions"))
                    .put("username", call.account.getString("username"))
                    .put("service", service)
                    .put("service_name", serviceRow.getString("title"))
                    .put("catid", serviceRow.getInt("catid"))
                    .put("amount", sent)
                    .put("cost", cost)
                    .put("balance", call.account.getDouble("balance"))
                    .put("status", 0)
                    .put("time", State.now());
            state.list("transactions").put(row);
            return new JSONObject().put("success", 1)
                    .put("error", "Request of " + sent + " to " + call.get("KEY_NUMBER") + " accepted.")
                    .put("balance", call.account.getDouble("balance"));
        });
    }

    /**
     * amount x rate, less the commission and plus the charge (each a percentage, kept between its
     * minimum and maximum where a maximum is set), from the rate of the service and type whose
     * prefix starts the number (the longest one; a rate with no prefix fits any number).
     */
    static double cost(JSONArray rates, int service, String type, String number, double amount) throws JSONException {
        JSONObject best = null;
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.getJSONObject(i);
            String prefix = rate.optString("prefix", "");
            boolean fits = rate.getInt("service_id") == service
                    && (type.isEmpty() || rate.optString("type").equals(type))
                    && (prefix.isEmpty() || prefix.equals("-1") || number.startsWith(prefix));
            if (fits && (best == null || prefix.length() > best.optString("prefix", "").length())) {
                best = rate;
            }
        }
        if (best == null) {
            return amount;
        }
        double base = amount * best.getDouble("rate");
        double commission = clamp(base * best.getDouble("commission") / 100, best.getDouble("mincommission"), best.getDouble("maxcommission"));
        double charge = clamp(base * best.getDouble("charge") / 100, best.getDouble("mincharge"), best.getDouble("maxcharge"));
        return Math.round((base - commission + charge) * 100) / 100.0;
    }

    private static double clamp(double value, double min, double max) {
        if (max > 0) {
            value = Math.min(value, max);
        }
        return Math.max(value, min);
    }
}
