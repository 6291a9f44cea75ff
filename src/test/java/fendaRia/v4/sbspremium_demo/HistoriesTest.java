package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/** The history lists of the Reports tab, their paging, a row action and the receipt printer. */
public class HistoriesTest extends StandInTestBase {

    /** A recharge row as /request records it. */
    private JSONObject recharge(String number) throws Exception {
        JSONObject row = new JSONObject().put("id", server.state.nextId("transactions")).put("userid", "1")
                .put("username", "demo").put("service", 1).put("service_name", "Flexiload").put("catid", 1)
                .put("number", number).put("type", "1").put("country", "-2").put("operator", "")
                .put("amount", "50").put("cost", 49.0).put("balance", 4951.0).put("status", 0)
                .put("time", "2026-11-20 10:00:00");
        server.state.list("transactions").put(row);
        return row;
    }

    /** Waits for the rows; a list shorter than a screen asks for a next page at once, which comes empty. */
    private RecyclerView list(HistoryFlexiActivity history, int rows) {
        RecyclerView list = history.findViewById(R.id.recycler_view_flexi_history);
        waitFor(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Taps the first row as a finger would and picks an action of the row's menu. */
    private void action(RecyclerView list, String label) {
        tap(list, list.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).equals(label)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    @Test
    public void historyTileOfTheReportsTabListsARechargeThatCancelRefunds() throws Exception {
        String userKey = signIn();
        recharge("01712345678");
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        GridView tiles = dashboard.findViewById(R.id.gridView_history);
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        HistoryFlexiActivity history = Robolectric.buildActivity(HistoryFlexiActivity.class, waitForNextActivity(dashboard)).setup().get();

        RecyclerView list = list(history, 1);
        assertEquals("01712345678", ((TextView) list.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());
        assertEquals("PENDING", ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

        action(list, "Cancel");
        waitForToast("Request 1 cancelled.");
        assertEquals(HistoryFlexiActivity.class.getName(), waitForNextActivity(history).getComponent().getClassName());
        assertEquals(3, server.state.find("transactions", "id", 1).getInt("status"));
        assertEquals(5049.0, server.state.account("demo").getDouble("balance"), 0.001);
    }

    /** Binds a third tile into the view of the first, as a grid does with a tile scrolled off. */
    private static String recycledLabel(GridView tiles) {
        ListAdapter adapter = tiles.getAdapter();
        View first = adapter.getView(0, null, tiles);
        adapter.getView(1, null, tiles);
        return ((TextView) adapter.getView(2, first, tiles).findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void dashboardTilesShowTheirOwnLabelsInRecycledViews() throws Exception {
        SecondActivity dashboard = start(SecondActivity.class, signIn(), null);
        assertEquals("Prepaid", recycledLabel(dashboard.findViewById(R.id.gridView_history)));
        assertEquals("Find Distributor", recycledLabel(dashboard.findViewById(R.id.gridView_menu)));
    }

    @Test
    public void sendFromARowKeepsItsFormOpenUntilValidAndPricesEachNumberByItsOwnPrefix() throws Exception {
        String userKey = signIn();
        recharge("01712345678");
        Intent extras = new Intent().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        RecyclerView list = list(start(HistoryFlexiActivity.class, userKey, extras), 1);
        action(list, "Send");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.input_number)).setText("0171");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.input_number)).setText("01955667788");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.text_cost)).getText().toString().startsWith("49 "));
        confirm.findViewById(R.id.btn_cancel).performClick();
        // a number with no known prefix finds no rate, after a known one too
        action(list, "Send");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.input_number)).setText("01611223344");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Rate Not Available.");
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshWhenTheServerHasNoRowsEmptiesTheList() throws Exception {
        String userKey = signIn();
        recharge("01712345678");
        recharge("01712345679");
        Intent extras = new Intent().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        HistoryFlexiActivity history = start(HistoryFlexiActivity.class, userKey, extras);
        RecyclerView list = list(history, 2);
        server.state.list("transactions").remove(1);
        server.state.list("transactions").remove(0);

        history.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() < 2);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Starts a list screen as its Reports tile does and returns the first row's text. */
    private String firstRow(String userKey, Class<? extends android.app.Activity> type, int list, int text) {
        RecyclerView rows = start(type, userKey, new Intent().putExtra("KEY_payment_type", "1")).findViewById(list);
        waitFor(() -> rows.getChildCount() > 0 && rows.getAdapter().getItemViewType(0) == 1);
        return ((TextView) rows.getChildAt(0).findViewById(text)).getText().toString();
    }

    @Test
    public void theOtherHistoryListsShowTheRowsOfTheirEndpoints() throws Exception {
        String userKey = signIn();
        server.state.list("transactions")
                .put(new JSONObject().put("id", 1).put("userid", "1").put("username", "demo").put("service", 32)
                        .put("service_name", "Bill Pay").put("catid", 8).put("operator", "101").put("number", "55501")
                        .put("acname", "A. Khan").put("billno", "B-7").put("amount", 300.0).put("cost", 300.0)
                        .put("balance", 4700.0).put("status", 4).put("time", "2026-11-20 10:00:00"))
                .put(new JSONObject().put("id", 2).put("userid", "1").put("username", "demo").put("service", 64)
                        .put("service_name", "Ticket").put("catid", 7).put("operator", "201").put("number", "01712345678")
                        .put("from", "Dhaka").put("to", "Sylhet").put("date", "2026-12-01").put("amount", 0.0)
                        .put("status", 0).put("time", "2026-11-20 11:00:00"));
        server.state.list("soldCards").put(new JSONObject().put("id", 1).put("username", "demo").put("service", 8)
                .put("operator", "Grameenphone").put("amount", "50").put("cost", 49.0).put("serial", "GP50-0001")
                .put("pin", "4821937465").put("buy_date", "2026-11-20 12:00:00").put("expire_date", "2027-11-20"));
        server.state.list("balanceCards").put(new JSONObject().put("id", 1).put("username", "demo").put("pos_id", 1)
                .put("number", "1712345678").put("amount", 100.0).put("cost", 100.0).put("serial", "900001")
                .put("refer_id", "900001").put("status", 0).put("create_date", "2026-11-20 13:00:00").put("use_time", ""));
        server.state.list("payments")
                .put(new JSONObject().put("id", 90).put("from", "demo").put("to", "shop9").put("bal_to_name", "shop9")
                        .put("amount", 70.0).put("actual", 70.0).put("paytime", "2026-11-21 09:00:00").put("note", "").put("type", "transfer"))
                .put(new JSONObject().put("id", 91).put("from", "boss").put("to", "demo").put("bal_to_name", "demo")
                        .put("amount", 900.0).put("actual", 5900.0).put("paytime", "2026-11-21 10:00:00").put("note", "").put("type", "transfer"));

        assertEquals("01812345678", firstRow(userKey, HistorySMSActivity.class, R.id.recycler_view_sms_history, R.id.tv_sms_number));
        assertEquals("City Power", firstRow(userKey, HistoryBillActivity.class, R.id.recycler_view_bill_history, R.id.tv_bill_title));
        assertEquals("Grameenphone", firstRow(userKey, HistoryCardActivity.class, R.id.recycler_view_card_history, R.id.tv_title));
        assertEquals("Green Line", firstRow(userKey, HistoryTicketActivity.class, R.id.recycler_view_ticket_history, R.id.tv_ticket_title));
        assertEquals("shop9", firstRow(userKey, HistoryPaymentActivity.class, R.id.recycler_view_payment_history, R.id.tv_added_to));
        assertEquals("boss", firstRow(userKey, HistoryReceiveActivity.class, R.id.recycler_view_receive_history, R.id.tv_added_by));
        assertEquals("01712345678", firstRow(userKey, HistoryBalanceCardActivity.class, R.id.recycler_view_balance_card_history, R.id.tv_bal_card_number));
    }

    @Test
    public void aCardOfATwoLetterBrandShowsItsInitials() throws Exception {
        String userKey = signIn();
        server.state.list("soldCards").put(new JSONObject().put("id", 1).put("username", "demo").put("service", 8)
                .put("operator", "GP").put("amount", "50").put("cost", 49.0).put("serial", "GP50-0001")
                .put("pin", "4821937465").put("buy_date", "2026-11-20 12:00:00").put("expire_date", "2027-11-20"));
        assertEquals("GP", firstRow(userKey, HistoryCardActivity.class, R.id.recycler_view_card_history, R.id.tv_title));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
        String userKey = signIn();
        for (int i = 0; i < 25; i++) {
            recharge(String.format("017000000%02d", i));
        }
        Intent extras = new Intent().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        HistoryFlexiActivity history = start(HistoryFlexiActivity.class, userKey, extras);
        RecyclerView list = list(history, 20);

        list.scrollBy(0, 100000);
        assertEquals(21, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list(history, 25).getAdapter().getItemViewType(24));
    }

    @Test
    public void aLaterPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        String userKey = signIn();
        for (int i = 0; i < 25; i++) {
            recharge(String.format("017000000%02d", i));
        }
        Intent extras = new Intent().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        HistoryFlexiActivity history = start(HistoryFlexiActivity.class, userKey, extras);
        RecyclerView list = list(history, 20);
        // a row the server cannot read makes it fail the next page
        server.state.list("transactions").put("broken");

        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        server.state.list("transactions").remove(25);
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list(history, 25).getAdapter().getItemViewType(24));
    }

    @Test
    public void printSendsTheReceiptToTheBondedPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("POS-58");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("printer_id", String.valueOf(printer)).putString("printer_name", "POS-58").commit();
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        String userKey = signIn();
        recharge("01712345678");
        Intent extras = new Intent().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        ActivityController<HistoryFlexiActivity> screen = Robolectric.buildActivity(HistoryFlexiActivity.class,
                new Intent(context, HistoryFlexiActivity.class).putExtras(extras).putExtra("KEY_userKey", userKey)).setup();
        RecyclerView list = list(screen.get(), 1);
        waitFor(socket::isConnected);

        action(list, "Print");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        String receipt = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(receipt, receipt.startsWith("\n\u001ba\u0001\u001b! SBS Server\n"));
        assertTrue(receipt, receipt.contains("\u001ba\u0000\u001b!\u0003Details of Recharge\n"));
        assertTrue(receipt, receipt.contains("01712345678\n") && receipt.contains("Amount: 50\n") && receipt.contains("Refer ID: 1\n"));
        // leaving the screen lets the printer go
        screen.destroy();
        assertFalse(socket.isConnected());
    }

    @Test
    public void printWithoutAPrinterAsksToSetOne() throws Exception {
        String userKey = signIn();
        recharge("01712345678");
        Intent extras = new Intent().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        action(list(start(HistoryFlexiActivity.class, userKey, extras), 1), "Print");
        waitForToast("Please Set Printer");
    }
}
