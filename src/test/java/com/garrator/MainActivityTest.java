/*
 * Exercises the login screen: its first form and a good login that hands the driver's name and car
 * to the job list. It also covers the messages for refused, locked, empty and unreachable logins.
 * Saved credentials and auto-login are checked on the next start, and the version shown on a long
 * press of the logo. Logins go to the local service started in AppTestBase.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrator.object.CarDetailObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The caller then waits either for the started job list or for a message dialog.
     */
    private MainActivity login(String name, String password) {
        MainActivity main = start();
        type(main, R.id.editText_userName, name);
        type(main, R.id.editText_userPassword, password);
        click(main, R.id.button_login);
        return main;
    }

    @Test
    public void appStartsOnTheLoginForm() {
        MainActivity main = start();

        assertEquals(main.getString(R.string.title_main), main.getTitle().toString());
        assertTrue(main.findViewById(R.id.editText_userName).isShown());
        assertTrue(main.findViewById(R.id.editText_userPassword).isShown());
        assertTrue(main.findViewById(R.id.button_login).isShown());
    }

    @Test
    public void loginOpensTheJobListWithTheDriversCar() {
        MainActivity main = login("lee", "lee456");

        Intent jobList = started(main, DriverLogActivity.class);
        assertEquals("lee", jobList.getStringExtra(Common.SP_LoginName));
        // The car arrives as a serialized CarDetailObj extra built from the login reply, with its
        // type list and job list.
        CarDetailObj car = (CarDetailObj) jobList.getSerializableExtra("CarDetailItem");
        assertEquals("CD5678", car.licensePlateNum);
        assertEquals("25噸吊臂車", car.carType);
        assertEquals("3", car.typeNum);
        assertEquals(3, car.carTypeList.size());
        assertEquals("吊運", car.jobList.get(0));
        // "remember me" is off: the password is not kept
        assertEquals("", pref(Common.SP_LoginPwd));
        assertEquals("", pref(Common.SP_CurrentPwd));
    }

    @Test
    public void refusedLockedEmptyAndUnreachableLoginsShowTheirMessage() {
        // Each refusal shows as a dialog only after the off-thread call returns, so each is
        // awaited.
        MainActivity main = login("chan", "wrong");
        waitFor(() -> dialogText().equals(main.getString(R.string.msg_login_failed)));

        MainActivity locked = login("wong", "wong789");
        waitFor(() -> dialogText().equals(locked.getString(R.string.msg_login_locked)));

        MainActivity empty = login("chan", "");
        waitFor(() -> dialogText().equals(empty.getString(R.string.msg_login_invalid)));

        // With the service stopped the call fails: the dialog text starts with ERROR: and no
        // screen is started.
        service.stop();
        MainActivity unreachable = login("chan", "chan123");
        waitFor(() -> dialogText().startsWith("ERROR:"));
        assertEquals(null, shadowOf(unreachable).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheFormAndAutoLoginLogsInOnTheNextStart() {
        MainActivity main = start();
        ((CheckBox) main.findViewById(R.id.checkBox_autoLogin)).setChecked(true);
        // Ticking auto-login also ticks remember me.
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox_saveIdPwd)).isChecked());
        type(main, R.id.editText_userName, "chan");
        type(main, R.id.editText_userPassword, "chan123");
        click(main, R.id.button_login);
        started(main, DriverLogActivity.class);

        // A second start reads the saved name and password back into the form and, with auto-login
        // on, starts the job list without a click.
        MainActivity next = start();
        assertEquals("chan", ((EditText) next.findViewById(R.id.editText_userName)).getText().toString());
        assertEquals("chan123", ((EditText) next.findViewById(R.id.editText_userPassword)).getText().toString());
        assertEquals("chan", started(next, DriverLogActivity.class).getStringExtra(Common.SP_LoginName));
    }

    @Test
    public void longPressOnTheLogoShowsTheAppVersion() {
        MainActivity main = start();

        main.findViewById(R.id.imageView).performLongClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast joins the version label string with 1.0.
        assertEquals(main.getString(R.string.textView_appVersion) + "1.0", ShadowToast.getTextOfLatestToast());
    }
}
