/*
 * Runs the home screen against the test backend as different stockists. It covers the tab labels
 * and order rows, the buttons to other screens, accepting and rejecting, the items dialog across a
 * rotation, and the order details screen with and without an agent. Each test signs in first so
 * that the stockist state is in place before any screen starts.
 */
package com.drametia.boozapp.stock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.activity.ManageStockActivity;
import com.drametia.boozapp.stock.activity.NewOrdersActivity;
import com.drametia.boozapp.stock.activity.OfferActivity;
import com.drametia.boozapp.stock.activity.OrderDetailsActivity;
import com.drametia.boozapp.stock.activity.SubCategoryActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrdersTest extends AppTestBase {

    private NewOrdersActivity home(String stockistId, String type) {
        signedInAs(stockistId, type);
        return start(NewOrdersActivity.class, new Intent());
    }

    /** Selects a tab and waits until its list holds that many sub-orders. */
    private static RecyclerView tab(NewOrdersActivity home, int position, int rows) {
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Idling lets the pager create and attach the selected page's fragment before it is looked
        // up.
        shadowOf(getMainLooper()).idle();
        // This is the tag FragmentPagerAdapter gives each page fragment, built from the pager's
        // view id and the position.
        View page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void theHomeScreenListsTheFourTabsAndLeadsToTheOtherScreens() {
        NewOrdersActivity home = home("1", "Alcoholic");
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("New", tabs.getTabAt(0).getText());
        assertEquals("Rejected", tabs.getTabAt(3).getText());

        // Stockist 1 has two new sub-orders, with SUB-0903 listed above SUB-0901.
        RecyclerView fresh = tab(home, 0, 2);
        View first = row(fresh, 0);
        assertEquals("SUB-0903", text(first, R.id.order_id_list));
        assertEquals("Rahul Menon", text(first, R.id.customer_name));
        assertEquals("Indiranagar", text(first, R.id.address));
        assertEquals("₹360", text(first, R.id.order_amount_list));
        assertEquals("1 ITEMS", text(first, R.id.no_of_order));
        assertEquals("SUB-0901", text(row(fresh, 1), R.id.order_id_list));
        // Each of the other three tabs holds a single sub-order.
        assertEquals("SUB-0904", text(row(tab(home, 1, 1), 0), R.id.order_id_list));
        assertEquals("SUB-0906", text(row(tab(home, 2, 1), 0), R.id.order_id_list));
        View rejected = row(tab(home, 3, 1), 0);
        assertEquals("SUB-0907", text(rejected, R.id.order_id_list));
        assertEquals("rejected", text(rejected, R.id.status));

        int[] buttons = {R.id.manage_stock, R.id.inventory, R.id.categories, R.id.offers};
        Class<?>[] screens = {ManageStockActivity.class, ManageStockActivity.class, SubCategoryActivity.class, OfferActivity.class};
        // The offers button adds no "key", so getStringExtra returns null for it.
        String[] keys = {"stock", "inventory", "inventory", null};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Each read takes the queued intent off the queue, so the loop checks one button's
            // intent per click.
            Intent intent = nextStarted(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(keys[i], intent.getStringExtra("key"));
        }
    }

    @Test
    public void eachTabShowsTheFirstDefaultAreaOrNotFoundOnItsOwnOrder() {
        NewOrdersActivity home = home("3", "Alcoholic");
        // All four tabs must fill the address the same way: the first row shows its area and the
        // second row's address reads "not found".
        for (int position = 0; position < 4; position++) {
            RecyclerView list = tab(home, position, 2);
            assertEquals("Kiran Das", text(row(list, 0), R.id.customer_name));
            assertEquals("HSR Layout", text(row(list, 0), R.id.address));
            assertEquals("not found", text(row(list, 1), R.id.address));
        }
    }

    @Test
    public void acceptingAndRejectingMoveTheSubOrderToItsList() {
        // Stockist 2, of the other type, sees this sub-order as pending and without the bottom
        // button layout.
        View other = row(tab(home("2", "Non-Alcoholic"), 0, 1), 0);
        assertEquals(View.GONE, other.findViewById(R.id.btm_layout).getVisibility());
        assertEquals("pending", text(other, R.id.status));

        NewOrdersActivity home = home("1", "Alcoholic");
        RecyclerView fresh = tab(home, 0, 2);
        View accepted = row(fresh, 0);
        accepted.findViewById(R.id.accept).performClick();
        awaitToast("Status is updated");
        // Accepting restarts the home screen, and this read takes that intent off the queue.
        assertEquals(NewOrdersActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        accepted.findViewById(R.id.accept).performClick();
        // A second accept on the same row is refused with this toast.
        awaitToast("Order is already accepted");
        row(fresh, 1).findViewById(R.id.reject).performClick();
        awaitToast("Status is updated");

        // Starts the screen from the next queued home-screen intent, so it loads the changed
        // lists.
        NewOrdersActivity after = start(NewOrdersActivity.class, nextStarted(home));
        View none = after.findViewById(R.id.tvNoorderFound);
        // With both new sub-orders moved, the new tab shows its no-orders view.
        await(() -> none.getVisibility() == View.VISIBLE);
        // Ongoing and Rejected now list two sub-orders each, with the moved one second.
        assertEquals("SUB-0903", text(row(tab(after, 1, 2), 1), R.id.order_id_list));
        assertEquals("SUB-0901", text(row(tab(after, 3, 2), 1), R.id.order_id_list));
    }

    /** Waits for the items dialog to list its items, and returns them. */
    private static RecyclerView items(FragmentActivity activity) {
        // Idling shows the dialog fragment. Its list lives in the dialog's own view, not the
        // activity's.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopUpOtpVerification");
        RecyclerView items = dialog.getDialog().findViewById(R.id.recycler_view);
        await(() -> items.getAdapter() != null);
        return items;
    }

    @Test
    public void theItemsDialogListsOnlyTheStockistsOwnTypeAlsoAfterARotation() {
        signedInAs("1", "Alcoholic");
        // Built through the controller rather than start, so that the test can recreate the
        // activity later.
        ActivityController<NewOrdersActivity> home = Robolectric.buildActivity(NewOrdersActivity.class, new Intent()).setup();
        row(tab(home.get(), 0, 2), 1).findViewById(R.id.no_of_item).performClick();
        RecyclerView items = items(home.get());
        // Only one item of the stockist's type is listed, although the order details for the same
        // row show items of both types.
        assertEquals(1, items.getAdapter().getItemCount());
        View item = row(items, 0);
        assertEquals("650 ml", text(item, R.id.item_name));
        assertEquals("2", text(item, R.id.qty));

        // After recreation the dialog fragment comes back under its tag and must list its item
        // again, so items looks it up on the new activity.
        rotate(home);
        assertEquals("650 ml", text(row(items(home.get()), 0), R.id.item_name));
    }

    @Test
    public void orderDetailsShowTheAgentToCallOrHideTheAgentFields() {
        NewOrdersActivity home = home("1", "Alcoholic");
        row(tab(home, 0, 2), 1).findViewById(R.id.order_id_fild).performClick();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, nextStarted(home));
        await(() -> text(details.getWindow().getDecorView(), R.id.order_number).equals("ORD-0501"));
        // For this order the agent fields are hidden rather than left empty.
        assertEquals(View.GONE, details.findViewById(R.id.agent_field).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.agent_header).getVisibility());
        assertEquals("Golden Lager [650 ml]", text(row(details.findViewById(R.id.recycler_view_alc), 0), R.id.item_name));
        assertEquals("50 g", text(row(details.findViewById(R.id.recycler_view_non_alc), 0), R.id.item_name));
        assertEquals("₹300", ((TextView) details.findViewById(R.id.item_total_alc)).getText().toString());
        assertEquals("₹60", ((TextView) details.findViewById(R.id.item_total)).getText().toString());
        // The total of 400 is more than the two item totals, 300 + 60 = 360, so it is not their
        // plain sum.
        assertEquals("₹400", ((TextView) details.findViewById(R.id.total)).getText().toString());

        OrderDetailsActivity withAgent = start(OrderDetailsActivity.class,
                new Intent().putExtra("order_id_items", "503"));
        await(() -> text(withAgent.getWindow().getDecorView(), R.id.agent_name).equals("Vikram Singh"));
        assertEquals(View.VISIBLE, withAgent.findViewById(R.id.agent_field).getVisibility());
        withAgent.findViewById(R.id.call).performClick();
        Intent call = nextStarted(withAgent);
        // The call button places the call directly with ACTION_CALL rather than opening the
        // dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000011111", call.getDataString());
    }
}
