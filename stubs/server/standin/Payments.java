/*
 * Stand-in server endpoints (see StandInServer) of the bill-pay and ticket screens: /billProviders
 * and /ticketProviders list the providers of the service asked for (KEY_SERVICE) from the seed
 * lists billProviders and ticketProviders (stubs/data/payments.json), each {comCode, operator,
 * req_fields}. The bill, ticket and mobile banking requests themselves go to /request (Requests),
 * which records every payload field: bill KEY_NUMBER (account id), KEY_ACNAME, KEY_AREA,
 * KEY_BILLNO, KEY_OPERATOR (comCode); ticket KEY_NUMBER, KEY_FROM, KEY_TO, KEY_DATE,
 * KEY_RETURNDATE, KEY_NOTE, KEY_OPERATOR; mobile banking KEY_NUMBER, KEY_TYPE, KEY_PIN, KEY_NID,
 * KEY_SENDER.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Payments {

    static void register(StandInServer server) throws JSONException {
        providers(server, "billProviders", "billPay");
        providers(server, "ticketProviders", "ticketProviders");
    }

    /** Answers the endpoint with the providers of the seed list whose service is KEY_SERVICE. */
    private static void providers(StandInServer server, String list, String field) throws JSONException {
        server.on(list, StandInServer.Mode.SIGNED, call -> {
            JSONArray rows = server.state.list(list);
            JSONArray found = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (String.valueOf(row.opt("service")).equals(call.get("KEY_SERVICE"))) {
                    found.put(new JSONObject().put("comCode", row.getString("comCode"))
                            .put("operator", row.getString("operator"))
                            .put("req_fields", row.getString("req_fields")));
                }
            }
            if (found.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No provider.");
            }
            return new JSONObject().put("success", 1).put(field, found);
        });
    }
}
