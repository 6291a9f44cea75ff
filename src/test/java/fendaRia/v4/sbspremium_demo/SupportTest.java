package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Complaints and their chat, notices, offers, password change, contacts, access logs. */
public class SupportTest extends StandInTestBase {

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lays the list out and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void complaintListPagesAndARowOpensItsChat() throws Exception {
        JSONArray complaints = server.state.list("complaints");
        for (int i = 2; i <= 25; i++) {
            complaints.put(new JSONObject().put("id", i).put("username", "demo").put("title", "Complaint " + i)
                    .put("time", "2026-12-05 10:00:00").put("status", 3).put("messages", new JSONArray()
                            .put(new JSONObject().put("sender", "Demo Reseller").put("time", "2026-12-05 10:00:00")
                                    .put("msg", "Text " + i).put("position", "left"))));
        }
        String userKey = signIn();
        ComplainActivity list = start(ComplainActivity.class, userKey, null);
        RecyclerView view = list.findViewById(R.id.recycler_view_complain);
        waitFor(() -> rows(view) == 20);
        View first = row(view, 0);
        assertEquals("Complaint 25", text(first, R.id.tv_sub));
        assertEquals("In Progress", text(first, R.id.tv_complain_status));

        row(view, 19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(view) == 25);
        View last = row(view, 24);
        assertEquals("Recharge not received", text(last, R.id.tv_sub));
        assertEquals("Answered", text(last, R.id.tv_complain_status));

        last.performClick();
        Intent toChat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("1", toChat.getStringExtra("KEY_complainId"));
    }

    @Test
    public void newComplaintIsSentAndTheListShowsIt() throws Exception {
        String userKey = signIn();
        ComplainNewActivity form = start(ComplainNewActivity.class, userKey, null);
        type(form, R.id.input_subject, "Card PIN not shown");
        type(form, R.id.input_complain, "The PIN of my last card did not show.");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        Intent toList = waitForNextActivity(form);
        waitForToast("Complain submitted.");
        JSONObject complaint = server.state.find("complaints", "title", "Card PIN not shown");
        assertEquals("The PIN of my last card did not show.", complaint.getJSONArray("messages").getJSONObject(0).getString("msg"));

        ComplainActivity list = Robolectric.buildActivity(ComplainActivity.class, toList).setup().get();
        RecyclerView view = list.findViewById(R.id.recycler_view_complain);
        waitFor(() -> rows(view) >= 1 && view.getChildCount() >= 1);
        assertEquals("Card PIN not shown", text(row(view, 0), R.id.tv_sub));
        assertEquals("Open", text(row(view, 0), R.id.tv_complain_status));
    }

    @Test
    public void complaintInBanglaIsSent() throws Exception {
        String userKey = signIn();
        ComplainNewActivity form = start(ComplainNewActivity.class, userKey, null);
        type(form, R.id.input_subject, "রিচার্জ");
        type(form, R.id.input_complain, "টাকা কাটা হয়েছে");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        waitForToast("Complain submitted.");
        JSONObject complaint = server.state.find("complaints", "title", "রিচার্জ");
        assertEquals("টাকা কাটা হয়েছে", complaint.getJSONArray("messages").getJSONObject(0).getString("msg"));
    }

    @Test
    public void emptyComplaintIsNotSent() throws Exception {
        String userKey = signIn();
        ComplainNewActivity form = start(ComplainNewActivity.class, userKey, null);
        type(form, R.id.input_subject, "Subject only");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        assertEquals("Write your Complain", ((TextInputLayout) form.findViewById(R.id.input_layout_complain)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(1, server.state.list("complaints").length());
    }

    @Test
    public void chatShowsTheThreadAndAReplyIsAdded() throws Exception {
        String userKey = signIn();
        Intent extras = new Intent().putExtra("KEY_complainId", "1");
        ChatActivity chat = start(ChatActivity.class, userKey, extras);
        ListView messages = chat.findViewById(R.id.messagesContainer);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        View reply = messages.getAdapter().getView(1, null, messages);
        assertEquals("The operator confirms it; the customer should have it now.", text(reply, R.id.txtMessage));
        assertEquals("Super Admin 2026-12-02 10:02:00", text(reply, R.id.txtInfo));

        type(chat, R.id.messageEdit, "Thank you, it arrived.");
        chat.findViewById(R.id.chatSendButton).performClick();
        Intent again = waitForNextActivity(chat);
        assertEquals("1", again.getStringExtra("KEY_complainId"));
        ChatActivity reloaded = Robolectric.buildActivity(ChatActivity.class, again).setup().get();
        ListView thread = reloaded.findViewById(R.id.messagesContainer);
        waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 3);
        assertEquals("Thank you, it arrived.", text(thread.getAdapter().getView(2, null, thread), R.id.txtMessage));
    }

    @Test
    public void newNoticeIsNotifiedAndReadOnTheNoticeScreen() {
        String userKey = signIn();
        start(SecondActivity.class, userKey, null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent toNotices = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AllNoticeActivity.class.getName(), toNotices.getComponent().getClassName());
        assertEquals(userKey, toNotices.getStringExtra("KEY_userKey"));

        AllNoticeActivity notices = Robolectric.buildActivity(AllNoticeActivity.class, toNotices).setup().get();
        RecyclerView list = notices.findViewById(R.id.recycler_view_all_notice);
        waitFor(() -> rows(list) == 1);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        View notice = row(list, 0);
        assertEquals("Welcome", text(notice, R.id.tv_subject));
        assertEquals("Unread", text(notice, R.id.tv_status));

        notice.findViewById(R.id.layout1).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Message: Welcome to the demo server.", text(details.getWindow().getDecorView(), R.id.tv_message));
        details.findViewById(R.id.btn_close).performClick();
        Intent reopened = shadowOf(notices).getNextStartedActivity();
        AllNoticeActivity after = Robolectric.buildActivity(AllNoticeActivity.class, reopened).setup().get();
        RecyclerView read = after.findViewById(R.id.recycler_view_all_notice);
        waitFor(() -> rows(read) == 1);
        assertEquals("Read", text(row(read, 0), R.id.tv_status));
    }

    @Test
    public void offersShowWithFlagsFromTheServer() {
        // the merged manifest of a device build installs Picasso's provider; Robolectric needs it done
        Robolectric.setupContentProvider(PicassoProvider.class, "fendaRia.v4.sbspremium_demo.com.squareup.picasso");
        String userKey = signIn();
        OffersViewActivity offers = start(OffersViewActivity.class, userKey, null);
        RecyclerView grid = offers.findViewById(R.id.recycler_view_offers);
        waitFor(() -> rows(grid) == 4);
        View first = row(grid, 0);
        assertEquals("Grameenphone", text(first, R.id.tv_country));
        assertEquals("30 GB 30 days", text(first, R.id.tv_offer));
        assertEquals("discount: 5%", text(first, R.id.tv_disc));
        assertEquals("No Offer", text(row(grid, 1), R.id.tv_offer));
        ImageView flag = first.findViewById(R.id.iv_offer_operator);
        // Picasso batches its delivery on a delayed message, so the clock has to move
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return flag.getDrawable() != null;
        });
    }

    @Test
    public void passwordChangeSignsOutKeepingTheServer() throws Exception {
        String userKey = signIn();
        PasswordActivity password = start(PasswordActivity.class, userKey, null);
        type(password, R.id.input_old_pass, "demo1234");
        type(password, R.id.input_new_pass, "newpass99");
        type(password, R.id.input_con_pass, "newpass99");
        password.findViewById(R.id.btn_changePass).performClick();
        Intent next = waitForNextActivity(password);
        assertEquals(FakeActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("Password changed. Sign in again.");
        assertEquals("newpass99", server.state.account("demo").getString("password"));
        JSONArray logs = server.state.list("access_logs");
        assertEquals("Password change", logs.getJSONObject(logs.length() - 1).getString("event"));
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertNull(prefs.getString("KEY_userName", null));
        assertEquals("http://" + server.address() + "/app_v4_23_common", prefs.getString("KEY_url", null));
        assertEquals("http://" + server.address(), prefs.getString("domain", null));
    }

    @Test
    public void newPasswordNotMatchingTheConfirmationIsNotSent() throws Exception {
        String userKey = signIn();
        PasswordActivity password = start(PasswordActivity.class, userKey, null);
        type(password, R.id.input_old_pass, "demo1234");
        type(password, R.id.input_new_pass, "newpass99");
        type(password, R.id.input_con_pass, "newpass98");
        password.findViewById(R.id.btn_changePass).performClick();
        assertEquals("Not match confirm password.", ((TextInputLayout) password.findViewById(R.id.input_layout_con_pass)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(password).getNextStartedActivity());
        assertEquals("demo1234", server.state.account("demo").getString("password"));
    }

    @Test
    public void dashboardShowsContactsAccessLogsAndOpensSupportScreens() {
        String userKey = signIn();
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        assertEquals("SBS Server", text(dashboard, R.id.tv_contact_brand_name));
        RecyclerView contacts = dashboard.findViewById(R.id.recycler_view_contacts);
        assertEquals(3, rows(contacts));
        assertEquals("+8801700000000", text(row(contacts, 0), R.id.tv_contact_number));
        assertEquals("Support from 10am to 6pm", text(row(contacts, 2), R.id.tv_contact_number));

        RecyclerView logs = dashboard.findViewById(R.id.recycler_view_access_logs);
        waitFor(() -> rows(logs) == 4);
        View newest = row(logs, 0);
        assertEquals("Login", text(newest, R.id.tv_event));
        newest.performClick();
        assertEquals("127.0.0.1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_ip_address));

        String[][] entries = {{"Complaints", ComplainActivity.class.getName()}, {"Notices", AllNoticeActivity.class.getName()},
                {"Offers", OffersViewActivity.class.getName()}, {"Change Password", PasswordActivity.class.getName()}};
        for (String[] entry : entries) {
            chooseMenu(dashboard, entry[0]);
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(entry[1], next.getComponent().getClassName());
            assertEquals(userKey, next.getStringExtra("KEY_userKey"));
        }
    }

    @Test
    public void testScreenShowsTheTextItIsStartedWith() {
        Intent intent = new Intent(context, TestActivity.class).putExtra("TestText", "Debug line");
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertEquals("Debug line", text(test, R.id.test));
    }
}
