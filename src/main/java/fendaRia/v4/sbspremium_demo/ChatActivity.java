/*
 * Shows one complaint's message thread and lets the user post a reply to it. onCreate reads
 * session values from the "MyPref" preferences and the intent extras, builds the tabs and toolbar,
 * then calls loadComplain, which posts an encrypted, hex-encoded parameter map to url +
 * "/complainView" and passes each returned message through addMessage into the list. The send
 * button calls sendReply, which posts to "/complainReplay" and, on success, relaunches this
 * activity with the same userKey and complainId so the thread is fetched again. Both requests
 * write and read the shared requestData field, and the response codes 2, 3 and any unknown code
 * start FakeActivity on a cleared task.
 */
package fendaRia.v4.sbspremium_demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.recharge.ChatAdapter;
import app.recharge.ChatMessage;
import app.recharge.CryptoHelper;
import app.recharge.DashboardMenu;
import app.recharge.NetworkChecker;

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

public class ChatActivity extends AppCompatActivity  {
    //Variables
    private NetworkChecker connectionChecker;
    /**
     * Set once in onCreate from NetworkChecker.isOnline().
     */
    private Boolean connected = false;
    /**
     * url is the base address that each endpoint path is appended to. complainId comes from the
     * intent, and message holds the text captured when send was clicked, for createReply to read.
     */
    private String brand, url, deviceId, userName, userKey, complainId, message, title;
    /**
     * lock picks the toolbar icon in onCreate: 1 shows the secure drawable, any other value,
     * including the default 0, shows no_security.
     */
    private int userLevel, lock;
    /**
     * Hex string of the encrypted request map. It is written just before each request and read
     * later in getParams, so it always holds whatever the latest request put there.
     */
    private String requestData;

    // server request
    private ProgressDialog progressDialog;

    //View Object
    private Toolbar toolbar;

    /**
     * Replaced by a new empty adapter on each successful thread load.
     */
    private ChatAdapter chatAdapter;
    /**
     * Parsed messages are appended here and then replayed into the adapter; nothing in this class
     * clears it.
     */
    private ArrayList<ChatMessage> chatMessages;
    private ListView messageList;
    private EditText messageInput;
    private ImageButton sendButton;

    /**
     * Parallel arrays, reallocated on each load to the length of the returned data array.
     */
    private String[] senders, times, messages, positions;

    /**
     * Selects the last row: with 5 messages it selects index 4.
     */
    private void scrollToBottom() {
        messageList.setSelection(messageList.getCount() - 1);
    }

    /**
     * Builds the view-request map, encrypts it, shows the blocking dialog, and posts it; every
     * listener path dismisses the dialog before anything else.
     */
    private void loadComplain() {
        Map<String, String> dataRequest = createComplainView();
        try {
            // If encryption throws, a toast shows and the request still goes out with the previous
            // requestData, which is null on the first call.
            requestData = CryptoHelper.toHexString(new CryptoHelper().encrypt(dataRequest.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The dialog was made non-cancelable in onCreate, so the screen stays blocked until a
        // listener dismisses it.
        progressDialog.show();
        StringRequest serverRequest = new StringRequest(Request.Method.POST, url + "/complainView",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            // The body is decrypted with CryptoHelper and parsed as JSON; a
                            // decrypt failure, bad JSON or a missing key all land in the catch
                            // block below.
                            String dataResponse = new String(cryptoHelper.decrypt(response));
                            JSONObject jsonResponse = new JSONObject(dataResponse);
                            // Codes: 1 carries the thread, 0 carries an error text, 2 and any
                            // unknown code show " Time Out. ", 3 shows the blocked-IP toast; 2, 3
                            // and unknown codes then leave for FakeActivity.
                            int success = jsonResponse.getInt("success");
                            if(success == 1) {
                                JSONObject obj = jsonResponse.getJSONObject("complain");
                                // title is stored, but this class does not display it.
                                title = obj.getString("title");
                                JSONArray dataArray = obj.getJSONArray("data");
                                if(!dataArray.equals(null)) {
                                    // With 3 entries in data, each of the four arrays gets length
                                    // 3 and index i of each holds the fields of entry i.
                                    senders = new String[dataArray.length()];
                                    times = new String[dataArray.length()];
                                    messages = new String[dataArray.length()];
                                    positions = new String[dataArray.length()];
                                    for(int i = 0;i < dataArray.length();i++) {
                                        JSONObject message = dataArray.getJSONObject(i);
                                        senders[i] = message.getString("sender");
                                        times[i] = message.getString("time");
                                        messages[i] = message.getString("msg");
                                        positions[i] = message.getString("position");
                                        // Appends to chatMessages rather than replacing it.
                                        chatMessages.add(new ChatMessage(senders[i], times[i], messages[i], positions[i]));
                                    }
                                    // The adapter starts empty and every stored message is
                                    // replayed through addMessage, which appends, notifies and
                                    // scrolls each time; with 3 messages the list ends selected at
                                    // index 2.
                                    chatAdapter = new ChatAdapter(ChatActivity.this, new ArrayList<ChatMessage>());
                                    messageList.setAdapter(chatAdapter);
                                    for (int i = 0; i < chatMessages.size(); i++) {
                                        ChatMessage chatMessage = chatMessages.get(i);
                                        addMessage(chatMessage);
                                    }
                                }
                            } else if(success == 0) {
                                String error = jsonResponse.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            } else if(success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ChatActivity.this, FakeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the existing task's
                                // activities, so back cannot return to this thread.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ChatActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ChatActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            }
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls getParams when it builds the form body, after loadComplain has
            // returned, so the three values are read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            }
        };
        // Each call makes its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Volley's policy: 120000 ms timeout, one retry, and a backoff multiplier of 1.0 that
        // grows the retry's timeout to 240000 ms.
        serverRequest.setRetryPolicy(new DefaultRetryPolicy( 120000,
                1,
                1.0f));
        requestQueue.add(serverRequest);
    }

    /**
     * Posts the text in message to complainReplay. There is no progress dialog here; the send
     * button stays hidden until the request fails or the activity restarts.
     */
    private void sendReply() {
        // Same request flow as loadComplain but with createReply's map, which adds the message
        // text.
        Map<String, String> dataRequest = createReply();
        try {
            requestData = CryptoHelper.toHexString(new CryptoHelper().encrypt(dataRequest.toString()));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        StringRequest serverRequest = new StringRequest(Request.Method.POST, url + "/complainReplay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            CryptoHelper cryptoHelper = new CryptoHelper();
                            String dataResponse = new String(cryptoHelper.decrypt(response));
                            JSONObject jsonResponse = new JSONObject(dataResponse);
                            int success = jsonResponse.getInt("success");
                            // On success this activity is replaced by a fresh instance with the
                            // same extras and no transition animation, so the thread is reloaded
                            // and includes the new reply.
                            if(success == 1) {
                                Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
                                intent.putExtra("KEY_userKey", userKey);
                                intent.putExtra("KEY_complainId", complainId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();
                            } else if(success == 0) {
                                // The button returns so the user can try again; the typed text is
                                // still in the input.
                                sendButton.setVisibility(View.VISIBLE);
                                String error = jsonResponse.getString("error");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            } else if(success == 2) {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ChatActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            } else if (success == 3) {
                                Toast.makeText(getApplicationContext(), " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ChatActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), " Time Out. ", Toast.LENGTH_SHORT).show();
                                Intent loginIntent = new Intent(ChatActivity.this, FakeActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                            }
                        } catch (Exception e) {
                            // Restored here too, since a bad or undecryptable response would
                            // otherwise leave the button hidden.
                            sendButton.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts after the retry also restore the button.
                        sendButton.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", requestData);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Same 120000 ms timeout with one retry as loadComplain.
        serverRequest.setRetryPolicy(new DefaultRetryPolicy( 120000,
                1,
                1.0f));
        requestQueue.add(serverRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //Add multiple tab
        final TabHost tab = findViewById(R.id.tabHost);
        // setup() must run before tabs are added when the TabHost is not hosted by a TabActivity.
        tab.setup();

        TabHost.TabSpec spec = tab.newTabSpec("View Complain");
        // Each tab shows an existing view from the layout, tab1 and tab2.
        spec.setContent(R.id.tab1);
        spec.setIndicator("View Complain");
        tab.addTab(spec);

        spec = tab.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        tab.addTab(spec);

        // Missing strings read as null and missing ints read as 0, which later go into the request
        // maps.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        brand = pref.getString("KEY_brand", null);
        userName = pref.getString("KEY_userName", null);
        userLevel = pref.getInt("KEY_type", 0);
        deviceId = pref.getString("KEY_deviceId", null);
        url = pref.getString("KEY_url", null);
        lock = pref.getInt("KEY_lock", 0);
        Intent intent = getIntent();
        // userKey and complainId come only from the intent; a missing extra reads as null.
        userKey = intent.getStringExtra("KEY_userKey");
        complainId = intent.getStringExtra("KEY_complainId");

        //Custom Toolbar
        toolbar = findViewById(R.id.tool_bar);
        // A null brand leaves the toolbar title empty.
        toolbar.setTitle(brand);
        setSupportActionBar(toolbar);
        View secure = toolbar.findViewById(R.id.image_view_secure);
        ImageView secureImage = (ImageView) secure;
        if(lock == 1) { secureImage.setImageResource(R.drawable.secure); } else { secureImage.setImageResource(R.drawable.no_security); }
        // Home is shown as an up button with a custom icon; the click listener below replaces the
        // default up behaviour.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to SecondActivity with userKey on a cleared task.
                Intent intent = new Intent(ChatActivity.this, SecondActivity.class);
                intent.putExtra("KEY_userKey", userKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Shared by loadComplain only; sendReply uses the hidden button instead.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        //Network Connect Check
        connectionChecker = new NetworkChecker(getApplicationContext());
        // Checked once at creation; neither request method reads it.
        connected = connectionChecker.isOnline();

        //Dashboard Menu
        new DashboardMenu(ChatActivity.this, userKey);

        // Must exist before loadComplain runs, because its response appends to this list.
        chatMessages = new ArrayList<>();

        // The list gets no adapter until the first successful response.
        messageList = findViewById(R.id.messagesContainer);
        messageInput = findViewById(R.id.messageEdit);
        sendButton = findViewById(R.id.chatSendButton);

        // Runs after the views are looked up, because the response handler uses messageList.
        loadComplain();

        sendButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                // Stored in a field because createReply reads message, not the input view.
                message = messageInput.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                // Hiding the button blocks duplicate sends while the request is in flight. It
                // returns when the request fails or a successful reply restarts the activity.
                sendButton.setVisibility(View.INVISIBLE);
                sendReply();
            }
        });
    }

    /**
     * Needs chatAdapter, which is set only in loadComplain's success path.
     */
    public void addMessage(ChatMessage chatMessage) {
        chatAdapter.addMessage(chatMessage);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * The map's toString, in the form {key=value, ...}, is what gets encrypted; HashMap does not
     * fix the key order.
     */
    private Map<String, String> createComplainView() {
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        // userLevel is sent as text; with no stored value it is "0".
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("COMPLAINID", complainId);
        return params;
    }

    /**
     * Same three keys as createComplainView plus MESSAGE from the message field.
     */
    private Map<String, String> createReply() {
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", userName);
        params.put("KEY_USERLEVEL", String.valueOf(userLevel));
        params.put("COMPLAINID", complainId);
        params.put("MESSAGE", message);
        return params;
    }

}
