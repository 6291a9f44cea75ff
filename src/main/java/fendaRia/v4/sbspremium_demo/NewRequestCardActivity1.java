/*
 * Shows, for one service, a grid of either countries or operators fetched from the server, and
 * opens the next request screen when an entry is tapped. onCreate reads session values from
 * preferences and the launching intent, builds the tabs and toolbar, and calls loadCards only if a
 * connection was found at start. loadCards sends an encrypted POST, decrypts the reply and fills
 * the parallel id and name arrays plus the adapter lists, in the same order. The tap listeners
 * index those arrays by grid position. Every received name also goes through downloadIcon, which
 * stores a missing png icon under the brand folder in Downloads.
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

import app.recharge.CountryAdapter2;
import app.recharge.OperatorAdapter4;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.Country;
import app.recharge.OperatorItem;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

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

public class NewRequestCardActivity1 extends AppCompatActivity {

    /**
     * Icon download prefix, built in onCreate from the saved domain plus the icon path resource;
     * downloadFile appends the file name to it.
     */
    private String baseUrl = "";
    private String domain = "";
    private String brand = "";
    private String userKey = "";
    private String deviceId = "";
    private String userName = "";
    private String serviceName = "";
    private String url = "";
    private String countryId = "";
    /**
     * Shared between loadCards, which sets it, and the request's getParams, which reads it when
     * Volley builds the body. If encryption throws, the earlier value, initially empty, is what
     * gets sent.
     */
    private String encryptedData = "";
    /**
     * Read from preferences; 1 selects the secure toolbar icon, and any other value, including the
     * default 0, selects the other icon.
     */
    private int lockStatus;
    private int serviceId;

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private DatabaseHelper dbHelper;
    private NetworkChecker networkChecker;
    private Boolean hasInternet = false;
    private GridLayoutManager countryLayoutManager;
    private RecyclerView countryRecyclerView;
    private CountryAdapter2 countryAdapter;
    private ArrayList<Country> countries;
    private GridLayoutManager operatorLayoutManager;
    private RecyclerView operatorRecyclerView;
    private OperatorAdapter4 operatorAdapter;
    private ArrayList<OperatorItem> operatorItems;
    /**
     * Parallel arrays filled by loadCards at the same indexes as the adapter lists, so a grid
     * position maps straight to an entry. They stay null until a successful response fills them.
     */
    private String countryIds[], countryNames[];
    private String opCodes[], opNames[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_card_1);

        dbHelper = new DatabaseHelper(this);
        countries = new ArrayList<Country>();
        operatorItems = new ArrayList<OperatorItem>();

        // Session values stored by an earlier screen. Missing string keys come back null, except
        // domain, which defaults to empty.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userName = sharedPreferences.getString("KEY_userName", null);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);

        brand = sharedPreferences.getString("KEY_brand", null);
        url = sharedPreferences.getString("KEY_url", null);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);
        domain = sharedPreferences.getString("domain", "");
        baseUrl = domain + getResources().getString(R.string.icon_url);

        Intent intent = getIntent();
        // The user key is taken from the intent rather than preferences, and is passed on to every
        // screen this activity starts.
        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        countryId = intent.getStringExtra("KEY_countryId");

        // The first tab is titled with the service name and holds the grids; the second holds
        // reports. setup must run before tabs are added.
        TabHost tds = findViewById(R.id.tabHost);
        tds.setup();
        TabHost.TabSpec spec1 = tds.newTabSpec(serviceName);
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(serviceName);
        tds.addTab(spec1);
        TabHost.TabSpec spec2 = tds.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tds.addTab(spec2);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView image_view_secure = toolbar.findViewById(R.id.image_view_secure);
        image_view_secure.setImageResource(lockStatus == 1 ? R.drawable.secure : R.drawable.no_security);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // Home clears the whole task and restarts SecondActivity with the user key, so the back
        // stack is not kept.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewRequestCardActivity1.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        networkChecker = new NetworkChecker(getApplicationContext());
        // Connectivity is checked once here; it decides whether loadCards runs at all and is not
        // rechecked later.
        hasInternet = networkChecker.isOnline();

        // Both objects are created only for what their constructors do; neither reference is kept.
        new DashboardMenu(this, userKey);
        new BackgroundOperatorTask(this, userKey);


        // Both grids use three columns. Only one of them is made visible, depending on which list
        // the server returns.
        countryLayoutManager = new GridLayoutManager(this, 3);
        countryRecyclerView = findViewById(R.id.recycler_view_card_country);
        countryRecyclerView.setHasFixedSize(true);
        countryRecyclerView.setLayoutManager(countryLayoutManager);

        operatorLayoutManager = new GridLayoutManager(this, 3);
        operatorRecyclerView = findViewById(R.id.recycler_view_card_operator);
        operatorRecyclerView.setHasFixedSize(true);
        operatorRecyclerView.setLayoutManager(operatorLayoutManager);

        if (hasInternet) {
            loadCards();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // The position indexes countryIds and countryNames, which line up with the country adapter
        // because loadCards fills them in the same loop.
        countryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(NewRequestCardActivity1.this, NewRequestCardActivity2.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_countryId", countryIds[position]);
                intent.putExtra("KEY_countryName", countryNames[position]);
                startActivity(intent);
            }
        }));
        // Operators can be reached here without choosing a country, so the next screen gets an
        // empty country name.
        operatorRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(NewRequestCardActivity1.this, NewRequestCardActivity3.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_opId", opCodes[position]);
                intent.putExtra("KEY_opName", opNames[position]);
                intent.putExtra("KEY_countryName", "");
                startActivity(intent);
            }
        }));


    }

    /**
     * Returns free space on external storage in megabytes. API 18 and later use the long getters;
     * older versions use the int ones. For example, 4096-byte blocks times 512 free blocks gives
     * 2,097,152 bytes, divided by 1,048,576 gives 2.0.
     */
    private float availableMegabytes() {

        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize, availableBlocks;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // The float divisor makes the division floating point, so fractions of a megabyte are
        // kept.
        return (blockSize * availableBlocks) / (1024.0f * 1024.0f);


    }

    /**
     * Takes an icon name and downloads it into Downloads/brand only if no file of that name is
     * there yet. A name such as "unitedstates" becomes "unitedstates.png".
     */
    private void downloadIcon(String name) {

        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
        File rootPath = new File(path);
        // The brand folder is created on first use, including any missing parent folders.
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        // Any name that already contains ".png" anywhere is left unchanged.
        if (!name.contains(".png")) {
            name = name + ".png";
        }
        String dbFile = path + "/" + name;
        File file = new File(dbFile);
        if (!file.exists()) {
            // The download only starts when more than one megabyte is free; otherwise a toast
            // reports low memory and nothing is fetched.
            if (availableMegabytes() > 1.0) {
                downloadFile(path, name);
            } else {
                Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Downloads baseUrl plus name into path. If that fails, it tries once more from a second icon
     * host, and if that also fails it deletes whatever file was left at the target.
     */
    private void downloadFile(String path, String name) {

        // When called from downloadIcon the name already has the extension, so this check changes
        // nothing on that path.
        if (!name.contains(".png")) {
            name = name + ".png";
        }
        // The anonymous listeners can only capture an effectively final variable, and name is
        // reassigned above, so a final copy is kept.
        String finalName = name;
        PRDownloader.download(baseUrl + name, path, name).build()

                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // File downloaded successfully

                    }

                    @Override
                    public void onError(Error error) {

                        // Retry from the default icon host; remove the leftover file if that fails too
                        String iconUrl = "https://icons-host.example" + getResources().getString(R.string.icon_url);
                        // The retry writes to the same path and file name as the first attempt.
                        PRDownloader.download(iconUrl + finalName, path, finalName).build()

                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // File downloaded successfully

                                    }

                                    @Override
                                    public void onError(Error error) {

                                        // Removes a partial or empty file after both hosts fail.
                                        // Without this, the exists check in downloadIcon would
                                        // skip this icon on every later load.
                                        String f = path + "/" + finalName;
                                        File file = new File(f);
                                        if (file.exists()) {
                                            if (file.delete()) {
                                                System.out.println("iconUrl Delete=====>>>> " + iconUrl + finalName);
                                            }
                                        }
                                    }
                                });


                    }
                });

    }

    /**
     * Posts the user name and service id, encrypted and hex-encoded, to url plus "/getCardCnt".
     * The decrypted JSON reply then fills either the country grid or the operator grid.
     */
    private void loadCards() {

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("KEY_USERNAME", userName);
        postParam.put("KEY_SERVICE", String.valueOf(serviceId));
        try {

            // The encrypted payload is the HashMap's toString form, for example "{KEY_SERVICE=5,
            // KEY_USERNAME=user1}", with key order set by the map.
            String data = postParam.toString();
            CryptoHelper crypt = new CryptoHelper();
            encryptedData = CryptoHelper.toHexString(crypt.encrypt(data));

        } catch (Exception a) {
            Toast.makeText(getApplicationContext(), a.toString(), Toast.LENGTH_SHORT).show();
        }
        // The dialog is not cancelable. Every branch below dismisses it: success, a parse or
        // decrypt exception, and a network error.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url + "/getCardCnt",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response body is ciphertext. The decrypted text must be JSON with an
                        // int "success" field, or the catch below shows the exception.
                        progressDialog.dismiss();
                        try {
                            CryptoHelper crypt = new CryptoHelper();
                            String result = new String(crypt.decrypt(response));
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");
                            // Codes: 1 carries data, 0 carries an "error" message, 2 means time
                            // out, 3 means blocked IP. Codes 2, 3 and any other value clear the
                            // task and open FakeActivity.
                            if (success == 1) {

                                // Only a list of more than one country shows the country grid.
                                // With zero or one entry the reply is read from "opList" instead,
                                // so one country goes straight to operators.
                                if (jsonObject.getJSONArray("cList").length() > 1) {
                                    countryRecyclerView.setVisibility(View.VISIBLE);
                                    countryIds = new String[jsonObject.getJSONArray("cList").length()];
                                    countryNames = new String[jsonObject.getJSONArray("cList").length()];
                                    for (int i = 0; i < jsonObject.getJSONArray("cList").length(); i++) {
                                        JSONObject object = jsonObject.getJSONArray("cList").getJSONObject(i);
                                        countryIds[i] = object.getString("cntID");
                                        countryNames[i] = object.getString("cname");
                                        // The icon name is the lowercased name with spaces
                                        // removed, so "South Africa" requests "southafrica.png".
                                        downloadIcon(countryNames[i].toLowerCase().replaceAll(" ", ""));//icon
                                        Country country = new Country(countryIds[i], countryNames[i]);
                                        countries.add(country);
                                    }
                                    // The adapter is built after the loop, so it sees the full
                                    // list in the same order as countryIds.
                                    countryAdapter = new CountryAdapter2(NewRequestCardActivity1.this, countries);
                                    countryRecyclerView.setAdapter(countryAdapter);
                                    countryAdapter.notifyDataSetChanged();
                                    ((TextView) findViewById(R.id.tv_operator)).setText("Choose Country:");

                                } else {
                                    operatorRecyclerView.setVisibility(View.VISIBLE);
                                    JSONArray jsonArray = jsonObject.getJSONArray("opList");
                                    opCodes = new String[jsonArray.length()];
                                    opNames = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        opCodes[i] = object.getString("comCode");
                                        opNames[i] = object.getString("oname");
                                        // Operator icons use the same naming rule as countries,
                                        // keyed on the operator name rather than its code.
                                        downloadIcon(opNames[i].toLowerCase().replaceAll(" ", ""));//icon

                                        OperatorItem operatorItem = new OperatorItem(opCodes[i], opNames[i]);
                                        operatorItems.add(operatorItem);
                                    }
                                    operatorAdapter = new OperatorAdapter4(NewRequestCardActivity1.this, operatorItems);
                                    operatorRecyclerView.setAdapter(operatorAdapter);
                                    operatorAdapter.notifyDataSetChanged();
                                    ((TextView) findViewById(R.id.tv_operator)).setText("Choose Operator:");

                                }

                            } else if (success == 0) {
                                // With success 0 the grids stay hidden and only the server's
                                // message is shown.
                                String error = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent4 = new Intent(NewRequestCardActivity1.this, FakeActivity.class);
                                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent4);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent intent4 = new Intent(NewRequestCardActivity1.this, FakeActivity.class);
                                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent4);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent intent2 = new Intent(NewRequestCardActivity1.this, FakeActivity.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent2);
                            }

                        } catch (Exception a) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), a.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };

        // A new queue is created on each call, and this activity does not keep it.
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestCardActivity1.this);
        // Two-minute timeout with one retry. Under Volley's default policy a backoff multiplier of
        // 1.0 doubles the timeout for the retry to four minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }



}
