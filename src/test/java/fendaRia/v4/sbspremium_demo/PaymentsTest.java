package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Bill payment, mobile banking and tickets: from the dashboard tile to the /request row. */
public class PaymentsTest extends StandInTestBase {

    /** Taps the grid cell whose TextView (id) shows the text, as a finger does, once it is shown. */
    private void tap(RecyclerView grid, int id, String text) {
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (text.equals(((TextView) cell.findViewById(id)).getText().toString())) {
                tap(grid, cell);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Signs in and taps the dashboard's service tile; returns the screen it opens. */
    private <T extends Activity> T openService(String title, Class<T> type) {
        SecondActivity home = start(SecondActivity.class, signIn(), null);
        tap(home.findViewById(R.id.recycler_view_services), R.id.title, title);
        Intent next = waitForNextActivity(home);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps a provider of the list screen; returns the form it opens. */
    private <T extends Activity> T pickProvider(Activity list, String provider, Class<T> type) {
        tap(list.findViewById(R.id.recycler_view_provider), R.id.operator_name, provider);
        Intent next = waitForNextActivity(list);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private JSONObject lastRequest() throws Exception {
        JSONArray rows = server.state.list("transactions");
        return rows.getJSONObject(rows.length() - 1);
    }

    @Test
    public void billIsPaidFromTheProviderPickedOnTheDashboardTile() throws Exception {
        NewRequestBillPayActivity1 list = openService("Bill Pay", NewRequestBillPayActivity1.class);
        NewRequestBillPayActivity0 form = pickProvider(list, "City Power", NewRequestBillPayActivity0.class);
        assertEquals("Choose Provider:", ((TextView) list.findViewById(R.id.tv_provider)).getText().toString());
        type(form, R.id.input_account_id, "55001234");
        type(form, R.id.input_account_name, "R. Karim");
        type(form, R.id.input_area, "North");
        type(form, R.id.input_bill_no, "B-778");
        type(form, R.id.input_amount, "1200");
        form.findViewById(R.id.btn_submit).performClick();

        waitForToast("Request of 1200 to 55001234 accepted.");
        JSONObject row = lastRequest();
        assertEquals(32, row.getInt("service"));
        assertEquals("101", row.getString("operator"));
        assertEquals("R. Karim", row.getString("acname"));
        assertEquals("North", row.getString("area"));
        assertEquals("B-778", row.getString("billno"));
        assertEquals(1206.0, row.getDouble("cost"), 0.001);
        assertEquals(SecondActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void billProvidersShowTheirDownloadedIcons() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        NewRequestBillPayActivity1 list = openService("Bill Pay", NewRequestBillPayActivity1.class);
        File icon = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SBS Premium/citypower.png");
        waitFor(icon::exists);
        // a later visit draws the icon from disk
        NewRequestBillPayActivity1 again = Robolectric.buildActivity(NewRequestBillPayActivity1.class, list.getIntent()).setup().get();
        RecyclerView grid = again.findViewById(R.id.recycler_view_provider);
        waitFor(() -> grid.findViewById(101) != null);
        assertTrue(((ImageView) grid.findViewById(101)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void ticketIsRequestedFromTheProviderPickedOnTheDashboardTile() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        NewRequestTicketActivity1 list = openService("Ticket", NewRequestTicketActivity1.class);
        // the provider icons come from the stored domain
        File icon = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SBS Premium/skyair.png");
        waitFor(icon::exists);
        NewRequestTicketActivity0 form = pickProvider(list, "Sky Air", NewRequestTicketActivity0.class);
        type(form, R.id.input_number, "01711000111");
        type(form, R.id.input_from_city, "Dhaka");
        type(form, R.id.input_to_city, "Sylhet");
        type(form, R.id.input_travel_date, "2025-03-01");
        type(form, R.id.input_return_date, "2025-03-09");
        type(form, R.id.input_note, "window seat");
        form.findViewById(R.id.btn_submit).performClick();

        waitForToast("Request of 0 to 01711000111 accepted.");
        JSONObject row = lastRequest();
        assertEquals(64, row.getInt("service"));
        assertEquals("202", row.getString("operator"));
        assertEquals("Dhaka", row.getString("from"));
        assertEquals("Sylhet", row.getString("to"));
        assertEquals("2025-03-01", row.getString("date"));
        assertEquals("2025-03-09", row.getString("returndate"));
        assertEquals("window seat", row.getString("note"));
    }

    @Test
    public void mobileBankingShowsTheCostAsksThePinAndSends() throws Exception {
        NewRequestMBankingActivity0 form = openService("bKash", NewRequestMBankingActivity0.class);
        form.findViewById(2).performClick();
        type(form, R.id.input_number, "01912345678");
        type(form, R.id.input_amount, "1000");
        form.findViewById(R.id.btn_flexi).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Send Money", ((TextView) confirm.findViewById(R.id.text_type)).getText().toString());
        assertEquals("1010.0", ((TextView) confirm.findViewById(R.id.text_cost)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.ll_pin).getVisibility());
        ((EditText) pin.findViewById(R.id.et_pinRequired)).setText("4455");
        pin.findViewById(R.id.btn_confirm).performClick();

        waitForToast("Request of 1000 to 01912345678 accepted.");
        JSONObject row = lastRequest();
        assertEquals(16, row.getInt("service"));
        assertEquals("2", row.getString("type"));
        assertEquals("4455", row.getString("pin"));
        assertEquals(1010.0, row.getDouble("cost"), 0.001);
    }

    @Test
    public void mobileBankingRefusesAnAmountOutsideTheServiceLimits() throws Exception {
        NewRequestMBankingActivity0 form = openService("bKash", NewRequestMBankingActivity0.class);
        type(form, R.id.input_number, "01912345678");
        TextInputLayout amount = form.findViewById(R.id.input_layout_amount);
        Dialog before = ShadowDialog.getLatestDialog();

        type(form, R.id.input_amount, "40");
        form.findViewById(R.id.btn_flexi).performClick();
        assertEquals("Minimum Amount 50", String.valueOf(amount.getError()));

        type(form, R.id.input_amount, "30000");
        form.findViewById(R.id.btn_flexi).performClick();
        assertEquals("Maximum Amount 25000", String.valueOf(amount.getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void billFormWantsTheFieldsItsProviderRequires() throws Exception {
        String userKey = signIn();
        Intent extras = new Intent().putExtra("KEY_serviceId", 32).putExtra("KEY_serviceName", "Bill Pay")
                .putExtra("KEY_providerId", "101").putExtra("KEY_providerName", "City Power")
                .putExtra("KEY_reqFields", "ac_name,bill_no");
        NewRequestBillPayActivity0 form = start(NewRequestBillPayActivity0.class, userKey, extras);
        type(form, R.id.input_account_id, "55001234");
        type(form, R.id.input_account_name, "R. Karim");
        type(form, R.id.input_amount, "1200");
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_submit).performClick();

        assertEquals("Required", String.valueOf(((EditText) form.findViewById(R.id.input_bill_no)).getError()));
        assertNull(((EditText) form.findViewById(R.id.input_area)).getError());
        assertSame(before, ShadowDialog.getLatestDialog());

        type(form, R.id.input_bill_no, "B-7");
        type(form, R.id.input_amount, ".");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter valid Amount", String.valueOf(((EditText) form.findViewById(R.id.input_amount)).getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
