/*
 * Shows a three-column grid of operators for the service and country passed in by the previous
 * screen, then opens NewRequestFlActivity3 for the operator the user taps. onCreate reads the
 * session from the "MyPref" preferences and the intent extras, builds the tabs and toolbar, and
 * calls loadOperators only if the device is online. loadOperators sends an encrypted POST and
 * decrypts the reply. It then fills three parallel arrays and the adapter's list, and for each
 * operator calls saveOperatorIcon, which downloads a missing PNG into a per-brand folder under
 * Downloads. The click handler reads those same arrays by grid position, so it depends on
 * loadOperators having filled them.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.DatabaseHelper;
import app.recharge.NetworkChecker;
import app.recharge.Operator;
import app.recharge.OperatorAdapter2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewRequestFlActivity2 extends AppCompatActivity {

    private String userName,brand,deviceId,balance,baseUrl,serviceName,countryId,countryName;
    private int userId, serviceId;
    private int userType, lockStatus;
    private GridLayoutManager layoutManager;
    private OperatorAdapter2 operatorAdapter;
    /**
     * Parallel arrays filled from the same "oparator" entry, so index i in each one describes the
     * same operator, in the order the server sent them.
     */
    private String[] operatorIds,operatorNames,operatorProviderIds;
    /**
     * Hex string of the encrypted request parameters. loadOperators sets it before queuing the
     * request, and the request's getParams reads it when Volley builds the POST body.
     */
    private String requestData;
    private Toolbar toolbar;
    private DatabaseHelper appSession;
    private ProgressDialog progressDialog;
    private NetworkChecker networkStatus;
    private String iconBaseUrl ="",domain="";
    private ArrayList<Operator> operatorList;
    private RecyclerView recyclerView;
    private String userKey;
    private final List<String> stringItems = new ArrayList<>();
    private final List<Integer> integerItems = new ArrayList<>();
    private final List<Integer> otherIntegerItems = new ArrayList<>();
    private Boolean isConnected = false;


    /**
     * Returns the free space on external storage in megabytes: bytes available divided by 1024
     * twice. For example, 4096-byte blocks × 262144 free blocks = 1073741824 bytes, which is
     * 1024.0 MB.
     */
    private float getFreeStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        // From JELLY_BEAN_MR2 on, the long getters are used. Older releases only have the int
        // getters, which are widened to long before multiplying so the product cannot overflow
        // int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        else
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        return bytesAvailable / (1024.f * 1024.f);
    }

    /**
     * Ensures an operator icon exists locally as Downloads/<brand>/<name>.png and starts a
     * download only when the file is missing and more than 1 MB is free. Example: the operator
     * name "Blue Net" arrives here as "bluenet" and is looked up as bluenet.png.
     */
    private void saveOperatorIcon(String filename) {
        String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + brand;
        File file = new File(directory_path);
        // Creates the brand folder and any missing parents so that the path check and the later
        // download have a real directory to resolve against.
        if (!file.exists())
            file.mkdirs();
        if (!filename.contains(".png")) {
            filename = filename + ".png";
        }
        String path = directory_path + "/" + filename;
        File local_file = new File(path);
        // The filename comes from server data. If it contains segments such as "../", the
        // canonical path can land outside the brand folder, and in that case nothing is checked or
        // downloaded.
        if (!isInsideDirectory(file, local_file)) {
            return;
        }
        if (!local_file.exists()) {
            if (getFreeStorageMb() > 1) {
                downloadIcon(directory_path, filename);
            } else {
                Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Compares canonical paths, which resolves "..", "." and symbolic links. A trailing separator
     * is appended to the base so that a sibling such as ".../brandX/a.png" does not pass as inside
     * ".../brand". Any IOException while resolving is treated as outside.
     */
    private static boolean isInsideDirectory(File directory, File candidate) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return candidate.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the icon from iconBaseUrl + filename into the given folder. On failure it retries
     * once from a fixed host combined with the icon_url string resource. If the retry also fails,
     * any file left at the target path is deleted so a partial file is not treated as a cached
     * icon next time.
     */
    private void downloadIcon(String directory_path, String filename) {
        if (!filename.contains(".png"))
            filename = filename + ".png";
        // A final copy is needed because the anonymous listeners below capture the name, and the
        // parameter is reassigned above.
        final String finalFilename = filename;
        String iconUrl = iconBaseUrl + filename;

        PRDownloader.download(iconUrl, directory_path, filename).build().start(new OnDownloadListener() {

            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onError(com.downloader.Error downloadError) {
                // Retry the download from the fallback host
                String iconUrl = "https://portal.example" + getResources().getString(R.string.icon_url);
                PRDownloader.download(iconUrl + finalFilename, directory_path, finalFilename).build().start(new OnDownloadListener() {

                    @Override
                    public void onDownloadComplete() {
                    }

                    @Override
                    public void onError(com.downloader.Error downloadError) {
                        // Rebuilds the same path the download wrote to, so the cleanup only
                        // touches this icon's file.
                        String local_iconUrl = directory_path + "/" + finalFilename;
                        File local_file_check = new File(local_iconUrl);
                        if(local_file_check.exists()) {
                            local_file_check.delete();
                            System.out.println("iconUrl Delete=====>>>> "+iconUrl+finalFilename);
                        }
                    }

                });
            }

        });

    }


    /**
     * Accepts only text with a non-blank character that is not the literal "null". Both " " and
     * "null" return false, and so does a null reference.
     */
    private boolean isValidString(String data) {
        return (data != null && !data.trim().isEmpty() && data.trim().length() > 0 && !data.equals("null"));
    }


    /**
     * Fetches the operator list for the current user level and country from baseUrl +
     * "/intOptList". The request shows a non-cancelable progress dialog until the reply or a
     * network error arrives.
     */
    private void loadOperators() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERNAME", String.valueOf(userName));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("KEY_COUNTRY", countryId);

        try {
            CryptoHelper objj = new CryptoHelper();
            // The map's toString form, such as {KEY_COUNTRY=..., ...}, is what gets encrypted;
            // entry order follows HashMap iteration.
            byte[] encrypted = objj.encrypt(params.toString());
            requestData = CryptoHelper.toHexString(encrypted);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        progressDialog.show();

        // The reply body is decrypted, parsed as JSON and branched on its "success" code. 1 fills
        // the grid, 0 reports no operators, and 3 reports a blocked IP. 2 and any other code
        // report a time-out; 2, 3 and other codes all restart FakeActivity in a cleared task.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/intOptList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    CryptoHelper d_crypto = new CryptoHelper();
                    byte[] decrypted_bytes = d_crypto.decrypt(response);

                    String decrypted_packet = new String(decrypted_bytes);
                    JSONObject jsonObject = new JSONObject(decrypted_packet);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("oparator");
                        // The arrays are sized from the reply's length, so a click position is
                        // only meaningful after this has run.
                        operatorIds = new String[jsonArray.length()];
                        operatorNames = new String[jsonArray.length()];
                        operatorProviderIds = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            operatorIds[i] = obj.getString("oid");
                            operatorNames[i] = obj.getString("name");
                            operatorProviderIds[i] = obj.getString("pid");

                            // The icon name is the operator name lower-cased with spaces removed,
                            // matching the file name saveOperatorIcon stores and downloadIcon
                            // requests.
                            saveOperatorIcon( operatorNames[i].toLowerCase().replaceAll(" ", ""));

                            operatorList.add(new Operator(operatorIds[i], operatorNames[i]));
                        }
                        // A new adapter is built over operatorList each time. Items are appended
                        // to that list, so the grid shows entries in the same order as the
                        // parallel arrays.
                        operatorAdapter = new OperatorAdapter2(NewRequestFlActivity2.this, operatorList);
                        recyclerView.setAdapter(operatorAdapter);
                        operatorAdapter.notifyDataSetChanged();

                        TextView tv_heading = findViewById(R.id.tv_operator);

                        // If no usable country name was passed in, countryName is replaced with
                        // serviceName. The next screen then receives the service name under
                        // KEY_countryName.
                        if (isValidString(countryName)) {
                            tv_heading.setText(countryName + " > " + "Choose Operator:");
                        } else {
                            countryName = serviceName;
                            tv_heading.setText("Choose Operator:");
                        }
                        progressDialog.dismiss();
                    } else if (success == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(NewRequestFlActivity2.this, "No Operator", Toast.LENGTH_SHORT).show();
                    }
                    else if (success == 2) {
                        Toast.makeText(getApplicationContext()," Time Out. ", Toast.LENGTH_LONG).show();
                        Intent i=new Intent(NewRequestFlActivity2.this,FakeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                    else if (success == 3) {
                        Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                        Intent ii=new Intent(NewRequestFlActivity2.this,FakeActivity.class);
                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(ii);
                    }
                    else {
                        Toast.makeText(getApplicationContext()," Time Out. ", Toast.LENGTH_LONG).show();
                        Intent iii=new Intent(NewRequestFlActivity2.this,FakeActivity.class);
                        iii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(iii);
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(NewRequestFlActivity2.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(NewRequestFlActivity2.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST: the user key, device id and the encrypted
                // payload prepared above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestFlActivity2.this);
        // 120000 ms socket timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits up to 120 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,1,1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_request_fl_2);
        appSession = new DatabaseHelper(this);
        operatorList = new ArrayList<>();
        SharedPreferences msharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        userId = msharedPreferences.getInt("KEY_id", 0);
        userName = msharedPreferences.getString("KEY_userName", null);
        userType = msharedPreferences.getInt("KEY_type", 0);
        deviceId = msharedPreferences.getString("KEY_deviceId", null);
        brand = msharedPreferences.getString("KEY_brand", null);
        balance = msharedPreferences.getString("KEY_balance", null);
        baseUrl = msharedPreferences.getString("KEY_url", null);
        lockStatus = msharedPreferences.getInt("KEY_lock", 0);
        domain = msharedPreferences.getString("domain", "");
        // The icon base URL is the stored domain followed by the icon_url string resource, which
        // downloadIcon then suffixes with the file name.
        iconBaseUrl = domain+getResources().getString(R.string.icon_url);

        Intent intent = getIntent();
        userKey  = intent.getStringExtra("KEY_userKey");
        serviceId = intent.getIntExtra("KEY_serviceId", 0);
        serviceName = intent.getStringExtra("KEY_serviceName");
        countryId = intent.getStringExtra("KEY_countryId");
        countryName = intent.getStringExtra("KEY_countryName");

        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // The first tab is tagged and labelled with the service name from the intent; the second
        // holds reports.
        TabHost.TabSpec spec1 = tabHost.newTabSpec(serviceName);
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(serviceName);
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabHost.addTab(spec2);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        ImageView img_status = toolbar.findViewById(R.id.image_view_secure);
        int lockIcon;
        // A lock value of 1 shows the secure icon; any other value, including the default 0, shows
        // no_security.
        if(lockStatus==1){
            lockIcon = R.drawable.secure;

        }else{
            lockIcon = R.drawable.no_security;
        }
        img_status.setImageResource(lockIcon);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);


        // The home arrow starts SecondActivity with NEW_TASK and CLEAR_TASK, so the back stack is
        // discarded, and passes the user key along.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(NewRequestFlActivity2.this,SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);


        //is internet available check
        networkStatus = new NetworkChecker(getApplicationContext());
        isConnected = networkStatus.isOnline();

        DashboardMenu dashboardMenu =new DashboardMenu(NewRequestFlActivity2.this,userKey);
        BackgroundOperatorTask backgroundTask =new BackgroundOperatorTask(NewRequestFlActivity2.this,userKey);
        layoutManager = new GridLayoutManager(this, 3);

        recyclerView = findViewById(R.id.recycler_view_operator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // When offline, only a toast is shown and the grid stays empty.
        if (isConnected) {
            loadOperators();
        } else {

            Toast.makeText(getApplicationContext(),"No Internet Connection.", Toast.LENGTH_LONG).show();
        }

        // Taps are mapped by grid position into the parallel arrays. The chosen operator's id,
        // name and provider id are forwarded with the service and country values to
        // NewRequestFlActivity3.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String operatorId = operatorIds[position];
                String operatorName = operatorNames[position];
                String operatorProviderId = operatorProviderIds[position];
                Intent intent = new Intent(NewRequestFlActivity2.this, NewRequestFlActivity3.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.putExtra("KEY_serviceId", serviceId);
                intent.putExtra("KEY_serviceName", serviceName);
                intent.putExtra("KEY_countryId", countryId);
                intent.putExtra("KEY_countryName", countryName);
                intent.putExtra("KEY_operatorCode", operatorId);
                intent.putExtra("KEY_operatorName", operatorName);
                intent.putExtra("KEY_pId", operatorProviderId);
                startActivity(intent);

            }
        }));

    }
}
