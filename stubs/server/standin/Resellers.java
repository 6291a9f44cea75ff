/*
 * Stand-in server endpoints (see StandInServer) of the reseller screens. Resellers are accounts
 * under the signed-in one (state "accounts", "parent" = its id); each has its own rate table
 * (state "tariffs", copied from "rates" when it is made) and the balance moves between the two are
 * kept in state "payments" (from, to, bal_to_name, amount, actual = the reseller's balance after,
 * paytime, note, type "transfer"/"return"). Seed: stubs/data/resellers.json ("resellers",
 * "reseller_payments"), merged into those lists at start.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Resellers {

    /** Pages are 20 rows; the app sends the end of the page it wants (20, 40, 60...). */
    private static final int PAGE = 20;
    private static final int PIN_LENGTH = 4;

    static void register(StandInServer server) throws JSONException {
        State state = server.state;
        merge(state, "resellers", "accounts");
        merge(state, "reseller_payments", "payments");
        JSONArray accounts = state.list("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.has("services") && state.find("tariffs", "username", account.getString("username")) == null) {
                giveRates(state, account.getString("username"));
            }
        }

        // ResellersActivity: the resellers under the signed-in account, from the first up to KEY_LIMIT
        server.on("rsList", StandInServer.Mode.SIGNED, call -> {
            JSONArray list = new JSONArray();
            JSONArray children = state.children(call.account);
            int end = parseInt(call.get("KEY_LIMIT"), PAGE);
            for (int i = 0; i < Math.min(end, children.length()); i++) {
                JSONObject child = children.getJSONObject(i);
                list.put(new JSONObject().put("id", child.getInt("id"))
                        .put("username", child.getString("username"))
                        .put("balance", child.getDouble("balance"))
                        .put("mobile", child.optString("mobile"))
                        .put("email", child.optString("email"))
                        .put("status", child.optInt("status", 1)));
            }
            return new JSONObject().put("success", 1).put("data", list.length() > 0 ? 1 : 0).put("list", list);
        });

        // ResellerAddActivity: a new reseller one level below, with the services given and a copy of the rates
        server.on("rsAdd", StandInServer.Mode.SIGNED, call -> {
            String name = call.get("RSUSERNAME").trim();
            if (name.isEmpty() || state.account(name) != null) {
                return fail(name.isEmpty() ? "Enter User Name." : "User name " + name + " already exists.");
            }
            if (call.get("PIN").length() < PIN_LENGTH) {
                return fail("PIN must be at least " + PIN_LENGTH + " digits.");
            }
            JSONObject parent = call.account;
            JSONObject child = new JSONObject()
                    .put("username", name)
                    .put("password", call.get("PASSWORD"))
                    .put("pin", call.get("PIN"))
                    .put("brand", parent.optString("brand"))
                    .put("balance", 0.0)
                    .put("currency", parent.optString("currency"))
                    .put("address", "")
                    .put("serverBrand", parent.optString("serverBrand"))
                    .put("type", parent.getInt("type") - 1)
                    .put("id", state.nextId("accounts"))
                    .put("lock", 0)
                    .put("parent", parent.getInt("id"))
                    .put("created", State.now())
                    .put("last_login", "")
                    .put("pass_expire", "")
                    .put("pin_expire", "")
                    .put("api_enable", 0);
            profile(state, child, call);
            state.list("accounts").put(child);
            giveRates(state, name);
            return new JSONObject().put("success", 1).put("error", "Reseller " + name + " added.");
        });

        // ResellerListAdapter "View Details" and ResellerEditActivity: one reseller
        server.on("rsDetails", StandInServer.Mode.SIGNED, call -> {
            JSONObject child = child(state, call);
            if (child == null) {
                return fail("No record is found.");
            }
            JSONArray services = new JSONArray();
            JSONArray types = child.optJSONArray("services");
            for (int i = 0; types != null && i < types.length(); i++) {
                services.put(new JSONObject().put("type", types.getInt(i)));
            }
            JSONObject details = new JSONObject()
                    .put("username", child.getString("username"))
                    .put("user_type", String.valueOf(child.getInt("type")))
                    .put("balance", String.valueOf(child.getDouble("balance")))
                    .put("status", child.optInt("status", 1))
                    .put("fullname", child.optString("fullName"))
                    .put("mobile", child.optString("mobile"))
                    .put("email", child.optString("email"))
                    .put("note", child.optString("note"))
                    .put("creationdate", child.optString("created"))
                    .put("last_login", child.optString("last_login"))
                    .put("pass_expire", child.optString("pass_expire"))
                    .put("pin_expire", child.optString("pin_expire"))
                    .put("api_enable", child.optInt("api_enable"))
                    .put("lock", child.optInt("lock"));
            return new JSONObject().put("success", 1).put("pin_len", PIN_LENGTH)
                    .put("details", details).put("service", services);
        });

        // ResellerEditActivity: profile, status and services; password and PIN only when given
        server.on("rsUpdate", StandInServer.Mode.SIGNED, call -> {
            JSONObject child = child(state, call);
            if (child == null) {
                return fail("No record is found.");
            }
            if (!call.get("PIN").isEmpty() && call.get("PIN").length() < PIN_LENGTH) {
                return fail("PIN must be at least " + PIN_LENGTH + " digits.");
            }
            if (!call.get("PASSWORD").isEmpty()) {
                child.put("password", call.get("PASSWORD"));
            }
            if (!call.get("PIN").isEmpty()) {
                child.put("pin", call.get("PIN"));
            }
            profile(state, child, call);
            return new JSONObject().put("success", 1).put("error", "Reseller " + child.getString("username") + " updated.");
        });

        // ResellerListAdapter "Add Payment": moves balance to (TYPE 1) or back from (TYPE 2) a reseller
        server.on("addPayment", StandInServer.Mode.SIGNED, call -> {
            JSONObject child = child(state, call);
            if (child == null) {
                return fail("No record is found.");
            }
            JSONObject parent = call.account;
            if (!State.pinMatches(parent, call.get("KEY_USERPIN"))) {
                return fail("Wrong PIN.");
            }
            double amount;
            try {
                amount = Double.parseDouble(call.get("AMOUNT"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                return fail("Invalid amount.");
            }
            String type;
            if (call.get("TYPE").equals("1")) {
                if (!state.charge(parent, amount)) {
                    return fail("Insufficient balance.");
                }
                child.put("balance", Math.round((child.getDouble("balance") + amount) * 100) / 100.0);
                type = "transfer";
            } else if (call.get("TYPE").equals("2")) {
                if (!state.charge(child, amount)) {
                    return fail("Reseller balance is too low.");
                }
                parent.put("balance", Math.round((parent.getDouble("balance") + amount) * 100) / 100.0);
                type = "return";
            } else {
                return fail("Select payment type.");
            }
            state.list("payments").put(new JSONObject()
                    .put("id", state.nextId("payments"))
                    .put("from", parent.getString("username"))
                    .put("to", child.getString("username"))
                    .put("bal_to_name", child.getString("username"))
                    .put("amount", amount)
                    .put("actual", child.getDouble("balance"))
                    .put("paytime", State.now())
                    .put("note", call.get("DESC"))
                    .put("type", type));
            return new JSONObject().put("success", 1).put("error", (type.equals("transfer") ? "Paid " : "Returned ") + amount
                    + (type.equals("transfer") ? " to " : " from ") + child.getString("username") + ".");
        });

        // ResellerPaymentHistoryActivity: one page of the moves to one reseller, newest first,
        // P_TYPE 0 all, 1 transfer, 2 returned, 3 refund
        server.on("rsPayHistory", StandInServer.Mode.SIGNED, call -> {
            JSONObject child = child(state, call);
            if (child == null) {
                return fail("No record is found.");
            }
            String[] kinds = {"", "transfer", "return", "Canceled"};
            int filter = parseInt(call.get("P_TYPE"), 0);
            String kind = filter > 0 && filter < kinds.length ? kinds[filter] : "";
            JSONArray rows = new JSONArray();
            JSONArray payments = state.list("payments");
            for (int i = payments.length() - 1; i >= 0; i--) {
                JSONObject payment = payments.getJSONObject(i);
                if (payment.optString("to").equals(child.getString("username"))
                        && payment.optString("from").equals(call.account.getString("username"))
                        && payment.optString("type").contains(kind)) {
                    rows.put(payment);
                }
            }
            JSONArray history = new JSONArray();
            int end = parseInt(call.get("OFFSET"), PAGE);
            for (int i = Math.max(0, end - PAGE); i < Math.min(end, rows.length()); i++) {
                JSONObject row = rows.getJSONObject(i);
                history.put(new JSONObject().put("amount", String.valueOf(row.get("amount")))
                        .put("actual", String.valueOf(row.get("actual")))
                        .put("paytime", row.getString("paytime"))
                        .put("note", row.optString("note"))
                        .put("type", row.getString("type")));
            }
            return new JSONObject().put("success", 1).put("data", history.length() > 0 ? 1 : 0).put("history", history);
        });

        // ResellerRateEditActivity: the reseller's rate table
        server.on("rsTariff", StandInServer.Mode.SIGNED, call -> {
            JSONObject child = child(state, call);
            JSONArray tariffs = new JSONArray();
            JSONArray all = state.list("tariffs");
            for (int i = 0; child != null && i < all.length(); i++) {
                if (all.getJSONObject(i).getString("username").equals(child.getString("username"))) {
                    tariffs.put(all.getJSONObject(i));
                }
            }
            if (tariffs.length() == 0) {
                return fail("You Have No Rate.");
            }
            return new JSONObject().put("success", 1).put("tariffs", tariffs);
        });

        // ResellerRateEditActivity: one rate row of the reseller
        server.on("rsRateUpd", StandInServer.Mode.SIGNED, call -> {
            JSONObject child = child(state, call);
            JSONObject tariff = state.find("tariffs", "id", call.get("TRRATEID"));
            if (child == null || tariff == null || !tariff.getString("username").equals(child.getString("username"))) {
                return fail("No record is found.");
            }
            try {
                double rate = Double.parseDouble(call.get("TRRATE"));
                double commission = Double.parseDouble(call.get("TRRATECOMMITION"));
                double charge = Double.parseDouble(call.get("TRRATECHARGE"));
                tariff.put("rate", String.valueOf(rate)).put("commision", String.valueOf(commission))
                        .put("charge", String.valueOf(charge)).put("enable", call.get("TRRATEENABLE").equals("1") ? 1 : 0);
            } catch (NumberFormatException e) {
                return fail("Invalid rate.");
            }
            return new JSONObject().put("success", 1).put("error", "Rate of " + tariff.getString("title") + " " + tariff.getString("prefix") + " updated.");
        });

        // ResellerRateEditActivity and MyRateActivity: KEY_RSNAME's rates made the signed-in
        // account's again (a reseller below it); one's own rates come with the next sign-in
        server.on("rateSync", StandInServer.Mode.SIGNED, call -> {
            String name = call.get("KEY_RSNAME");
            JSONObject child = state.account(name);
            if (name.equals(call.account.getString("username"))) {
                return new JSONObject().put("success", 1);
            }
            if (child == null || child.optInt("parent") != call.account.getInt("id")) {
                return fail("No record is found.");
            }
            JSONArray all = state.list("tariffs");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getString("username").equals(name)) {
                    all.remove(i);
                }
            }
            giveRates(state, name);
            return new JSONObject().put("success", 1);
        });
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", 0).put("error", error);
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Moves the rows of a seed key into a list of the state. */
    private static void merge(State state, String from, String to) throws JSONException {
        JSONArray rows = state.list(from);
        for (int i = 0; i < rows.length(); i++) {
            state.list(to).put(rows.get(i));
        }
        state.data.remove(from);
    }

    /** The reseller RSID of the call when it is under the signed-in account, else null. */
    private static JSONObject child(State state, StandInServer.Call call) throws JSONException {
        JSONObject child = state.find("accounts", "id", call.get("RSID"));
        return child != null && child.optInt("parent", -1) == call.account.getInt("id") ? child : null;
    }

    /**
     * The profile fields a create or update sends. PER is the sum of the checked service types,
     * each a bit of its own, so the services kept are the types whose bit PER has.
     */
    private static void profile(State state, JSONObject child, StandInServer.Call call) throws JSONException {
        child.put("fullName", call.get("FULLNAME"))
                .put("mobile", call.get("MOBILE"))
                .put("email", call.get("EMAIL"))
                .put("note", call.get("NOTE"))
                .put("status", call.get("STATUS").equals("1") ? 1 : 0);
        int per = parseInt(call.get("PER"), 0);
        JSONArray all = state.list("services");
        JSONArray types = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            int type = all.getJSONObject(i).getInt("type");
            if ((per & type) != 0) {
                types.put(type);
            }
        }
        child.put("services", types);
    }

    /** The reseller's own copy of the rate table. */
    private static void giveRates(State state, String username) throws JSONException {
        JSONArray rates = state.list("rates");
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.getJSONObject(i);
            state.list("tariffs").put(new JSONObject()
                    .put("id", state.nextId("tariffs"))
                    .put("username", username)
                    .put("service_id", rate.getInt("service_id"))
                    .put("title", rate.optString("name"))
                    .put("type_name", rate.optString("type_name"))
                    .put("oname", rate.optString("op_name"))
                    .put("prefix", rate.optString("prefix"))
                    .put("rate", String.valueOf(rate.get("rate")))
                    .put("commision", String.valueOf(rate.get("commission")))
                    .put("charge", String.valueOf(rate.get("charge")))
                    .put("enable", rate.optInt("status", 1)));
        }
    }
}
