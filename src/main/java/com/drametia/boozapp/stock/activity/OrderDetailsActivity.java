/*
 * Shows the details of one order. onCreate binds the views, reads the order id from the launching
 * intent and calls getItems. getItems POSTs that id to the order/details endpoint through the
 * application's shared Volley queue. The success listener fills in the status, totals, date,
 * address, customer phone and the optional delivery agent. It then splits the order lines into
 * alcoholic and non-alcoholic lists, each shown through its own OrderItemsRecyclerVIew adapter.
 * The call button dials whatever number the agent field holds when it is tapped.
 */
package com.drametia.boozapp.stock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.recyclerView.OrderItemsRecyclerVIew;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * Set from the intent extra "order_id_items" and read by getParams only when Volley sends the
     * request, so it must be assigned before getItems runs.
     */
    private String orderId;
    private ImageView back;
    private ProgressBar progressBar;
    /**
     * Filled from the order/details response; agentPhone also supplies the number that the call
     * button dials.
     */
    private TextView address,time,phone,agentPhone,agentName,agentHeader,nonAlcTitle,alcTitle,itemTotal,deliveryPrice,total,order_status,orderNumber,itemTotalAlc;
    private RecyclerView recyclerViewAlc, recyclerViewNonAlc;
    private RelativeLayout agentField;
    /**
     * call starts the phone call; total_non_alc is the subtotal row hidden when the order has no
     * non-alcoholic lines.
     */
    private LinearLayout call,total_non_alc;
    /**
     * One adapter per list, created only when that list has at least one line.
     */
    private OrderItemsRecyclerVIew orderItemsRecyclerVIew,orderItemsRecyclerVIewNon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflation, view binding and listener setup share one try, so any failure here shows a
        // toast instead of closing the screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_order_details);
            // Must run before the listeners and getItems below, since both use the bound view
            // fields.
            init();
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    // Called right after onBackPressed so the closing transition uses these slide
                    // animations.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            // If the extra is missing, orderId is null and goes into the request params as is.
            orderId = getIntent().getStringExtra("order_id_items");
            getItems();
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission; a missing
                        // permission or an unhandled intent throws, and the catch turns that into
                        // a toast. With no agent assigned, the number is whatever agentPhone holds
                        // from the layout.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + agentPhone.getText().toString())));
                    }catch(Exception e){
                        Log.e("callError",e.getMessage());
                        Toast.makeText(getApplicationContext(),"Unable to call", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception e){
            Toast.makeText(this,"Error: "+e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds every view field; it must follow setContentView, or findViewById finds nothing.
     */
    private void init() {
        back=findViewById(R.id.back_arrow);
        progressBar=findViewById(R.id.progress_ber);
        address=findViewById(R.id.address);
        time=findViewById(R.id.time);
        phone=findViewById(R.id.phone);
        agentPhone=findViewById(R.id.agent_phone);
        agentName=findViewById(R.id.agent_name);
        agentHeader=findViewById(R.id.agent_header);
        agentField=findViewById(R.id.agent_field);
        recyclerViewAlc =findViewById(R.id.recycler_view_alc);
        recyclerViewNonAlc =findViewById(R.id.recycler_view_non_alc);
        alcTitle=findViewById(R.id.alc_title);
        nonAlcTitle=findViewById(R.id.non_alc_title);
        itemTotal=findViewById(R.id.item_total);
        deliveryPrice=findViewById(R.id.delivery_charge);
        total=findViewById(R.id.total);
        order_status=findViewById(R.id.order_status);
        call=findViewById(R.id.call);
        orderNumber=findViewById(R.id.order_number);
        itemTotalAlc=findViewById(R.id.item_total_alc);
        total_non_alc=findViewById(R.id.total_non_alc);
    }

    private void getItems() {
        // Stays visible until the response or error listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL+"order/details";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    if (success) {
                        // Hidden before parsing, so the bar is already gone if a field below is
                        // missing; the catch hides it again.
                        progressBar.setVisibility(View.GONE);
                        JSONObject data = json1.getJSONObject("data");
                        JSONObject orderstatus = data.getJSONObject("orderstatus");
                        order_status.setText(orderstatus.getString("name"));
                        // Amounts are the server's strings with a ₹ prefix, so "250" becomes
                        // "₹250"; no numeric parsing is done.
                        itemTotal.setText("₹"+data.getString("addon_total"));
                        deliveryPrice.setText("₹"+data.getString("delivery_fees"));
                        total.setText("₹"+data.getString("gross_total"));
                        orderNumber.setText(data.getString("order_number"));
                        itemTotalAlc.setText("₹"+data.getString("total_store_product_amount"));
                        time.setText(data.getString("order_date")+", "+data.getString("order_time"));
                        JSONObject useraddress = data.getJSONObject("useraddress");
                        address.setText(useraddress.getString("area"));
                        JSONObject user = data.getJSONObject("user");
                        phone.setText(user.getString("mobile_number"));
                        // A JSON null under deliveryagent comes back from getString as the text
                        // "null". In that case both agent rows are hidden; otherwise the agent
                        // object supplies the name and phone.
                        if (data.getString("deliveryagent").equals("null"))
                        {
                            agentField.setVisibility(View.GONE);
                            agentHeader.setVisibility(View.GONE);
                        }
                        else {
                            JSONObject deliveryagent = data.getJSONObject("deliveryagent");
                            agentName.setText(deliveryagent.getString("full_name"));
                            agentPhone.setText(deliveryagent.getString("mobile_number"));
                        }
                        JSONArray ordervariants = data.getJSONArray("ordervariants");
                        // Four parallel lists per group: index i in each describes the same order
                        // line, so all four are appended together.
                        ArrayList<String> name = new ArrayList<>();
                        ArrayList<String> quantity = new ArrayList<>();
                        ArrayList<String> price = new ArrayList<>();
                        ArrayList<String> totalPrice = new ArrayList<>();
                        ArrayList<String> nameNon = new ArrayList<>();
                        ArrayList<String> quantityNon = new ArrayList<>();
                        ArrayList<String> priceNon = new ArrayList<>();
                        ArrayList<String> totalPriceNon = new ArrayList<>();
                        if (ordervariants.length()>0) {

                            for (int i = 0; i < ordervariants.length(); i++) {
                                JSONObject varientObj = ordervariants.getJSONObject(i);
                                JSONObject productvariant = varientObj.getJSONObject("productvariant");
                                JSONObject product = productvariant.getJSONObject("product");
                                JSONObject productcategory = product.getJSONObject("productcategory");
                                // Only the exact, case-sensitive type "Alcoholic" goes to the
                                // first group; any other value goes to the non-alcoholic group.
                                if (productcategory.getString("type").equals("Alcoholic")) {
                                    quantity.add(varientObj.getString("quantity"));
                                    price.add("₹" + varientObj.getString("price"));
                                    totalPrice.add("₹" + varientObj.getString("total_amount"));
                                    // Alcoholic lines show the product and variant names, so
                                    // product "Rum" with variant "750ml" gives "Rum [750ml]".
                                    // Non-alcoholic lines show only the variant name.
                                    name.add(product.getString("name") + " [" + productvariant.getString("name")+"]");
                                }
                                else {
                                    quantityNon.add(varientObj.getString("quantity"));
                                    priceNon.add("₹" + varientObj.getString("price"));
                                    totalPriceNon.add("₹" + varientObj.getString("total_amount"));
                                    nameNon.add(productvariant.getString("name"));
                                }
                            }
                            // An empty group gets no adapter and its title is hidden; the
                            // non-alcoholic group also hides its subtotal row.
                            if (name.size()>0) {
                                orderItemsRecyclerVIew = new OrderItemsRecyclerVIew(OrderDetailsActivity.this, name,
                                        quantity, price, totalPrice);
                                recyclerViewAlc.setAdapter(orderItemsRecyclerVIew);
                            }
                            else {
                                alcTitle.setVisibility(View.GONE);
                            }
                            if (nameNon.size()>0) {
                                orderItemsRecyclerVIewNon = new OrderItemsRecyclerVIew(OrderDetailsActivity.this, nameNon,
                                        quantityNon, priceNon, totalPriceNon);
                                recyclerViewNonAlc.setAdapter(orderItemsRecyclerVIewNon);
                            }
                            else {
                                nonAlcTitle.setVisibility(View.GONE);
                                total_non_alc.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // With no order lines at all, both list titles stay visible and only
                            // this toast is shown.
                            Toast.makeText(OrderDetailsActivity.this, "Item not found", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // success false in the reply: nothing is filled in and the views keep
                        // their layout values.
                        Toast.makeText(OrderDetailsActivity.this,"No item found", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any missing key or wrong type in the response lands here and shows the JSON
                    // exception's message.
                    Toast.makeText(OrderDetailsActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Network failures and HTTP error codes both end here.
                Toast.makeText(OrderDetailsActivity.this,"Server error: "+ error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id",orderId);
                return params;
            }

        };
        // Empties the shared queue's cache before queueing, so no stored response is reused for
        // this order.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
