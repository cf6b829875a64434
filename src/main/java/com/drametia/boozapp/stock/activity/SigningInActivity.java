/*
 * Phone-number sign-in screen. The login button accepts only exactly ten entered characters, then
 * getOtp POSTs the number with the stored notification token to the mobile-number endpoint. On
 * success, the stockist type is stored through StockistId. The reply's otp and id go with the
 * phone number to OtpActivity, and this screen finishes. Any failure only hides the progress bar
 * and shows a toast. The stockist id and type are cleared before each request.
 */
package com.drametia.boozapp.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SigningInActivity extends AppCompatActivity {

    private EditText phone;
    private Button login;
    private String noti_token;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_signing_in);
            init();
            // Read again in getOtp, so a token stored after the screen opened is still sent.
            noti_token=MyApplication.share_notification.getString("notification",null);

            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phoneNo = phone.getText().toString();
                    // phoneNo.length() and phone.length() both measure the entered text, so only
                    // exactly ten characters pass. For example, "98765" (five) sets the field
                    // error and sends nothing.
                    if (phoneNo.length() == 0 || phone.length() < 10 || phone.length() > 10) {

                        phone.setError("Enter valid phone no");

                    } else {
                        // Hidden again by every success, failure and error path in getOtp.
                        progressBar.setVisibility(View.VISIBLE);
                        getOtp(phoneNo);
                    }

                }
            });
        }catch (Exception e) {
            Toast.makeText(this,"Error: "+e,Toast.LENGTH_LONG).show();
        }
    }


    private void init() {
        progressBar=findViewById(R.id.progress_ber);
        phone=findViewById(R.id.phone);
        login = findViewById(R.id.login);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getOtp(final String phoneNo)
    {
        noti_token=MyApplication.share_notification.getString("notification",null);
        // A missing token is sent as an empty device_token instead of a null map value.
        if (noti_token==null)
        {
            noti_token="";
        }
        // Clears earlier stockist values so a failed lookup leaves none set; a successful reply
        // sets the type again below.
        StockistId.stokist_id = "";
        MyApplication.stokistType="";
        String URL = MyApplication.BASE_URL+"mobile-number";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    // data is read as a string before success is checked, so a reply without data
                    // falls into the catch. An object under data comes back as its JSON text and
                    // is parsed again on success.
                    String data=json1.getString("data");
                    boolean success = json1.getBoolean("success");
                    if (success) {
                        JSONObject json2 =new JSONObject(data);
                        String otp=json2.getString("otp");
                        String stokist_id=json2.getString("id");
                        StockistId.setStockistType(json2.getString("type"));
                        Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                        intent.putExtra("phone",phoneNo);
                        intent.putExtra("otp",otp);
                        intent.putExtra("stokist_id",stokist_id);
                        progressBar.setVisibility(View.GONE);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // finish takes sign-in off the back stack, so going back from OtpActivity
                        // does not return here.
                        finish();
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"This mobile number does not exists",Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"Error: "+e,Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",""+error);
                // Every Volley error, including server error codes, is reported as offline; the
                // log keeps the actual error.
                Toast.makeText(getApplicationContext(),"You are offline",Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // phoneNo is the final parameter captured from the click, sent as a form field.
                params.put("mobile_number",phoneNo);
                params.put("device_token",noti_token);
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }
}
