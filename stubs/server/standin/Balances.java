/*
 * Stand-in server endpoints (see StandInServer) of the balance screens: adding balance with a card
 * PIN, the distributor list, the bank accounts to pay into and the payment requests made to them.
 * Seed data: stubs/data/balances.json (cardPins, distributors, bankAccounts, bankPayments).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Balances {

    /** Rows per distributor page: the app asks with KEY_LIMIT 20, 40, ... for the page ending there. */
    private static final int PAGE = 20;

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        // AddBalanceActivity: a card PIN of the stock is used once and credits the balance
        server.on("balance_add", StandInServer.Mode.SIGNED, call -> {
            JSONObject card = state.find("cardPins", "pin", call.get("KEY_CARDPIN"));
            if (card == null || card.optBoolean("used")) {
                return new JSONObject().put("success", 0).put("error", "Invalid or used card PIN.");
            }
            double balance = Math.round((call.account.getDouble("balance") + card.getDouble("amount")) * 100) / 100.0;
            call.account.put("balance", balance);
            card.put("used", true).put("used_by", call.account.getString("username")).put("used_time", State.now());
            return new JSONObject().put("success", 1)
                    .put("error", "Balance " + card.getDouble("amount") + " added. New balance " + balance + ".");
        });

        // FindDistributorsActivity_Afer_Login: one page of the distributors; data 0 past the end
        server.on("distributorList", StandInServer.Mode.SIGNED, call -> {
            JSONArray all = state.list("distributors");
            int limit = Integer.parseInt(call.get("KEY_LIMIT"));
            JSONArray page = new JSONArray();
            for (int i = Math.max(0, limit - PAGE); i < Math.min(limit, all.length()); i++) {
                page.put(all.getJSONObject(i));
            }
            return new JSONObject().put("success", 1).put("data", page.length() > 0 ? 1 : 0).put("distributor", page);
        });

        // AccountInfoActivity: the bank accounts to pay into
        server.on("getAccounts", StandInServer.Mode.SIGNED, call ->
                new JSONObject().put("success", 1).put("account", state.list("bankAccounts")));

        // PaymentReqActivity: a payment request to one of the accounts, pending until staff act
        server.on("add_bankpment", StandInServer.Mode.SIGNED, call -> {
            JSONObject account = state.find("bankAccounts", "id", call.get("KEY_ACCID"));
            double amount;
            try {
                amount = Double.parseDouble(call.get("KEY_AMOUNT").trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (account == null || amount <= 0) {
                return new JSONObject().put("success", 0).put("error", "Invalid payment request.");
            }
            JSONObject row = new JSONObject()
                    .put("id", state.nextId("bankPayments"))
                    .put("username", call.account.getString("username"))
                    .put("acc_id", account.getString("id"))
                    .put("amount", call.get("KEY_AMOUNT").trim())
                    .put("details", call.get("KEY_DETAILS"))
                    .put("acc_number", account.getString("acc_number"))
                    .put("short_name", account.getString("short_name"))
                    .put("image_path", "")
                    .put("transaction", call.get("KEY_DETAILS"))
                    .put("size", "")
                    .put("submit_date", State.now())
                    .put("status", 0);
            state.list("bankPayments").put(row);
            return new JSONObject().put("success", 1)
                    .put("error", "Payment request of " + row.getString("amount") + " to " + account.getString("short_name") + " submitted.");
        });

        // PaymentReqActivity: the payment requests the user made, newest first
        server.on("getBankPayments", StandInServer.Mode.SIGNED, call -> {
            JSONArray all = state.list("bankPayments");
            JSONArray mine = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("username").equals(call.account.getString("username"))) {
                    mine.put(all.getJSONObject(i));
                }
            }
            return new JSONObject().put("success", 1).put("bankPay", mine);
        });
    }
}
