package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnTheLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.title_main), activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.editText_userName).isShown());
        assertTrue(activity.findViewById(R.id.editText_userPassword).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_login).getVisibility());
    }
}
