/*
 * Shows the stockist's rejected orders, posting the stockist id to "rejected/orders" and parsing
 * the reply the same way as the ongoing list. Creating the view binds the widgets and loads at
 * once. The parsed orders become nine parallel lists, which are reversed together and passed to a
 * fresh adapter. Unlike the ongoing list, the amount is the parent order's gross total and the
 * status is the name of the order's last status. A swipe does not reload in place; it finishes the
 * hosting activity and starts it again.
 */
package com.drametia.boozapp.stock.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Rejected extends Fragment {

    private String mParam1;
    private String mParam2;
    private NewOrderRecyclerView newOrderRecyclerView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout pullToRefresh;
    TextView tvNoorderFound;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public Rejected() {
    }
    /**
     * Stores both strings in the argument bundle, and onCreate reads them back.
     */
    public static Rejected newInstance(String param1, String param2) {
        Rejected fragment = new Rejected();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null arguments mean the no-argument constructor was used, and both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delivered, container, false);
        init(view);

        // getOrder shows the progress bar itself, so init only binds the widgets.
        getOrder(view);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The activity is finished and restarted with its own intent, so this fragment is
                // rebuilt and loads again through onCreateView; the swipe spinner is not stopped
                // in this listener.
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });
        return view;
    }

    private void init(View view) {
        progressBar = view.findViewById(R.id.progress_ber);
        recyclerView = view.findViewById(R.id.recycler_view);
        pullToRefresh = view.findViewById(R.id.pullToRefresh);
        tvNoorderFound = view.findViewById(R.id.tvNoorderFound);
    }

    private void getOrder(final View view) {
        // Shown before the request is queued; the response and error callbacks both hide it again.
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "rejected/orders";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    // On success the message is hidden and the progress bar stopped before
                    // parsing; only an empty array turns the message back on.
                    if (success) {
                        tvNoorderFound.setVisibility(View.GONE);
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
                        // With an empty array the adapter is left unchanged and the no-orders
                        // message is shown again.
                        if (allOrder.length() > 0) {
                            // Each order adds one value to every list, keeping index i aligned
                            // across all nine for the adapter.
                            for (int i = 0; i < allOrder.length(); i++) {
                                JSONObject orderObj = allOrder.getJSONObject(i);
                                // A count of "3" becomes "3 ITEMS".
                                noOfItem.add(orderObj.getString("no_of_items")+" ITEMS");
                                suborder_id.add(orderObj.getString("id"));
                                order_id.add(orderObj.getString("suborder_number"));
                                order_id_item.add(orderObj.getString("order_id"));
                                JSONObject order = orderObj.getJSONObject("order");
                                // The amount is the parent order's gross_total with a rupee sign,
                                // so "1200" becomes "₹1200".
                                order_amount.add("₹"+order.getString("gross_total"));
                                time.add(order.getString("order_date") + ", " + order.getString("order_time"));
                                JSONObject user = order.getJSONObject("user");
                                name.add(user.getString("first_name") + " " + user.getString("last_name"));
                                // The status is the name inside the order's laststatus object; a
                                // missing laststatus throws and ends in the catch block with the
                                // adapter unchanged.
                                JSONObject laststatus = order.getJSONObject("laststatus");
                                orderStatus.add(laststatus.getString("name"));

                                JSONArray useraddresses = user.getJSONArray("useraddresses");

                                if (useraddresses.length() > 0) {
                                    for (int j = 0; j < useraddresses.length(); j++) {
                                        JSONObject addressObj = useraddresses.getJSONObject(j);
                                        String is_default = addressObj.getString("is_default");
                                        // Only the first address marked exactly "Yes"
                                        // contributes its area.
                                        if (is_default.equals("Yes")) {
                                            order_address.add(addressObj.getString("area"));
                                            break;
                                        }
                                    }

                                }
                                // Worked case: with three orders parsed, name holds three; if the
                                // third user had no "Yes" address, order_address holds two, and
                                // the placeholder brings it to three.
                                if (order_address.size() < name.size()) {
                                    // Users without an address marked default get a placeholder so
                                    // the address list still gains an entry.
                                    order_address.add("not found");
                                }


                            }
                            // Reversing every list the same way shows the last array element
                            // first, so A, B, C becomes C, B, A.
                            Collections.reverse(name);
                            Collections.reverse(time);
                            Collections.reverse(order_id);
                            Collections.reverse(order_amount);
                            Collections.reverse(order_address);
                            Collections.reverse(noOfItem);
                            Collections.reverse(orderStatus);
                            Collections.reverse(suborder_id);
                            Collections.reverse(order_id_item);
                            // A new adapter replaces any previous one on each non-empty load.
                            newOrderRecyclerView = new NewOrderRecyclerView(view.getContext(), name, time, order_id,
                                    order_amount, order_address, noOfItem, orderStatus,suborder_id,"on_going",order_id_item);
                            recyclerView.setAdapter(newOrderRecyclerView);
                        } else {
                            tvNoorderFound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A false "success" hides the progress bar and shows the no-orders text,
                        // leaving any earlier adapter in place.
                        progressBar.setVisibility(View.GONE);
                        tvNoorderFound.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parse failures show the exception message as a toast.
                    Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    // The no-orders text keeps whatever visibility it already had.
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only hide the progress bar; no message is shown and the
                // list stays as it was.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the form body, so the stockist id current at send time
                // is posted.
                params.put("stokist_id", StockistId.stokist_id);
                return params;
            }
        };

        // Clears the shared queue's whole cache before this request is added.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);

    }


}
