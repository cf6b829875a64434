/*
 * Shows the phone number it was given and checks the typed code against the "otp" extra. On a
 * match it stores the stockist id it was given, starts the home screen and closes itself.
 */
package com.drametia.boozapp.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;

/**
 * Takes the one-time code that SigningInActivity received for the phone number. The right code
 * makes this stockist the signed-in one and opens the home screen.
 */
public class OtpActivity extends AppCompatActivity {

    private TextView phone;
    private EditText otp;
    private Button verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.activity_otp);
        init();
        // Final so that the click listener reads the same extras on every tap.
        final Intent intent = getIntent();
        phone.setText(intent.getStringExtra("phone"));

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = otp.getText().toString();
                if (code.length() == 0) {
                    otp.setError("Enter the code");
                } else if (!code.equals(intent.getStringExtra("otp"))) {
                    otp.setError("Wrong code");
                } else {
                    signIn(intent.getStringExtra("stokist_id"));
                }
            }
        });
    }

    private void init() {
        phone = findViewById(R.id.phone);
        otp = findViewById(R.id.otp);
        verify = findViewById(R.id.verify);
    }

    // Every screen reads the signed-in stockist from one of these three places.
    private void signIn(String stokistId) {
        StockistId.stokist_id = stokistId;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        getSharedPreferences("user_info_id", MODE_PRIVATE).edit().putString("id_user", stokistId).apply();
        MyApplication.stokistType = StockistId.getStockistType();
        startActivity(new Intent(getApplicationContext(), NewOrdersActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // finish() drops this screen, so pressing back on the home screen does not return to code
        // entry.
        finish();
    }
}
