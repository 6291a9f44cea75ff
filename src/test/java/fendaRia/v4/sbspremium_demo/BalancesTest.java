package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.recharge.LabelHolder;

/** Add balance with a card PIN, the distributors, the bank accounts and the payment requests. */
public class BalancesTest extends StandInTestBase {

    /** Taps a label of the dashboard's menu grid and returns the screen it starts. */
    private Intent openFromMenu(SecondActivity dashboard, String label) {
        GridView menu = dashboard.findViewById(R.id.gridView_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((LabelHolder) menu.getAdapter().getItem(i)).getLabel().equals(label)) {
                menu.performItemClick(null, i, i);
            }
        }
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cardPinFromTheMenuAddsToTheBalanceShown() {
        String userKey = signIn();
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        Intent toAdd = openFromMenu(dashboard, "Add Balance");
        AddBalanceActivity add = Robolectric.buildActivity(AddBalanceActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.input_card_pin)).setText("11112222");
        add.findViewById(R.id.btn_balance_add).performClick();
        Intent back = waitForNextActivity(add);
        waitForToast("Balance 500.0 added. New balance 5500.0.");
        SecondActivity after = Robolectric.buildActivity(SecondActivity.class, back).setup().get();
        waitFor(() -> "5500".equals(((TextView) after.findViewById(R.id.tv_balance)).getText().toString()));
    }

    @Test
    public void usedCardPinIsRefused() throws Exception {
        String userKey = signIn();
        AddBalanceActivity add = start(AddBalanceActivity.class, userKey, null);
        ((EditText) add.findViewById(R.id.input_card_pin)).setText("55556666");
        add.findViewById(R.id.btn_balance_add).performClick();
        waitForToast("Invalid or used card PIN.");
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(5000.0, server.state.account("demo").getDouble("balance"), 0);
    }

    @Test
    public void distributorsFromMenuAndAddBalancePageThroughTheList() {
        String userKey = signIn();
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        assertEquals(FindDistributorsActivity_Afer_Login.class.getName(),
                openFromMenu(dashboard, "Find Distributor").getComponent().getClassName());

        AddBalanceActivity add = start(AddBalanceActivity.class, userKey, null);
        add.findViewById(R.id.btn_find_distributor).performClick();
        Intent toList = shadowOf(add).getNextStartedActivity();
        FindDistributorsActivity_Afer_Login find = Robolectric.buildActivity(FindDistributorsActivity_Afer_Login.class, toList).setup().get();
        RecyclerView list = find.findViewById(R.id.recycler_view_distributor);
        waitFor(() -> rows(list) == 20);
        list.scrollToPosition(19);
        waitFor(() -> rows(list) == 21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(list) == 25);
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        View last = list.getLayoutManager().findViewByPosition(24);
        assertEquals("Distributor 25", text(last, R.id.tv_name));
        assertEquals("Sylhet, Zindabazar\nShop 25, Main Road, Sylhet Division", text(last, R.id.tv_address));
    }

    @Test
    public void bankAccountsFromTheToolbarOpenAPaymentRequest() {
        String userKey = signIn();
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        shadowOf(Looper.getMainLooper()).idle();
        chooseMenu(dashboard, "Bank Accounts");
        Intent toAccounts = shadowOf(dashboard).getNextStartedActivity();
        AccountInfoActivity accounts = Robolectric.buildActivity(AccountInfoActivity.class, toAccounts).setup().get();
        RecyclerView list = accounts.findViewById(R.id.recycler_view_acc);
        waitFor(() -> rows(list) == 3 && list.getChildCount() == 3);

        View row = list.getChildAt(1);
        assertEquals("2050-3301-9900", text(row, R.id.tv_acc_number));
        tap(list, row);
        Intent toRequest = shadowOf(accounts).getNextStartedActivity();
        assertEquals(PaymentReqActivity.class.getName(), toRequest.getComponent().getClassName());
        assertEquals("2", toRequest.getStringExtra("KEY_accId"));
        assertEquals("Islami Bank Bangladesh", toRequest.getStringExtra("KEY_bankName"));
    }

    private PaymentReqActivity paymentRequest(String userKey) {
        Intent extras = new Intent();
        extras.putExtra("KEY_accId", "2");
        extras.putExtra("KEY_accName", "SBS Premium Ltd");
        extras.putExtra("KEY_accNumber", "2050-3301-9900");
        extras.putExtra("KEY_bankName", "Islami Bank Bangladesh");
        return start(PaymentReqActivity.class, userKey, extras);
    }

    @Test
    public void paymentRequestIsSentAndListed() {
        String userKey = signIn();
        PaymentReqActivity request = paymentRequest(userKey);
        RecyclerView made = request.findViewById(R.id.recycler_view_bank_pay);
        waitFor(() -> rows(made) == 1);
        ((EditText) request.findViewById(R.id.et_amount)).setText("1500");
        ((EditText) request.findViewById(R.id.et_details)).setText("Slip 99");
        request.findViewById(R.id.btn_submit).performClick();
        Intent next = waitForNextActivity(request);
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("Payment request of 1500 to IBBL submitted.");

        PaymentReqActivity again = paymentRequest(userKey);
        RecyclerView list = again.findViewById(R.id.recycler_view_bank_pay);
        waitFor(() -> rows(list) == 2 && list.getChildCount() == 2);
        View newest = list.getChildAt(0);
        assertEquals("IBBL", text(newest, R.id.tv_short_name));
        assertEquals("1500", text(newest, R.id.tv_amount));
        assertEquals("Pending", text(newest, R.id.tv_status));
        assertEquals("Complete", text(list.getChildAt(1), R.id.tv_status));
    }

    @Test
    public void emptyAmountIsNotSent() throws Exception {
        String userKey = signIn();
        PaymentReqActivity request = paymentRequest(userKey);
        ((EditText) request.findViewById(R.id.et_details)).setText("Slip 99");
        request.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Amount", ((EditText) request.findViewById(R.id.et_amount)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(request).getNextStartedActivity());
        assertEquals(1, server.state.list("bankPayments").length());
    }
}
