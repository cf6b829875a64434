package com.drametia.boozapp.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.drametia.boozapp.stock.activity.OtpActivity;
import com.drametia.boozapp.stock.activity.SigningInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    private SigningInActivity signIn(String phoneNo) {
        SigningInActivity activity = start(SigningInActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.phone)).setText(phoneNo);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void aNineDigitNumberIsRefusedOnTheField() {
        SigningInActivity activity = signIn("987654321");
        assertEquals("Enter valid phone no", ((EditText) activity.findViewById(R.id.phone)).getError().toString());
        assertNull(backend.lastParams("mobile-number"));
    }
}
