/*
 * Covers the job list a driver reaches after logging in. It tests the car header, the order rows
 * and their status, and filtering by search text and order type. It also tests the back, logout
 * and exit paths to the login screen, and the default-car screen with what it saves through the
 * local service. Each test logs in through AppTestBase against the service's fixed data. Counts
 * and order numbers here depend on that data.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrator.object.CarDetailObj;
import com.garrator.object.OrderObj;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DriverLogActivityTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Row items are OrderObj; orderRef is the order number the assertions compare.
     */
    private static String orderNo(ListView list, int row) {
        return ((OrderObj) list.getItemAtPosition(row)).orderRef;
    }

    @Test
    public void jobListShowsTheDriversOrdersAndReloadsOnSwipe() throws Exception {
        DriverLogActivity jobList = loginAs("lee", "lee456");

        assertEquals("CD5678", text(jobList, R.id.txtView_licensePlateNumber));
        assertEquals("25噸吊臂車(3)", text(jobList, R.id.txtView_carType));
        ListView list = rows(jobList);
        assertEquals(2, list.getCount());
        assertEquals("J2001", orderNo(list, 0));
        // The status text is read from a row view built by the adapter, the same kind of view the
        // list shows.
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.txtView_orderStatus);
        assertEquals("未完成", status.getText().toString());

        String[] names = {Common.SP_LoginName, "JobNo", "QRremark"};
        // Marks J2001 done on the service through the app's own SOAP helper, so the refresh below
        // has a changed state to load.
        Common.ConnectWebService(app, "UploadJobTicket", names, new String[]{"lee", "J2001", "done"});
        jobList.onRefresh();
        // The reload runs off the main thread, so the test polls until the first row's completed
        // flag reads true.
        waitFor(() -> ((OrderObj) list.getItemAtPosition(0)).completed.equals("true"));
        status = list.getAdapter().getView(0, null, list).findViewById(R.id.txtView_orderStatus);
        assertEquals("已完成", status.getText().toString());
    }

    @Test
    public void searchTextAndTypeFilterTheList() {
        DriverLogActivity jobList = loginAs("chan", "chan123");
        ListView list = rows(jobList);
        Spinner type = jobList.findViewById(R.id.spinner_orderType);
        assertEquals(3, list.getCount());

        type(jobList, R.id.editText_search, "觀塘");
        assertEquals(1, list.getCount());
        assertEquals("J1002", orderNo(list, 0));

        type(jobList, R.id.editText_search, "");
        // Search text filters at once, but a spinner selection only takes effect once the main
        // looper runs, hence the waits on the row count.
        type.setSelection(2);
        waitFor(() -> list.getCount() == 1);
        assertEquals("J1003", orderNo(list, 0));

        type.setSelection(1);
        waitFor(() -> list.getCount() == 2);
        assertEquals("J1001", orderNo(list, 0));
        // The two filters combine: a row must match both, leaving one of the two typed rows.
        type(jobList, R.id.editText_search, "將軍澳");
        assertEquals(1, list.getCount());
        assertEquals("J1001", orderNo(list, 0));

        type.setSelection(0);
        waitFor(() -> list.getCount() == 2);
    }

    @Test
    public void logoutTurnsOffAutoLoginExitClosesAndBackAsksFirst() {
        // With credentials saved and auto-login on, a fresh login screen starts the job list by
        // itself, with no button press.
        prefs(Common.SP_SaveIdPwd, "1", Common.SP_AutoLogin, "1", Common.SP_LoginName, "chan", Common.SP_LoginPwd, "chan123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = started(main, DriverLogActivity.class);
        DriverLogActivity jobList = open(DriverLogActivity.class, request);
        waitFor(() -> rows(jobList).getCount() > 0);

        // Back only shows a logout confirmation dialog; the job list stays open.
        jobList.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(jobList.getString(R.string.msg_logout_confirmation), dialogText());
        assertFalse(jobList.isFinishing());

        shadowOf(jobList).clickMenuItem(R.id.action_logout);
        // Logout finishes with result code 1, and exit below with 0. returnTo hands each code to
        // the login screen's onActivityResult.
        assertEquals(1, shadowOf(jobList).getResultCode());
        returnTo(main, request, jobList);
        // Result 1 turns auto-login off and leaves the login screen open.
        assertEquals("0", pref(Common.SP_AutoLogin));
        assertFalse(main.isFinishing());

        prefs(Common.SP_CurrentLogin, "chan");
        DriverLogActivity again = open(DriverLogActivity.class, request);
        waitFor(() -> rows(again).getCount() > 0);
        shadowOf(again).clickMenuItem(R.id.action_exit);
        assertEquals(0, shadowOf(again).getResultCode());
        returnTo(main, request, again);
        // Result 0 makes the login screen finish as well.
        assertTrue(main.isFinishing());
    }

    @Test
    public void defaultCarIsSavedAndShownInTheHeader() throws Exception {
        DriverLogActivity jobList = loginAs("chan", "chan123");

        click(jobList, R.id.imgView_saveCarDetail);
        Intent request = started(jobList, AddCarDetailActivity.class);
        AddCarDetailActivity carScreen = open(AddCarDetailActivity.class, request);
        // The car screen opens with the driver's current plate filled in.
        assertEquals("AB1234", text(carScreen, R.id.editText_licensePlateNumber));

        ((Spinner) carScreen.findViewById(R.id.spinner_carType)).setSelection(1);
        // Picking a type shows its job rows only after the looper runs; the first row's count
        // field is typed after that.
        waitFor(() -> carScreen.findViewById(R.id.linearLayout_carJob0).isShown());
        type(carScreen, R.id.editText_licensePlateNumber, "XY999");
        type(carScreen, R.id.editText_job0_type_num, "5");
        click(carScreen, R.id.btn_addConfirm);
        returnTo(jobList, request, carScreen);

        // Confirm returns result 10 with the edited CarDetailObj under the RsultCarDetailItem
        // extra.
        assertEquals(10, shadowOf(carScreen).getResultCode());
        CarDetailObj car = (CarDetailObj) shadowOf(carScreen).getResultIntent().getSerializableExtra("RsultCarDetailItem");
        assertEquals("吊運", car.jobList.get(0));
        assertEquals("XY999", text(jobList, R.id.txtView_licensePlateNumber));
        assertEquals("25噸吊臂車(5)", text(jobList, R.id.txtView_carType));
        // The service stores the default car as one tab-separated line of plate, type and count,
        // in a file named after the login.
        assertEquals("XY999\t25噸吊臂車\t5", new String(Files.readAllBytes(new File(records, "cars/chan.txt").toPath()), "UTF-8"));
    }

    @Test
    public void defaultCarNeedsAPlateAndATypeNumberAndCancelAsksFirst() {
        DriverLogActivity jobList = loginAs("lee", "lee456");
        click(jobList, R.id.imgView_saveCarDetail);
        Intent request = started(jobList, AddCarDetailActivity.class);
        AddCarDetailActivity carScreen = open(AddCarDetailActivity.class, request);

        // A plate of only a space is refused without starting any screen, not even a message box.
        type(carScreen, R.id.editText_licensePlateNumber, " ");
        click(carScreen, R.id.btn_addConfirm);
        assertEquals(null, shadowOf(carScreen).getNextStartedActivity());

        type(carScreen, R.id.editText_licensePlateNumber, "CD5678");
        // With a plate but no count, a message box is started and nothing reaches the service's
        // records.
        type(carScreen, R.id.editText_job0_type_num, "");
        click(carScreen, R.id.btn_addConfirm);
        assertEquals(carScreen.getString(R.string.msg_job0_type_num_is_empty), messageBox(carScreen));
        assertFalse(new File(records, "cars/lee.txt").exists());

        click(carScreen, R.id.btn_addCancel);
        Intent confirm = started(carScreen, DialogActivity.class);
        assertEquals(carScreen.getString(R.string.msg_cancel_edit_confirmation), confirm.getStringExtra("MsgContent"));
        // Answering the cancel confirmation with code 10 finishes the car screen with result 0.
        shadowOf(carScreen).receiveResult(confirm, 10, new Intent());
        assertTrue(carScreen.isFinishing());
        assertEquals(0, shadowOf(carScreen).getResultCode());
    }
}
