package fendaRia.v4.sbspremium_demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.TextView;
import android.widget.Toast;

import app.recharge.CryptoHelper;
import app.recharge.DatabaseHelper;
import app.recharge.NotificationHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Started by the dashboard and the service screens: asks the server for the balance and the
 * notices, stores the balance in KEY_balance (and shows it where the screen has tv_balance), and
 * stores each new notice and raises a notification for it.
 */
public class BackgroundOperatorTask {

    private final Activity activity;
    private final String userKey;
    private String encryptedData;

    public BackgroundOperatorTask(Activity activity, String userKey) {
        this.activity = activity;
        this.userKey = userKey;
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final String deviceId = sharedPreferences.getString("KEY_deviceId", null);
        String url = sharedPreferences.getString("KEY_url", null);
        Map<String, String> map = new HashMap<>();
        map.put("KEY_USERNAME", sharedPreferences.getString("KEY_userName", null));
        map.put("KEY_USERLEVEL", String.valueOf(sharedPreferences.getInt("KEY_type", 0)));
        try {
            encryptedData = CryptoHelper.toHexString(new CryptoHelper().encrypt(map.toString()));
        } catch (Exception e) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, url + "/userInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(new String(new CryptoHelper().decrypt(response)));
                            int success = obj.getInt("success");
                            if (success == 1) {
                                String balance = obj.getString("balance");
                                sharedPreferences.edit().putString("KEY_balance", balance).commit();
                                TextView balanceView = BackgroundOperatorTask.this.activity.findViewById(R.id.tv_balance);
                                if (balanceView != null) {
                                    balanceView.setText(balance);
                                }
                                storeNotices(obj.getJSONArray("notices"));
                            } else if (success != 0) {
                                Toast.makeText(BackgroundOperatorTask.this.activity, success == 3 ? " Ops! Your IP was blocked! " : " Time Out. ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(BackgroundOperatorTask.this.activity, FakeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                BackgroundOperatorTask.this.activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("KEY_USERKEY", BackgroundOperatorTask.this.userKey);
                params.put("KEY_DEVICE", deviceId);
                params.put("KEY_DATA", encryptedData);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(activity);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        queue.add(request);
    }

    private void storeNotices(JSONArray notices) throws Exception {
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        Set<String> known = new HashSet<>();
        Cursor cursor = dbHelper.queryNotices();
        while (cursor.moveToNext()) {
            known.add(cursor.getString(4));
        }
        cursor.close();
        NotificationHelper notificationHelper = new NotificationHelper(activity);
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            String id = notice.getString("id");
            if (!known.contains(id)) {
                dbHelper.insertNotice(notice.getString("time"), notice.getString("subject"), notice.getString("message"), id, "0");
                notificationHelper.showNotification(notice.getInt("id"), notice.getInt("id"), notice.getString("subject"), notice.getString("message"), userKey);
            }
        }
    }
}
