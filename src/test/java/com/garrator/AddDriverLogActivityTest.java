/*
 * Tests the driver-log screen end to end against the service the base class starts. The service
 * stores uploads as files under records/jobs: one folder of photos per order and a ticket text
 * file. confirmAndScan walks the confirmation dialogs and feeds one built camera frame into the
 * real scanner. frame paints a QR code into that frame, and ticket reads back the recorded ticket.
 * The tests cover prefilled fields, photos, the order of field checks, the default-QR remark path,
 * refusal of other orders' codes, and which local photos stay when the service refuses a photo or
 * the ticket.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrator.camerascan.CaptureActivity;
import com.garrator.object.OrderObj;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class AddDriverLogActivityTest extends AppTestBase {

    /** OK, no claim, confirm: the scanner then reads a frame showing the code. */
    private void confirmAndScan(AddDriverLogActivity log, String code) throws Exception {
        click(log, R.id.btn_skuOK);
        Intent claimQuestion = started(log, DialogActivity.class);
        assertEquals(log.getString(R.string.msg_write_claim_confirmation), claimQuestion.getStringExtra("MsgContent"));
        // Result code 0 answers the claim question with no claim and leads to the completion
        // dialog. ClaimFormActivityTest answers with 10 to reach the claim form instead.
        shadowOf(log).receiveResult(claimQuestion, 0, new Intent());
        assertEquals(log.getString(R.string.msg_complete_confirmation), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The scanner is built from the very intent the driver log sent, so returnTo can hand the
        // result back against that request.
        Intent request = started(log, CaptureActivity.class);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request).create();
        // The calling activity is set before resume because onResume reads it to decide whether a
        // result is returned. Without it the scan would finish with no result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(log, AddDriverLogActivity.class));
        CaptureActivity scanner = controller.start().resume().get();
        // The content view's only child is the SurfaceView from onCreate. The test calls
        // surfaceCreated itself so that startPreview registers the preview callback on the opened
        // camera.
        scanner.surfaceCreated(((SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getHolder());
        // The camera is a private field, so it is read by reflection to reach its shadow.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // This delivers the frame to onPreviewFrame, which decodes it, releases the camera and
        // finishes with result 11.
        shadowOf(camera).invokePreviewCallback(frame(code));
        // returnTo waits for the scanner to finish and passes code 11 and the BARCODE text to the
        // driver log.
        returnTo(log, request, scanner);
    }

    /** A 640x480 NV21 preview frame (ShadowCamera's size) showing the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame holds a 640x480 luminance plane (307200 bytes) plus interleaved chroma at
        // quarter resolution (153600 bytes), 460800 bytes in all. The value 128 leaves the chroma
        // neutral.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300x300 code is centred: (640-300)/2 = 170 and (480-300)/2 = 90, so it
                // covers x 170 to 469 and y 90 to 389. Everything outside is written as white,
                // giving the code a light border.
                boolean black = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
                frame[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    private static String ticket(File records, String orderNo) throws Exception {
        // The ticket lies beside the order's photo folder, as records/jobs/<order>.txt next to
        // records/jobs/<order>/.
        return new String(Files.readAllBytes(new File(records, "jobs/" + orderNo + ".txt").toPath()), "UTF-8");
    }

    @Test
    public void driverLogShowsTheOrderAndAsksForAClaimBeforeTheScan() throws Exception {
        AddDriverLogActivity log = openOrder(loginAs("chan", "chan123"), 0);

        assertEquals("J1001", ((TextView) log.findViewById(R.id.txtView_orderRef)).getText().toString());
        assertEquals("AB1234", ((EditText) log.findViewById(R.id.editText_licensePlateNumber)).getText().toString());
        assertEquals("運泥頭", ((Spinner) log.findViewById(R.id.spinner_jobType)).getSelectedItem());
        assertEquals("泥頭", ((Spinner) log.findViewById(R.id.spinner_jobProductType)).getSelectedItem());
        // For this order only the carJob1 section is shown, while the carJob0 section is hidden.
        assertTrue(log.findViewById(R.id.linearLayout_carJob1).isShown());
        assertFalse(log.findViewById(R.id.linearLayout_carJob0).isShown());

        type(log, R.id.editView_disposalTxt, "D-1");
        addPhotos(log, DriverLogPhotoListActivity.class, 1);
        assertEquals("1", ((TextView) log.findViewById(R.id.txtView_photo)).getText().toString());
        confirmAndScan(log, "QR-J1001");

        waitFor(log::isFinishing);
        // A finished upload closes the driver log with result code 10.
        assertEquals(10, shadowOf(log).getResultCode());
    }

    @Test
    public void photoIsTakenShrunkListedAndViewed() throws Exception {
        AddDriverLogActivity log = openOrder(loginAs("chan", "chan123"), 0);
        click(log, R.id.imgView_cameara);
        Intent request = started(log, DriverLogPhotoListActivity.class);
        ActivityController<DriverLogPhotoListActivity> screen = Robolectric.buildActivity(DriverLogPhotoListActivity.class, request).setup();
        DriverLogPhotoListActivity photos = screen.get();

        takePhoto(photos);
        ListView list = photos.findViewById(R.id.listView_pltphoto);
        assertEquals(1, list.getCount());
        File photo = new File(Common.ImagesFolder, (String) list.getItemAtPosition(0));
        assertEquals(400, ImageIO.read(photo).getWidth()); // 800x600 shrunk by half

        // A fresh row view is enough for performItemClick, which opens the photo viewer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The photo is shared through the app's FileProvider authority under its images path, not
        // as a file URI.
        assertEquals(Uri.parse("content://com.garrator.fileprovider/images/" + photo.getName()), view.getData());

        Thread.sleep(1000); // photo names are the time to the second
        // The screen is recreated between starting the camera and getting its result. The list
        // must survive this: the second photo is added and the first keeps its name.
        photos = takePhotoRebuilt(screen);
        click(photos, R.id.button_confirm);
        returnTo(log, request, photos);
        OrderObj order = (OrderObj) shadowOf(photos).getResultIntent().getSerializableExtra("returnOrder");
        assertEquals(2, order.photoList.size());
        assertEquals(photo.getName(), order.photoList.get(0));
        assertEquals("2", ((TextView) log.findViewById(R.id.txtView_photo)).getText().toString());
    }

    @Test
    public void scannedOrderQrUploadsThePhotosAndTheTicket() throws Exception {
        DriverLogActivity jobList = loginAs("chan", "chan123");
        AddDriverLogActivity log = openOrder(jobList, 0);
        type(log, R.id.editView_disposalTxt, "D-1");
        type(log, R.id.editView_tonne, "12.5");
        addPhotos(log, DriverLogPhotoListActivity.class, 2);

        confirmAndScan(log, "QR-J1001");
        waitFor(log::isFinishing);

        // Two photos were taken, so two files must arrive in the order's photo folder.
        assertEquals(2, new File(records, "jobs/J1001").list().length);
        String ticket = ticket(records, "J1001");
        // The ticket keeps the typed disposal number and tonnage. OverTime is 0 because nothing
        // else was entered.
        assertTrue(ticket, ticket.contains("DisposalNo=D-1\nVehicleTonne=12.5\nOverTime=0\n"));
        // QRremark is empty when the scanned code belongs to the order itself.
        assertTrue(ticket, ticket.contains("QRremark=\nStartTime=08:00\n"));
        jobList.onRefresh();
        // The completed flag is compared as the string "true" after the list reloads.
        waitFor(() -> ((OrderObj) rows(jobList).getItemAtPosition(0)).completed.equals("true"));
    }

    @Test
    public void defaultQrAsksARemarkAndAnyOtherCodeIsRefused() throws Exception {
        AddDriverLogActivity log = openOrder(loginAs("chan", "chan123"), 0);
        type(log, R.id.editView_disposalTxt, "D-1");
        addPhotos(log, DriverLogPhotoListActivity.class, 1);

        // A code for another order is refused with the wrong-account message, and nothing is sent:
        // no jobs folder exists.
        confirmAndScan(log, "QR-J1002");
        assertEquals(log.getString(R.string.msg_wrong_account_num), dialogText());
        assertFalse(new File(records, "jobs").exists());

        // A code with the DQR- prefix opens the remark screen instead of uploading right away.
        confirmAndScan(log, "DQR-C01");
        Intent request = started(log, AddQRRemarkActivity.class);
        AddQRRemarkActivity remark = open(AddQRRemarkActivity.class, request);
        // The remark is typed with spaces around it and recorded without them.
        type(remark, R.id.editText_qrRemark, " 工地關閉 ");
        click(remark, R.id.btn_addConfirm);
        returnTo(log, request, remark);

        waitFor(log::isFinishing);
        assertTrue(ticket(records, "J1001").contains("QRremark=工地關閉\n"));
        // On this path the ticket carries no disposal number, even though one was typed.
        assertFalse(ticket(records, "J1001").contains("DisposalNo"));
    }

    @Test
    public void uploadStopsAtTheFirstPhotoTheServiceRefuses() throws Exception {
        DriverLogActivity jobList = loginAs("chan", "chan123");
        ListView list = rows(jobList);
        ((OrderObj) list.getItemAtPosition(0)).orderRef = "J9999"; // no longer known to the service
        AddDriverLogActivity log = openOrder(jobList, 0);
        type(log, R.id.editView_disposalTxt, "D-1");
        addPhotos(log, DriverLogPhotoListActivity.class, 2);

        confirmAndScan(log, "QR-J1001");
        // The service does not know J9999, so the first photo upload fails and an error dialog is
        // shown.
        waitFor(() -> dialogText().contains("ERROR"));

        assertFalse(log.isFinishing());
        assertFalse(new File(records, "jobs").exists());
        // The log stays open, nothing is recorded, and both local photos are kept for another try.
        assertEquals(2, new File(Common.ImagesFolder).list().length);
    }

    @Test
    public void photosStayForAnotherTryWhenTheTicketIsRefused() throws Exception {
        AddDriverLogActivity log = openOrder(loginAs("chan", "chan123"), 0);
        type(log, R.id.editView_disposalTxt, "D-1");
        addPhotos(log, DriverLogPhotoListActivity.class, 1);
        new File(records, "jobs/J1001.txt").mkdirs(); // the service takes the photo but can't record the ticket

        confirmAndScan(log, "QR-J1001");
        waitFor(() -> dialogText().startsWith("ERROR"));
        // The photo did reach the service, yet the local copy is still kept because the ticket
        // failed.
        assertEquals(1, new File(records, "jobs/J1001").list().length);
        assertEquals(1, new File(Common.ImagesFolder).list().length);
    }

    @Test
    public void checksRunInOrderJobProductPlateTypeNumberDisposalPhoto() throws Exception {
        // Row 1 is J1002, whose job and product text fill the "other" fields.
        AddDriverLogActivity log = openOrder(loginAs("chan", "chan123"), 1);
        // J1002's job and product are in neither list: "other" is chosen with the order's text
        assertEquals(log.getString(R.string.txt_job_other), ((Spinner) log.findViewById(R.id.spinner_jobType)).getSelectedItem());
        assertEquals("清理廢料", ((EditText) log.findViewById(R.id.editView_jobOther)).getText().toString());
        assertEquals("碎石", ((EditText) log.findViewById(R.id.editView_jobProductOther)).getText().toString());

        // Each row holds a field id, a blank value and the expected message id. They are stored as
        // strings, so each is parsed back with parseInt.
        String[][] steps = {
                {"" + R.id.editView_jobOther, "", "" + R.string.msg_job_order_is_empty},
                {"" + R.id.editView_jobProductOther, "", "" + R.string.msg_job_product_order_is_empty},
                {"" + R.id.editText_licensePlateNumber, " ", "" + R.string.msg_job_plate_num_is_empty},
                {"" + R.id.editView_disposalTxt, "", "" + R.string.msg_job_disposal_num_is_empty},
        };
        // All four fields are blanked first, so each OK click reports the first check that still
        // fails. The plate gets a single space, which still counts as empty.
        for (String[] step : steps) {
            type(log, Integer.parseInt(step[0]), step[1]);
        }
        for (String[] step : steps) {
            click(log, R.id.btn_skuOK);
            assertEquals(log.getString(Integer.parseInt(step[2])), dialogText());
            // Filling the field with X lets the next click reach the next check, which proves the
            // order of the checks.
            type(log, Integer.parseInt(step[0]), "X");
        }
        click(log, R.id.btn_skuOK);
        // With every field filled and no photos taken, the photo check comes last.
        assertEquals(log.getString(R.string.msg_photo_is_empty), dialogText());

        // Row 0 of this second account shows the carJob0 section, whose type-number field has its
        // own empty check.
        AddDriverLogActivity craneLog = openOrder(loginAs("lee", "lee456"), 0);
        assertTrue(craneLog.findViewById(R.id.linearLayout_carJob0).isShown());
        type(craneLog, R.id.editText_job0_type_num, "");
        click(craneLog, R.id.btn_skuOK);
        assertEquals(craneLog.getString(R.string.msg_job_type_num_is_empty), dialogText());
    }

    @Test
    public void qrRemarkMustNotBeBlank() {
        AddQRRemarkActivity remark = open(AddQRRemarkActivity.class, new Intent());

        // A remark of only spaces is refused in a message box, and the screen stays open.
        type(remark, R.id.editText_qrRemark, "  ");
        click(remark, R.id.btn_addConfirm);
        assertEquals(remark.getString(R.string.msg_input_remark), messageBox(remark));
        assertFalse(remark.isFinishing());

        type(remark, R.id.editText_qrRemark, "閘口已鎖");
        click(remark, R.id.btn_addConfirm);
        assertEquals(10, shadowOf(remark).getResultCode());
        // The result extra key is spelled "RsultQRremark", as read here.
        assertEquals("閘口已鎖", shadowOf(remark).getResultIntent().getStringExtra("RsultQRremark"));
    }
}
