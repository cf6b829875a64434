package com.drametia.boozapp.stock.fragments;

import androidx.fragment.app.Fragment;

/**
 * A tab of the fixed four-tab pager adapters, which nothing creates; kept empty so that they
 * compile.
 */
public class InventoryPulses extends Fragment {
}
