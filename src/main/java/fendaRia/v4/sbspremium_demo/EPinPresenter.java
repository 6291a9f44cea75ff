/*
 * Shows e-pin services in a three-column grid and lets the user look up the status of a pin
 * request. The constructor reads the server base URL and brand from the "MyPref" preferences and
 * binds views. When online, it calls loadEpins, which posts to "/ePin", fills the parallel
 * serviceNames and serviceIds arrays and the adapter list, and asks checkDownloadImg to fetch each
 * missing icon into a Downloads subfolder. Tapping a grid cell opens EPinActivity with that
 * position's id and name. The status link opens a dialog whose inputs are stored in fields that
 * requestEpinStatus later sends to "/checkEreq".
 */
package fendaRia.v4.sbspremium_demo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recharge.EpinAdapter;
import app.recharge.Epin;
import app.recharge.NetworkChecker;

import java.io.File;
import java.io.IOException;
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

public class EPinPresenter {

    /**
     * Backing list for the adapter. loadEpins only appends to it and never clears it.
     */
    private ArrayList<Epin> epinItems;
    private String brand;
    /**
     * Prefix for icon downloads: downloadImg appends the service name and ".png" straight to it,
     * so any path separator must already be part of this resource value.
     */
    private String iconBaseUrl="";
    private String baseUrl;
    private NetworkChecker connectionChecker;
    /**
     * Sampled once in the constructor and never refreshed, so the check button tests connectivity
     * as it was when the presenter was built.
     */
    private Boolean isConnected = false;
    public Activity activity;

    private RecyclerView recyclerView;
    private EpinAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressDialog progressDialog;
    /**
     * Filled by loadEpins in response order and indexed by grid position in the click listener.
     * Both stay null until a response with success 1 arrives.
     */
    private String [] serviceNames;
    private String [] serviceIds;

    private EditText epinInput,numberInput;
    private TextView checkStatusButtonText,noCardText;
    /**
     * Written by the check dialog just before requestEpinStatus is called, and read later in that
     * request's getParams.
     */
    private String enteredPin,enteredNumber;
    private LinearLayout bottomLayout,mainLayout;

    /**
     * Must be constructed after the activity's content view is set, because it looks up views by
     * id at once. It also starts the network load, so the grid fills asynchronously after this
     * returns.
     */
    public EPinPresenter(Activity activity){

        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        iconBaseUrl = this.activity.getResources().getString(R.string.icon_url);

        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);

        baseUrl = sharedPreferences.getString("KEY_url", null);
        // brand names the Downloads subfolder where icons are cached; "none" is used when the key
        // is unset.
        brand = sharedPreferences.getString("KEY_brand", "none");

        connectionChecker = new NetworkChecker(this.activity);
        isConnected = connectionChecker.isOnline();

        epinItems = new ArrayList<>();

        mainLayout = this.activity.findViewById(R.id.ll_main);
        bottomLayout = this.activity.findViewById(R.id.ll_bottom);
        checkStatusButtonText = this.activity.findViewById(R.id.check_epin_status);
        noCardText = this.activity.findViewById(R.id.tv_no_card);
        gridLayoutManager = new GridLayoutManager(this.activity, 3);
        recyclerView =  this.activity.findViewById(R.id.recycler_view_epin);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        // When offline, the grid stays empty for this instance, since nothing calls loadEpins
        // again.
        if(isConnected){
            loadEpins();
        }else {
            Toast.makeText(this.activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.activity, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Indexing the arrays by adapter position works because epinItems is built in the
                // same order as serviceIds and serviceNames.
                String strServiceId = serviceIds[position];
                String strServiceName = serviceNames[position];

                Intent intent = new Intent(EPinPresenter.this.activity, EPinActivity.class);
                intent.putExtra("strServiceId", strServiceId);
                intent.putExtra("strServiceName", strServiceName);
                EPinPresenter.this.activity.startActivity(intent);

            }
        }));

        checkStatusButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every click, and the EditText fields are rebound to its
                // views each time.
                final Dialog dialog=new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_check_epin);
                dialog.setCancelable(false);
                dialog.show();

                epinInput = dialog.findViewById(R.id.et_epin);
                numberInput = dialog.findViewById(R.id.et_number);

                Button btCheckEpin = dialog.findViewById(R.id.btn_check_epin);
                Button btCancelEpin = dialog.findViewById(R.id.btn_cancel_epin);

                btCheckEpin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(isConnected){
                            enteredPin = epinInput.getText().toString();
                            enteredNumber = numberInput.getText().toString();

                            // The request goes out only when at least one field has five or more
                            // characters. For example, pin "1234" with an empty number is
                            // rejected, while number "12345" alone passes.
                            if(enteredPin.length()<=4 && enteredNumber.length()<=4){
                                Toast.makeText(activity, "Enter Card number or Mobile number", Toast.LENGTH_SHORT).show();
                            }else {
                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  //hide keyboard
                                dialog.dismiss();
                                // The input dialog is dismissed before requestEpinStatus shows the
                                // progress dialog, so the two never overlap.
                                requestEpinStatus();

                            }
                        }else {
                            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                btCancelEpin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  //hide keyboard
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Posts an empty form to baseUrl + "/ePin" and branches on the integer "success". A value of 1
     * builds the list; 0 hides the main and bottom layouts and shows the no-card text. A value of
     * 2, 3 or anything else shows a toast and restarts into FakeActivity in a cleared task.
     */
    private void loadEpins(){
        Request<String> stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/ePin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            if(success==1)
                            {
                                // Service entries arrive under the key "error". Each carries
                                // "title", the shown name, and "type", used as the service id.
                                JSONArray error = jsonObject.getJSONArray("error");
                                serviceNames = new String[error.length()];
                                serviceIds = new String[error.length()];

                                for(int i=0;i<error.length();i++)
                                {
                                    JSONObject apps = error.getJSONObject(i);
                                    serviceNames[i] = apps.getString("title");
                                    serviceIds[i] = apps.getString("type");

                                    // The icon file name is the lower-cased title with spaces
                                    // removed. For example, "Game Card" becomes "gamecard" and is
                                    // cached as gamecard.png.
                                    checkDownloadImg(serviceNames[i].toLowerCase().replaceAll(" ",""));

                                    epinItems.add(new Epin(serviceIds[i], serviceNames[i]));
                                }

                                // A new adapter is created per response, wrapping the shared
                                // epinItems list.
                                adapter = new EpinAdapter(activity,epinItems);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                            else if(success==0) {
                                noCardText.setVisibility(View.VISIBLE);
                                mainLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                            }
                            else{
                                if(success==2)
                                {
                                    Toast.makeText(activity, " Time Out. ",
                                            Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(activity, FakeActivity.class);
                                    // NEW_TASK together with CLEAR_TASK drops the current task, so
                                    // back navigation cannot return to this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                    activity.startActivity(intent);
                                }

                                else if(success == 3)
                                {
                                    Toast.makeText(activity, " Ops! Your IP was blocked! ",
                                            Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(activity, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                    activity.startActivity(intent);
                                }
                                else {
                                    Toast.makeText(activity, " Time Out. ",
                                            Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(activity, FakeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                    activity.startActivity(intent);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any parsing failure, such as a missing key, ends here with the
                            // exception text shown. Entries added before the failure remain in
                            // epinItems, but no adapter is set.
                            Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                return params;
            }
        };
        // Each call builds its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        // Uses a 120000 ms timeout, one retry and a backoff multiplier of 1.0. With that
        // multiplier, Volley doubles the timeout for the retry, giving it 240 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the progress dialog first; the success handler, the parse-failure path and the
     * network-error path all dismiss it. On success 1 a status dialog is shown, while any other
     * success value just closes the progress dialog with no message.
     */
    private void requestEpinStatus(){
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, baseUrl + "/checkEreq",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            if(success==1)
                            {
                                String number = jsonObject.getString("receiver");
                                String tid = jsonObject.getString("trxid");
                                String amount = jsonObject.getString("amount");
                                // The request's status code is read from the "error" key.
                                String status = jsonObject.getString("error");
                                String reqTime = jsonObject.getString("req_time");

                                final Dialog dialog=new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_epin_ststus);
                                dialog.setCancelable(false);
                                dialog.show();

                                TextView tvNumber = dialog.findViewById(R.id.tv_number);
                                TextView tvAmount = dialog.findViewById(R.id.tv_amount);
                                TextView tvStatus = dialog.findViewById(R.id.tv_status);
                                TextView tvTime = dialog.findViewById(R.id.tv_req_time);
                                TextView tvTid = dialog.findViewById(R.id.tv_tid);
                                Button btnOk = dialog.findViewById(R.id.btn_close);

                                tvNumber.setText(number);
                                tvAmount.setText(amount);
                                tvTime.setText(reqTime);
                                tvTid.setText(tid);
                                // The raw code is shown first, then replaced by a label and colour
                                // when it is one of "0" to "5"; any other value stays as received.
                                tvStatus.setText(status);

                                // Mapping: "0" Pending, "1" Process, "2" Failed, "3" Cancel, "4"
                                // Complete, "5" Cancelled. Code "5" reuses the failed colour.
                                if(status.equals("0")){
                                    tvStatus.setText("Pending");
                                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.pending_color));
                                }
                                if(status.equals("1")){
                                    tvStatus.setText("Process");
                                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.processed_color));
                                }
                                if(status.equals("2")){
                                    tvStatus.setText("Failed");
                                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.failed_color));
                                }
                                if(status.equals("3")){
                                    tvStatus.setText("Cancel");
                                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.canceled_color));
                                }
                                if(status.equals("4")){
                                    tvStatus.setText("Complete");
                                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.completed_color));
                                }
                                if(status.equals("5")){
                                    tvStatus.setText("Cancelled");
                                    tvStatus.setTextColor(ContextCompat.getColor(activity, R.color.failed_color));
                                }

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                        catch (Exception ex)
                        {
                            progressDialog.dismiss();
                            Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                // These values are read when Volley builds the request body, from the fields the
                // check dialog filled.
                params.put("KEY_PIN", enteredPin);
                params.put("KEY_NUMBER", enteredNumber);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Returns free space on the external storage root in megabytes, computed as block size times
     * available blocks divided by 1048576. For example, 4096-byte blocks with 512 free give 2 MB.
     */
    private float getFreeSpaceMb(){
        //get available space memory
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        float sdAvailSize;
        float megAvailable;

        // API 18 and later use the long getters. Older versions cast the int getters to long
        // before multiplying, so the product cannot overflow int.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sdAvailSize = (float) (stat.getBlockSizeLong() * stat.getAvailableBlocksLong());
            megAvailable = sdAvailSize / (1024 * 1024);
        }
        else {
            sdAvailSize = (float) ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
            megAvailable = sdAvailSize / (1024 * 1024);
        }
        return megAvailable;
    }

    /**
     * Keeps one service's icon cached in the public Downloads folder under a subfolder named by
     * brand. The icon is downloaded only when the file is absent and more than 1 MB is free.
     */
    private void checkDownloadImg(String strServiceName){
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+brand;
        File file = new File(downloadPath);
        if(!file.exists()){
            file.mkdirs();
        }

        String imgPath = downloadPath+"/"+strServiceName+".png";
        File imgFile = new File(imgPath);
        // Skips names that resolve outside the brand folder once canonicalised, such as a title
        // containing "../", since the file name comes from server data.
        if(!isInsideFolder(file, imgFile)){
            return;
        }
        if(!imgFile.exists()){
            float size = getFreeSpaceMb();
            // Requires strictly more than 1 MB; a result of exactly 1.0 shows the low-memory toast
            // instead.
            if(size>1){
                downloadImg(downloadPath, strServiceName);
            }else {
                Toast.makeText(activity, "Your Phone Memory Low", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. The appended separator stops a sibling such as "none2" from matching the folder
     * "none". If canonicalisation fails, the child counts as outside.
     */
    private boolean isInsideFolder(File folder, File child){
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches iconBaseUrl + name + ".png" into the given folder under the same file name that
     * checkDownloadImg tests for, so later loads find the file and skip the download.
     */
    private void downloadImg(final String downloadPath, final String serviceName){
        String url = iconBaseUrl+serviceName+".png";
        String fileName = serviceName+".png";

        PRDownloader.download(url, downloadPath, fileName).build().start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {

            }
            @Override
            public void onError(Error error) {
                // remove the partially downloaded file
                String filePath = downloadPath+"/"+fileName;
                // Deleting matters because checkDownloadImg only checks whether the file exists; a
                // leftover partial file would block every later download of this icon.
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }
            }
        });
    }
}
