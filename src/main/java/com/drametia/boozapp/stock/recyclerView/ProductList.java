/*
 * ArrayAdapter over product names whose getView builds each row from recycler_stock_details.
 */
package com.drametia.boozapp.stock.recyclerView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drametia.boozapp.stock.R;

import java.util.ArrayList;

public class ProductList extends ArrayAdapter<String> {
    final Activity context;
    final ArrayList<String> pName;

    public ProductList(Activity context,  ArrayList<String> pName){
        super(context, R.layout.recycler_stock_details, pName);
        this.context=context;
        this.pName=pName;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A new row view is inflated on every call, and the passed-in view is not reused; no text
        // from pName is set on it.
        View rowView=context.getLayoutInflater().inflate(R.layout.recycler_stock_details,null,true);

        return rowView;
    }

}
