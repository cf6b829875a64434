/*
 * Loads the stockist's delivered orders from the server and lists them in a RecyclerView. The
 * response listener turns each order into one entry in each of nine parallel string lists,
 * reverses all nine, and hands them to NewOrderRecyclerView with the mode "on_going". The lists
 * must stay the same length and index-aligned, so entry i of every list describes the same order.
 * The load runs once per view creation, and pull-to-refresh reloads by restarting the host
 * activity.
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

public class Delivered extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private RecyclerView recyclerView;
    private NewOrderRecyclerView newOrderRecyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * This text is shown when the server reports failure or returns no delivered orders.
     */
    TextView tvNoorderFound;

    public Delivered() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Delivered.
     */
    public static Delivered newInstance(String param1, String param2) {
        Delivered fragment = new Delivered();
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
        View view = inflater.inflate(R.layout.fragment_delivered, container, false);

        init(view);

        // The request starts as soon as the views are bound, so every view creation fetches the
        // list again.
        getOrder(view);

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh finishes the host activity and starts it again with the same intent,
                // which rebuilds this fragment and so calls getOrder again.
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

    /*==================================================================================================================
     *                                          API
     *=================================================================================================================*/

    private void getOrder(View view) {
        progressBar.setVisibility(View.VISIBLE);

        String URL = MyApplication.BASE_URL + "delivered/orders";

        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    if (success) {
                        // With success and an empty data array, no adapter is set and the no-order
                        // text is shown again below.
                        tvNoorderFound.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // A missing "data" array throws here, and the catch shows the exception
                        // message as a toast.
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
                            for (int i = 0; i < allOrder.length(); i++) {
                                JSONObject orderObj = allOrder.getJSONObject(i);

                                // The item count is shown with a suffix, for example "5" becomes
                                // "5 ITEMS".
                                noOfItem.add(orderObj.getString("no_of_items")+" ITEMS");
                                suborder_id.add(orderObj.getString("id"));
                                order_id.add(orderObj.getString("suborder_number"));
                                order_id_item.add(orderObj.getString("order_id"));
                                JSONObject order = orderObj.getJSONObject("order");
                                // The amount comes from the nested order's gross_total with a
                                // rupee sign in front, for example "250" becomes "₹250".
                                order_amount.add("₹"+order.getString("gross_total"));
                                // The order's date and time are joined with a comma and a space.
                                time.add(order.getString("order_date")+", "+order.getString("order_time"));

                                JSONObject user = order.getJSONObject("user");
                                name.add(user.getString("first_name") +" "+user.getString("last_name"));

                                // The status is the name of the nested order's laststatus object.
                                JSONObject laststatus = order.getJSONObject("laststatus");
                                orderStatus.add(laststatus.getString("name"));

                                // The area of the first address marked exactly "Yes" is added. With
                                // none marked, or no addresses, "not found" is added, so each order
                                // adds one entry.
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
                                // name has already grown by one for this order, so a smaller
                                // order_address means no default area was added. For example,
                                // after three orders name has 3 entries, and order_address has 2
                                // if the third had no default.
                                if (order_address.size() < name.size()) {
                                    order_address.add("not found");
                                }
                            }

                            // All nine lists are reversed together, so the indices stay aligned
                            // and the last order in the server's array comes first.
                            Collections.reverse(name);
                            Collections.reverse(time);
                            Collections.reverse(order_id);
                            Collections.reverse(order_amount);
                            Collections.reverse(order_address);
                            Collections.reverse(noOfItem);
                            Collections.reverse(orderStatus);
                            Collections.reverse(suborder_id);
                            Collections.reverse(order_id_item);

                            // A new adapter is built for each load, with "on_going" passed as its
                            // mode string.
                            newOrderRecyclerView = new NewOrderRecyclerView(view.getContext(),name,time,order_id,order_amount,order_address,noOfItem,orderStatus,suborder_id,"on_going",order_id_item);
                            recyclerView.setAdapter(newOrderRecyclerView);
                        } else {
                            tvNoorderFound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        tvNoorderFound.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the progress bar, with no message and no change to
                // the no-order text.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // This request sends the key "stokist_id", while the quantity update in the dialog
                // sends "stockist_id".
                params.put("stokist_id", StockistId.stokist_id);

                return params;
            }
        };
        // Each call uses the app's one queue and clears its cache before queuing.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
}
