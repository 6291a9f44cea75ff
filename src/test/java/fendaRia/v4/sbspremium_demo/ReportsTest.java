package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Reports computed by the stand-in from its request rows, the reseller picker and my rates. */
public class ReportsTest extends StandInTestBase {

    private static final String TODAY = LocalDate.now().toString();
    private static final LocalDate MONTH = LocalDate.now().withDayOfMonth(1);

    /** A request row as /request records it (status 4 complete, 2 failed). */
    private void request(String user, int service, double amount, double cost, int status, String day) throws JSONException {
        server.state.list("transactions").put(new JSONObject()
                .put("id", server.state.nextId("transactions")).put("username", user).put("service", service)
                .put("service_name", server.state.find("services", "type", service).getString("title"))
                .put("amount", amount).put("cost", cost).put("status", status).put("time", day + " 10:00:00"));
    }

    private void payment(String from, String to, double amount, String type) throws JSONException {
        server.state.list("payments").put(new JSONObject().put("from", from).put("to", to)
                .put("amount", amount).put("type", type).put("paytime", TODAY + " 09:00:00"));
    }

    /** Leaves demo (id 1) with no resellers and balance moves, or with the one reseller "kid" (balance 20). */
    private void resellers(boolean kid) throws JSONException {
        server.state.data.put("payments", new JSONArray());
        JSONArray accounts = server.state.list("accounts");
        for (int i = accounts.length() - 1; i >= 0; i--) {
            if (accounts.getJSONObject(i).optInt("parent", -1) == 1) {
                accounts.remove(i);
            }
        }
        if (kid) {
            accounts.put(new JSONObject().put("username", "kid").put("id", 900).put("parent", 1)
                    .put("type", 1).put("balance", 20.0));
        }
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitText(StandInTestBase test, View screen, int id) {
        test.waitFor(() -> text(screen, id).length() > 0);
    }

    @Test
    public void dailyReportSumsTheDaysRequestsOfTheAccountAndItsResellers() throws Exception {
        String key = signIn();
        resellers(true);
        request("demo", 1, 100, 98, 4, TODAY);
        request("kid", 1, 50, 49, 0, TODAY);
        request("demo", 1, 40, 39, 4, LocalDate.now().minusDays(1).toString());
        request("demo", 4, 20, 19.8, 2, TODAY);
        Report_ProfitLoss_Activity report = start(Report_ProfitLoss_Activity.class, key,
                new Intent().putExtra("KEY_date", TODAY).putExtra("KEY_REPORT_OPTION", ""));
        View screen = report.getWindow().getDecorView();
        waitText(this, screen, R.id.tv_total_amount);
        assertEquals("150.0", text(screen, R.id.tv_total_amount));
        assertEquals("98.0", text(screen, R.id.tv_total_cost));
        assertEquals("2.0", text(screen, R.id.tv_profit));
        assertEquals(TODAY + " - Usage", text(screen, R.id.tv_header));
    }

    @Test
    public void totalReportShowsAllRequestsAndBalanceMoves() throws Exception {
        String key = signIn();
        resellers(true);
        request("demo", 1, 100, 98, 4, "2025-01-05");
        request("demo", 4, 50, 49.5, 4, TODAY);
        request("demo", 1, 500, 490, 2, TODAY);
        payment("boss", "demo", 1000, "transfer");
        payment("demo", "kid", 300, "transfer");
        ReportTotalActivity report = start(ReportTotalActivity.class, key, null);
        View screen = report.getWindow().getDecorView();
        waitText(this, screen, R.id.tv_totalCost);
        assertEquals("147.50", text(screen, R.id.tv_totalCost));
        assertEquals("5000.0", text(screen, R.id.tv_cBalance));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tableRow13).getVisibility());
        assertEquals("300.0", text(screen, R.id.tv_balance_sell));
        assertEquals("5447.50", text(screen, R.id.tv_total));
        assertEquals("1000.0", text(screen, R.id.tv_totalReceive));
        assertEquals("-4447.50", text(screen, R.id.tv_balance_summery));
        TableLayout table = report.findViewById(R.id.table_total_report);
        assertEquals(3, table.getChildCount());
        assertEquals("Flexiload", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
    }

    @Test
    public void resellerPickerOpensTheChosenResellersReport() throws Exception {
        String key = signIn();
        resellers(true);
        request("kid", 1, 30, 29, 4, TODAY);
        request("demo", 1, 100, 98, 4, TODAY);
        payment("demo", "kid", 300, "transfer");
        ReportTotalActivity host = start(ReportTotalActivity.class, key, null);
        GridView reports = host.findViewById(R.id.gridView_report);
        reports.performItemClick(null, 6, 6);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerRsList) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("kid", ((Spinner) picker.findViewById(R.id.spinnerRsList)).getSelectedItem());
        picker.findViewById(R.id.btn_sumbit).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ReportResellerActivity.class.getName(), next.getComponent().getClassName());

        ReportResellerActivity report = Robolectric.buildActivity(ReportResellerActivity.class, next).setup().get();
        View screen = report.getWindow().getDecorView();
        waitText(this, screen, R.id.tv_totalCost);
        assertEquals("Reseller: kid(1)", text(screen, R.id.tv_rsName));
        assertEquals("29.00", text(screen, R.id.tv_totalCost));
        assertEquals("20.0", text(screen, R.id.tv_cBalance));
        assertEquals("300.0", text(screen, R.id.tv_totalReceive));
    }

    @Test
    public void resellerPickerWithoutResellersSaysSo() throws Exception {
        String key = signIn();
        resellers(false);
        ReportTotalActivity host = start(ReportTotalActivity.class, key, null);
        ((GridView) host.findViewById(R.id.gridView_report)).performItemClick(null, 6, 6);
        waitForToast("No Reseller. ");
    }

    @Test
    public void dashboardMenuOpensThisMonthReportWhichRefreshesItself() throws Exception {
        String key = signIn();
        request("demo", 1, 100, 98, 4, TODAY);
        request("demo", 1, 60, 59, 4, MONTH.minusMonths(1).toString());
        SecondActivity dashboard = start(SecondActivity.class, key, null);
        String[][] entries = {{"Last Month", ReportLastMonthActivity.class.getName()},
                {"3 Months", ReportThreeMonthActivity.class.getName()}, {"My Rates", MyRateActivity.class.getName()},
                {"This Month", ReportThisMonthActivity.class.getName()}};
        Intent next = null;
        for (String[] entry : entries) {
            chooseMenu(dashboard, entry[0]);
            next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(entry[1], next.getComponent().getClassName());
        }

        ReportThisMonthActivity report = Robolectric.buildActivity(ReportThisMonthActivity.class, next).setup().get();
        View screen = report.getWindow().getDecorView();
        waitText(this, screen, R.id.tv_total_amount);
        assertEquals("This Month", text(screen, R.id.tv_header));
        assertEquals("100.00", text(screen, R.id.tv_total_amount));
        assertEquals("98.00", text(screen, R.id.tv_total_cost));
        assertEquals("2.00", text(screen, R.id.tv_profit));
        report.findViewById(R.id.btn_generate).performClick();
        Intent again = shadowOf(report).getNextStartedActivity();
        assertEquals("This Month", again.getStringExtra("KEY_REPORT_TYPE"));
        assertEquals("1", again.getStringExtra("KEY_REPORT_OPTION"));
    }

    @Test
    public void lastMonthAndThreeMonthReportsTakeTheirMonths() throws Exception {
        String key = signIn();
        request("demo", 1, 100, 98, 4, TODAY);
        request("demo", 1, 60, 59, 4, MONTH.minusMonths(1).toString());
        request("demo", 1, 30, 29, 4, MONTH.minusMonths(2).toString());
        request("demo", 1, 10, 9, 4, MONTH.minusMonths(4).toString());
        ReportLastMonthActivity last = start(ReportLastMonthActivity.class, key, null);
        View lastScreen = last.getWindow().getDecorView();
        waitText(this, lastScreen, R.id.tv_totalCost);
        assertEquals("59", text(lastScreen, R.id.tv_totalCost));
        assertEquals("5059", text(lastScreen, R.id.tv_total));
        ReportThreeMonthActivity three = start(ReportThreeMonthActivity.class, key, null);
        View threeScreen = three.getWindow().getDecorView();
        waitText(this, threeScreen, R.id.tv_totalCost);
        assertEquals("186", text(threeScreen, R.id.tv_totalCost));
    }

    @Test
    public void myRatesListsTheRatesAndSyncSignsInAgain() throws Exception {
        String key = signIn();
        MyRateActivity rates = start(MyRateActivity.class, key, null);
        TableLayout table = rates.findViewById(R.id.table_ac_data);
        assertEquals(1 + server.state.list("rates").length(), table.getChildCount());
        assertEquals("Grameenphone", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
        shadowOf(rates).clickMenuItem(R.id.action_sync);
        Intent next = waitForNextActivity(rates);
        assertEquals(FakeActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("Successfully Sync Your Rate. ");
    }
}
