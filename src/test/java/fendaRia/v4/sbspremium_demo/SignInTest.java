package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: launcher, server setting, sign-in and the dashboard. */
public class SignInTest extends StandInTestBase {

    @Test
    public void startSetsServerSignsInAndShowsDashboard() throws Exception {
        FakeActivity launcher = Robolectric.buildActivity(FakeActivity.class).setup().get();
        Intent toDomain = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DomainActivity.class.getName(), toDomain.getComponent().getClassName());

        DomainActivity domain = Robolectric.buildActivity(DomainActivity.class, toDomain).setup().get();
        ((EditText) domain.findViewById(R.id.et_link)).setText(server.address());
        domain.findViewById(R.id.btn_domain).performClick();
        Intent toLogin = waitForNextActivity(domain);
        assertEquals(FakeActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("http://" + server.address() + "/app_v4_23_common",
                context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("KEY_url", null));

        String userKey = signIn();
        server.state.account("demo").put("balance", 4321.5);
        SecondActivity dashboard = start(SecondActivity.class, userKey, null);
        RecyclerView services = dashboard.findViewById(R.id.recycler_view_services);
        assertEquals(server.state.list("services").length(), services.getAdapter().getItemCount());
        waitFor(() -> "4321.5".equals(((TextView) dashboard.findViewById(R.id.tv_balance)).getText().toString()));
    }

    @Test
    public void emptyDomainIsRefused() {
        DomainActivity domain = Robolectric.buildActivity(DomainActivity.class).setup().get();
        domain.findViewById(R.id.btn_domain).performClick();
        assertEquals("Enter valid domin.", ((TextView) domain.findViewById(R.id.tv_link_alert)).getText().toString());
        assertTrue(shadowOf(domain).getNextStartedActivity() == null);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        storeDomain();
        FakeActivity login = Robolectric.buildActivity(FakeActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.input_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        TextView error = login.findViewById(R.id.tv_login_error);
        waitFor(() -> error.getText().toString().equals("Wrong user name or password."));
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void expiredSessionSendsBackToSignIn() {
        signIn();
        SecondActivity dashboard = start(SecondActivity.class, "expired-key", null);
        Intent next = waitForNextActivity(dashboard);
        assertEquals(FakeActivity.class.getName(), next.getComponent().getClassName());
        waitForToast(" Time Out. ");
    }
}
