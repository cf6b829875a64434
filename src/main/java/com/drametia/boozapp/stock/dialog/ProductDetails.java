/*
 * Asks for a selling price and a stock level for one product variant and POSTs them to the
 * update-stock endpoint. The caller passes in the variant id, the market price, two values for a
 * label, and its own switch and name views. The dialog reports back only through those views. The
 * switch ends checked only when the server returns success, which also rewrites the name label
 * with the new selling price. Cancel, a false flag, a parse error and a network error all uncheck
 * it.
 */
package com.drametia.boozapp.stock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.utility.MyApplication;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProductDetails extends AppCompatDialogFragment {

    private EditText sellingPrice, availableStock;
    private RelativeLayout cancel, add;
    private ProgressBar progressBar;
    private String vId;
    /**
     * Market price, shown in the header. In the add handler and in updatePrice, a local and a
     * parameter with the same name hide it and hold the entered selling price instead.
     */
    private String price;
    private TextView header;
    private SwitchButton switchButton;
    private TextView name;
    /**
     * Inserted unchanged into the label text written on success.
     */
    private String kg,rs;

    /**
     * Leaves every field null. The handlers below dereference switchButton and name, which only
     * the six-argument constructor sets, so a dialog recreated with this one closes in onCreate.
     */
    public ProductDetails() {

    }

    public ProductDetails(String vId, String price, String kg, String rs, SwitchButton switchButton, TextView name) {
        this.vId = vId;
        this.price = price;
        // The caller's views are held directly, so this dialog changes them in place.
        this.switchButton = switchButton;
        this.kg=kg;
        this.rs=rs;
        this.name = name;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (switchButton == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog builder = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_details, null);
        init(view);
        // A tap outside doesn't close the dialog. The cancel button closes it and also unchecks
        // the switch.
        builder.setCanceledOnTouchOutside(false);
        header.setText("Market price is RS." + price);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                switchButton.setChecked(false);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local hides the market-price field, so from here on price is what the user
                // typed.
                String price = sellingPrice.getText().toString();
                String stock = availableStock.getText().toString();

                // The selling price is needed, since it goes into the caller's label. An empty stock
                // is sent as an empty string.
                if (price.length() <= 0 && stock.length() <= 0) {
                    sellingPrice.setError("Please enter a value");
                    availableStock.setError("Please enter a value");
                    Toast.makeText(view.getContext(), "Please enter veilded umber", Toast.LENGTH_LONG).show();
                } else if (price.length() <= 0) {
                    sellingPrice.setError("Please enter a value");
                } else {
                    updatePrice(view, builder, price, stock);
                }
            }
        });


        builder.setContentView(view);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return builder;
    }

    private void init(View view) {
        sellingPrice = view.findViewById(R.id.selling_price);
        availableStock = view.findViewById(R.id.available_stock);
        cancel = view.findViewById(R.id.cancel);
        add = view.findViewById(R.id.add);
        progressBar = view.findViewById(R.id.progress_ber);
        header = view.findViewById(R.id.header);
    }

    /**
     * price here is the entered selling price, sent as amount. The market-price field is not sent.
     */
    private void updatePrice(final View view, final Dialog builder, final String price, final String stock) {
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "update-stock";
        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    if (success) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(view.getContext(), "Stock is visible", Toast.LENGTH_LONG).show();
                        // With kg "1", rs "500" and an entered price "450", the label reads "1 Kg
                        // MRP -RS.500 SP -RS.450".
                        name.setText(kg + " Kg MRP -RS."+rs+" SP -RS."+price);
                        builder.dismiss();
                        switchButton.setChecked(true);
                    } else {
                        // A false flag keeps the dialog open with its values, so add can be tried
                        // again, but the switch is still unchecked.
                        Toast.makeText(view.getContext(), "Your id is not assign!", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        switchButton.setChecked(false);
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    builder.dismiss();
                    switchButton.setChecked(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(view.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                builder.dismiss();
                switchButton.setChecked(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body. If no id_user preference is saved, stockist_id
                // is sent empty.
                String uid = getUserId(view);
                params.put("stockist_id", uid);
                params.put("variant_id", vId);
                params.put("amount", price);
                params.put("stock", stock);
                // is_active is always "Yes": this dialog never sends any other value.
                params.put("is_active", "Yes");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private String getUserId(View view) {
        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("user_info_id", Context.MODE_PRIVATE);
        return sharedPreferences.getString("id_user", "");
    }
}
