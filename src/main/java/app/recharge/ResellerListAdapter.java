/*
 * Shows a paged list of resellers in a RecyclerView and gives each row a menu of actions. Non-null
 * RechargeOption entries are drawn as reseller rows and null entries as loading spinners. A scroll
 * listener asks a LoadMoreListener for the next page, then waits for onLoadFinished before it asks
 * again. Tapping a row copies that reseller's data and the stored login data into fields of the
 * adapter. The add-payment form, its PIN confirmation and the two server calls all read those
 * fields. Each server call POSTs parameters encrypted with CryptoHelper, then decrypts the reply
 * into JSON whose "success" number decides what happens next.
 */
package app.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fendaRia.v4.sbspremium_demo.FakeActivity;
import fendaRia.v4.sbspremium_demo.R;
import fendaRia.v4.sbspremium_demo.ResellerEditActivity;
import fendaRia.v4.sbspremium_demo.ResellerPaymentHistoryActivity;
import fendaRia.v4.sbspremium_demo.ResellerRateEditActivity;
import fendaRia.v4.sbspremium_demo.ResellersActivity;

/**
 * The adapter keeps a reference to the caller's list rather than its own copy. The caller changes
 * that same list, adding rows or a null placeholder, and then notifies the adapter.
 */
public class ResellerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    //Reseller List........
    private ArrayList<RechargeOption> resellers = new ArrayList<RechargeOption>();
    /**
     * Used for dialogs, preferences, toasts and starting activities. The success path of
     * addPayment casts it to Activity, so it has to be an Activity for that path to finish the
     * screen.
     */
    private final Context context;

    //for load more data........
    private final int ITEM_VIEW_TYPE = 1;
    private final int PROGRESS_VIEW_TYPE = 0;

    /**
     * True from the moment a page is requested until onLoadFinished runs; while it is true,
     * scrolling requests nothing more.
     */
    private boolean  isLoading;
    /**
     * Both values are refreshed on every scroll event and are only read inside the scroll
     * listener.
     */
    private int lastVisiblePosition, totalItemCount;
    /**
     * May be null. Scrolling near the end then still sets isLoading, so onLoadFinished is needed
     * before a later listener can be asked.
     */
    private LoadMoreListener loadMoreListener;

    /**
     * Example: with 20 items and row 15 as the last visible one, 20 <= 15 + 5 holds and a page is
     * requested. With row 14 last visible, 20 <= 19 fails and nothing is requested.
     */
    private final int loadMoreThreshold = 5;


    //Reseller details........
    private String userKey, resellerId, resellerName, userName, deviceId, encryptedData,
            pin, balance, paymentType, amount, description, baseUrl;
    /**
     * These fields are filled when a row is tapped and read later by the dialogs and the requests.
     * Because they belong to the adapter and not to a holder, the values of the most recently
     * tapped row are the ones used. rowIndex is overwritten on every bind.
     */
    private int userLevel, rowIndex;
    /**
     * A new, non-cancelable dialog is made on each tap. The back key cannot close it, so only the
     * response, error and exception paths dismiss it.
     */
    private ProgressDialog progressDialog;


    private NetworkChecker connectivityChecker;
    /**
     * Sampled once, when a row is tapped. The later "View Details" choice and the PIN confirm use
     * the connection state from that moment, not from when the request is sent.
     */
    private Boolean isOnline = false;



    /**
     * Only a LinearLayoutManager, or a subclass of it, gets the scroll listener; with any other
     * layout manager load-more never fires. The layout manager therefore has to be set on the
     * RecyclerView before this constructor runs.
     */
    public ResellerListAdapter(Context con, ArrayList<RechargeOption> reList, RecyclerView recyclerView) {

        context = con;
        resellers = reList;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled( RecyclerView recyclerView,
                                                int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // The count comes from the adapter, so it includes any null
                            // placeholder rows.
                            totalItemCount = layoutManager.getItemCount();
                            // findLastVisibleItemPosition gives -1 when no row is visible. Then -1
                            // + 5 = 4, so an empty list, or one of up to 4 items, requests a page
                            // on the first scroll event.
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                            // The next page is asked for once the last visible row is within the
                            // threshold of the end; isLoading guards against repeated requests.
                            if (!isLoading && totalItemCount <= (lastVisiblePosition + loadMoreThreshold)) {
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                                // This flag is set only after the listener returns. A call to
                                // onLoadFinished made inside onLoadMore is therefore overwritten,
                                // and must come later, once the page has arrived.
                                isLoading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return resellers != null ? resellers.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // The position must be a valid index into the list. A null entry at that index selects the
        // progress layout.
        return resellers.get(position) != null ? ITEM_VIEW_TYPE : PROGRESS_VIEW_TYPE;
    }

    /**
     * Re-arms the scroll listener. Until this is called, no further page is requested, however far
     * the user scrolls.
     */
    public void onLoadFinished() {
        isLoading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        // Progress holders take the else branch, which only starts their indeterminate spinner.
        if ((holder instanceof ResellerViewHolder)) {

            // Each RechargeOption field has one use here. getLabel fills the name text,
            // getIconName is parsed as the balance, getSummary fills the mobile text and getName
            // the email text. getRank and getSortOrder only choose the background colour.
            RechargeOption rs = resellers.get(position);
            String username = rs.getKey();
            String fullname = rs.getLabel();
            String balance = rs.getIconName();
            String tvImage = rs.getSummary();
            String subTex = rs.getName();
            int rsBalance = rs.getRank();
            rowIndex = rs.getSortOrder();

            ((ResellerViewHolder)holder).userNameText.setText(fullname);


            // Example: rank 0 picks the first colour whatever the row index. Rank 3 with sortOrder
            // 4 picks the second colour, and with sortOrder 5 the third.
            if (rsBalance < 1){
                ((ResellerViewHolder)holder).rowLayout.setBackgroundColor(Color.parseColor("#F7DCDC"));

            }else if (rowIndex % 2 == 0) {
                ((ResellerViewHolder)holder).rowLayout.setBackgroundColor(Color.parseColor("#DCFADE"));
            }else {
                ((ResellerViewHolder)holder).rowLayout.setBackgroundColor(Color.parseColor("#E8FAEA"));
            }

            ((ResellerViewHolder)holder).userImage.setBackgroundResource(R.drawable.background_reseller);
            ((ResellerViewHolder)holder).userImage.setImageResource(R.drawable.user);

            // "#.00" always prints two decimals and drops a zero integer part, so "1234.5" becomes
            // "1234.50" and "0.5" becomes ".50". The separator follows the default locale. The
            // balance text must parse as a double, otherwise parseDouble throws
            // NumberFormatException and binding fails.
            NumberFormat formatter = new DecimalFormat("#.00");
            String stringDouble = formatter.format(Double.parseDouble(balance));
            ((ResellerViewHolder)holder).balanceText.setText(stringDouble);

            // isEmpty is called directly, so summary and name must not be null; an empty value is
            // shown as the placeholder text instead.
            if (tvImage.isEmpty()){
                tvImage = " Not Added ";
            }
            if (subTex.isEmpty()){
                subTex = " Not Added ";
            }
            ((ResellerViewHolder)holder).mobileText.setText(tvImage);
            ((ResellerViewHolder)holder).emailText.setText(subTex);

            ((ResellerViewHolder)holder).reseller = rs;

        }else {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    ///////Load More///////////////
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        // Scroll events before this is set only raise isLoading; no request reaches any listener.
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Inflates the reseller row only for code 1; every other view type gets the progress_item
        // layout.
        if (viewType == ITEM_VIEW_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_resellers, parent, false);
            vh = new ResellerViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    //Reseller Row holder......
    public class ResellerViewHolder extends RecyclerView.ViewHolder{
        /**
         * Replaced on every bind and read only when the row is clicked.
         */
        public RechargeOption reseller;
        public TextView userNameText, balanceText, mobileText, emailText;
        public ImageView userImage;
        public LinearLayout rowLayout;
        public ResellerViewHolder(final View itemView){
            super(itemView);

            rowLayout = itemView.findViewById(R.id.ll_rs);
            userImage = itemView.findViewById(R.id.image_user);
            userNameText = itemView.findViewById(R.id.tv_user);
            balanceText = itemView.findViewById(R.id.tv_rsbalance);
            mobileText = itemView.findViewById(R.id.tv_mobile);
            emailText = itemView.findViewById(R.id.tv_email);

            // Attached once per holder. It reads `reseller` at click time, so it always acts on
            // the row the holder currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    ResellersActivity stockActivity = new ResellersActivity();
                    // Read from a static field of ResellersActivity and passed on to every screen
                    // started and every request sent from here.
                    userKey = ResellersActivity.userKey;
                    resellerId = reseller.getKey();
                    resellerName = reseller.getLabel();
                    balance = reseller.getIconName();

                    // The `which` checks below rely on these positions, 0 for Add Payment through
                    // 4 for View Details. Reordering the array means changing those checks too.
                    final String [] items = new String[]{"Add Payment", "Payment History", "Edit Reseller", "View/Edit Rates", "View Details"};

                    // Login data comes from the "MyPref" preferences. Missing strings become null
                    // and userLevel falls back to 0. A missing URL yields the address text
                    // "null/addPayment", because Java string concatenation writes null as "null".
                    SharedPreferences uDetails = ( context.getSharedPreferences("MyPref", Context.MODE_PRIVATE));
                    userName = uDetails.getString("KEY_userName", null);
                    userLevel = uDetails.getInt("KEY_type", 0);
                    deviceId = uDetails.getString("KEY_deviceId", null);
                    baseUrl = uDetails.getString("KEY_url", null);

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading.....");
                    progressDialog.setCancelable(false);

                    connectivityChecker = new NetworkChecker(context);
                    isOnline = connectivityChecker.isOnline();

                    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("User: " + resellerName);
                    alert.setItems(items,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Add Payment: opens the form. A valid submit stores paymentType,
                            // amount and description in the shared fields, then moves on to the
                            // confirmation dialog.
                            if (which==0){
                                final Dialog dialog1 = new Dialog(context);
                                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog1.setContentView(R.layout.dialog_add_payment);
                                dialog1.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog1.setCancelable(false);
                                dialog1.show();
                                // The window size is applied twice: once with setLayout before
                                // show, and again after show by copying the live attributes and
                                // setting width and height on them.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                Window window = dialog1.getWindow();
                                lp.copyFrom(window.getAttributes());
                                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(lp);

                                TextView userName = (TextView) dialog1.findViewById(R.id.tv_userName);

                                final EditText amountEdit = (EditText) dialog1.findViewById(R.id.et_amount);
                                final EditText desEdit = (EditText) dialog1.findViewById(R.id.et_des);

                                final RadioGroup payType = (RadioGroup) dialog1.findViewById(R.id.radioGroupPayType);
                                RadioButton pay = (RadioButton) dialog1.findViewById(R.id.radioPay);
                                RadioButton retun = (RadioButton) dialog1.findViewById(R.id.radioReturn);
                                Button btnSumbit = (Button) dialog1.findViewById(R.id.btn_sumbit);
                                Button btnCancel = (Button) dialog1.findViewById(R.id.btn_cancel);

                                //Filter....
                                amountEdit.setKeyListener(DigitsKeyListener.getInstance(true,true));

                                userName.setText(resellerName);

                                //  Sumbmit...
                                btnSumbit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The payment type is the 1-based position of the checked
                                        // radio button, so the first button gives "1" and the
                                        // second "2". With nothing checked, the id is -1, no view
                                        // is found, indexOfChild gives -1 and the type becomes
                                        // "0".
                                        int selectId = payType.getCheckedRadioButtonId();
                                        View radioButton = payType.findViewById(selectId);

                                        int idx = payType.indexOfChild(radioButton)+1;

                                        // Only a blank amount is refused, and the dialog stays
                                        // open. A non-blank amount is stored untrimmed.
                                        if (amountEdit.getText().toString().trim().isEmpty()){
                                            Toast.makeText(context, "Enter Amount." , Toast.LENGTH_LONG).show();
                                        }else {
                                            paymentType = String.valueOf(idx);
                                            amount = amountEdit.getText().toString();
                                            description = desEdit.getText().toString();

                                            // The form is closed before the confirmation dialog
                                            // opens, so only one of the two is on screen at a
                                            // time.
                                            dialog1.dismiss();
                                            showPaymentConfirmation();
                                        }
                                    }
                                });
                                //  Cancel....
                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog1.dismiss();
                                    }
                                });
                            }

                            // Payment History always receives the fixed payment type "1", together
                            // with the user key and the reseller's id and name.
                            if (which==1) {
                                Intent intent = new Intent(context, ResellerPaymentHistoryActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                intent.putExtra("KEY_rsId", resellerId);
                                intent.putExtra("KEY_rsName", resellerName);
                                intent.putExtra("KEY_payment_type", "1");
                                context.startActivity(intent);
                            }
                            if (which == 2){
                                Intent intent = new Intent(context, ResellerEditActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                intent.putExtra("KEY_rsId", resellerId);
                                intent.putExtra("KEY_rsName", resellerName);
                                context.startActivity(intent);
                            }

                            if (which ==3){
                                Intent intent = new Intent(context, ResellerRateEditActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                intent.putExtra("KEY_rsId", resellerId);
                                intent.putExtra("KEY_rsName", resellerName);
                                context.startActivity(intent);
                            }
                            // Details are fetched only if the device was online when the row was
                            // tapped; otherwise only a toast appears.
                            if (which == 4){
                                if (isOnline){
                                    showResellerDetails();
                                }else {
                                    Toast.makeText(context, "No Internet Connection.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    // An item dialog built with setItems closes itself when an item is chosen, so
                    // none of the branches above dismisses it.
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            });
        }

        //Add Payment Method...
        private void addPayment(){
            // The parameters go into a HashMap, and its toString text, of the form {KEY=value,
            // ...} in hash order, is what gets encrypted. The server receives that text, and the
            // key order is not fixed.
            Map<String,String> params = new HashMap<String,String>();
            params.put("KEY_USERNAME",userName);
            params.put("KEY_USERLEVEL", String.valueOf(userLevel));
            params.put("RSID", resellerId);
            params.put("RSUSERNAME", resellerName);
            params.put("AMOUNT", amount);
            params.put("TYPE", String.valueOf(paymentType));
            params.put("DESC", description);
            // pin is set by the confirmation dialog just before this method is called.
            params.put("KEY_USERPIN", pin);

            try{
                CryptoHelper cryptoHelper = new CryptoHelper();
                byte[] encryptArray = cryptoHelper.encrypt(params.toString());
                encryptedData = CryptoHelper.toHexString(encryptArray);

            }catch (Exception e){

                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }
            // Shown before the request is queued. The success, error and exception paths each
            // dismiss it.
            progressDialog.show();

            // 1 = POST
            Request<String> r = new StringRequest(Request.Method.POST,
                    baseUrl + "/addPayment",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();

                            try {
                                CryptoHelper cryptoHelper = new CryptoHelper();
                                byte[] encryptResponse = cryptoHelper.decrypt(response);
                                String decryptResponse = new String(encryptResponse);

                                // The decrypted reply must be JSON with an integer "success" key.
                                // A missing key or a failed decryption throws, and the exception
                                // is caught below.
                                JSONObject json = new JSONObject(decryptResponse);
                                int status = json.getInt("success");

                                // On success, the message shown still comes from the "error" key.
                                // ResellersActivity is then started again with the user key, and
                                // the current activity is finished.
                                if (status==1){

                                    String message = json.getString("error");
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(context, ResellersActivity.class);
                                    intent.putExtra("KEY_userKey", userKey);
                                    context.startActivity(intent);
                                    ((Activity)context).finish();

                                }else if (status== 0){
                                    progressDialog.dismiss();
                                    String message = json.getString("error");
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }else{
                                    // Status 2 and any unknown status show the same time-out
                                    // toast, and status 3 shows the IP message. All three start
                                    // FakeActivity with NEW_TASK and CLEAR_TASK, which removes the
                                    // task's existing activities, so back does not return here.
                                    if (status == 2){
                                        Toast.makeText(context, " Time Out. ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(context, FakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }else if(status ==3){
                                        Toast.makeText(context, " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(context, FakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }else {
                                        Toast.makeText(context, " Time Out. ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(context, FakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }
                                }

                            }catch (Exception e){
                                // Reached on decryption, JSON or cast failures. The exception text
                                // is shown as it is.
                                progressDialog.dismiss();
                                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Volley calls this for network failures, timeouts and non-success
                            // HTTP replies; only the error text is shown.
                            progressDialog.dismiss();
                            Toast.makeText(context, volleyError.toString(), Toast.LENGTH_LONG).show();
                        }
                    }){
                // Volley calls getParams when it builds the request body. userKey, deviceId and
                // encryptedData are therefore read from the shared fields at send time, not when
                // the request is created.
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("KEY_USERKEY",userKey);
                    params.put("KEY_DEVICE",deviceId);
                    params.put("KEY_DATA",encryptedData);

                    return params;
                }
            };

            // A new RequestQueue is created on each call instead of reusing one.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // Two minutes timeout and no retry mean a slow server can take up to about two
            // minutes before the error callback runs, and the payment is posted only once.
            int socketTime = 120000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, 1.0f);
            r.setRetryPolicy(policy);

            requestQueue.add(r);
        }

        //Get Reseller Details....
        private void showResellerDetails(){
            // Same request pattern as addPayment, but sends only the caller and reseller
            // identifiers, to "/rsDetails", and shows the reply in a details dialog.
            Map<String,String> params = new HashMap<String,String>();
            params.put("KEY_USERNAME",userName);
            params.put("KEY_USERLEVEL", String.valueOf(userLevel));
            params.put("RSID", resellerId);
            params.put("RSUSERNAME", resellerName);


            try{
                CryptoHelper cryptoHelper = new CryptoHelper();
                byte[] encryptArray = cryptoHelper.encrypt(params.toString());
                encryptedData = CryptoHelper.toHexString(encryptArray);

            }catch (Exception e){

                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            }
            progressDialog.show();

            // 1 = POST
            Request<String> r = new StringRequest(Request.Method.POST,
                    baseUrl + "/rsDetails",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();

                            try {
                                CryptoHelper cryptoHelper = new CryptoHelper();
                                byte[] encryptResponse = cryptoHelper.decrypt(response);
                                String decryptResponse = new String(encryptResponse);

                                JSONObject json = new JSONObject(decryptResponse);
                                int status = json.getInt("success");

                                if (status==1){

                                    // Every key read from "details" must exist with the matching
                                    // type. If one is missing, a JSONException is thrown before
                                    // the dialog is built, so no dialog appears.
                                    JSONObject data = json.getJSONObject("details");
                                    String userId = data.getString("username");
                                    String usrType = data.getString("user_type");
                                    String userBalance = data.getString("balance");
                                    int userStatus = data.getInt("status");
                                    String name = data.getString("fullname");
                                    String phone = data.getString("mobile");
                                    String mail = data.getString("email");
                                    String createDate= data.getString("creationdate");
                                    String lastLogin = data.getString("last_login");
                                    String passExpDate = data.getString("pass_expire");
                                    String pinExpDate = data.getString("pin_expire");
                                    int apiStatus = data.getInt("api_enable");
                                    int lockStatus = data.getInt("lock");

                                    // Created only after all fields have been read, so a malformed
                                    // reply never leaves a half-filled dialog on screen.
                                    final Dialog dialog1 = new Dialog(context);
                                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog1.setContentView(R.layout.dialog_reseller_details);
                                    dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                                    dialog1.setCancelable(false);
                                    dialog1.show();
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    Window window = dialog1.getWindow();
                                    lp.copyFrom(window.getAttributes());
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    window.setAttributes(lp);

                                    TextView tvUserName = (TextView) dialog1.findViewById(R.id.tv_username);
                                    TextView tvBalance = (TextView) dialog1.findViewById(R.id.tv_balance);
                                    TextView tvStatus = (TextView) dialog1.findViewById(R.id.tv_ststus);
                                    TextView tvName = (TextView) dialog1.findViewById(R.id.tv_full_name);
                                    TextView tvPhone = (TextView) dialog1.findViewById(R.id.tv_mobile);
                                    TextView tvMail = (TextView) dialog1.findViewById(R.id.tv_email);
                                    TextView tvCrtDate = (TextView) dialog1.findViewById(R.id.tv_create_date);
                                    TextView tvLastLog = (TextView) dialog1.findViewById(R.id.tv_last_login);
                                    TextView tvPassEx = (TextView) dialog1.findViewById(R.id.tv_pass_ex);
                                    TextView tvPinEx= (TextView) dialog1.findViewById(R.id.tv_pin_ex);
                                    TextView tvApiEnable= (TextView) dialog1.findViewById(R.id.tv_api_enable);
                                    TextView tvLock= (TextView) dialog1.findViewById(R.id.tv_lock_status);

                                    final Button btnClose = (Button) dialog1.findViewById(R.id.btn_rsdetails_close);

                                    // Example: username "user01" with user_type "3" is shown as
                                    // "user01 (3)".
                                    tvUserName.setText(userId+" (" + usrType+")");
                                    tvBalance.setText(userBalance);
                                    // Status codes handled: 0 Inactive, 1 Active, 3 Deleted. Any
                                    // other value leaves the layout's own text and colour.
                                    if (userStatus==0){
                                        tvStatus.setText("Inactive");
                                        tvStatus.setTextColor(0xffff0000);
                                    }
                                    if (userStatus==1){
                                        tvStatus.setText("Active");
                                        tvStatus.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                                    }
                                    if (userStatus==3){
                                        tvStatus.setText("Deleted");
                                        tvStatus.setTextColor(0xff444444);
                                    }
                                    tvName.setText(name);
                                    tvPhone.setText(phone);
                                    tvMail.setText(mail);
                                    tvCrtDate.setText(createDate);
                                    tvLastLog.setText(lastLogin);
                                    tvPassEx.setText(passExpDate);
                                    tvPinEx.setText(pinExpDate);
                                    // Only 1 counts as enabled for api_enable; every other value
                                    // shows Inactive.
                                    if (apiStatus==1){
                                        tvApiEnable.setText("Active");
                                        tvApiEnable.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                                    }else {
                                        tvApiEnable.setText("Inactive");
                                        tvApiEnable.setTextColor(0xffff0000);
                                    }
                                    // A lock value of 1 shows "Locked"; any other value shows
                                    // "Open".
                                    if (lockStatus==1){
                                        tvLock.setText("Locked");
                                        tvLock.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
                                    }else {
                                        tvLock.setText("Open");
                                        tvLock.setTextColor(0xffff0000);
                                    }
                                    /////Close button.........
                                    btnClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog1.dismiss();
                                        }
                                    });

                                }else if (status== 0){
                                    // Unlike addPayment, status 0 here shows a fixed message
                                    // instead of the server's text.
                                    Toast.makeText(context, "No record is found.", Toast.LENGTH_LONG).show();
                                }else{
                                    if (status == 2){
                                        Toast.makeText(context, " Time Out. ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(context, FakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }else if(status ==3){
                                        Toast.makeText(context, " Ops! Your IP was blocked! ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(context, FakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }else {
                                        Toast.makeText(context, " Time Out. ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(context, FakeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    }
                                }

                            }catch (Exception e){
                                progressDialog.dismiss();
                                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.dismiss();
                            Toast.makeText(context, volleyError.toString(), Toast.LENGTH_LONG).show();
                        }
                    }){
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("KEY_USERKEY",userKey);
                    params.put("KEY_DEVICE",deviceId);
                    params.put("KEY_DATA",encryptedData);

                    return params;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(context);
            int socketTime = 120000;
            // One retry with multiplier 1.0 doubles the timeout: the first attempt waits 120000 ms
            // and the retry 240000 ms. The error callback can therefore come about six minutes
            // after the call, and the server may receive the request twice.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTime, 1, 1.0f);
            r.setRetryPolicy(policy);

            requestQueue.add(r);
        }

        //Payment Confirmation Dialog....
        private void showPaymentConfirmation(){
            // Shows the values stored by the form and asks for the PIN. Confirming stores the PIN
            // and calls addPayment, which reads the same shared fields.
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_add_payment_confirmation);
            dialog1.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog1.setCancelable(false);
            dialog1.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog1.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            final TextView tvRseller = (TextView) dialog1.findViewById(R.id.text_reseller);
            TextView tvBalance = (TextView) dialog1.findViewById(R.id.text_balance);
            TextView tvAmount = (TextView) dialog1.findViewById(R.id.text_payment_amount);
            TextView tvType = (TextView) dialog1.findViewById(R.id.text_payment_type);
            TextView tvDes = (TextView) dialog1.findViewById(R.id.text_desc);
            final EditText editPin = (EditText) dialog1.findViewById(R.id.et_confirm_pin);
            final Button btnConfirm = (Button) dialog1.findViewById(R.id.btn_payment_confirm);
            final Button btnCancel = (Button) dialog1.findViewById(R.id.btn_payment_cancel);

            //Filter pin....

            editPin.setKeyListener(DigitsKeyListener.getInstance(false,false));

            //Focus Pin...
            editPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Fires on both gaining and losing focus. Posting defers the keyboard request
                // until the current UI message has finished. The PIN field itself only accepts
                // digits, with no sign or point.
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    editPin.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imn = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imn.showSoftInput(editPin,1);
                        }
                    });
                }
            });
            // The focus listener must already be set, because this call triggers it and so opens
            // the keyboard together with the dialog.
            editPin.requestFocus();

            // Example: userLevel 3 shows "(2)"; the default level 0 shows "(-1)".
            int type = userLevel - 1;

            tvRseller.setText(resellerName+" ("+type+")");
            tvBalance.setText(balance);
            tvAmount.setText(amount);
            // The type string "1" shows Payment and "2" shows Return. "0", from an unchecked radio
            // group, matches neither, so the layout's own text stays.
            if (paymentType.contains("1")){
                tvType.setText("Payment");
            }
            if (paymentType.contains("2")){
                tvType.setText("Return");
            }
            tvDes.setText(String.valueOf(description));

            //Done button action on Editor......
            editPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The Done key acts like the confirm button. Returning true consumes the
                    // action, so the keyboard does not handle it as well.
                    if (actionId==EditorInfo.IME_ACTION_DONE){

                        ///Sumbit PIN........
                        btnConfirm.performClick();
                        return true;
                    }
                    return false;
                }
            });

            //Sumbit Button....
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A blank PIN only shows a toast; the dialog stays open so the user can try
                    // again.
                    if (editPin.getText().toString().trim().isEmpty()){

                        Toast.makeText(context, "Enter Your PIN." , Toast.LENGTH_LONG).show();
                    }else {
                        // The PIN is stored untrimmed and read by addPayment when it builds its
                        // parameters.
                        pin = editPin.getText().toString();
                        if (isOnline) {
                            addPayment();
                        }else {
                            Toast.makeText(context, "No Internet Connection.", Toast.LENGTH_LONG).show();
                        }
                        // Closed both after sending and when offline, so an offline user has to
                        // start again from the row menu.
                        dialog1.dismiss();
                    }
                }
            });
            //Cancel Button.....
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog1.dismiss();
                }
            });

        }

    }
    ////Progress Bar
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * The progress_item layout must contain progressBar1, or this field stays null and binding
         * fails.
         */
        public ProgressBar progressBar;

        /**
         * Static because it needs nothing from the adapter; it only looks up the spinner once.
         */
        public ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
