package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Resellers: the list and its row actions, add, edit, rates and payments. */
public class ResellersTest extends StandInTestBase {

    private static Intent reseller(String id, String name) {
        return new Intent().putExtra("KEY_rsId", id).putExtra("KEY_rsName", name);
    }

    /** The row's text of the reseller list at a position, once the list has laid it out. */
    private static String rowText(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView text = holder == null ? null : holder.itemView.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    private ResellersActivity openListFromDashboard() {
        String userKey = signIn();
        SecondActivity home = start(SecondActivity.class, userKey, null);
        GridView menu = home.findViewById(R.id.gridView_menu);
        int position = 0;
        while (!"Resellers".equals(((app.recharge.LabelHolder) menu.getAdapter().getItem(position)).getLabel())) {
            position++;
        }
        menu.performItemClick(null, position, 0);
        Intent next = waitForNextActivity(home);
        assertEquals(ResellersActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ResellersActivity.class, next).setup().get();
    }

    @Test
    public void dashboardOpensTheListAndARowShowsItsDetails() {
        ResellersActivity list = openListFromDashboard();
        RecyclerView rows = list.findViewById(R.id.recycler_view__resellers);
        waitFor(() -> "shop2".equals(rowText(rows, 1, R.id.tv_user)));
        assertEquals("shop1", rowText(rows, 0, R.id.tv_user));
        assertEquals("250.50", rowText(rows, 0, R.id.tv_rsbalance));
        assertEquals(" Not Added ", rowText(rows, 1, R.id.tv_mobile));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_full_name) != null);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Corner Shop", ((TextView) details.findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals("Active", ((TextView) details.findViewById(R.id.tv_ststus)).getText().toString());
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        for (int i = 1; i <= 23; i++) {
            server.state.list("accounts").put(new JSONObject().put("username", "more" + i).put("id", 200 + i)
                    .put("parent", 1).put("balance", 1.0).put("mobile", "").put("email", "").put("status", 1));
        }
        String userKey = signIn();
        ResellersActivity list = start(ResellersActivity.class, userKey, null);
        RecyclerView rows = list.findViewById(R.id.recycler_view__resellers);
        waitFor(() -> "shop1".equals(rowText(rows, 0, R.id.tv_user)));
        rows.scrollToPosition(19);
        assertEquals("more18", rowText(rows, 19, R.id.tv_user));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitFor(() -> rows.getAdapter().getItemCount() == 25);
        rows.scrollToPosition(24);
        assertEquals("more23", rowText(rows, 24, R.id.tv_user));
    }

    /** Pays 100 to the first reseller through its row's Add Payment, confirmed with the PIN. */
    private static void pay(RecyclerView rows, String pin) {
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.et_amount)).setText("100");
        ((EditText) entry.findViewById(R.id.et_des)).setText("weekly");
        entry.findViewById(R.id.btn_sumbit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Payment", ((TextView) confirm.findViewById(R.id.text_payment_type)).getText().toString());
        ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText(pin);
        confirm.findViewById(R.id.btn_payment_confirm).performClick();
    }

    @Test
    public void addPaymentMovesBalanceToTheReseller() throws Exception {
        String userKey = signIn();
        ResellersActivity list = start(ResellersActivity.class, userKey, null);
        RecyclerView rows = list.findViewById(R.id.recycler_view__resellers);
        waitFor(() -> "shop1".equals(rowText(rows, 0, R.id.tv_user)));
        pay(rows, "9999");
        waitForToast("Wrong PIN.");
        assertEquals(250.5, server.state.account("shop1").getDouble("balance"), 0.001);
        pay(rows, "1234");

        Intent next = waitForNextActivity(list);
        assertEquals(ResellersActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("Paid 100.0 to shop1.");
        assertEquals(350.5, server.state.account("shop1").getDouble("balance"), 0.001);
        assertEquals(4900.0, server.state.account("demo").getDouble("balance"), 0.001);
    }

    @Test
    public void addCreatesAResellerWithItsServices() throws Exception {
        String userKey = signIn();
        ResellersActivity list = start(ResellersActivity.class, userKey, null);
        list.findViewById(R.id.btn_add_reseller).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        assertEquals(ResellerAddActivity.class.getName(), toAdd.getComponent().getClassName());
        ResellerAddActivity add = Robolectric.buildActivity(ResellerAddActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.input_user_name)).setText("kiosk");
        ((EditText) add.findViewById(R.id.input_pass)).setText("kiosk123");
        ((EditText) add.findViewById(R.id.input_con_pass)).setText("kiosk123");
        ((EditText) add.findViewById(R.id.input_pin)).setText("4321");
        ((EditText) add.findViewById(R.id.et_name)).setText("Kiosk");
        ((CheckBox) add.findViewById(1)).setChecked(true);
        ((CheckBox) add.findViewById(16)).setChecked(true);
        add.findViewById(R.id.btn_save).performClick();

        Intent next = waitForNextActivity(add);
        assertEquals(ResellersActivity.class.getName(), next.getComponent().getClassName());
        JSONObject kiosk = server.state.account("kiosk");
        assertEquals(1, kiosk.getInt("parent"));
        assertEquals("Kiosk", kiosk.getString("fullName"));
        assertEquals("[1,16]", kiosk.getJSONArray("services").toString());
        assertTrue(server.state.find("tariffs", "username", "kiosk") != null);
    }

    @Test
    public void addRefusesAnEmptyUserNameAndAMismatchedPassword() {
        String userKey = signIn();
        ResellerAddActivity add = start(ResellerAddActivity.class, userKey, null);
        ((CheckBox) add.findViewById(1)).setChecked(true);
        ((EditText) add.findViewById(R.id.input_pass)).setText("kiosk123");
        ((EditText) add.findViewById(R.id.input_con_pass)).setText("kiosk123");
        ((EditText) add.findViewById(R.id.input_pin)).setText("4321");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter User Name", ((TextInputLayout) add.findViewById(R.id.input_layout_user_name)).getError().toString());

        ((EditText) add.findViewById(R.id.input_user_name)).setText("kiosk");
        ((EditText) add.findViewById(R.id.input_con_pass)).setText("kiosk124");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Not match confirm password.", ((TextInputLayout) add.findViewById(R.id.input_layout_con_pass)).getError().toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void editLoadsTheResellerAndSavesTheChanges() throws Exception {
        String userKey = signIn();
        ResellerEditActivity edit = start(ResellerEditActivity.class, userKey, reseller("101", "shop1"));
        EditText name = edit.findViewById(R.id.et_name);
        waitFor(() -> "Corner Shop".equals(name.getText().toString()));
        for (int type : new int[]{1, 4, 16}) {
            assertTrue(((CheckBox) edit.findViewById(type)).isChecked());
        }
        assertTrue(!((CheckBox) edit.findViewById(2)).isChecked());
        name.setText("Corner Shop Two");
        ((CheckBox) edit.findViewById(R.id.checkBox_active)).setChecked(false);
        edit.findViewById(R.id.btn_save).performClick();

        Intent next = waitForNextActivity(edit);
        assertEquals(ResellersActivity.class.getName(), next.getComponent().getClassName());
        JSONObject shop1 = server.state.account("shop1");
        assertEquals("Corner Shop Two", shop1.getString("fullName"));
        assertEquals(0, shop1.getInt("status"));
        assertEquals("shop12345", shop1.getString("password"));
        assertEquals("[1,4,16]", shop1.getJSONArray("services").toString());
    }

    @Test
    public void rateEditUpdatesOneRateOfTheReseller() throws Exception {
        String userKey = signIn();
        ResellerRateEditActivity rates = start(ResellerRateEditActivity.class, userKey, reseller("101", "shop1"));
        TableLayout table = rates.findViewById(R.id.table_rs_rate);
        waitFor(() -> table.getChildCount() > 1);
        assertEquals(server.state.list("rates").length() + 1, table.getChildCount());
        table.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_rate)).setText("0.98");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = waitForNextActivity(rates);
        assertEquals(ResellerRateEditActivity.class.getName(), next.getComponent().getClassName());
        JSONObject first = server.state.find("tariffs", "username", "shop1");
        assertEquals("0.98", first.getString("rate"));
    }

    @Test
    public void paymentHistoryShowsTheTransfersToTheReseller() {
        String userKey = signIn();
        ResellerPaymentHistoryActivity history = start(ResellerPaymentHistoryActivity.class, userKey,
                reseller("101", "shop1").putExtra("KEY_payment_type", "1"));
        RecyclerView rows = history.findViewById(R.id.recycler_view_reseller_payment);
        waitFor(() -> "300.0".equals(rowText(rows, 0, R.id.tv_pay_amount)));
        assertEquals("Opening balance", rowText(rows, 0, R.id.tv_pay_note));
        assertNull(rowText(rows, 1, R.id.tv_pay_amount));
    }
}
