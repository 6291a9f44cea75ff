package fendaRia.v4.sbspremium_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server on this machine, with ANDROID_ID set as a device
 * has one; signIn() goes through the app's own sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected StandInServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        server = new StandInServer(FakeActivity.encKey, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the server as DomainActivity does. */
    protected void storeDomain() {
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("KEY_url", "http://" + server.address() + "/app_v4_23_common")
                .putString("domain", "http://" + server.address())
                .commit();
    }

    /** Signs in as the demo account on the sign-in screen; returns the session's user key. */
    protected String signIn() {
        storeDomain();
        FakeActivity login = Robolectric.buildActivity(FakeActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.input_password)).setText("demo1234");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForNextActivity(login);
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("KEY_userKey");
    }

    /** Starts an activity as the app does, with the user key and the given extras. */
    protected <T extends Activity> T start(Class<T> type, String userKey, Intent extras) {
        Intent intent = new Intent(context, type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("KEY_userKey", userKey);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the stand-in answers over real HTTP). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected Intent waitForNextActivity(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a row of a list as a finger does (the screens listen through RecyclerItemClickListener). */
    protected static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks the toolbar menu entry with this title, as a finger does; fails when there is none. */
    protected static void chooseMenu(AppCompatActivity activity, String title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        fail("no menu entry " + title);
    }

    /** Waits for a toast with the given text. */
    protected void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
