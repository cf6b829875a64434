/*
 * Shows the items of one order in a dialog. The order id travels in the fragment arguments:
 * onCreateDialog reads it and starts getItems, and the request posts it with the stockist id to
 * the order/details endpoint. The response's order variants are filtered to those whose product
 * category type matches the app's stockist type, and the remaining names and quantities fill the
 * list. The close image dismisses the dialog, and so does an order with no variants.
 */
package com.drametia.boozapp.stock.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.stock.recyclerView.ItemsRecyclerVIew;
import com.drametia.boozapp.utility.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsDialog extends AppCompatDialogFragment {


    /**
     * The circular image is also the close button.
     */
    private CircleImageView close;
    private RecyclerView recyclerView;
    private String orderId;
    private ItemsRecyclerVIew itemsRecyclerVIew;
    private ProgressBar progressBar;

    /** Used when the system recreates the dialog; the order id then comes from the arguments. */
    public ItemsDialog() {
    }

    /**
     * The id is kept in the arguments rather than in a field, so it survives when the fragment is
     * recreated through the empty constructor.
     */
    public ItemsDialog(String order_id) {
        Bundle args = new Bundle();
        args.putString("order_id", order_id);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // This must run before getItems, whose getParams reads orderId when the body is built.
        orderId = getArguments().getString("order_id");
        final Dialog builder = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_items, null);
        init(view);
        getItems(view,builder);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        builder.setContentView(view);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return builder;
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        close = view.findViewById(R.id.profile_image);
        progressBar = view.findViewById(R.id.progress_ber);
    }

    private void getItems(View view, Dialog builder) {
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "order/details";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    Log.e("order detaild",""+json1);
                    boolean success = json1.getBoolean("success");
                    if (success) {

                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = json1.getJSONObject("data");

                        JSONArray ordervariants = jsonObject.getJSONArray("ordervariants");

                        ArrayList<String> name = new ArrayList<>();
                        ArrayList<String> quantity = new ArrayList<>();
                        if (ordervariants.length()>0) {

                            for (int i = 0;i<ordervariants.length();i++) {

                                JSONObject varientObj = ordervariants.getJSONObject(i);
                                // Each variant must carry productvariant.product.productcategory.
                                // If any level is missing, the code throws into the catch and no
                                // list is shown.
                                JSONObject productcategory = varientObj.getJSONObject("productvariant").getJSONObject("product").getJSONObject("productcategory");

                                // Only variants of the stockist's own category type are kept. For
                                // example, an order with one variant of that type and one of
                                // another type shows a single row. If none match, the list is set
                                // empty and no toast appears.
                                if (MyApplication.stokistType.equals(productcategory.getString("type"))) {
                                    // quantity and name are added in the same step, so index i of
                                    // each list refers to the same variant.
                                    quantity.add(ordervariants.getJSONObject(i).getString("quantity"));
                                    JSONObject productvariant = varientObj.getJSONObject("productvariant");
                                    name.add(productvariant.getString("name"));
                                }

                            }

                            itemsRecyclerVIew = new ItemsRecyclerVIew(view.getContext(),name,quantity);
                            recyclerView.setAdapter(itemsRecyclerVIew);

                        }else {
                            // An order with no variants closes the dialog after this toast. A
                            // false success flag instead leaves the dialog open.
                            Toast.makeText(view.getContext(), "Item not found",
                                    Toast.LENGTH_LONG).show();
                            builder.dismiss();
                        }

                    } else {
                        Toast.makeText(view.getContext(), "No item found",
                                Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    Toast.makeText(view.getContext(),e.getMessage(),
                            Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(view.getContext(),"Server error: "+error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", orderId);
                // Sent under the key stokist_id, with the id taken from the static StockistId
                // field.
                params.put("stokist_id", StockistId.stokist_id);
                return params;
            }
        };

        // Empties the whole cache of the queue MyApplication returns before this request is
        // queued, not only this URL's entry.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);

    }
}
