/*
 * Shows one product row whose count is stepped down and up by two image buttons, plus a control
 * that opens the quantity dialog. The count lives in a one-element array created in onCreateView,
 * so the anonymous listeners can change it, and it starts at 0 each time the view is built. The
 * minus button never takes it below zero.
 */
package com.drametia.boozapp.stock.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.dialog.SelectQuantityDialog;

public class Atta extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EditText search;
    private RelativeLayout aashirvaadSetQty_1;
    private TextView aashirvaadVal_1;
    private ImageView aashirvaadNev_1,aashirvaadPos_1;

    public Atta() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Atta.
     */
    public static Atta newInstance(String param1, String param2) {
        // The parameters go into the argument Bundle so they survive when the system recreates the
        // fragment through the empty constructor.
        Atta fragment = new Atta();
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
        View view = inflater.inflate(R.layout.fragment_atta, container, false);

        init(view);

        // A one-element array gives the listeners a mutable count, since anonymous classes can
        // only capture effectively final locals.
        final int[] value_1 = {0};

        // The search field's background is replaced with transparent colour.
        search.setBackgroundResource(android.R.color.transparent);

        aashirvaadSetQty_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuantityDialog();
            }
        });

        aashirvaadNev_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 1 or more the count drops by one and the new value is shown, so 1 becomes 0.
                // At 0 it stays 0, and a toast explains why.
                if (value_1[0] >= 1){
                    aashirvaadVal_1.setText(String.valueOf(--value_1[0]));
                }else{
                    value_1[0] = 0;
                    aashirvaadVal_1.setText(String.valueOf(value_1[0]));
                    Toast.makeText(getContext(),"Value cannot be negative",Toast.LENGTH_LONG).show();
                }

            }
        });

        aashirvaadPos_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pre-increment means the shown text is the new count, for example 0 becomes
                // 1, and there is no upper limit.
                aashirvaadVal_1.setText(String.valueOf(++value_1[0]));
            }
        });

        return view;
    }

    private void init(View view) {
        search = view.findViewById(R.id.search);

        aashirvaadSetQty_1 = view.findViewById(R.id.aashirvaad_set_qty_1);
        aashirvaadNev_1 = view.findViewById(R.id.aashirvaad_nev_1);
        aashirvaadPos_1 = view.findViewById(R.id.aashirvaad_pos_1);
        aashirvaadVal_1 = view.findViewById(R.id.aashirvaad_val_1);
    }

    private void selectQuantityDialog(){
        // The dialog is built with the no-argument constructor, so it gets no variant id, flag or
        // stock view.
        SelectQuantityDialog selectQuantityDialog = new SelectQuantityDialog();
        selectQuantityDialog.show(getActivity().getSupportFragmentManager(),"PopUpOtpVerification");
    }
}
