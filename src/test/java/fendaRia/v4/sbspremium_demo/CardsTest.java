package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/** Prepaid cards, balance cards, e-PINs and the receipt printer. */
public class CardsTest extends StandInTestBase {

    /** Waits for the list to show the row, then taps it as a finger would. */
    private void tap(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
        tap(list, list.getChildAt(position));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** On the amount screen of an operator: taps the first amount, says yes, returns the card shown. */
    private Dialog buyFirstAmount(NewRequestCardActivity3 amounts) {
        tap(amounts.findViewById(R.id.recycler_view_card_amount), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_pin) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardBoughtThroughCountryAndOperatorShowsItsPin() throws Exception {
        String userKey = signIn();
        Intent extras = new Intent().putExtra("KEY_serviceId", 8).putExtra("KEY_serviceName", "Prepaid Card").putExtra("KEY_countryId", "0");
        NewRequestCardActivity1 countries = start(NewRequestCardActivity1.class, userKey, extras);
        tap(countries.findViewById(R.id.recycler_view_card_country), 0);
        NewRequestCardActivity2 operators = Robolectric.buildActivity(NewRequestCardActivity2.class, waitForNextActivity(countries)).setup().get();
        tap(operators.findViewById(R.id.recycler_view_card_operator), 0);
        NewRequestCardActivity3 amounts = Robolectric.buildActivity(NewRequestCardActivity3.class, waitForNextActivity(operators)).setup().get();
        waitFor(() -> text(amounts.findViewById(R.id.tv_amount)).equals("Bangladesh > Grameenphone > Choose Amount:"));

        Dialog card = buyFirstAmount(amounts);
        assertEquals("4821937465", text(card.findViewById(R.id.text_pin)));
        assertEquals("GP50-0001", text(card.findViewById(R.id.text_serial)));
        assertTrue(server.state.find("cardStock", "serial", "GP50-0001").getBoolean("sold"));
        assertEquals(4950.0, server.state.account("demo").getDouble("balance"), 0);
    }

    @Test
    public void balanceCardNeedsANumberReachesTheStandInAndItsNumberIsOfferedNextTime() throws Exception {
        String userKey = signIn();
        BalanceCardActivity balanceCard = start(BalanceCardActivity.class, userKey, null);
        balanceCard.findViewById(R.id.btn_balance_buy).performClick();
        assertEquals(balanceCard.getString(R.string.err_msg_number),
                String.valueOf(((TextInputLayout) balanceCard.findViewById(R.id.input_layout_balance_number)).getError()));

        ((EditText) balanceCard.findViewById(R.id.input_balance_number)).setText("01712345678");
        ((EditText) balanceCard.findViewById(R.id.input_balance_amount)).setText("100");
        balanceCard.findViewById(R.id.btn_balance_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_pin_code)).setText("1234");
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals(SecondActivity.class.getName(), waitForNextActivity(balanceCard).getComponent().getClassName());
        JSONObject made = server.state.find("balanceCards", "number", "1712345678");
        assertEquals(100.0, made.getDouble("amount"), 0);
        assertEquals(4900.0, server.state.account("demo").getDouble("balance"), 0);

        BalanceCardActivity next = start(BalanceCardActivity.class, userKey, null);
        AutoCompleteTextView number = next.findViewById(R.id.input_balance_number);
        assertEquals(1, number.getAdapter().getCount());
        assertEquals("01712345678", number.getAdapter().getItem(0));
    }

    @Test
    public void ePinRequestedOnTheSignInScreenAndItsStatusChecked() {
        storeDomain();
        FakeActivity login = Robolectric.buildActivity(FakeActivity.class).setup().get();
        tap(login.findViewById(R.id.recycler_view_epin), 0);
        EPinActivity ePin = Robolectric.buildActivity(EPinActivity.class, waitForNextActivity(login)).setup().get();
        assertEquals("eCard request for Flexiload eCard", text(ePin.findViewById(R.id.epin_name)));
        ((EditText) ePin.findViewById(R.id.et_epin)).setText("70001234");
        ((EditText) ePin.findViewById(R.id.et_number)).setText("01712345678");
        ePin.findViewById(R.id.btn_epin_submit).performClick();
        waitForToast("eCard request EP000001 for 01712345678 accepted.");

        login.findViewById(R.id.check_epin_status).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        check.findViewById(R.id.btn_check_epin).performClick();
        waitForToast("Enter Card number or Mobile number");
        ((EditText) check.findViewById(R.id.et_number)).setText("01712345678");
        check.findViewById(R.id.btn_check_epin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tid) != null);
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("EP000001", text(status.findViewById(R.id.tv_tid)));
        assertEquals("Pending", text(status.findViewById(R.id.tv_status)));
    }

    @Test
    public void printerChosenOnTheDashboardIsStoredAndPrintsTheCardsReceipt() throws Exception {
        Application application = (Application) context;
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("POS-58");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));

        String userKey = signIn();
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        chooseMenu(dashboard, "Printer");
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_devices);
        waitFor(() -> devices.getChildCount() == 1);
        devices.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(String.valueOf(printer), context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("printer_id", null));
        assertEquals("POS-58", context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("printer_name", null));

        Intent extras = new Intent().putExtra("KEY_serviceId", 8).putExtra("KEY_serviceName", "Prepaid Card")
                .putExtra("KEY_opId", "12").putExtra("KEY_opName", "Robi").putExtra("KEY_countryName", "");
        NewRequestCardActivity3 amounts = start(NewRequestCardActivity3.class, userKey, extras);
        buyFirstAmount(amounts).findViewById(R.id.btn_print).performClick();
        waitForToast("Printing...");
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        String receipt = new String(bytes);
        assertTrue(receipt, receipt.contains("PIN: 6629104738"));
        assertTrue(receipt, receipt.contains("SBS Server"));
    }
}
