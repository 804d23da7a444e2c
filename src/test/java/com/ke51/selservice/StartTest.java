/*
 * Checks, under Robolectric, that the application object is App and that a freshly launched
 * LoginActivity shows the et_shop_id, et_tel and et_password fields and the serial number from
 * App.getSn().
 */
package com.ke51.selservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ke51.selservice.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsOnTheLoginScreen() {
        assertTrue(app() instanceof App);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_shop_id).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_tel).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
        assertEquals(App.getSn(), text(login, R.id.tv_sn));
        // This length check rejects an empty serial, which the equality check above would still
        // accept if both sides were empty.
        assertTrue(App.getSn().length() > 0);
    }
}
