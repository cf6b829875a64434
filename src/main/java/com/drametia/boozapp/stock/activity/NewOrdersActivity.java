/*
 * Builds the home screen: a ViewPager whose adapter creates one order-list fragment per tab, a
 * TabLayout that takes its labels from that adapter, and four buttons that each start another
 * screen with a slide animation. The pager must have its adapter before setupWithViewPager reads
 * the page titles from it.
 */
package com.drametia.boozapp.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.fragments.Delivered;
import com.drametia.boozapp.stock.fragments.NewOrder;
import com.drametia.boozapp.stock.fragments.OnGoingOrder;
import com.drametia.boozapp.stock.fragments.Rejected;
import com.google.android.material.tabs.TabLayout;

/**
 * The home screen: the four order lists as tabs, and the ways into the stock, inventory, category
 * and offer screens.
 */
public class NewOrdersActivity extends AppCompatActivity {

    /**
     * Tab labels by position. getItem's cases must keep the same order, and this array's length
     * sets the number of pages.
     */
    private static final String[] TITLES = {"New", "Ongoing", "Delivered", "Rejected"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_orders);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed. The adapter
        // tags each fragment by view id and position, and calls getItem only when no fragment with
        // that tag exists yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new NewOrder();
                    case 1:
                        return new OnGoingOrder();
                    case 2:
                        return new Delivered();
                    // Position 3, the last of the four, lands here. A fifth title without a new
                    // case would also get a Rejected page.
                    default:
                        return new Rejected();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        // Both stock buttons open the same screen and differ only in the "key" extra. Each Intent
        // is built once here and reused on every click.
        open(R.id.manage_stock, new Intent(this, ManageStockActivity.class).putExtra("key", "stock"));
        open(R.id.inventory, new Intent(this, ManageStockActivity.class).putExtra("key", "inventory"));
        open(R.id.categories, new Intent(this, SubCategoryActivity.class).putExtra("key", "inventory"));
        open(R.id.offers, new Intent(this, OfferActivity.class));
    }

    private void open(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
