package fendaRia.v4.sbspremium_demo;

import com.amulyakhare.textdrawable.TextDrawable;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.recharge.NetworkChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class EPinActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private TextView epinName;
	private EditText epinEdit, numberEdit;
	private ImageView epinImage;
    private Button submitButton, backButton;
    private ProgressDialog progressDialog;
	private NetworkChecker networkHelper;
    private String epinCode, cardNumber, serviceId, serviceName;
    private String baseUrl, downloadPath, brandName;
    private Boolean isOnline = false;
	
    private void requestFocusAndShowInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epin);

        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        brandName = prefs.getString("KEY_brand", null);
        baseUrl = prefs.getString("KEY_url", null);
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        		+ "/" + brandName;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        networkHelper = new NetworkChecker(getApplicationContext());
        isOnline = networkHelper.isOnline();

        Intent intent = getIntent();
        serviceId = intent.getStringExtra("strServiceId");
        serviceName = intent.getStringExtra("strServiceName");

        toolbar = findViewById(R.id.tool_bar1);
        toolbar.setTitle(brandName);
        setSupportActionBar(toolbar);

        epinImage = findViewById(R.id.epin_image);
        epinName = findViewById(R.id.epin_name);
        epinEdit = findViewById(R.id.et_epin);
        numberEdit = findViewById(R.id.et_number);
        submitButton = findViewById(R.id.btn_epin_submit);
        backButton = findViewById(R.id.btn_back_epin);

        int sId = Integer.parseInt(serviceId);
        if (sId == 8192) {
            numberEdit.setHint("Country code + Number");
        }

        final int textColor = R.color.default_color;
	    epinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	                v.setBackgroundResource(R.drawable.edit_text_focused);
	            } else {
	                v.setBackgroundResource(R.drawable.edit_text_normal);
	            }
	        }
	    });

        numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	                v.setBackgroundResource(R.drawable.edit_text_focused);
	            } else {
	                v.setBackgroundResource(R.drawable.edit_text_normal);
	            }
	        }
	    });
        epinName.setText("eCard request for " + serviceName);

        String nametext = serviceName.toLowerCase()
                .replaceAll(" ", "");
        String imageFile = downloadPath + "/" + nametext + ".png";

        File imgFile = new File(imageFile);
        if (imgFile.exists()) {
            epinImage.setBackgroundResource(R.drawable.button_background);
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
            epinImage.setImageBitmap(bitmap);
            epinImage.setPadding(8, 8, 8, 8);
        } else {
        	epinImage.setBackgroundResource(R.drawable.button_background);
        	// no downloaded logo: draw the first three letters of the service name
        	String gmailInitials = serviceName.replaceAll(" ", "");
        	gmailInitials = gmailInitials.substring(0, Math.min(3, gmailInitials.length()));
            TextDrawable drawable1 = TextDrawable.builder().beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC))
                    .toUpperCase()
                    .endConfig()
                    .buildRect(gmailInitials, 0);
            epinImage.setImageDrawable(drawable1);
            epinImage.setPadding(20, 20, 20, 20);
        }

        epinName.setTextColor(ContextCompat.getColor(this,textColor));

		submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            	if (!validateEpin()) {
                    return;
                }

                if (!validateNumber()) {
                    return;
                }

                if (isOnline) {
                    submitEpin();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
		
		numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	            	submitButton.performClick();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		        EPinActivity.this.finish();
			}
		});		
	}
	
	private void submitEpin() {

        epinCode = epinEdit.getText().toString();
        cardNumber = numberEdit.getText().toString();

		progressDialog.show();
		
		// Sending the request call to volley
		StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/ePin", 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject dataObj = new JSONObject(response);
							int success = dataObj.getInt("success");
							Intent intent;
							if(success == 1){
                                String msg = dataObj.getString("error");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
                            }
                            else if (success == 0){
                                String msg = dataObj.getString("error");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                            else if(success == 2){
                                Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
                            }
                            else if (success == 3){
                                Toast.makeText(getApplicationContext()," Ops! Your IP was blocked! ",Toast.LENGTH_SHORT).show();
                                intent = new Intent(EPinActivity.this, FakeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
                            }
                            else {
                                Toast.makeText(getApplicationContext()," Time Out. ",Toast.LENGTH_SHORT).show();
								intent = new Intent(EPinActivity.this, FakeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
                            }
						} 
						catch (Exception e) {
			            	progressDialog.dismiss();
			                Toast.makeText(getApplicationContext(), e.toString(),
			                		Toast.LENGTH_SHORT).show();
			            }
					}
				},
			    new Response.ErrorListener() {
			    	@Override
			    	public void onErrorResponse(VolleyError error) {
			        	progressDialog.dismiss();
			            Toast.makeText(getApplicationContext(), error.toString(),
			            		Toast.LENGTH_SHORT).show();
			        }
			    }) { 
			 
			        @Override
			        protected Map<String, String> getParams() {		         
			            Map<String, String> params = new HashMap<String, String>();
			            params.put("KEY_SID", serviceId);
			            params.put("KEY_EPIN", epinCode);
			            params.put("KEY_NUMBER", cardNumber);			            
			            return params;
			        } 
			    }; 
	
	    RequestQueue queue = Volley.newRequestQueue(this);  // this = context
	    request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 
	            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    queue.add(request);
	} // end submitEpin
	
	private boolean validateNumber() {
		String cardNumber = numberEdit.getText().toString();
        Pattern pattern = Pattern.compile( "^[0-9]{9,}$" );
        Matcher matcher = pattern.matcher(cardNumber);
        if (matcher.matches()) {
            numberEdit.setError(null);
            return true;
        }
        else {
            numberEdit.setError("Enter Valid Number");
            requestFocusAndShowInput(numberEdit);
            return false;
        }
    }
			
	private boolean validateEpin() {
		String topup = epinEdit.getText().toString();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(topup);
        if (matcher.matches()) {
            epinEdit.setError(null);
            return true;
        }
        else {
            epinEdit.setError("Enter Valid eCard");
            requestFocusAndShowInput(epinEdit);
            return false;
        }			
    }
}
