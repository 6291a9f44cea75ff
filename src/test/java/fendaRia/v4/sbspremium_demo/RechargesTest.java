package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Mobile recharge: local (Flexiload), international (country, operator, amount) and packs. */
@Config(qualifiers = "w360dp-h800dp")
public class RechargesTest extends StandInTestBase {

    @Test
    public void localRechargeFromTheDashboardIsSentAndAnswered() throws Exception {
        String userKey = signIn();
        Intent toScreen = openTile(userKey, "Flexiload");
        assertEquals(NewRequestFlActivity0.class.getName(), toScreen.getComponent().getClassName());
        assertEquals("-2", toScreen.getStringExtra("KEY_countryId"));

        NewRequestFlActivity0 screen = start(NewRequestFlActivity0.class, userKey, toScreen);
        send(screen, "01712345678", "100");
        TextView cost = ShadowDialog.getLatestDialog().findViewById(R.id.text_cost);
        assertEquals("98.0", cost.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        waitForToast("Request of 100 to 01712345678 accepted.");
        assertEquals(SecondActivity.class.getName(), waitForNextActivity(screen).getComponent().getClassName());
        JSONObject row = lastTransaction();
        assertEquals("01712345678", row.getString("number"));
        assertEquals("100", row.getString("amount"));
        assertEquals(4902.0, server.state.account("demo").getDouble("balance"), 0);
    }

    @Test
    public void localRechargeChecksAmountLimitsAndNumberPrefix() throws Exception {
        NewRequestFlActivity0 screen = start(NewRequestFlActivity0.class, signIn(), flexiload());
        Dialog before = ShadowDialog.getLatestDialog();
        send(screen, "01712345678", "5");
        TextInputLayout amountLayout = screen.findViewById(R.id.input_layout_amount);
        assertEquals("Minimum Amount 10", String.valueOf(amountLayout.getError()));
        send(screen, "01712345678", "5001");
        assertEquals("Maximum Amount 5000", String.valueOf(amountLayout.getError()));
        send(screen, "01712345678", "10000000000");
        assertEquals("Enter valid Amount", String.valueOf(amountLayout.getError()));
        assertSame(before, ShadowDialog.getLatestDialog());

        send(screen, "01955667788", "100");
        Dialog known = ShadowDialog.getLatestDialog();
        assertEquals("98.0", ((TextView) known.findViewById(R.id.text_cost)).getText().toString());
        known.dismiss();
        // a number with no known prefix finds no rate, after a known one too
        send(screen, "01611223344", "100");
        waitForToast("Rate Not Available.");
        assertSame(known, ShadowDialog.getLatestDialog());
        assertEquals(0, server.state.list("transactions").length());
    }

    @Test
    public void aRangeWithNoMinimumStillKeepsItsMaximum() throws Exception {
        server.state.list("services").getJSONObject(tilePosition("Flexiload")).put("aset", "{\"-1\":{\"min\":0,\"max\":5000}}");
        NewRequestFlActivity0 screen = start(NewRequestFlActivity0.class, signIn(), flexiload());
        Dialog before = ShadowDialog.getLatestDialog();
        send(screen, "01712345678", "5001");
        assertEquals("Maximum Amount 5000", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_layout_amount)).getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lowBalanceIsRefused() throws Exception {
        NewRequestFlActivity0 screen = start(NewRequestFlActivity0.class, signIn(), flexiload());
        server.state.account("demo").put("balance", 50.0);
        send(screen, "01712345678", "100");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        waitForToast("Insufficient balance.");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, server.state.list("transactions").length());
        assertEquals(50.0, server.state.account("demo").getDouble("balance"), 0);
    }

    @Test
    public void internationalRechargeGoesCountryOperatorAmount() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        String userKey = signIn();
        Intent toCountries = openTile(userKey, "International");
        NewRequestFlActivity1 countries = start(NewRequestFlActivity1.class, userKey, toCountries);
        RecyclerView countryList = countries.findViewById(R.id.recycler_view_country);
        waitFor(() -> countryList.getAdapter() != null && countryList.getAdapter().getItemCount() == 2);
        tap(countryList, 0);
        Intent toOperators = shadowOf(countries).getNextStartedActivity();
        assertEquals("91", toOperators.getStringExtra("KEY_countryId"));

        NewRequestFlActivity2 operators = start(NewRequestFlActivity2.class, userKey, toOperators);
        File icon = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SBS Premium/vodafone-idea.png");
        waitFor(icon::exists);
        // a later visit shows the downloaded icon in place of the initials
        operators = start(NewRequestFlActivity2.class, userKey, toOperators);
        RecyclerView operatorList = operators.findViewById(R.id.recycler_view_operator);
        waitFor(() -> operatorList.getAdapter() != null && operatorList.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView logo = operatorList.getLayoutManager().findViewByPosition(1).findViewById(9102);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        tap(operatorList, 0);
        Intent toAmounts = shadowOf(operators).getNextStartedActivity();
        assertEquals("9101", toAmounts.getStringExtra("KEY_operatorCode"));

        NewRequestFlActivity3 amounts = start(NewRequestFlActivity3.class, userKey, toAmounts);
        RecyclerView amountList = amounts.findViewById(R.id.recycler_view_recharge_amount);
        waitFor(() -> amountList.getAdapter() != null);
        TabHost kinds = amounts.findViewById(R.id.tabHost2);
        for (int list : new int[]{R.id.recycler_view_special_amount, R.id.recycler_view_data_amount, R.id.recycler_view_voice_amount}) {
            assertEquals(1, ((RecyclerView) amounts.findViewById(list)).getAdapter().getItemCount());
        }
        kinds.setCurrentTab(3);
        tap(amountList, 1);
        AlertDialog numberDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) numberDialog.findViewById(R.id.input_number)).setText("9876543210");
        numberDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("147 BDT", ((TextView) confirm.findViewById(R.id.text_cost)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();

        waitForToast("Request of 100 to 9876543210 accepted.");
        JSONObject row = lastTransaction();
        assertEquals("9876543210", row.getString("number"));
        assertEquals(100.0, row.getDouble("amount"), 0);
        assertEquals("91", row.getString("country"));
        assertEquals("9101", row.getString("operator"));

        // a pack is charged the price its confirmation shows (p_disc off)
        amounts = start(NewRequestFlActivity3.class, userKey, toAmounts);
        RecyclerView dataList = amounts.findViewById(R.id.recycler_view_data_amount);
        waitFor(() -> dataList.getAdapter() != null);
        ((TabHost) amounts.findViewById(R.id.tabHost2)).setCurrentTabByTag("Data Package");
        tap(dataList, 0);
        AlertDialog packNumber = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) packNumber.findViewById(R.id.et_number)).setText("9876543210");
        packNumber.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog packConfirm = ShadowDialog.getLatestDialog();
        String shown = ((TextView) packConfirm.findViewById(R.id.text_cost)).getText().toString();
        packConfirm.findViewById(R.id.btn_confirm).performClick();
        waitForToast("Request of 199 to 9876543210 accepted.");
        assertEquals(shown, lastTransaction().getString("cost") + " BDT");
    }

    @Test
    public void packFromTheDashboardsOperatorPickerAsksTheServicesPin() throws Exception {
        server.state.find("services", "type", 4).put("required_pin", 1);
        String userKey = signIn();
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        tap(dashboard.findViewById(R.id.recycler_view_services), tilePosition("Internet Pack"));
        RecyclerView operatorList = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        assertEquals(3, operatorList.getAdapter().getItemCount());
        tap(operatorList, 0);
        Intent toPacks = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("1", toPacks.getStringExtra("KEY_operatorId"));
        assertEquals("Grameenphone", toPacks.getStringExtra("KEY_operatorName"));

        NewRequestForPackActivity_11 packs = start(NewRequestForPackActivity_11.class, userKey, toPacks);
        RecyclerView packList = packs.findViewById(R.id.recycler_view_amount_pack);
        waitFor(() -> packList.getAdapter() != null && packList.getAdapter().getItemCount() == 2);
        tap(packList, 0);
        AlertDialog numberDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) numberDialog.findViewById(R.id.et_number)).setText("01712345678");
        numberDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, pinDialog.findViewById(R.id.ll_pin).getVisibility());
        ((EditText) pinDialog.findViewById(R.id.et_pinRequired)).setText("4321");
        pinDialog.findViewById(R.id.btn_confirm).performClick();

        waitForToast("Request of 49 to 01712345678 accepted.");
        JSONObject row = lastTransaction();
        assertEquals("01712345678", row.getString("number"));
        assertEquals(49.0, row.getDouble("amount"), 0);
        assertEquals("4321", row.getString("pin"));
    }

    private Intent flexiload() {
        return new Intent().putExtra("KEY_serviceId", 1).putExtra("KEY_serviceName", "Flexiload").putExtra("KEY_countryId", "-2");
    }

    private void send(NewRequestFlActivity0 screen, String number, String amount) {
        ((EditText) screen.findViewById(R.id.input_number)).setText(number);
        ((EditText) screen.findViewById(R.id.input_amount)).setText(amount);
        screen.findViewById(R.id.btn_flexi).performClick();
    }

    /** Taps the dashboard tile of the service and returns the screen it starts. */
    private Intent openTile(String userKey, String title) throws Exception {
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        tap(dashboard.findViewById(R.id.recycler_view_services), tilePosition(title));
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private int tilePosition(String title) throws Exception {
        JSONArray services = server.state.list("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("title").equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    private JSONObject lastTransaction() throws Exception {
        JSONArray rows = server.state.list("transactions");
        assertTrue(rows.length() > 0);
        return rows.getJSONObject(rows.length() - 1);
    }

    /** A finger tap on a row, as RecyclerItemClickListener sees it. */
    private void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        tap(list, list.getLayoutManager().findViewByPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
