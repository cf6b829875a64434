/*
 * Shows a dialog that asks for a quantity to add to or remove from one product variant's stock,
 * posts it to the server, and changes the caller's stock TextView once the server reports success.
 * The argument constructor supplies the variant id, the mode flag and that TextView, whose text is
 * read both to check a removal and to compute the new stock. onCreateDialog inflates the layout,
 * init binds the views, and the save listener checks the input before calling addProduct. The
 * response listener in addProduct updates the stock text and dismisses the dialog; a failure
 * leaves it open for another try.
 */
package com.drametia.boozapp.stock.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectQuantityDialog extends AppCompatDialogFragment {

    private CircleImageView close;
    private ProgressBar progressBar;
    private RelativeLayout save,cancel;
    private EditText wStock;
    /**
     * proVId is sent as variant_id. flag "add" selects add mode, and any other non-null value
     * selects remove mode.
     */
    private String proVId,flag,qty;
    /**
     * currentStock belongs to the calling screen, and its text must parse as an int both for the
     * remove check and for the update after success.
     */
    private TextView qtyText,currentStock;

    public SelectQuantityDialog() {
        // Required empty public constructor
    }

    /**
     * Only this constructor sets the fields that onCreate and onCreateDialog read.
     */
    public SelectQuantityDialog(String proVId, String flag, String qty, TextView currentStock) {
        this.proVId = proVId;
        this.flag = flag;
        this.qty = qty;
        this.currentStock = currentStock;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system with the empty constructor, it has no row to change: close.
        if (flag == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog is built here, and the close, cancel and success paths all dismiss this
        // object.
        Dialog builder = new Dialog(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_select_quantity, null);

        init(view);

        // The quantity field starts at 1, which already passes the add check.
        wStock.setText("1");

        // Only add mode changes the label; remove mode keeps the label text from the layout.
        if (flag.equals("add")){
            qtyText.setText("Enter quantity");
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar shows while a save is pending; a second tap then sends nothing.
                if (progressBar.getVisibility() == View.VISIBLE) return;
                if (flag.equals("add")){
                    // The length check runs before parseInt, so an empty field sets the error
                    // instead of parsing. The quantity must be at least 1, so "0" also gets the
                    // error.
                    if (wStock.getText().toString().length() > 0 && Integer.parseInt(wStock.getText().toString()) > 0) {
                        addProduct(v,builder,wStock.getText().toString(), "add");
                    } else {
                        wStock.setError("Enter valid input");
                    }
                }else {
                    // A removal must leave strictly more than zero. With stock 10, quantity 9
                    // passes and leaves 1, while quantity 10 fails because 10 - 10 = 0 is not
                    // greater than 0.
                    if (wStock.getText().toString().length() > 0 && Integer.parseInt(currentStock.getText().toString()) - Integer.parseInt(wStock.getText().toString()) > 0 && Integer.parseInt(wStock.getText().toString()) > 0) {
                        addProduct(v,builder,wStock.getText().toString(), "remove");
                    } else {
                        wStock.setError("Enter valid input");
                    }
                }
            }
        });

        builder.setContentView(view);
        // The window background is made transparent, so only the inflated layout is drawn.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return builder;
    }

    private void init(View view) {
        close = view.findViewById(R.id.profile_image);
        wStock = view.findViewById(R.id.w_stock);
        save = view.findViewById(R.id.save);
        progressBar = view.findViewById(R.id.progress_ber);
        qtyText = view.findViewById(R.id.qty_text);
        cancel = view.findViewById(R.id.cancel);
    }

    /*==================================================================================================================
     *                                          API
     *=================================================================================================================*/

    private void addProduct(View view,Dialog builder,String input_qty,String input_type) {

        // A visible progress bar also marks a save as pending, which the save listener checks
        // before sending.
        progressBar.setVisibility(View.VISIBLE);

        String URL = MyApplication.BASE_URL + "product-quantity/update";

        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{
                    JSONObject json1 = new JSONObject(response);
                    // getBoolean throws if "success" is missing or not a boolean, and the catch
                    // below then shows the exception message.
                    boolean success = json1.getBoolean("success");

                    if (success){
                        progressBar.setVisibility(View.GONE);

                        // The shown stock changes only after the server reports success, by the
                        // quantity sent. For example, stock "10" and quantity "3" become "13" on add
                        // and "7" on remove.
                        if (input_type.equals("add")){
                            int temp = Integer.parseInt(currentStock.getText().toString()) + Integer.parseInt(input_qty);
                            currentStock.setText(temp+"");
                        }else {
                            int temp = Integer.parseInt(currentStock.getText().toString()) - Integer.parseInt(input_qty);
                            currentStock.setText(temp+"");
                        }
                        Toast.makeText(getContext(), json1.getString("message") + "", Toast.LENGTH_LONG).show();
                        builder.dismiss();
                    }else {
                        // When the server returns success false, the dialog stays open and the
                        // stock text is unchanged.
                        Toast.makeText(view.getContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the bar is hidden so save works again, and the
                // dialog stays open.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(progressBar.getContext(), "Server not responding: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Volley reads these params when the request is sent; quantity is the one validated
                // on tap.
                params.put("stockist_id",  StockistId.stokist_id );
                params.put("quantity", input_qty);
                params.put("variant_id", proVId);
                params.put("type", input_type);

                return params;
            }
        };
        // The shared queue's cache is cleared before each update is queued.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

}
