/*
 * Drives OfferActivity against the test backend. One test checks how the two listed offers render.
 * The other fills in the add-offer dialog, checks which inputs it refuses, submits, and pulls to
 * refresh to see the new offer appear without new Volley threads.
 */
package com.drametia.boozapp.stock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.drametia.boozapp.stock.activity.OfferActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfferTest extends AppTestBase {

    /**
     * Waits until the list holds exactly that many offers, which happens only after the backend's
     * answer is delivered on the main looper.
     */
    private OfferActivity offers(int rows) {
        signedInAs("1", "Alcoholic");
        OfferActivity activity = start(OfferActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.item_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return activity;
    }

    private static String text(OfferActivity activity, int position, int id) {
        return text(row(activity.findViewById(R.id.item_list), position), id);
    }

    /** Opens a date picker with its button, picks the day that many days from now, and returns it as shown. */
    private static String pick(Dialog form, int buttonId, int daysAhead) {
        form.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Locale.US keeps the digits ASCII under any default locale. Calendar.add rolls across
        // month and year ends, so this string matches what the form shows.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime());
    }

    private static long volleyThreads() {
        // Each Volley request queue starts its own NetworkDispatcher threads, so this count rises
        // if a refresh builds a new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void offersShowTheirPercentageOrFixedAmount() {
        OfferActivity activity = offers(2);
        assertEquals("10% off on all beer", text(activity, 0, R.id.text));
        assertEquals("Get Flat 10% Discount", text(activity, 0, R.id.percent));
        assertEquals("Use Code BEER10", text(activity, 0, R.id.code));
        assertEquals("Expires On 2026-12-31", text(activity, 0, R.id.exp));
        // The fixed-amount text has two spaces before "RS.", and the assertion matches them
        // exactly.
        assertEquals("Get Flat  RS.50 Discount", text(activity, 1, R.id.percent));
    }

    @Test
    public void anAddedOfferShowsAfterAPullToRefresh() throws Exception {
        OfferActivity activity = offers(2);
        activity.findViewById(R.id.add_offer).performClick();
        shadowOf(getMainLooper()).idle();
        // Idling first lets the fragment transaction run. The add-offer dialog is registered under
        // the same tag as the other dialogs.
        Dialog form = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopUpOtpVerification")).getDialog();
        ((EditText) form.findViewById(R.id.code)).setText("XMAS15");
        ((EditText) form.findViewById(R.id.offer_text)).setText("Christmas treat");
        ((ToggleButton) form.findViewById(R.id.toggle)).setChecked(true);
        form.findViewById(R.id.add).performClick();
        // No dates have been picked yet, so the form refuses the submission even with code, text
        // and type filled in.
        assertEquals("Enter valid input", ShadowToast.getTextOfLatestToast());

        String start = pick(form, R.id.start_date, 3);
        String expiry = pick(form, R.id.date_pic, 14);
        assertEquals(start, ((EditText) form.findViewById(R.id.start_date_et)).getText().toString());
        // A percentage over 100 and a fractional one are both refused.
        for (String wrong : new String[] {"150", "12.5"}) {
            ((EditText) form.findViewById(R.id.per)).setText(wrong);
            // Cleared so that the assertion sees this click's toast, not the one left by the
            // previous attempt.
            ShadowToast.reset();
            form.findViewById(R.id.add).performClick();
            assertEquals("Enter valid input", ShadowToast.getTextOfLatestToast());
        }

        ((EditText) form.findViewById(R.id.per)).setText("15");
        form.findViewById(R.id.add).performClick();
        // The second click comes before any answer. The wait for exactly three rows below would
        // time out if it had added a second offer.
        form.findViewById(R.id.add).performClick();
        awaitToast("Offer added ");
        // A checked toggle sends the offer as a percentage.
        assertEquals("percentage", backend.lastParams("add/offer").get("offer_type"));

        long threads = volleyThreads();
        SwipeRefreshLayout pull = activity.findViewById(R.id.pullToRefresh);
        // The refresh listener is private, so it is read by reflection and called directly, as a
        // pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView list = activity.findViewById(R.id.item_list);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Get Flat 15% Discount", text(activity, 2, R.id.percent));
        // The new row shows the expiry in the same form that pick returned for the day fourteen
        // days ahead.
        assertEquals("Expires On " + expiry, text(activity, 2, R.id.exp));
        assertEquals("a refresh starts no request threads of its own", threads, volleyThreads());
    }
}
