package app.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fendaRia.v4.sbspremium_demo.R;

/**
 * Fills the host's access log list (recycler_view_access_logs) with the account's sign-ins from
 * the server's /accessLogs.
 */
public class AccessLogPanel {

    private final Activity activity;
    private final String userKey;
    private final ArrayList<AccessLogItem> logs = new ArrayList<>();
    private final AccessLogAdapter adapter;
    private String requestData;

    public AccessLogPanel(Activity act, String key) {
        activity = act;
        userKey = key;

        RecyclerView logList = activity.findViewById(R.id.recycler_view_access_logs);
        logList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new AccessLogAdapter(activity, logs, logList);
        logList.setAdapter(adapter);

        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final String deviceId = sharedPreferences.getString("KEY_deviceId", null);
        String url = sharedPreferences.getString("KEY_url", null);
        Map<String, String> data = new HashMap<>();
        data.put("KEY_USERNAME", sharedPreferences.getString("KEY_userName", null));
        data.put("KEY_USERLEVEL", String.valueOf(sharedPreferences.getInt("KEY_type", 0)));
        try {
            requestData = CryptoHelper.toHexString(new CryptoHelper().encrypt(data.toString()));
        } catch (Exception e) {
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url + "/accessLogs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                JSONArray array = jsonObject.getJSONArray("logs");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject log = array.getJSONObject(i);
                                    logs.add(new AccessLogItem(log.getString("ip"), log.getString("time"),
                                            log.getString("event"), log.getString("activity")));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // An ended session is handled by the host's BackgroundOperatorTask,
                            // which sends the user back to sign in.
                        } catch (Exception e) {
                            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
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
        RequestQueue queue = Volley.newRequestQueue(activity);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(request);
    }
}
