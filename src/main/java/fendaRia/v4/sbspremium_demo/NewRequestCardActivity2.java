/*
 * Shows the card operators for a chosen service and country in a three-column grid and opens the
 * next step when one is tapped. onCreate reads the session from shared preferences and the service
 * and country from the launching intent, builds the tabs and toolbar, and calls loadOperators only
 * when NetworkChecker reports a connection. loadOperators encrypts the username, service id and
 * country id, posts them with the user key and device id, decrypts the reply, and fills opIds,
 * opNames and operatorList in the same order. For each operator, getIconFile checks for a PNG icon
 * in the brand's Downloads folder and fetches it through downloadIcon when it is absent. A tap
 * reads opIds and opNames at the tapped grid position.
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
import app.recharge.OperatorAdapter4;
import app.recharge.OperatorItem;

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

public class NewRequestCardActivity2 extends AppCompatActivity {

    /**
     * A value of 1 shows the secure toolbar icon; any other value, including the default 0, shows
     * the no-security icon.
     */
    private int lockStatus;
    private int userId;
    private int userType;
    private int serviceId;
    private NetworkChecker networkChecker;
    private ProgressDialog progressDialog;
    private GridLayoutManager layoutManager;
    private DatabaseHelper sessionManager;
    private RecyclerView recyclerView;
    private OperatorAdapter4 operatorAdapter;

    /**
     * opIds and opNames are parallel arrays indexed like the grid. baseUrl is the saved domain
     * plus the icon_url resource, and icon file names are appended to it directly.
     */
    private String opIds[],opNames[],baseUrl="",domain="",brand = "",userKey = "",deviceId = "",userName = "",serviceName="";
    /**
     * encryptedData is set in loadOperators before the request is queued, and read later by
     * getParams when Volley builds the request body.
     */
    private String url="",countryName="",countryId="",encryptedData="";
    private ArrayList<OperatorItem> operatorList;
    private Toolbar toolbar;
    private Boolean hasInternet = false;


    /**
     * Multiplies free blocks by block size, then divides by 1024 * 1024. Example: 250,000 blocks
     * of 4096 bytes is 1,024,000,000 bytes, or about 976.6 MB.
     */
    private float getAvailableSpaceInMb() {
        final float SIZE_KB = 1024.0f;
        final float SIZE_MB = SIZE_KB * SIZE_KB;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long availableCount;
        long availableSize;
        // The long getters exist only from API 18, so older devices use the int getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableCount = stat.getAvailableBlocksLong();
            availableSize = stat.getBlockSizeLong();
        } else {
            availableCount = stat.getAvailableBlocks();
            availableSize = stat.getBlockSize();
        }
        long availableBytes = availableCount * availableSize;
        return availableBytes / SIZE_MB;
    }

    /**
     * Derives the local icon path and downloads the file only when it is missing. Example: the
     * caller passes "mycard", which becomes Downloads/<brand>/mycard.png.
     */
    private void getIconFile(String iconName) {

        String destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+brand;
        File f = new File(destinationDirectory);
        if(!f.exists() && !f.isDirectory()){
            f.mkdirs();
        }

        // Uses contains rather than endsWith, so a name with ".png" anywhere in it is left
        // unchanged.
        if(!iconName.contains(".png")){
            iconName =iconName+".png";
        }
        String filePath = destinationDirectory +"/"+iconName;
        File checkFile = new File(filePath);
        // Because only missing files are fetched, an icon that already exists is never downloaded
        // again.
        if (!checkFile.exists()) {

            // Skips the download and warns the user unless more than 1 MB is free.
            if(getAvailableSpaceInMb()> 1){
                downloadIcon(destinationDirectory,iconName);
            }else {
                Toast.makeText(getApplicationContext(), "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Repeats the ".png" step so the method also works when called without getIconFile. The
     * download runs asynchronously, and a successful download needs no further action.
     */
    private void downloadIcon(String destinationDirectory,String iconName){

        if(!iconName.contains(".png")){
            iconName =iconName+".png";
        }
        String fileName = iconName;
        // The file name is appended directly, so baseUrl must end with a separator.
        final String iconUrl = baseUrl+iconName;

        PRDownloader.download(iconUrl, destinationDirectory, iconName).build().start(new OnDownloadListener() {
            @Override public void onDownloadComplete() {
            }
            @Override public void onError(Error error) {
                // Retry from the fallback host; if that fails too, remove the partial file
                String iconUrl = "https://icons.example"+getResources().getString(R.string.icon_url);

                // The fallback URL is the fixed host plus the icon_url resource plus the file
                // name.
                PRDownloader.download(iconUrl+fileName, destinationDirectory, fileName).build().start(new OnDownloadListener() {
                    @Override public void onDownloadComplete() { }
                    @Override public void onError(Error error) {
                        String filePath = destinationDirectory + "/" + fileName;
                        File checkFile = new File(filePath);
                        // Removing a partial file matters because getIconFile only checks whether
                        // the file exists; a leftover file would stop any later attempt.
                        if (checkFile.exists()) {
                            checkFile.delete();
                            System.out.println("iconUrl Delete=====>>>> "+iconUrl+fileName);
                        }
                    }
                });
            }
        });

    }

    /**
     * Shows a non-cancelable progress dialog, which is dismissed on every response or error path.
     */
    private void loadOperators(){

        // The whole map is encrypted as a single string produced by HashMap.toString, in the form
        // {KEY_A=..., KEY_B=...}, with the entry order set by the HashMap.
        final Map<String, String> para = new HashMap();
        para.put("KEY_USERNAME", userName);
        para.put("KEY_SERVICE", String.valueOf(serviceId));
        para.put("KEY_COUNTRY", countryId);

        System.out.println("para =================>>> "+para);


        try {

            // The cipher bytes are hex-encoded so they can travel as a plain form field.
            final byte[] encData1 = new CryptoHelper().encrypt(para.toString());
            encryptedData =  CryptoHelper.toHexString(encData1);

        }catch (Exception e){

            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }


        progressDialog.show();
        // Posts to url + "/getCardOpt". url comes from the "KEY_url" preference.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"/getCardOpt",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        try {

                            CryptoHelper cp = new CryptoHelper();
                            // The whole response body is decrypted before JSON parsing, and the
                            // integer "success" field picks one of the branches below.
                            String dec = new String(cp.decrypt(response));

                            JSONObject obj = new JSONObject(dec);
                            int status = obj.getInt("success");
                            if (status == 1) {


                                JSONArray j1 = obj.getJSONArray("opList");
                                // Both arrays are sized from opList, so index i in opIds, opNames
                                // and the grid all refer to the same operator.
                                opIds = new String[j1.length()];
                                opNames = new String[j1.length()];

                                for (int i=0;i<j1.length();i++) {

                                    JSONObject c2 = j1.getJSONObject(i);

                                    opIds[i] = c2.getString("comCode");
                                    opNames[i] = c2.getString("oname");

                                    // The icon name is the operator name in lower case with spaces
                                    // removed. Example: "My Card" becomes "mycard", which
                                    // getIconFile turns into "mycard.png".
                                    getIconFile(opNames[i].toLowerCase().replaceAll(" ",""));

                                    operatorList.add(new OperatorItem(opIds[i],opNames[i]));

                                }


                                // A new adapter is created and attached on every successful load.
                                operatorAdapter = new OperatorAdapter4(NewRequestCardActivity2.this, operatorList);
                                recyclerView.setAdapter(operatorAdapter);
                                operatorAdapter.notifyDataSetChanged();

                                TextView tvTitle =  findViewById(R.id.tv_operator);

                                String title ="Choose Operator:";
                                // When a usable country name was passed in, the header reads
                                // "<country> > Choose Operator:".
                                if(isValidText(countryName)){
                                    tvTitle.setText(countryName+" > "+title);
                                }else {
                                    tvTitle.setText(title);
                                }

                            } else if(status == 0) {

                                // Status 0 carries a server message in "error", which is shown and
                                // leaves the user on this screen.
                                String error = obj.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            }else if(status == 2){
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so the
                                // user cannot return to this screen.
                                Intent in = new Intent(NewRequestCardActivity2.this,FakeActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(in);
                            } else if (status == 3) {
                                // Status 3 leaves the screen in the same way as status 2, with a
                                // different message.
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent in = new Intent(NewRequestCardActivity2.this, FakeActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(in);

                            }else {

                                // Any status other than 0 to 3 is treated as a time out.
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent in = new Intent(NewRequestCardActivity2.this, FakeActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(in);
                            }


                        } catch (Exception e) {
                            // Covers decryption failures, malformed JSON and missing fields; the
                            // exception text is shown to the user.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures reported by Volley end up here.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Only the user key, device id and hex cipher text are sent in the clear; the
            // username, service and country travel inside KEY_DATA.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);

                return params;
            }

        };

        // Each call builds its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(NewRequestCardActivity2.this);

        // Sets a 120,000 ms timeout with one retry. With a backoff multiplier of 1.0 the retry
        // also waits 120 s, so a dead connection can take about four minutes to report.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Rejects null, empty and whitespace-only values, and the literal text "null". Example: "  "
     * trims to empty and returns false.
     */
    private boolean isValidText(String val) {

        return val != null && !val.trim().isEmpty() && val.trim().length() > 0
                && !val.equals("null")
                ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be read before baseUrl is built, because baseUrl depends on the saved
        // domain.
        setContentView(R.layout.activity_new_request_card_2);
        sessionManager = new DatabaseHelper(this);

        operatorList = new ArrayList<>();

        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        userId = pref.getInt("KEY_id", 0);
        userName = pref.getString("KEY_userName",null);
        userType = pref.getInt("KEY_type",0);
        deviceId = pref.getString("KEY_deviceId",null);
        brand = pref.getString("KEY_brand",null);
        url = pref.getString("KEY_url",null);
        lockStatus = pref.getInt("KEY_lock",0);
        domain = pref.getString("domain","");
        baseUrl = domain+getResources().getString(R.string.icon_url);


        Intent in = getIntent();
        // The user key comes from the intent rather than from preferences, and it is passed on to
        // every screen opened from here.
        userKey = in.getStringExtra("KEY_userKey");
        serviceId = in.getIntExtra("KEY_serviceId",0);
        serviceName = in.getStringExtra("KEY_serviceName");

        countryId = in.getStringExtra("KEY_countryId");
        countryName = in.getStringExtra("KEY_countryName");


        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // The first tab is labelled with the service name from the intent; the second tab holds
        // reports.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(serviceName);
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(serviceName);
        tabHost.addTab(tabSpec);

        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Reports");
        tabSpec1.setContent(R.id.tab2);
        tabSpec1.setIndicator("Reports");
        tabHost.addTab(tabSpec1);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);

        ImageView imageView = toolbar.findViewById(R.id.image_view_secure);

        if(lockStatus == 1) {
            imageView.setImageResource(R.drawable.secure);
        }else {
            imageView.setImageResource(R.drawable.no_security);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        // The home button opens SecondActivity with the user key and clears the task.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(NewRequestCardActivity2.this, SecondActivity.class);
                in.putExtra("KEY_userKey", userKey);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });

        // The dialog must exist before loadOperators runs below, because loadOperators shows it
        // immediately.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkChecker = new NetworkChecker(getApplicationContext());
        hasInternet = networkChecker.isOnline();
        DashboardMenu sideMenu = new DashboardMenu(this,userKey);
        BackgroundOperatorTask getBalanceTaskService = new BackgroundOperatorTask(this,userKey);

        //Card Operator List
        layoutManager = new GridLayoutManager(this,3);
        recyclerView = findViewById(R.id.recycler_view_card_operator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Connectivity is checked only once, here; without a connection the grid stays empty until
        // the screen is opened again.
        if(hasInternet){
            loadOperators();
        }else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        // opIds and opNames are filled only by a successful load, and a tap indexes them with the
        // grid position, so both arrays must follow the adapter's order.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(NewRequestCardActivity2.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent in = new Intent(NewRequestCardActivity2.this, NewRequestCardActivity3.class);
                in.putExtra("KEY_userKey",userKey);
                in.putExtra("KEY_serviceId",serviceId);
                in.putExtra("KEY_serviceName",serviceName);
                in.putExtra("KEY_opId",opIds[position]);
                in.putExtra("KEY_opName",opNames[position]);
                in.putExtra("KEY_countryName",countryName);
                startActivity(in);
            }
        }));

    }
}
