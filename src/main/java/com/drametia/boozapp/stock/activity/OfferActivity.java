/*
 * Lists the stockist's offers and opens a dialog for adding one. onCreate binds views, wires the
 * back and add buttons and calls getOffer. getOffer posts the saved user id to "offers" and turns
 * each returned object into display strings for OfferRecyclerViewAdapter. Pull-to-refresh runs
 * getOffer again.
 */
package com.drametia.boozapp.stock.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.dialog.AddOffer;
import com.drametia.boozapp.stock.javaclass.OfferRecyclerViewAdapter;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout pull;
    private OfferRecyclerViewAdapter adapter;
    private RelativeLayout addOffer;
    private LinearLayout back;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        init();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getOffer();

        pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOffer();
                // The refresh spinner stops right after the request is queued, not when the
                // response arrives; progressBar stays visible until the request ends.
                pull.setRefreshing(false);

            }
        });

        addOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOffer();
            }
        });
    }

    private void init(){
        recyclerView = findViewById(R.id.item_list);
        progressBar = findViewById(R.id.progress_ber);
        pull = findViewById(R.id.pullToRefresh);
        back = findViewById(R.id.back);
        addOffer = findViewById(R.id.add_offer);
    }

    private void addOffer() {
        AddOffer dialog = new AddOffer();
        // The dialog fragment is shown under the tag "PopUpOtpVerification".
        dialog.show(getSupportFragmentManager(), "PopUpOtpVerification");
    }

   /**
    * Builds parallel lists in response order, one entry per offer, and passes name, percentage,
    * code and date to the adapter. On a false flag, a parse failure or a network error, the
    * progress bar is hidden and a toast is shown. Any adapter set by an earlier call stays in
    * place.
    */
   private void getOffer(){
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL+"offers";

        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    final Boolean status = jsonObject.getBoolean("success");
                    if (status){
                        progressBar.setVisibility(View.GONE);
                        JSONArray allProduct = jsonObject.getJSONArray("data");

                        final ArrayList<String> offerName = new ArrayList<>();
                        final ArrayList<String> offerCode = new ArrayList<>();
                        final ArrayList<String> offerDate = new ArrayList<>();
                        final ArrayList<String> offerPercentage = new ArrayList<>();
                        final ArrayList<String> offerImageUrl = new ArrayList<>();

                        // getString throws if any offer lacks one of these keys; that aborts the
                        // whole list and ends in the catch toast.
                        for (int i = 0; i < allProduct.length();i++){
                            JSONObject allProductObj = allProduct.getJSONObject(i);

                            offerName.add(allProductObj.getString("offer_text"));
                            offerCode.add(allProductObj.getString("coupon_code"));
                            offerDate.add(allProductObj.getString("expiry_date"));

                            // no percentage given: show the flat amount instead
                            if (allProductObj.getString("discount_percentage").equals("null")){
                                offerPercentage.add(" RS."+allProductObj.getString("amount"));
                            }
                            else{
                                offerPercentage.add(allProductObj.getString("discount_percentage")+"%");
                            }
                        }

                        // offerCode gets one entry per array element, so this checks whether the
                        // response held any offers. With none, only a toast appears and the old
                        // adapter is kept.
                        if(offerCode.size() > 0){
                            adapter = new OfferRecyclerViewAdapter(OfferActivity.this,offerName,offerPercentage,offerCode,offerDate);
                            recyclerView.setAdapter(adapter);
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();

                        }

                    }
                    else{
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "No Data Found",Toast.LENGTH_LONG).show();


                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Request failed: " + volleyError.getMessage(), Toast.LENGTH_LONG).show();


            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> parameters = new HashMap<String, String>();

                // getParams runs when Volley builds the body, so the id is read from preferences
                // at send time.
                String user_id = getSavedUserId();

                parameters.put("stockist_id", user_id);

                return parameters;
            }
        };
        // No cache clearing or cancellation happens here, unlike the stock screen's loads, so
        // overlapping refreshes each set the adapter in the order their responses arrive.
        requestQueue.add(stringRequest);
    }


    /**
     * Reads the id from the private "user_info_id" preferences under "id_user", returning "" when
     * nothing is saved.
     */
    private String getSavedUserId() {
        SharedPreferences sf = getApplicationContext().getSharedPreferences("user_info_id", MODE_PRIVATE);
        return sf.getString("id_user", "");
    }
}
