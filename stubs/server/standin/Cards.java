/*
 * Stand-in server endpoints (see StandInServer) of the card screens: prepaid cards (countries,
 * operators, amounts, then a card sold from the stock), balance cards made for a number, and the
 * pre-login e-PIN services (an eCard redeemed for a number, and the status of that request).
 * Seed data: stubs/data/cards.json (cardCountries, cardOperators, cardAmounts, cardStock,
 * epinServices, eCards). Made here: soldCards, balanceCards, epinRequests.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Cards {

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        // NewRequestCardActivity1: the countries with cards of the service; with one country only,
        // its operators instead
        server.on("getCardCnt", StandInServer.Mode.SIGNED, call -> {
            JSONArray countries = new JSONArray();
            JSONArray operators = new JSONArray();
            JSONArray all = state.list("cardCountries");
            for (int i = 0; i < all.length(); i++) {
                JSONArray ops = operators(state, call.get("KEY_SERVICE"), all.getJSONObject(i).getString("cntID"));
                if (ops.length() > 0) {
                    countries.put(all.getJSONObject(i));
                    operators = ops;
                }
            }
            if (countries.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Card");
            }
            return new JSONObject().put("success", 1).put("cList", countries)
                    .put("opList", countries.length() == 1 ? operators : new JSONArray());
        });

        // NewRequestCardActivity2: the operators of a country
        server.on("getCardOpt", StandInServer.Mode.SIGNED, call -> {
            JSONArray operators = operators(state, call.get("KEY_SERVICE"), call.get("KEY_COUNTRY"));
            if (operators.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Operator");
            }
            return new JSONObject().put("success", 1).put("opList", operators);
        });

        // NewRequestCardActivity3: the amounts of an operator and how its cards are used
        server.on("getcardAmount", StandInServer.Mode.SIGNED, call -> {
            JSONObject operator = state.find("cardOperators", "comCode", call.get("KEY_OPERATOR"));
            JSONArray amounts = new JSONArray();
            JSONArray all = state.list("cardAmounts");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("operator").equals(call.get("KEY_OPERATOR"))) {
                    amounts.put(new JSONObject().put("id", all.getJSONObject(i).getString("id"))
                            .put("amount", all.getJSONObject(i).getString("amount")));
                }
            }
            if (operator == null || amounts.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Amount");
            }
            return new JSONObject().put("success", 1).put("amount", amounts).put("desc", operator.getString("desc"));
        });

        // NewRequestCardActivity3: KEY_QTY cards of the amount id KEY_AMOUNT from the stock, the
        // cost taken from the balance; the first card is in the reply
        server.on("buyCard", StandInServer.Mode.SIGNED, call -> {
            JSONObject amount = state.find("cardAmounts", "id", call.get("KEY_AMOUNT"));
            int qty = Integer.parseInt(call.get("KEY_QTY"));
            if (amount == null || !amount.getString("operator").equals(call.get("KEY_OPERATOR")) || qty < 1) {
                return new JSONObject().put("success", 0).put("error", "Invalid card.");
            }
            JSONObject operator = state.find("cardOperators", "comCode", amount.getString("operator"));
            JSONArray stock = state.list("cardStock");
            JSONArray cards = new JSONArray();
            for (int i = 0; i < stock.length() && cards.length() < qty; i++) {
                JSONObject card = stock.getJSONObject(i);
                if (card.getString("amount_id").equals(amount.getString("id")) && !card.getBoolean("sold")) {
                    cards.put(card);
                }
            }
            if (cards.length() < qty) {
                return new JSONObject().put("success", 0).put("error", "Card out of stock.");
            }
            int service = Integer.parseInt(call.get("KEY_SERVICE"));
            double value = amount.getDouble("amount");
            double cost = qty * Requests.cost(state.list("rates"), service, call.get("KEY_TYPE"), "", value);
            if (!state.charge(call.account, cost)) {
                return new JSONObject().put("success", 0).put("error", "Insufficient balance.");
            }
            JSONObject first = null;
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i).put("sold", true);
                JSONObject sold = new JSONObject()
                        .put("id", state.nextId("soldCards"))
                        .put("username", call.account.getString("username"))
                        .put("service", service)
                        .put("type", call.get("KEY_TYPE"))
                        .put("oid", operator.getString("comCode"))
                        .put("operator", operator.getString("oname"))
                        .put("amount", amount.getString("amount"))
                        .put("cost", cost / qty)
                        .put("balance", call.account.getDouble("balance"))
                        .put("serial", card.getString("serial"))
                        .put("pin", card.getString("pin"))
                        .put("buy_date", State.now())
                        .put("expire_date", card.getString("expire_date"))
                        .put("usage_desc", operator.getString("desc"));
                state.list("soldCards").put(sold);
                if (first == null) {
                    first = sold;
                }
            }
            return new JSONObject().put("success", 1).put("error", qty + " card(s) bought.")
                    .put("card", first).put("balance", call.account.getDouble("balance"));
        });

        // BalanceCardActivity: a balance card of the amount for the number, paid from the balance
        server.on("balanceCard_add", StandInServer.Mode.SIGNED, call -> {
            double amount;
            try {
                amount = Double.parseDouble(call.get("KEY_AMOUNT"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0 || call.get("KEY_NUMBER").isEmpty()) {
                return new JSONObject().put("success", 0).put("error", "Invalid balance card.");
            }
            if (!State.pinMatches(call.account, call.get("KEY_USERPIN"))) {
                return new JSONObject().put("success", 0).put("error", "Wrong PIN.");
            }
            if (!state.charge(call.account, amount)) {
                return new JSONObject().put("success", 0).put("error", "Insufficient balance.");
            }
            int id = state.nextId("balanceCards");
            String serial = String.format("BC%06d", id);
            state.list("balanceCards").put(new JSONObject()
                    .put("id", id)
                    .put("username", call.account.getString("username"))
                    .put("pos_id", call.account.getInt("id"))
                    .put("name", call.account.getString("fullName"))
                    .put("brand", call.account.getString("serverBrand"))
                    // kept without its leading 0, which BalanceCardHistoryAdapter puts back
                    .put("number", call.get("KEY_NUMBER").replaceFirst("^0", ""))
                    .put("amount", amount)
                    .put("cost", amount)
                    .put("serial", serial)
                    .put("refer_id", serial)
                    .put("pin", String.format("%08d", Math.floorMod((serial + call.get("KEY_NUMBER")).hashCode(), 100000000)))
                    .put("status", 0)
                    .put("create_date", State.now())
                    .put("use_time", "")
                    .put("quantity", 1)
                    .put("expiry_days", 30));
            return new JSONObject().put("success", 1)
                    .put("error", "Balance card " + serial + " of " + amount + " for " + call.get("KEY_NUMBER") + " made.")
                    .put("balance", call.account.getDouble("balance"));
        });

        // EPinPresenter (no fields): the e-PIN services; EPinActivity (KEY_SID, KEY_EPIN,
        // KEY_NUMBER): an unused eCard of the service redeemed for the number, pending
        server.on("ePin", StandInServer.Mode.PLAIN, call -> {
            if (call.get("KEY_SID").isEmpty()) {
                JSONArray services = state.list("epinServices");
                if (services.length() == 0) {
                    return new JSONObject().put("success", 0).put("error", "No eCard service.");
                }
                return new JSONObject().put("success", 1).put("error", services);
            }
            JSONObject ecard = state.find("eCards", "ecard", call.get("KEY_EPIN"));
            if (ecard == null || ecard.getBoolean("used") || !ecard.getString("type").equals(call.get("KEY_SID"))) {
                return new JSONObject().put("success", 0).put("error", "Invalid or used eCard.");
            }
            ecard.put("used", true);
            int id = state.nextId("epinRequests");
            String trxid = String.format("EP%06d", id);
            state.list("epinRequests").put(new JSONObject()
                    .put("id", id)
                    .put("trxid", trxid)
                    .put("ecard", ecard.getString("ecard"))
                    .put("type", ecard.getString("type"))
                    .put("receiver", call.get("KEY_NUMBER"))
                    .put("amount", ecard.get("amount"))
                    .put("status", 0)
                    .put("req_time", State.now()));
            return new JSONObject().put("success", 1)
                    .put("error", "eCard request " + trxid + " for " + call.get("KEY_NUMBER") + " accepted.");
        });

        // EPinPresenter: the latest request of the eCard (KEY_PIN) or of the number (KEY_NUMBER)
        server.on("checkEreq", StandInServer.Mode.PLAIN, call -> {
            JSONArray requests = state.list("epinRequests");
            for (int i = requests.length() - 1; i >= 0; i--) {
                JSONObject request = requests.getJSONObject(i);
                if ((!call.get("KEY_PIN").isEmpty() && request.getString("ecard").equals(call.get("KEY_PIN")))
                        || (!call.get("KEY_NUMBER").isEmpty() && request.getString("receiver").equals(call.get("KEY_NUMBER")))) {
                    return new JSONObject().put("success", 1)
                            .put("receiver", request.getString("receiver"))
                            .put("trxid", request.getString("trxid"))
                            .put("amount", request.get("amount"))
                            .put("error", String.valueOf(request.getInt("status")))
                            .put("req_time", request.getString("req_time"));
                }
            }
            return new JSONObject().put("success", 0).put("error", "No request found.");
        });
    }

    /** The card operators of the service in the country, as the app lists them. */
    private static JSONArray operators(State state, String service, String country) throws JSONException {
        JSONArray operators = new JSONArray();
        JSONArray all = state.list("cardOperators");
        for (int i = 0; i < all.length(); i++) {
            JSONObject operator = all.getJSONObject(i);
            if (String.valueOf(operator.get("service")).equals(service) && operator.getString("country").equals(country)) {
                operators.put(new JSONObject().put("comCode", operator.getString("comCode")).put("oname", operator.getString("oname")));
            }
        }
        return operators;
    }
}
