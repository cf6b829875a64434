package com.drametia.boozapp.stock.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The first tab of PageAdapterInventory, which nothing creates; kept empty so that it compiles.
 */
public class InventoryAtta extends Fragment {

    private final ArrayList<String> productName;

    public InventoryAtta(ArrayList<String> productName) {
        this.productName = productName;
    }
}
