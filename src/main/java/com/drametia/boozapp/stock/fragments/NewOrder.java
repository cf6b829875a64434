/*
 * Loads the stockist's new orders from the server and lists them, showing either the list
 * container or a no-order text. Its parsing follows the delivered list, with three differences:
 * the status comes from each suborder's own "status", the amount from store_product_amount, and
 * the adapter mode is "new". Pull-to-refresh calls getOrder again in place on the same view, and a
 * new adapter replaces the old one on each successful load. Each outcome, including a parse
 * exception and a network error, hides the progress bar and stops the swipe spinner.
 */
package com.drametia.boozapp.stock.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.stock.recyclerView.NewOrderRecyclerView;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewOrder extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private RecyclerView recyclerView;
    private NewOrderRecyclerView newOrderRecyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout pullToRefresh;
    private TextView tvNoorderFound;
    /**
     * lyFull holds the order list. It is shown only when at least one order comes back and is
     * hidden otherwise.
     */
    private LinearLayout lyFull;

    public NewOrder() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOrder.
     */
    public static NewOrder newInstance(String param1, String param2) {
        NewOrder fragment = new NewOrder();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_tab1, container, false);

        init(view);

        // The progress bar is shown only for the first load, so getOrder itself does not show it.
        progressBar.setVisibility(View.VISIBLE);

        getOrder(view);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On refresh the progress bar is hidden, leaving the swipe spinner as the only
                // indicator.
                progressBar.setVisibility(View.GONE);
                getOrder(view);
            }
        });

        return view;
    }

    private void init(View view) {
         progressBar = view.findViewById(R.id.progress_ber);
         recyclerView = view.findViewById(R.id.recycler_view);
         pullToRefresh = view.findViewById(R.id.pullToRefresh);
         lyFull = view.findViewById(R.id.lyFull);
        tvNoorderFound = view.findViewById(R.id.tvNoorderFound);
        // The current stockist id is logged at error level each time the views are bound.
        Log.e("neworder  st", StockistId.stokist_id + "");
    }

    /*==================================================================================================================
     *                                          API
     *=================================================================================================================*/

    private void getOrder(View view) {

        // The new-order list is fetched by POST to this endpoint, with the stockist id as a form
        // parameter.
        String URL = MyApplication.BASE_URL + "orders";

        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json1 = new JSONObject(response);
                    // The whole parsed response is written to the log at error level.
                    Log.e("newOrder",json1+"");
                    boolean success = json1.getBoolean("success");
                    // setRefreshing(false) runs on every path, the catch block and error listener
                    // included, so a failed refresh stops the swipe spinner too.
                    if (success) {
                        progressBar.setVisibility(View.GONE);
                        pullToRefresh.setRefreshing(false);
                        JSONArray allOrder = json1.getJSONArray("data");
                        ArrayList<String> name = new ArrayList<>();
                        ArrayList<String> time = new ArrayList<>();
                        ArrayList<String> order_id = new ArrayList<>();
                        ArrayList<String> order_amount = new ArrayList<>();
                        ArrayList<String> order_address = new ArrayList<>();
                        ArrayList<String> noOfItem = new ArrayList<>();
                        ArrayList<String> orderStatus = new ArrayList<>();
                        ArrayList<String> suborder_id = new ArrayList<>();
                        ArrayList<String> order_id_item = new ArrayList<>();
                        if (allOrder.length() > 0) {
                            // With orders present, the list container is shown and the no-order
                            // text is hidden.
                            lyFull.setVisibility(View.VISIBLE);
                            tvNoorderFound.setVisibility(View.GONE);
                            for (int i = 0; i < allOrder.length(); i++) {
                                JSONObject orderObj = allOrder.getJSONObject(i);

                                noOfItem.add(orderObj.getString("no_of_items")+" ITEMS");
                                // The status is read from the suborder itself, not from the nested
                                // order's laststatus as in the delivered list.
                                orderStatus.add(orderObj.getString("status"));
                                suborder_id.add(orderObj.getString("id"));
                                order_id.add(orderObj.getString("suborder_number"));
                                order_id_item.add(orderObj.getString("order_id"));
                                // The amount is the suborder's store_product_amount with a rupee
                                // sign, for example "120" becomes "₹120".
                                order_amount.add("₹"+orderObj.getString("store_product_amount"));
                                JSONObject order = orderObj.getJSONObject("order");
                                time.add(order.getString("order_date")+", "+order.getString("order_time"));

                                JSONObject user = order.getJSONObject("user");
                                name.add(user.getString("first_name") +" "+user.getString("last_name"));

                                // The area of the first address marked exactly "Yes" is added. None
                                // marked, or no addresses, adds "not found", so each order adds one
                                // entry.
                                JSONArray useraddresses = user.getJSONArray("useraddresses");
                                if (useraddresses.length()>0){
                                    for (int j = 0; j < useraddresses.length(); j++) {
                                        JSONObject addressObj= useraddresses.getJSONObject(j);

                                        String is_default = addressObj.getString("is_default");
                                        if (is_default.equals("Yes")){
                                            order_address.add(addressObj.getString("area"));
                                            break;
                                        }
                                    }

                                }
                                // name already holds this order's entry, so a shorter
                                // order_address means no "Yes" address was found, and "not found"
                                // keeps the two lists the same length.
                                if (order_address.size() < name.size()) {
                                    order_address.add("not found");
                                }
                            }

                            // All nine lists are reversed together, so each index still describes
                            // one order, and the server's last order is shown first.
                            Collections.reverse(name);
                            Collections.reverse(time);
                            Collections.reverse(order_id);
                            Collections.reverse(order_amount);
                            Collections.reverse(order_address);
                            Collections.reverse(noOfItem);
                            Collections.reverse(orderStatus);
                            Collections.reverse(suborder_id);
                            Collections.reverse(order_id_item);

                            // The new adapter replaces any earlier one, so a refresh swaps the
                            // whole list rather than merging into it.
                            newOrderRecyclerView = new NewOrderRecyclerView(view.getContext(),name,time,order_id,order_amount,order_address,noOfItem,orderStatus,suborder_id,"new",order_id_item);
                            recyclerView.setAdapter(newOrderRecyclerView);
                        }else {
                            lyFull.setVisibility(View.GONE);
                            tvNoorderFound.setVisibility(View.VISIBLE);
                            // An empty data array hides the container and shows the no-order text.
                            pullToRefresh.setRefreshing(false);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        lyFull.setVisibility(View.GONE);
                        tvNoorderFound.setVisibility(View.VISIBLE);
                        // When the server reports failure, the screen shows the same empty state
                        // as for an empty data array.
                        pullToRefresh.setRefreshing(false);
                    }

                } catch (Exception e) {
                    Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    pullToRefresh.setRefreshing(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                pullToRefresh.setRefreshing(false);
                // A network error shows its message in a toast but leaves the list and the
                // no-order text as they were.
                Toast.makeText(view.getContext(), "Product empty: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("stokist_id", StockistId.stokist_id);

                return params;
            }
        };
        // Every load and refresh uses the app's one queue, and its cache is cleared before queuing.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
