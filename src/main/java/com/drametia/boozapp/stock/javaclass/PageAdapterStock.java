/*
 * Supplies the stock tabs of a ViewPager, creating a new fragment with no arguments for each of
 * positions 0 to 3.
 */
package com.drametia.boozapp.stock.javaclass;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drametia.boozapp.stock.fragments.Atta;
import com.drametia.boozapp.stock.fragments.Pulses;
import com.drametia.boozapp.stock.fragments.Rice;
import com.drametia.boozapp.stock.fragments.Sugar;

public class PageAdapterStock extends FragmentPagerAdapter{

    private int numOfTab;

    public PageAdapterStock(FragmentManager fm, int numOfTab) {
        super(fm);
        this.numOfTab = numOfTab;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position of 4 or more returns null. numOfTab sets how many pages are requested, so
        // it should stay at 4 or below.
        switch (position){
            case 0:
                return new Atta();
            case 1:
                return new Rice();
            case 2:
                return new Pulses();
            case 3:
                return new Sugar();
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
        // Every page is treated as changed, so notifyDataSetChanged recreates all the tabs.
        return POSITION_NONE;
    }
}
