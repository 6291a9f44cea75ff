/*
 * Shows the notices stored in the local database as a vertical list in the first of two tabs.
 * onCreate reads the brand, lock state and other settings from the "MyPref" preferences and takes
 * the user key from the launching intent, then builds the tabs, the toolbar and the dashboard
 * menu. It posts a task to the RecyclerView that reads every notice row into five parallel lists,
 * turns them into Notice objects and refreshes the adapter. When there are no rows it shows a
 * toast instead. It also clears the app's notifications. userKey is static, so each new instance
 * overwrites the value that other classes can read.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.Notice;
import app.recharge.NetworkChecker;
import app.recharge.NoticeAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllNoticeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DatabaseHelper database;

    private ProgressDialog progressDialog;
    private NetworkChecker connectionChecker;
    private Boolean connected = false;

    private String brand;
    private String userName;
    private String deviceId;
    private String serverUrl;
    private int userType;
    private int lockState;
    /**
     * Replaced by the intent extra on every onCreate; it is null when the launching intent carries
     * no "KEY_userKey".
     */
    public static String userKey;

    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    /**
     * The same list is handed to the adapter; rows are appended to it later and the adapter is
     * then told to refresh.
     */
    private ArrayList<Notice> notices;

    private String[] titleArray;
    private String[] dateArray;
    private String[] messageArray;
    private String[] senderArray;
    private String[] codeArray;

    /**
     * Parallel lists: index i in all five describes one database row, because each loop pass adds
     * exactly one value to each list.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> dates = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> senders = new ArrayList<>();
    private final List<String> codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notice);

        connectionChecker = new NetworkChecker(getApplicationContext());
        connected = connectionChecker.isOnline();

        database = new DatabaseHelper(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        TabHost host = findViewById(R.id.tabHost);

        host.setup();
        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("All Notice");
        spec.setContent(R.id.tab1);
        spec.setIndicator("All Notice");

        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");

        host.addTab(spec);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        // Missing string keys give null, so the toolbar title is null until a brand has been
        // saved.
        brand = sharedPreferences.getString("KEY_brand",null);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        serverUrl = sharedPreferences.getString("KEY_url", null);
        lockState = sharedPreferences.getInt("KEY_lock", 0);

        userKey = getIntent().getStringExtra("KEY_userKey");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView image_view = toolbar.findViewById(R.id.image_view_secure);

        // Only the value 1 selects the secure icon; the default 0 and any other value show the
        // no_security icon.
        if (lockState==1){
            image_view.setImageResource(R.drawable.secure);
        }else {
            image_view.setImageResource(R.drawable.no_security);
        }

        // getSupportActionBar is non-null here because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in2 = new Intent(AllNoticeActivity.this,SecondActivity.class);
                in2.putExtra("KEY_userKey",userKey);
                // Clearing the task makes SecondActivity the only activity, so Back does not
                // return to this screen.
                in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in2);
            }
        });

        // The instance is not kept; only its construction matters here.
        new DashboardMenu(AllNoticeActivity.this,userKey);

        notices = new ArrayList();

        recyclerView = findViewById(R.id.recycler_view_all_notice);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NoticeAdapter(this, notices, recyclerView);
        recyclerView.setAdapter(adapter);
        // The posted task runs on the main thread after onCreate returns, so the query and the
        // list fill happen once the view is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = database.queryNotices();

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Reads columns 1 to 5 of each row; column 0 is not read.
                        String title =  cursor.getString(1), date = cursor.getString(2),
                                message = cursor.getString(3), sender = cursor.getString(4),
                                code = cursor.getString(5);
                        titles.add(title);
                        dates.add(date);
                        messages.add(message);
                        senders.add(sender);
                        codes.add(code);
                    }
                    // All five arrays have the same length, e.g. 3 rows give five arrays of 3 and
                    // then 3 Notice objects.
                    titleArray = titles.toArray(new String[titles.size()]);
                    dateArray = dates.toArray(new String[dates.size()]);
                    messageArray = messages.toArray(new String[messages.size()]);
                    senderArray = senders.toArray(new String[senders.size()]);
                    codeArray = codes.toArray(new String[codes.size()]);

                    for (int i = 0; i < titleArray.length; i++) {
                        notices.add(new Notice( titleArray[i],dateArray[i],messageArray[i],
                                senderArray[i],codeArray[i]));
                    }

                    // A single refresh after every row has been added.
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(getApplicationContext(), "No Notice.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Runs at once, before the posted task, removing the notifications this app has shown.
        NotificationManagerCompat.from(this).cancelAll();

    }

}
