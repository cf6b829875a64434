/*
 * Collects a coupon offer in a dialog and POSTs it to the add/offer endpoint. A toggle switches
 * the offer between a fixed amount and a percentage, showing one input and clearing the other, and
 * the type string it sets later becomes the offer_type parameter. Two date pickers fill the start
 * and expiry fields through a shared calendar. The expiry picker opens only once a start date is
 * set, and that date is its minimum. The add button validates every field before addOffer sends
 * the request, and the response handlers hide the progress bar and close the dialog in every
 * outcome except a reply that can't be parsed.
 */
package com.drametia.boozapp.stock.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AddOffer extends AppCompatDialogFragment {

    private EditText amount,offerText,expDate;
    private RelativeLayout add,cancel;
    private ProgressBar progressBar;
    private ToggleButton toggle;
    /**
     * Either "fixed" or "Percentage". It is lowercased when sent.
     */
    private String type;
    private EditText code,percentage;
    private Button datePic,start_date;
    private DatePickerDialog datePickerDialog;
    private EditText start_date_et;
    /**
     * Both date pickers share this calendar. Picking either date moves the value that the other
     * picker opens on.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /** The start date picked last, the expiry picker's minimum. */
    private long startMillis;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The layout is inflated with no parent and attached to this Dialog later by
        // setContentView.
        final Dialog builder = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_offer, null);
        init(view);
        // This starting state has to match an unchecked toggle, because the listener only fires
        // when the toggle changes.
        type = "fixed";
        percentage.setVisibility(View.GONE);
        amount.setVisibility(View.VISIBLE);


        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

               if (isChecked) {

                   type = "Percentage";
                   percentage.setVisibility(View.VISIBLE);
                   amount.setVisibility(View.GONE);
                   // Clearing the hidden field keeps a stale value out of the request. The add
                   // handler only blanks amount when percentage has text, so a leftover amount
                   // would otherwise be sent.
                   amount.setText("");
               }else {
                   type = "fixed";
                   percentage.setVisibility(View.GONE);
                   amount.setVisibility(View.VISIBLE);
                   percentage.setText("");
               }
            }
        });

        // Sets only the expiry label. startMillis is left alone, so picking an expiry never moves
        // the expiry minimum.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };


        final DatePickerDialog.OnDateSetListener st_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only year, month and day are set. startMillis therefore keeps whatever time of
                // day the calendar held, from its creation or an earlier pick.
                startMillis = myCalendar.getTimeInMillis();
                st_updateLabel();
            }

        };

        datePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expiry can only be picked once a start date has text. Its minimum is that start
                // date.
                if (start_date_et.getText().toString().length()>0) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(startMillis);
                    datePickerDialog.show();
                }else {
                    Toast.makeText(getContext(), "Enter started date",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), st_date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is today, so a start picked earlier can still be moved back.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar shows while an add is pending; a second tap then sends nothing.
                if (progressBar.getVisibility() == View.VISIBLE) return;

                String amt = amount.getText().toString();
                String text = offerText.getText().toString();
                String exp = expDate.getText().toString();
                String start = start_date_et.getText().toString();
                String co = code.getText().toString();
                String per = percentage.getText().toString();

                // At most one of amount and percentage is sent. Text in percentage wins and blanks
                // amount; otherwise percentage goes out as an empty string. For example, amount
                // "50" with an empty percentage sends amount "50" and an empty
                // discount_percentage.
                if (per.length() <= 0) {
                    per = "";
                }else {
                    amt = "";
                }
               // The checks run in order: amount or percentage, code, offer text, type, expiry,
               // start. The first empty one stops with the same toast, so the message does not say
               // which field failed.
               if (amt.length()>0 ||per.length()>0) {
                  if (co.length()>0) {

                      if (text.length()>0) {

                          if (type.length()>0) {

                              if (exp.length()>0) {

                                  if (start.length()>0) {


                                  // A percentage must be a whole number between 1 and 99. Other
                                  // text makes parseInt throw, and gets the same toast.
                                  try {
                                      // For example, "25" passes both bounds. "0", "100" and "-5"
                                      // fail them and fall through to the toast, because the fixed
                                      // branch does not match a percentage offer.
                                      if (type.equals("Percentage")&&Integer.parseInt(per)<100&&Integer.parseInt(per)>0) {
                                          addOffer(builder,view,amt,text,exp,start,per,co);
                                      }else if (type.equals("fixed")) {
                                          addOffer(builder,view,amt,text,exp,start,per,co);
                                      }else {
                                          Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                                      }
                                  } catch (NumberFormatException e) {
                                      Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                                  }

                              }else {
                                      Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                                  }


                              }else {
                                  Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                              }



                          }else {
                              Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                          }


                      }else {
                          Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                      }


                  }else {
                      Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
                  }

              }else {
                   Toast.makeText(view.getContext(), "Enter valid input", Toast.LENGTH_LONG).show();
               }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        builder.setContentView(view);
        // The transparent window background lets only the layout's own background show.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return builder;
    }


    /**
     * Writes the calendar as a four-digit year, then two-digit month and day, joined by slashes.
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private void updateLabel() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        expDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Same format as updateLabel, but written into the start field, which the expiry button checks
     * for text.
     */
    private void st_updateLabel() {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        start_date_et.setText(sdf.format(myCalendar.getTime()));
    }

    private void init(View view) {
        amount = view.findViewById(R.id.amount);
        offerText = view.findViewById(R.id.offer_text);
        expDate = view.findViewById(R.id.expiry_date);
        add = view.findViewById(R.id.add);
        cancel = view.findViewById(R.id.cancel);
        progressBar = view.findViewById(R.id.progress_ber);

        toggle = view.findViewById(R.id.toggle);
        code = view.findViewById(R.id.code);
        percentage = view.findViewById(R.id.per);
        datePic = view.findViewById(R.id.date_pic);
        start_date = view.findViewById(R.id.start_date);
        start_date_et = view.findViewById(R.id.start_date_et);

    }

    /**
     * The arguments are captured by the listeners and by getParams, which run after addOffer has
     * returned.
     */
    private void addOffer(final Dialog builder, final View view, final String amount, final String offerText, final String expDate, final String start, final String per, final String code) {
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "add/offer";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    if (success) {

                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(view.getContext(), "Offer added ", Toast.LENGTH_LONG).show();
                        builder.dismiss();

                    } else {
                        // A false flag also closes the dialog, and the entered values go with it.
                        Toast.makeText(view.getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        builder.dismiss();
                        progressBar.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    // A reply that isn't JSON or lacks success leaves the dialog open with the
                    // progress bar hidden, so add can be tapped again.
                    Toast.makeText(view.getContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(view.getContext(), "Error Response: "+error.getMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                builder.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The user id comes from the user_info_id preferences when Volley builds the body.
                // A missing entry sends an empty stockist_id.
                String id = getUserId(view);
                params.put("stockist_id", id);
                params.put("coupon_code", code);
                params.put("discount_percentage", per);
                params.put("amount", amount);
                params.put("offer_text", offerText);
                params.put("start_date", start);
                params.put("expiry_date", expDate);
                // type is read here, when the body is built. "Percentage" goes out as "percentage"
                // and "fixed" is unchanged. Locale.ROOT makes the lowercasing the same under every
                // device locale.
                params.put("offer_type", type.toLowerCase(Locale.ROOT));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Returns the saved id_user value, or an empty string when none has been saved.
     */
    private String getUserId(View view) {
        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("user_info_id", Context.MODE_PRIVATE );
        return sharedPreferences.getString("id_user", "");
    }
}
