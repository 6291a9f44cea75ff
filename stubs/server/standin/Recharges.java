/*
 * Stand-in server endpoints (see StandInServer) of the recharge screens: the international
 * countries, their operators and each operator's amounts and packs (NewRequestFlActivity1..3), and
 * the pack amounts of a local operator (NewRequestForPackActivity_11). /request is in Requests.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Recharges {

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        // NewRequestFlActivity1: the countries of international recharge
        server.on("intCountryList", StandInServer.Mode.SIGNED, call -> {
            JSONArray countries = state.list("int_countries");
            if (countries.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Country");
            }
            return new JSONObject().put("success", 1).put("country", countries);
        });

        // NewRequestFlActivity2: the operators of KEY_COUNTRY (the reply's list name is the app's)
        server.on("intOptList", StandInServer.Mode.SIGNED, call -> {
            JSONArray operators = new JSONArray();
            for (JSONObject operator : rows(state.list("int_operators"), "country", call.get("KEY_COUNTRY"))) {
                operators.put(new JSONObject().put("oid", operator.getString("oid"))
                        .put("name", operator.getString("name")).put("pid", operator.getString("pid")));
            }
            if (operators.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Operator");
            }
            return new JSONObject().put("success", 1).put("oparator", operators);
        });

        // NewRequestFlActivity3: KEY_OPARATOR's amounts, grouped by kind ("1" amount, "2" voice,
        // "3" data, "4" combo); packs carry their description and discount
        server.on("optAmountList", StandInServer.Mode.SIGNED, call -> {
            JSONObject amounts = new JSONObject();
            for (JSONObject row : rows(state.list("int_amounts"), "operator", call.get("KEY_OPARATOR"))) {
                String type = row.getString("type");
                JSONObject item = new JSONObject().put("id", row.getString("id")).put("amount", row.getString("amount"));
                if (!type.equals("1")) {
                    item.put("p_desc", row.getString("p_desc")).put("p_disc", row.getString("p_disc"));
                }
                if (!amounts.has(type)) {
                    amounts.put(type, new JSONArray());
                }
                amounts.getJSONArray(type).put(item);
            }
            if (amounts.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Amount");
            }
            return new JSONObject().put("success", 1).put("opt_amounts", amounts);
        });

        // NewRequestForPackActivity_11: the packs of the local operator KEY_OPARATOR
        server.on("pkgAmountList", StandInServer.Mode.SIGNED, call -> {
            JSONArray amounts = new JSONArray();
            for (JSONObject row : rows(state.list("pkg_amounts"), "operator", call.get("KEY_OPARATOR"))) {
                amounts.put(new JSONObject().put("id", row.getString("id"))
                        .put("amount", row.getString("amount")).put("description", row.getString("description")));
            }
            if (amounts.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Amount");
            }
            return new JSONObject().put("success", 1).put("amount", amounts);
        });
    }

    static java.util.List<JSONObject> rows(JSONArray list, String field, String value) throws JSONException {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value)) {
                found.add(list.getJSONObject(i));
            }
        }
        return found;
    }
}
