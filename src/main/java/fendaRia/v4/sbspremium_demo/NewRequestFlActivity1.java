/*
 * Shows a grid of countries for a chosen service and opens the next request step when a country is
 * tapped. onCreate reads the session from the "MyPref" preferences and the launching intent, and
 * builds the two tabs and the toolbar. If the device is online, it then calls loadCountries. That
 * method posts an encrypted user payload, decrypts the reply, fills the index-aligned countryIds
 * and countryNames arrays and the countries list, and attaches the grid adapter. For each country
 * it also has saveIconIfMissing fetch a PNG icon into a Downloads subfolder named after the brand,
 * trying a second host if the first download fails.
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.CountryAdapter;
import app.recharge.Country;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

public class NewRequestFlActivity1 extends androidx.appcompat.app.AppCompatActivity {
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private NetworkChecker networkChecker;
    /**
     * Sampled once in onCreate and not refreshed, so a connection that drops later is not
     * reflected here.
     */
    private Boolean isConnected = Boolean.FALSE;
    private int userId, userType,serviceId,lockStatus;
    /**
     * iconBaseUrl is the "domain" preference joined to the icon_url string resource; each icon
     * download appends its file name to it.
     */
    private String baseUrl, userName, deviceId, brand, balance, serviceName, userKey,iconBaseUrl = "",domain = "";
    private DatabaseHelper dbHelper;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CountryAdapter countryAdapter;
    private ArrayList<Country> countries;
    /**
     * Filled in step with countries by loadCountries, so slot i in each array and in the list
     * describes the same country, and a grid position can index either array directly.
     */
    private String[] countryIds, countryNames;
    /**
     * Hex text of the encrypted user payload; loadCountries sets it before queuing the request,
     * and getParams reads it when Volley builds the POST body.
     */
    private String encryptedData;
    private final List<String> stringItems = new ArrayList<>();
    private final List<Integer> integerItems = new ArrayList<>();
    private final List<Integer> otherIntegerItems = new ArrayList<>();
    /**
     * Returns the free space on external storage in megabytes, as available blocks times block
     * size divided by 1 MiB.
     */
    private float getFreeSpaceMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        float bytesAvailable;
        // The long-returning StatFs getters exist only from API 18 on; older devices fall back to
        // the int getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            // The cast to long comes before the multiply so that an int block size times an int
            // block count cannot overflow int; 4096 × 1,000,000 would exceed the int range.
            bytesAvailable = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        // 0x100000 is 1,048,576 bytes; 512 free blocks of 4096 bytes give 2,097,152 bytes, which
        // is 2.0 MB.
        return bytesAvailable / 0x100000;
    }
    private void saveIconIfMissing(String iconFileName) {
        // Icons live in Downloads/<brand>; when brand is null the folder name becomes "null".
        String SavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
        File dir = new File(SavePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Any name that already contains ".png" is left as it is, so "india" becomes "india.png"
        // while "india.png" stays unchanged.
        if (!iconFileName.contains(".png")) {
            iconFileName = iconFileName + ".png";
        }
        File file = new File(SavePath + "/" + iconFileName);
        // Stops when the name resolves outside the folder, for example a name holding "../", so
        // nothing is checked or written elsewhere.
        if (!isInsideDir(dir, file)) {
            return;
        }
        if (!file.exists()) {
            // A download is started only when the file is absent and more than 1 MB is free;
            // otherwise a low-memory toast is shown instead.
            if (getFreeSpaceMb() > 1) {
                downloadIconFile(SavePath, iconFileName);
            } else {
                Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved before the check;
     * if either path cannot be resolved, the answer is false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps a sibling folder such as "brandX" from matching a base
            // of "brand", and it also excludes dir itself.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Downloads iconBaseUrl + file name into SavePath. On failure it retries once from the
     * fallback host plus the icon_url path, and on a second failure it deletes any file left at
     * the target.
     */
    private void downloadIconFile(String SavePath, String iconFileName) {
        if (!iconFileName.contains(".png")) {
            iconFileName = iconFileName + ".png";
        }
        // Final copies let the anonymous listeners capture the possibly rewritten file name.
        final String finalIconFileName = iconFileName;
        final String iconUrl0 = iconBaseUrl + iconFileName;
        PRDownloader.download(iconUrl0, SavePath, iconFileName).build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onError(com.downloader.Error error0) {
                // Retry from the fallback host; remove the partial file if that fails too.
                String url = "https://icons.example";
                String iconUrl1 = url + getResources().getString(R.string.icon_url);
                PRDownloader.download(iconUrl1 + finalIconFileName, SavePath, finalIconFileName).build().start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }

                    @Override
                    public void onError(com.downloader.Error error1) {
                        // Only a file at the exact target path is removed, so icons already saved
                        // for other countries stay in place.
                        String deletePath = SavePath + "/" + finalIconFileName;
                        File deleteFile = new File(deletePath);
                        if (deleteFile.exists()) {
                            if (deleteFile.delete()) {
                                System.out.println("iconUrl Delete=====>>>> " + iconUrl1 + finalIconFileName);
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Encrypts the user name and user level, posts them with the user key and device id to baseUrl
     * + "/intCountryList", and handles the decrypted JSON reply on the main thread through
     * Volley's listener.
     */
    private void loadCountries() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("KEY_USERNAME", String.valueOf(userName));
        dataMap.put("KEY_USERLEVEL", String.valueOf(userType));
        try {
            CryptoHelper helper = new CryptoHelper();
            // The plaintext is HashMap.toString output, of the form "{KEY_USERNAME=...,
            // KEY_USERLEVEL=...}" with the entry order set by the map, and that text is what gets
            // encrypted.
            byte[] ary = helper.encrypt(dataMap.toString());
            encryptedData = CryptoHelper.toHexString(ary);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The dialog is not cancelable, so it blocks the screen until a branch below dismisses it.
        progressDialog.show();
        final Request<String> aSMSrequest = new StringRequest(Request.Method.POST, baseUrl + "/intCountryList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    CryptoHelper helper = new CryptoHelper();
                    // The reply body is itself encrypted; it must decrypt to a JSON object with an
                    // integer "success" field, and any failure here falls to the catch, which
                    // dismisses the dialog and toasts the error.
                    String res = new String(helper.decrypt(response));
                    JSONObject jsonObj = new JSONObject(res);
                    int success = jsonObj.getInt("success");
                    // 1 loads the list, 0 means no countries, and 2, 3 or any other value sends
                    // the user to FakeActivity with a toast.
                    if (success == 1) {
                        JSONArray jsonObj_country = jsonObj.getJSONArray("country");
                        countryIds = new String[jsonObj_country.length()];
                        countryNames = new String[jsonObj_country.length()];
                        for (int i = 0; i < jsonObj_country.length(); i++) {
                            JSONObject ms = jsonObj_country.getJSONObject(i);

                            countryIds[i] = ms.getString("id");
                            countryNames[i] = ms.getString("name");

                            // The icon name comes from the display name, lowercased with spaces
                            // removed, so "United Kingdom" is requested as "unitedkingdom.png".
                            saveIconIfMissing(countryNames[i].toLowerCase().replaceAll(" ", ""));
                            countries.add(new Country(countryIds[i], countryNames[i]));
                        }

                        // A new adapter is built over the whole list and attached only after the
                        // loop, so the grid shows every country at once.
                        countryAdapter = new CountryAdapter(NewRequestFlActivity1.this, countries);
                        recyclerView.setAdapter(countryAdapter);

                        countryAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                    } else if (success == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(NewRequestFlActivity1.this, "No Country", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(NewRequestFlActivity1.this, FakeActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                        // return to this screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else if (success == 3) {
                        Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(NewRequestFlActivity1.this, FakeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(NewRequestFlActivity1.this, FakeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(NewRequestFlActivity1.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(NewRequestFlActivity1.this, volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("KEY_USERKEY", userKey);
                map.put("KEY_DEVICE", deviceId);
                map.put("KEY_DATA", encryptedData);
                return map;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestFlActivity1.this);
        // Waits up to 120,000 ms for a reply, allows one retry, and keeps the same timeout on the
        // retry because the backoff multiplier is 1.0.
        aSMSrequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(aSMSrequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_fl_1);
        dbHelper = new DatabaseHelper(this);

        countries = new ArrayList<>();

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = sharedPreferences.getInt("KEY_id", 0);
        userName = sharedPreferences.getString("KEY_userName", null);
        userType = sharedPreferences.getInt("KEY_type", 0);
        deviceId = sharedPreferences.getString("KEY_deviceId", null);
        brand = sharedPreferences.getString("KEY_brand", null);
        balance = sharedPreferences.getString("KEY_balance", null);
        baseUrl = sharedPreferences.getString("KEY_url", null);
        lockStatus = sharedPreferences.getInt("KEY_lock", 0);
        domain = sharedPreferences.getString("domain", "");
        // Must be set before loadCountries runs, since every icon download builds its URL from it.
        iconBaseUrl = domain + getResources().getString(R.string.icon_url);
        Intent intent = getIntent();
        userKey = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // The first tab is named and labelled after the service passed in the intent; the second
        // is a fixed "Reports" tab.
        TabHost.TabSpec spec = tabHost.newTabSpec(serviceName);
        spec.setContent(R.id.tab1);
        spec.setIndicator(serviceName);
        tabHost.addTab(spec);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("Reports");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Reports");
        tabHost.addTab(spec3);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView secure = toolbar.findViewById(R.id.image_view_secure);
        // Only a lock value of exactly 1 shows the secure icon; 0, the default, or any other value
        // shows the insecure one.
        if (lockStatus == 1) {
            secure.setImageResource(R.drawable.secure);
        } else {
            secure.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewRequestFlActivity1.this, SecondActivity.class);
                i.putExtra("KEY_userKey", userKey);
                // Home clears the task and restarts SecondActivity, passing along only the user
                // key.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        // Created before loadCountries is called below, since that method shows this dialog right
        // away.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        isConnected = networkChecker.isOnline();

        // Both objects are constructed with this activity and the user key, and no reference to
        // either is kept.
        new DashboardMenu(NewRequestFlActivity1.this, userKey);
        new BackgroundOperatorTask(this, userKey);

        // Lays the countries out three per row.
        layoutManager = new GridLayoutManager(this, 3);

        recyclerView = findViewById(R.id.recycler_view_country);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Without a connection nothing is fetched, so the grid stays empty and the arrays stay
        // null.
        if (isConnected) {
            loadCountries();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position indexes the arrays filled by loadCountries, and the matching id and
                // name are passed on to NewRequestFlActivity2 along with the service extras.
                String countryId = countryIds[position];
                String countryName = countryNames[position];
                Intent in = new Intent(NewRequestFlActivity1.this, NewRequestFlActivity2.class);
                in.putExtra("KEY_userKey", userKey);
                in.putExtra("KEY_serviceId", serviceId);
                in.putExtra("KEY_serviceName", serviceName);
                in.putExtra("KEY_countryId", countryId);
                in.putExtra("KEY_countryName", countryName);
                startActivity(in);
            }
        }));
    }
}
