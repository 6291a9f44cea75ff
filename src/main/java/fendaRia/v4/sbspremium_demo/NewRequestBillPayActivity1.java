/*
 * Shows the bill-pay providers for one service as a three-column grid loaded from the server, and
 * opens the next bill-pay screen for the provider the user taps. onCreate reads the user's
 * settings from shared preferences and the service from the launching intent, builds the tabs and
 * toolbar, then calls loadProviders only if the network check passed. loadProviders posts an
 * encrypted request, decrypts the reply, fills three parallel arrays and the provider list, and
 * passes each provider name to saveIcon. saveIcon caches the icon through downloadIcon, which
 * falls back to a second host. The tap handler indexes the parallel arrays by grid position, so
 * they must stay aligned with the adapter's list.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;
import app.recharge.Operator;
import app.recharge.OperatorAdapter3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

public class NewRequestBillPayActivity1 extends AppCompatActivity {

    private Toolbar toolbar;
    private DatabaseHelper dbHelper;


    private ProgressDialog progressDialog;
    private NetworkChecker networkHelper; // Internet Connection Checker
    /**
     * Set once in onCreate and never rechecked, so losing the connection later does not stop a
     * load.
     */
    private Boolean hasInternet = false;

    /**
     * iconBaseUrl is built in onCreate as the stored domain plus the icon_url string resource;
     * downloadIcon appends the icon file name to it.
     */
    private String iconBaseUrl = "", domain;

    private int userId; // Get From Shared Preferences
    private String userKey = "";         // Get From Intent
    private String deviceId = "";           // Get From Shared Preferences
    private String brand = "";             // Get From Shared Preferences
    private String userName = "";          // Get From Shared Preferences
    private String balance = "";          // Get From Shared Preferences
    private int userLevel;          // Get From Shared Preferences
    private int serviceId ;          // Get From Intent
    private int lockStatus;         // Get From Shared Preferences
    private String serviceName = "";      // Get From Intent
    private String serverUrl = "";         // Get From Shared Preferences
    /**
     * Written by loadProviders before the request is queued and read later by getParams when
     * Volley builds the body; if encryption throws, it keeps its earlier value, which is empty on
     * the first call.
     */
    private String encryptedData = "";

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private OperatorAdapter3 adapter;
    private ArrayList<Operator> providers;
    /**
     * Filled in the same loop as providers, so index i in each array matches position i in the
     * list the adapter shows.
     */
    private String[]  providerCodes, providerNames,  requiredFields;



//==================================================GET REQUIRED MEMORY FOR OPERATOR ICON
    private float getAvailableStorageMb() {
        // Measures free space on the external storage root, where the Downloads folder used by
        // saveIcon lives.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        // API 18 and later have long getters; the older branch casts both values to long before
        // multiplying so a large volume does not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        }
        // Converts bytes to megabytes, e.g. 524288000 bytes / 1048576 = 500.0.
        return bytesAvailable / (1024.f * 1024.f);
    }
//===========================================================SAVE ICON
    private void saveIcon(final String iconUrl) {

        // Icons are cached in a folder named after the brand inside the public Downloads
        // directory, and mkdirs creates any missing parent folders.
        final String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+brand;
        File dir = new File(folder);
        if (!dir.exists()) dir.mkdirs();

        String name = iconUrl;
        // Adds the extension unless the name already contains it, e.g. "citypower" becomes
        // "citypower.png".
        if (!iconUrl.contains(".png")) name = name+".png";

        String downloadPath = folder +"/"+ name;

        File file = new File(downloadPath);
        // Downloads only when the file is not already cached, so reloading the screen skips icons
        // saved earlier.
        if (!file.exists()){
            float free = getAvailableStorageMb();
            // Needs more than 1 MB free; otherwise a toast is shown, once for each provider whose
            // icon is missing.
            if (free>1){
                downloadIcon(folder, name);
            }
            else Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
        }
    }//==============================DOWNLOAD ICON

    private void downloadIcon(final String folder, final String name){

        String url = name;
        // saveIcon already passes a name ending in ".png", so for its calls this check leaves the
        // name unchanged.
        if (!name.contains(".png")) url = url+".png";
        final String iconName = url;

        final String fullUrl = iconBaseUrl+iconName;
        // The download runs asynchronously; the listener is called later and this method returns
        // at once.
        PRDownloader.download(fullUrl, folder, iconName)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }
                    @Override
                    public void onError(Error error) {

                        // Retry from the fallback icon host
                        final String mainUrl = "https://icons.example"+getResources().getString(R.string.icon_url);
                        PRDownloader.download(mainUrl + iconName, folder, iconName)
                                .build()
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                    }
                                    @Override
                                    public void onError(Error error) {
                                        String downloadPath = folder +"/"+ iconName;
                                        File file = new File(downloadPath);
                                        // After the second failure any partial file is deleted, so
                                        // saveIcon's exists check will not treat it as cached and
                                        // will try again next time.
                                        if (file.exists()){
                                            file.delete();
                                            System.out.println("iconUrl Delete=====>>>> "+mainUrl + iconName);
                                        }
                                    }
                                });
                    }
                });
    }
    //============================================LOAD OPERATORS FROM SERVER
    private void loadProviders(){

        // The user fields go into a map whose toString form, such as {KEY_USERID=5, ...}, is
        // encrypted and hex-encoded into encryptedData; HashMap does not fix the key order.
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERID", String.valueOf(userId));
        map.put("KEY_USERNAME", userName);
        map.put("KEY_USERLEVEL", String.valueOf(userLevel));
        map.put("KEY_SERVICE", String.valueOf(serviceId));
        try {
            encryptedData = CryptoHelper.toHexString(new CryptoHelper().encrypt(map.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The dialog cannot be cancelled by the user, so every response and error path below
        // dismisses it.
        progressDialog.show();

        String url = serverUrl+"/billProviders";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The whole body is decrypted before JSON parsing; a decryption or parse
                    // failure lands in the catch below.
                    String decryptedResponse = new String(new CryptoHelper().decrypt(response));
                    JSONObject json = new JSONObject(decryptedResponse);
                    // Code 1 fills the grid; 0 shows only a toast; 2, 3 and any other value show a
                    // toast and replace the task with FakeActivity.
                    int success = json.getInt("success");
                    if (success==1){
                        JSONArray jsonArray = json.getJSONArray("billPay");
                        // The arrays are recreated at the reply's length on each successful load.
                        providerCodes = new String[jsonArray.length()];
                        providerNames = new String[jsonArray.length()];
                        requiredFields = new String[jsonArray.length()];

                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            providerCodes[i] = object.getString("comCode");
                            providerNames[i] = object.getString("operator");
                            requiredFields[i] = object.getString("req_fields");
                            // The icon key is the lowercased name with spaces removed, e.g. "City
                            // Power" becomes "citypower", which saveIcon turns into
                            // "citypower.png".
                            saveIcon(providerNames[i].toLowerCase().replaceAll(" ", ""));
                            providers.add(new Operator(providerCodes[i], providerNames[i]));

                        }
                        // The adapter is created only after the loop, so the grid never shows an
                        // item before all three arrays hold its data.
                        adapter = new OperatorAdapter3(NewRequestBillPayActivity1.this, providers);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        ((TextView)findViewById(R.id.tv_provider)).setText("Choose Provider:");
                    }else if (success == 0) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent fake = new Intent(NewRequestBillPayActivity1.this, FakeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and its back
                        // stack, so Back cannot return here.
                        fake.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fake);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent fake = new Intent(NewRequestBillPayActivity1.this, FakeActivity.class);
                        fake.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fake);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent fake = new Intent(NewRequestBillPayActivity1.this, FakeActivity.class);
                        fake.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(fake);
                    }
                }catch (Exception e){
                    // Dismissed here too, because an exception thrown before the success branch
                    // finishes would otherwise leave the dialog showing.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("KEY_USERKEY", userKey);
                map.put("KEY_DEVICE", deviceId);
                map.put("KEY_DATA", encryptedData);
                return map;
            }
        };
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestBillPayActivity1.this);
        // Timeout 120000 ms with one retry and backoff 1.0; Volley grows the timeout by timeout
        // times the multiplier, so the retry waits 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //===========================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_bill_pay_1);

        dbHelper = new DatabaseHelper(this);
        providers = new ArrayList<>();

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Missing keys give 0 for the ints and null for the strings.
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userLevel = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        balance = sharedPreferences.getString("KEY_balance", null);
        serverUrl = sharedPreferences.getString("KEY_url", null);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);

        domain = sharedPreferences.getString("domain", "");
        iconBaseUrl = domain+getResources().getString(R.string.icon_url);


        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        // serviceId is 0 when the launching intent lacks the extra.
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        TabHost tabs = findViewById(R.id.tabHost);
        tabs.setup();
        // The first tab uses the service name as both tag and label; the second tab holds reports.
        TabHost.TabSpec spec1 = tabs.newTabSpec(serviceName);
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(serviceName);
        tabs.addTab(spec1);
        TabHost.TabSpec spec2 = tabs.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabs.addTab(spec2);


        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);
        // Only a lock value of 1 shows the secure icon; any other value, including the default 0,
        // shows the no-security icon.
        if (lockStatus == 1) imageView.setImageResource(R.drawable.secure);
        else imageView.setImageResource(R.drawable.no_security);

        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home button clears the task and starts SecondActivity, passing the user key
                // along.
                Intent intent = new Intent(NewRequestBillPayActivity1.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkHelper = new NetworkChecker(getApplicationContext());
        hasInternet = networkHelper.isOnline();

        // Both objects are built with this activity and the user key, and no reference to them is
        // kept.
        new DashboardMenu(NewRequestBillPayActivity1.this, userKey);
        new BackgroundOperatorTask(NewRequestBillPayActivity1.this, userKey);

        // Three columns per row.
        layoutManager = new GridLayoutManager(NewRequestBillPayActivity1.this, 3);
        recyclerView = findViewById(R.id.recycler_view_provider);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        //=====================================LOAD OPERATORS FROM SERVER
        if (hasInternet) loadProviders();
        else Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();

        //======================================================GET SELECTED OPERATOR
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(NewRequestBillPayActivity1.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(NewRequestBillPayActivity1.this, NewRequestBillPayActivity0.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                // The position indexes the arrays filled in loadProviders; items exist only after
                // a success reply has filled them, so the arrays are set before any tap.
                intent.putExtra("KEY_providerId", providerCodes[position]);
                intent.putExtra("KEY_providerName", providerNames[position]);
                intent.putExtra("KEY_reqFields", requiredFields[position]);
                startActivity(intent);
            }
        }));
    }
}
