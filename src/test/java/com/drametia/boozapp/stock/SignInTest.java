/*
 * Tests the stockist sign-in flow in Robolectric: a phone number typed on the sign-in screen, the
 * backend's answer choosing between a toast and the code screen, and the code screen's checks
 * before the home screen opens. The two private helpers chain, since signIn fills the phone field
 * and clicks login and awaitStarted turns the resulting activity into the intent it launched. That
 * lets each test read the extras one screen hands the next. After a good code, the stockist id is
 * checked in the static StockistId.stokist_id and in the "user_info_id" preferences, and the type
 * in MyApplication.stokistType.
 */
package com.drametia.boozapp.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drametia.boozapp.stock.activity.NewOrdersActivity;
import com.drametia.boozapp.stock.activity.OtpActivity;
import com.drametia.boozapp.stock.activity.SigningInActivity;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;
import com.drametia.boozapp.utility.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {

    /**
     * A fresh SigningInActivity with an empty intent is started on every call, so one test can
     * sign in twice with two numbers and each attempt has its own activity.
     */
    private SigningInActivity signIn(String phoneNo) {
        SigningInActivity activity = start(SigningInActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.phone)).setText(phoneNo);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    /**
     * The login click only launches a screen after the backend answers, so the condition uses
     * peekNextStartedActivity, which leaves the intent in place for nextStarted to return.
     */
    private Intent awaitStarted(SigningInActivity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return nextStarted(activity);
    }

    @Test
    public void aNineDigitNumberIsRefusedOnTheField() {
        // "987654321" has nine digits, so the field must show the error and no "mobile-number"
        // request may have been recorded; the check happens before any network call.
        SigningInActivity activity = signIn("987654321");
        assertEquals("Enter valid phone no", ((EditText) activity.findViewById(R.id.phone)).getError().toString());
        assertNull(backend.lastParams("mobile-number"));
    }

    @Test
    public void aKnownNumberGetsTheCodeScreenAndAnUnknownOneIsTold() {
        // This number is expected to be unregistered, so only a toast follows; the next sign-in,
        // with a registered number, must reach the code screen as stockist "1".
        signIn("9000000000");
        awaitToast("This mobile number does not exists");

        Intent otp = awaitStarted(signIn("9876543210"));
        assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9876543210", otp.getStringExtra("phone"));
        assertEquals("1", otp.getStringExtra("stokist_id"));
        // The code's value is not fixed by the test, so only its all-digits shape is checked.
        assertTrue(otp.getStringExtra("otp").matches("\\d+"));
    }

    @Test
    public void theRightCodeSignsTheStockistInAndOpensTheHomeScreen() {
        // The code screen is started from the very intent sign-in produced, so its "otp" extra
        // tells the test which code is right.
        Intent intent = awaitStarted(signIn("9123456780"));
        OtpActivity activity = start(OtpActivity.class, intent);
        assertEquals("9123456780", ((TextView) activity.findViewById(R.id.phone)).getText().toString());
        EditText code = activity.findViewById(R.id.otp);

        // Three tries in order: empty, then the right code with a "0" appended (a value that can't
        // match), then the right code; the first two must leave the field in error and start
        // nothing.
        activity.findViewById(R.id.verify).performClick();
        assertEquals("Enter the code", code.getError().toString());
        code.setText(intent.getStringExtra("otp") + "0");
        activity.findViewById(R.id.verify).performClick();
        assertEquals("Wrong code", code.getError().toString());
        assertNull(nextStarted(activity));

        code.setText(intent.getStringExtra("otp"));
        activity.findViewById(R.id.verify).performClick();
        // Only the right code opens NewOrdersActivity and finishes the code screen; "9123456780"
        // belongs to stockist "2" of type "Non-Alcoholic", and the id must be kept both in the
        // static field and in the preferences.
        assertEquals(NewOrdersActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("2", StockistId.stokist_id);
        assertEquals("2", activity.getSharedPreferences("user_info_id", 0).getString("id_user", ""));
        assertEquals("Non-Alcoholic", MyApplication.stokistType);
    }

    @Test
    public void thePushTokenIsSentAtSignIn() {
        // The token arrives through onNewToken before any sign-in, so it has to be held until
        // login and then sent as the "device_token" parameter.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        awaitStarted(signIn("9876543210"));
        assertEquals("token-42", backend.lastParams("mobile-number").get("device_token"));
    }
}
