/*
 * Supplies the inventory tabs of a ViewPager. Positions 0 to 3 each get a new fragment, and only
 * the first of them receives the product names.
 */
package com.drametia.boozapp.stock.javaclass;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drametia.boozapp.stock.fragments.InventoryAtta;
import com.drametia.boozapp.stock.fragments.InventoryPulses;
import com.drametia.boozapp.stock.fragments.InventoryRice;
import com.drametia.boozapp.stock.fragments.InventorySugar;

import java.util.ArrayList;

public class PageAdapterInventory extends FragmentPagerAdapter{

    private int numOfTab;
    private ArrayList<String> productName;

    public PageAdapterInventory(FragmentManager fm, int numOfTab, ArrayList<String> productName) {
        super(fm);
        this.numOfTab = numOfTab;
        this.productName = productName;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position of 4 or more returns null, so numOfTab should not exceed 4.
        switch (position){
            case 0:
                return new InventoryAtta(productName);
            case 1:
                return new InventoryRice();
            case 2:
                return new InventoryPulses();
            case 3:
                return new InventorySugar();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return numOfTab;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // the first tab is built again from productName.
        return POSITION_NONE;
    }
}
