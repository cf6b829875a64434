/*
 * Shows the current stockist's ongoing orders in a swipe-to-refresh list. Creating the view binds
 * the widgets and starts the first load, and each swipe repeats that load. A load posts the
 * stockist id to the "on-going/orders" endpoint, turns every returned order into one entry in each
 * of nine parallel string lists, reverses them together and hands them to a new adapter. The first
 * load and every refresh share the progress bar and the swipe spinner, and each outcome path stops
 * whichever of them it may have started.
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

public class OnGoingOrder extends Fragment {

    private String mParam1;
    private String mParam2;
    /**
     * Replaced by a newly built adapter on every non-empty successful load.
     */
    private NewOrderRecyclerView newOrderRecyclerView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Container for the list; it is shown and hidden opposite tvNoorderFound, so only one of the
     * two is visible after a load.
     */
    private LinearLayout lyFull;
    private TextView tvNoorderFound;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public OnGoingOrder() {
    }

    /**
     * Stores both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2; onCreate reads
     * them back, and fragment arguments are kept when the system recreates the fragment.
     */
    public static OnGoingOrder newInstance(String param1, String param2) {
        OnGoingOrder fragment = new OnGoingOrder();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the public no-argument constructor,
        // and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept final so the refresh listener and the request callbacks can use it for a context.
        final View view = inflater.inflate(R.layout.fragment_tab2, container, false);
        init(view);
        Log.e("ongoing  st",""+ StockistId.stokist_id);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture shows its own spinner, so the centre progress bar stays hidden
                // during a refresh.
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
        // The first load uses the centre progress bar, and the request callbacks hide it again
        // whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        getOrder(view);

    }

    /**
     * Posts the stockist id and rebuilds the adapter from the "data" array; every call uses the
     * app's one request queue.
     */
    private void getOrder(final View view) {
        String URL = MyApplication.BASE_URL + "on-going/orders";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    Log.e("ongoing",""+json1);
                    boolean success = json1.getBoolean("success");
                    // A false "success" is handled like having no orders: the list container is
                    // hidden and the no-orders text shown.
                    if (success) {
                        pullToRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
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
                        // An empty array leaves the previous adapter in place but hides its
                        // container, so earlier rows are not visible.
                        if (allOrder.length() > 0) {
                            lyFull.setVisibility(View.VISIBLE);
                            tvNoorderFound.setVisibility(View.GONE);
                            // Each order appends exactly one value to every list, so index i
                            // refers to the same order in all nine; the adapter relies on that
                            // alignment.
                            for (int i = 0; i < allOrder.length(); i++) {
                                JSONObject orderObj = allOrder.getJSONObject(i);
                                // A count of "3" becomes "3 ITEMS".
                                noOfItem.add(orderObj.getString("no_of_items")+" ITEMS");
                                orderStatus.add(orderObj.getString("status"));
                                suborder_id.add(orderObj.getString("id"));
                                order_id.add(orderObj.getString("suborder_number"));
                                order_id_item.add(orderObj.getString("order_id"));
                                // The amount comes from the suborder's store_product_amount, not
                                // the parent order; "250" becomes "₹250".
                                order_amount.add("₹"+orderObj.getString("store_product_amount"));
                                // Date, time and customer name come from the nested order and its
                                // user; a missing key throws JSONException and jumps to the catch
                                // block before the adapter is touched.
                                JSONObject order = orderObj.getJSONObject("order");
                                time.add(order.getString("order_date") + ", " + order.getString("order_time"));
                                JSONObject user = order.getJSONObject("user");
                                name.add(user.getString("first_name") + " " + user.getString("last_name"));

                                JSONArray useraddresses = user.getJSONArray("useraddresses");

                                if (useraddresses.length() > 0) {
                                    for (int j = 0; j < useraddresses.length(); j++) {
                                        JSONObject addressObj = useraddresses.getJSONObject(j);
                                        String is_default = addressObj.getString("is_default");
                                        // Only the first address whose is_default is exactly
                                        // "Yes" supplies the area; the comparison is case-sensitive.
                                        if (is_default.equals("Yes")) {
                                            order_address.add(addressObj.getString("area"));
                                            break;
                                        }
                                    }

                                }
                                // Worked case: after the second order, name holds two entries; if
                                // that user had no "Yes" address, order_address holds one, so one
                                // placeholder brings it back to two.
                                if (order_address.size() < name.size()) {
                                    // A user with no address marked default, or none saved, gets the
                                    // placeholder text so the address list still gains an entry.
                                    order_address.add("not found");
                                }


                            }
                            // Every list is reversed the same way, so alignment holds; orders
                            // arriving as A, B, C are shown as C, B, A.
                            Collections.reverse(name);
                            Collections.reverse(time);
                            Collections.reverse(order_id);
                            Collections.reverse(order_amount);
                            Collections.reverse(order_address);
                            Collections.reverse(noOfItem);
                            Collections.reverse(orderStatus);
                            Collections.reverse(suborder_id);
                            Collections.reverse(order_id_item);
                            // A new adapter is built on each successful load instead of updating
                            // the old one, and "on_going" is passed as a fixed tag.
                            newOrderRecyclerView = new NewOrderRecyclerView(view.getContext(), name, time, order_id, order_amount,
                                    order_address, noOfItem, orderStatus, suborder_id,"on_going",order_id_item);
                            recyclerView.setAdapter(newOrderRecyclerView);
                        } else{
                            lyFull.setVisibility(View.GONE);
                            tvNoorderFound.setVisibility(View.VISIBLE);
                            pullToRefresh.setRefreshing(false);
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                        lyFull.setVisibility(View.GONE);
                        tvNoorderFound.setVisibility(View.VISIBLE);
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
                // Network failures and HTTP error statuses arrive here; both spinners stop and the
                // error message is shown after a fixed prefix.
                progressBar.setVisibility(View.GONE);
                pullToRefresh.setRefreshing(false);
                Toast.makeText(view.getContext(), "Product empty: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the form body, so the stockist id is read
                // at send time, not when the request object is created.
                params.put("stokist_id", StockistId.stokist_id);
                return params;
            }
        };

        // Clears every cached response in the app-wide queue, not only those for this URL, before
        // the request is queued.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);

    }


}
