/*
 * Stand-in server endpoints (see StandInServer) of the report screens. Every figure is summed from
 * the request rows in state "transactions" (made by /request) of the period asked, and from the
 * balance moves in state "payments" (from, to, amount, type "transfer"/"return"). Failed (2) and
 * cancelled (3, 5) requests count for nothing. A reseller of an account is an account whose
 * "parent" is its id.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class Reports {

    static void register(StandInServer server) throws JSONException {
        State state = server.state;

        // Report_ProfitLoss_Activity and ReportThisMonthActivity: per service, the account's own
        // usage, cost, commission (amount less cost) and charge (cost over amount), and its
        // resellers' the same. KEY_OPTION "" is the day KEY_DATE, 1 this month, 2 last month,
        // 3 and 4 the last 3 and 6 months (this one included).
        server.on("resReport", StandInServer.Mode.SIGNED, call -> {
            String[] period = period(call.get("KEY_OPTION"), call.get("KEY_DATE"));
            if (period == null) {
                return new JSONObject().put("success", 0).put("error", "Invalid date.");
            }
            String me = call.account.getString("username");
            JSONArray children = state.children(call.account);
            Map<Integer, double[]> sums = new LinkedHashMap<>();
            Map<Integer, String> names = new LinkedHashMap<>();
            JSONArray rows = state.list("transactions");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String user = row.optString("username");
                boolean mine = user.equals(me);
                if (!counts(row, period) || (!mine && !contains(children, user))) {
                    continue;
                }
                double[] sum = sums.computeIfAbsent(row.getInt("service"), k -> new double[8]);
                names.put(row.getInt("service"), row.optString("service_name"));
                double amount = row.getDouble("amount");
                double cost = row.getDouble("cost");
                int at = mine ? 0 : 1;
                sum[at] += amount;
                sum[2 + at] += cost;
                sum[4 + at] += Math.max(amount - cost, 0);
                sum[6 + at] += Math.max(cost - amount, 0);
            }
            double sold = payments(state, me, "from", "transfer", period);
            if (sums.isEmpty() && sold == 0) {
                return new JSONObject().put("success", 0);
            }
            JSONArray report = new JSONArray();
            for (Map.Entry<Integer, double[]> entry : sums.entrySet()) {
                double[] sum = entry.getValue();
                report.put(new JSONObject().put("service_id", String.valueOf(entry.getKey()))
                        .put("srv_name", names.get(entry.getKey()))
                        .put("myusage", money(sum[0])).put("rsusage", money(sum[1]))
                        .put("mycost", money(sum[2])).put("rscost", money(sum[3]))
                        .put("mycomi", money(sum[4])).put("rscomi", money(sum[5]))
                        .put("mychrg", money(sum[6])).put("rschrg", money(sum[7])));
            }
            return new JSONObject().put("success", 1)
                    .put("pcomm", money(0))
                    .put("bSell", money(sold))
                    .put("user_cat", String.valueOf(call.account.getInt("type")))
                    .put("report", report);
        });

        // ReportTotalActivity (own) and ReportResellerActivity (RS_USERNAME, a reseller of the
        // signed-in account): everything up to now
        server.on("totalReport", StandInServer.Mode.SIGNED, call -> {
            JSONObject subject = call.account;
            if (!call.get("RS_USERNAME").isEmpty()) {
                subject = state.account(call.get("RS_USERNAME"));
                if (subject == null || subject.optInt("parent", -1) != call.account.getInt("id")) {
                    return new JSONObject().put("success", 0).put("error", "No record is found.");
                }
            }
            String name = subject.getString("username");
            String[] always = {"0000-00-00", "9999-99-99"};
            return summary(state, subject, always)
                    .put("pcomm", money(0))
                    .put("rcomm", money(0))
                    .put("bSell", money(payments(state, name, "from", "transfer", always)))
                    .put("rBalance", money(payments(state, name, "from", "return", always)));
        });

        // ReportLastMonthActivity and ReportThreeMonthActivity
        server.on("lastMonth", StandInServer.Mode.SIGNED, call -> summary(state, call.account, period("2", "")));
        server.on("last3Month", StandInServer.Mode.SIGNED, call -> summary(state, call.account, period("3", "")));

        // DashboardMenu's reseller picker
        server.on("rsListReport", StandInServer.Mode.SIGNED, call -> {
            JSONArray children = state.children(call.account);
            if (children.length() == 0) {
                return new JSONObject().put("success", 0).put("error", "No Reseller.");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < children.length(); i++) {
                list.put(new JSONObject().put("id", children.getJSONObject(i).getInt("id"))
                        .put("username", children.getJSONObject(i).getString("username")));
            }
            return new JSONObject().put("success", 1).put("list", list);
        });
    }

    /**
     * The account's requests of the period per service (amount and cost), the balance it was
     * given (transfer) and that was taken back (return), and its balance now.
     */
    private static JSONObject summary(State state, JSONObject account, String[] period) throws JSONException {
        String name = account.getString("username");
        Map<Integer, double[]> sums = new LinkedHashMap<>();
        JSONArray rows = state.list("transactions");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("username").equals(name) && counts(row, period)) {
                double[] sum = sums.computeIfAbsent(row.getInt("service"), k -> new double[2]);
                sum[0] += row.getDouble("amount");
                sum[1] += row.getDouble("cost");
            }
        }
        JSONArray report = new JSONArray();
        for (Map.Entry<Integer, double[]> entry : sums.entrySet()) {
            report.put(new JSONObject().put("service_id", entry.getKey())
                    .put("amount", round(entry.getValue()[0])).put("cost", round(entry.getValue()[1])));
        }
        return new JSONObject().put("success", 1)
                .put("transfer", round(payments(state, name, "to", "transfer", period)))
                .put("return", round(payments(state, name, "to", "return", period)))
                .put("balance", account.getDouble("balance"))
                .put("report", report);
    }

    /** First and last day (yyyy-MM-dd) of a report option, or null for a day that is no date. */
    static String[] period(String option, String date) {
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        switch (option.trim()) {
            case "1":
                return new String[]{month.toString(), today.toString()};
            case "2":
                return new String[]{month.minusMonths(1).toString(), month.minusDays(1).toString()};
            case "3":
                return new String[]{month.minusMonths(2).toString(), today.toString()};
            case "4":
                return new String[]{month.minusMonths(5).toString(), today.toString()};
            default:
                try {
                    String day = LocalDate.parse(date.trim()).toString();
                    return new String[]{day, day};
                } catch (DateTimeParseException e) {
                    return null;
                }
        }
    }

    /** A request that was not failed or cancelled, made in the period. */
    private static boolean counts(JSONObject row, String[] period) {
        int status = row.optInt("status");
        String day = row.optString("time").length() >= 10 ? row.optString("time").substring(0, 10) : "";
        return status != 2 && status != 3 && status != 5
                && day.compareTo(period[0]) >= 0 && day.compareTo(period[1]) <= 0;
    }

    /** The sum of the balance moves of a type in the period with the account on one side ("from" or "to"). */
    private static double payments(State state, String name, String side, String type, String[] period) throws JSONException {
        double total = 0;
        JSONArray rows = state.list("payments");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String day = row.optString("paytime").length() >= 10 ? row.optString("paytime").substring(0, 10) : "";
            if (row.optString(side).equals(name) && row.optString("type").equals(type)
                    && day.compareTo(period[0]) >= 0 && day.compareTo(period[1]) <= 0) {
                total += row.optDouble("amount", 0);
            }
        }
        return total;
    }

    private static boolean contains(JSONArray accounts, String username) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equals(username)) {
                return true;
            }
        }
        return false;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
