/*
 * Drives the stockist's stock and inventory screens in Robolectric, checking the rows each screen
 * shows and then the backend's own data after every change. Before each test the stockist is
 * signed in as "1" of type "Alcoholic". Each screen opens with a "key" extra ("stock" or
 * "inventory") and, for ManageInventoryActivity, a "pid" category id. The helpers chain: list
 * waits for a RecyclerView to hold an exact row count, variants expands a product row into its
 * nested variant list, and dialog finds the DialogFragment a row opens. The variant helper then
 * reads the same item straight from the backend, so each change is confirmed on both sides.
 */
package com.drametia.boozapp.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.activity.ManageInventoryActivity;
import com.drametia.boozapp.stock.activity.ManageStockActivity;
import com.drametia.boozapp.stock.activity.SubCategoryActivity;
import com.drametia.boozapp.stock.dialog.ProductDetails;
import com.drametia.boozapp.stock.dialog.SelectQuantityDialog;
import com.suke.widget.SwitchButton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StockTest extends AppTestBase {

    /**
     * Runs before every test; one test signs in again as another stockist part way through.
     */
    @Before
    public void signIn() {
        signedInAs("1", "Alcoholic");
    }

    /**
     * For tests that only need the resumed activity and never the controller.
     */
    private static <T extends Activity> T open(Class<T> type, String key, String pid) {
        return opened(type, key, pid).get();
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned controller's
     * activity is already showing; with a null pid no "pid" extra is put at all, and the
     * controller is kept so a test can rotate it.
     */
    private static <T extends Activity> ActivityController<T> opened(Class<T> type, String key, String pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("key", key);
        return Robolectric.buildActivity(type, pid == null ? intent : intent.putExtra("pid", pid)).setup();
    }

    /** Waits for the list's adapter to hold that many rows. */
    private static RecyclerView list(RecyclerView list, int rows) {
        // The adapter may be attached only once data arrives, hence the null check; the count must
        // match exactly, so a list with more rows than expected keeps the wait going.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The dialog a row opens, found by the tag the rows show it with, once it shows. */
    private static Dialog dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Both SelectQuantityDialog and ProductDetails are shown under this one tag, so the
        // isInstance check keeps a test from taking the wrong dialog, and isShowing makes it wait
        // until the dialog is on screen.
        await(() -> type.isInstance(fragments.findFragmentByTag("PopUpOtpVerification"))
                && ((DialogFragment) fragments.findFragmentByTag("PopUpOtpVerification")).getDialog().isShowing());
        return ((DialogFragment) fragments.findFragmentByTag("PopUpOtpVerification")).getDialog();
    }

    /** Opens a product row's variant list, as the user does, and returns it once it holds that many rows. */
    private static RecyclerView variants(RecyclerView items, int position, int rows) {
        View product = row(items, position);
        // The show_list click is what fills and reveals the nested item_details list, which must
        // then be VISIBLE.
        product.findViewById(R.id.show_list).performClick();
        RecyclerView variants = list(product.findViewById(R.id.item_details), rows);
        assertEquals(View.VISIBLE, variants.getVisibility());
        return variants;
    }

    /** A variant as the stand-in now answers it, in the products' or the sub-categories' shape. */
    private JSONObject variant(String endpoint, Map<String, String> params, int variantId) throws Exception {
        JSONArray data = backend.call(endpoint, params).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject d = data.getJSONObject(i);
            JSONArray products = d.has("products") ? d.getJSONArray("products") : new JSONArray().put(d);
            for (int j = 0; j < products.length(); j++) {
                JSONArray vs = products.getJSONObject(j).getJSONArray("productvariants");
                for (int k = 0; k < vs.length(); k++) if (vs.getJSONObject(k).getInt("id") == variantId) return vs.getJSONObject(k);
            }
        }
        // No match means the backend lost or never had the variant, and the test fails naming the
        // id.
        throw new AssertionError("no variant " + variantId);
    }

    /**
     * Serves both dialogs: the quantity field with its save button, and the stock field with its
     * add button.
     */
    private static void save(Dialog dialog, int field, String value, int button) {
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void aCarriedVariantsStockGoesUpAndDownButNeverToZero() throws Exception {
        // With key "stock", the screen lists categories in the header (Beer, Whisky) and Beer's
        // three products below.
        ManageStockActivity activity = open(ManageStockActivity.class, "stock", null);
        RecyclerView header = list(activity.findViewById(R.id.recycler_item_name), 2);
        assertEquals("Beer", text(row(header, 0), R.id.header_name));
        assertEquals("Whisky", text(row(header, 1), R.id.header_name));
        RecyclerView items = list(activity.findViewById(R.id.item_list), 3);
        assertEquals("Golden Lager", text(row(items, 0), R.id.item_name));

        RecyclerView variants = variants(items, 0, 2);
        View lager330 = row(variants, 0);
        assertEquals("330 ml", text(lager330, R.id.item_name));
        assertEquals("650 ml", text(row(variants, 1), R.id.item_name));
        assertEquals("12", text(row(variants, 1), R.id.current_stock));
        assertEquals("24", text(lager330, R.id.current_stock));

        // The parameters the stock screen sends for the Beer category, reused to read stockist
        // "1"'s quantity of variant 1001 (the 330 ml row) back from the backend.
        Map<String, String> beer = Map.of("productcategory_id", "1", "stokist_id", "1");
        lager330.findViewById(R.id.add).performClick();
        Dialog add = dialog(activity, SelectQuantityDialog.class);
        save(add, R.id.w_stock, "3", R.id.save);
        // A second tap on save must not apply the quantity again: 24 plus 3 gives 27 only if the
        // add happens once.
        add.findViewById(R.id.save).performClick();
        await(() -> text(lager330, R.id.current_stock).equals("27"));
        assertEquals(27, variant("products", beer, 1001).getJSONObject("inventory").getInt("quantity"));

        // The div button removes stock: 27 minus 2 leaves 25 on the row and in the backend.
        lager330.findViewById(R.id.div).performClick();
        save(dialog(activity, SelectQuantityDialog.class), R.id.w_stock, "2", R.id.save);
        await(() -> text(lager330, R.id.current_stock).equals("25"));
        assertEquals(25, variant("products", beer, 1001).getJSONObject("inventory").getInt("quantity"));

        // The last recorded request is kept, to show that the refused removal below sends none.
        Map<String, String> sent = backend.lastParams("product-quantity/update");
        lager330.findViewById(R.id.div).performClick();
        Dialog dialog = dialog(activity, SelectQuantityDialog.class);
        // Removing all 25 would leave zero, so the dialog must refuse it on the field itself.
        save(dialog, R.id.w_stock, "25", R.id.save);
        assertEquals("Enter valid input", ((EditText) dialog.findViewById(R.id.w_stock)).getError().toString());
        // About 300 ms of wall time is let pass so that a late request would have arrived before
        // the check.
        long settle = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > settle);
        // The map is compared by identity, so any newer recorded request fails even if its values
        // are equal; the row must still read 25.
        assertSame(sent, backend.lastParams("product-quantity/update"));
        assertEquals("25", text(lager330, R.id.current_stock));
    }

    @Test
    public void aVariantIsSwitchedOutOfTheInventoryAndBackIn() throws Exception {
        // With key "inventory", each variant row carries a switch for whether the stockist carries
        // it, rather than add and remove buttons.
        ManageStockActivity activity = open(ManageStockActivity.class, "inventory", null);
        RecyclerView items = list(activity.findViewById(R.id.item_list), 3);
        assertEquals("Golden Lager", text(row(items, 0), R.id.item_name));
        RecyclerView variants = variants(items, 0, 2);
        View lager330 = row(variants, 0);
        assertEquals("330 ml", text(lager330, R.id.item_name));
        SwitchButton carried = lager330.findViewById(R.id.tswitch);
        assertTrue(carried.isChecked());

        Map<String, String> beer = Map.of("productcategory_id", "1", "stokist_id", "1");
        carried.toggle();
        awaitToast("Removed from inventory");
        // The "inventories" answer gives each variant a plain boolean under "inventory" instead of
        // a quantity object, hence the comparison with false.
        assertEquals(false, variant("inventories", beer, 1001).get("inventory"));
        // Forcing a rebind of row 0 checks that the adapter binds from the switched state and not
        // from the state first loaded; the switch is looked up again because the rebound row's
        // view may differ.
        variants.getAdapter().notifyItemChanged(0);
        carried = row(variants, 0).findViewById(R.id.tswitch);
        assertFalse("a rebound row keeps the switch where the user left it", carried.isChecked());
        carried.toggle();
        awaitToast("Added to inventory");
        assertEquals(true, variant("inventories", beer, 1001).get("inventory"));
    }

    @Test
    public void aCategoryWithItsPhotoOpensItsInventory() {
        // SubCategoryActivity lists the signed-in stockist's categories, each with a photo loaded
        // after the name is shown, hence the wait for a drawable.
        SubCategoryActivity activity = open(SubCategoryActivity.class, "inventory", null);
        RecyclerView categories = list(activity.findViewById(R.id.item_list), 2);
        assertEquals("Beer", text(row(categories, 0), R.id.name));
        View whisky = row(categories, 1);
        assertEquals("Whisky", text(whisky, R.id.name));
        await(() -> ((ImageView) whisky.findViewById(R.id.photo)).getDrawable() != null);

        whisky.performClick();
        // The click must hand on the category's id as "pid" and pass the same "key" through to the
        // inventory screen.
        Intent next = nextStarted(activity);
        assertEquals(ManageInventoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("pid"));
        assertEquals("inventory", next.getStringExtra("key"));
    }

    @Test
    public void aFoundVariantIsTakenInWithItsSellingPriceAndStock() throws Exception {
        // pid "1" is Beer: its sub-categories (Lager, Stout) fill the header and its products fill
        // the list.
        ManageInventoryActivity activity = open(ManageInventoryActivity.class, "inventory", "1");
        RecyclerView header = list(activity.findViewById(R.id.recycler_item_name), 2);
        assertEquals("Lager", text(row(header, 0), R.id.header_name));
        assertEquals("Stout", text(row(header, 1), R.id.header_name));
        RecyclerView items = list(activity.findViewById(R.id.item_list), 2);
        assertEquals("Golden Lager", text(row(items, 0), R.id.item_name));
        assertEquals("Pale Lager", text(row(items, 1), R.id.item_name));
        View lager330 = row(variants(items, 0, 2), 0);
        // Variant label layout: size, "Kg", then "MRP -RS." with the list price and "SP -RS." with
        // the stockist's selling price, here 90 and 95.
        assertEquals("330 ml Kg MRP -RS.90 SP -RS.95", text(lager330, R.id.item_name));
        assertTrue(((SwitchButton) lager330.findViewById(R.id.tswitch)).isChecked());

        EditText search = activity.findViewById(R.id.search);
        // An empty search is refused on the field; "pale" then finds "Pale Lager" despite the case
        // difference, and the list shrinks to that one product.
        activity.findViewById(R.id.find).performClick();
        assertEquals("Invalid input", search.getError().toString());
        search.setText("pale");
        activity.findViewById(R.id.find).performClick();
        items = list(activity.findViewById(R.id.item_list), 1);
        assertEquals("Pale Lager", text(row(items, 0), R.id.item_name));

        View pale500 = row(variants(items, 0, 1), 0);
        // This variant is not carried by the stockist, so its selling price shows as 0.
        assertEquals("500 ml Kg MRP -RS.110 SP -RS.0", text(pale500, R.id.item_name));
        SwitchButton notCarried = pale500.findViewById(R.id.tswitch);
        notCarried.toggle();
        // Switching on a variant that is not carried opens ProductDetails to ask for a price and
        // stock, instead of sending the change at once.
        Dialog dialog = dialog(activity, ProductDetails.class);
        ((EditText) dialog.findViewById(R.id.selling_price)).setText("115");
        save(dialog, R.id.available_stock, "40", R.id.add);
        // After add, the label must show the new selling price of 115 and the switch must stay on;
        // the backend must then hold the variant as active with price 115 and stock 40.
        await(() -> text(pale500, R.id.item_name).equals("500 ml Kg MRP -RS.110 SP -RS.115"));
        assertTrue(notCarried.isChecked());
        // This endpoint spells its parameters "stockist_id" and "category_id", unlike the products
        // endpoints' "stokist_id" and "productcategory_id".
        JSONObject own = variant("manage-inventory", Map.of("stockist_id", "1", "category_id", "1"), 1003)
                .getJSONArray("stockistproductvariant").getJSONObject(0);
        assertEquals("Yes", own.getString("is_active"));
        assertEquals(115, own.getInt("selling_price"));
        assertEquals(40, own.getInt("current_stock"));
    }

    @Test
    public void aCategoryThatFailsToLoadHidesItsSpinnerAndShowsTheListAgain() {
        ManageInventoryActivity activity = open(ManageInventoryActivity.class, "inventory", "1");
        RecyclerView header = list(activity.findViewById(R.id.recycler_item_name), 2);
        RecyclerView items = list(activity.findViewById(R.id.item_list), 2);
        View spinner = activity.findViewById(R.id.progress_ber_details);

        // Signing in as "9" only after the lists have loaded makes the next category click fail on
        // the backend's side, which the screen reports with this toast.
        signedInAs("9", "Alcoholic");
        row(header, 1).performClick();
        awaitToast("Value is empty");
        assertEquals(View.GONE, spinner.getVisibility());
        // A failed answer must still hide the spinner and bring the product list back.
        assertEquals(View.VISIBLE, items.getVisibility());

        // With the backend stopped, the request fails without any answer, and the same cleanup
        // must follow.
        backend.stop();
        row(header, 0).performClick();
        await(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, items.getVisibility());
    }

    @Test
    public void aRotatedQuantityOrPriceDialogClosesForItsRowIsGone() {
        // Opens the quantity dialog by the same steps as the stock test, from the 330 ml row's add
        // button.
        ActivityController<ManageStockActivity> stock = opened(ManageStockActivity.class, "stock", null);
        row(variants(list(stock.get().findViewById(R.id.item_list), 3), 0, 2), 0).findViewById(R.id.add).performClick();
        dialog(stock.get(), SelectQuantityDialog.class);
        // The dialog was opened from a row of the old activity, so after rotation the test expects
        // null: no dialog may be left over.
        assertNull(rotate(stock));

        // Row 1 is Pale Lager, whose only variant is not carried, so toggling its switch opens
        // ProductDetails, which must likewise be gone after rotation.
        ActivityController<ManageInventoryActivity> prices = opened(ManageInventoryActivity.class, "inventory", "1");
        ((SwitchButton) row(variants(list(prices.get().findViewById(R.id.item_list), 2), 1, 1), 0).findViewById(R.id.tswitch)).toggle();
        dialog(prices.get(), ProductDetails.class);
        assertNull(rotate(prices));
    }
}
