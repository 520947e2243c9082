/*
 * Tests the claim form, which can be reached from two places. From the driver log, answering the
 * claim question with result 10 opens the form for that order. From the job list, the claim button
 * opens it with no order. The tests check the prefilled fields, the order of the checks (photo,
 * then date, then price), the confirmation step, and the record the service writes under
 * records/claims. They also check that a refused record leaves the photo on the device.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrator.object.ClaimFormObj;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ClaimFormActivityTest extends AppTestBase {

    private static String text(ClaimFormActivity claim, int id) {
        return ((TextView) claim.findViewById(id)).getText().toString();
    }

    @Test
    public void customerPaidClaimFromTheDriverLogIsUploadedWithItsPhoto() throws Exception {
        AddDriverLogActivity log = openOrder(loginAs("chan", "chan123"), 0);
        type(log, R.id.editView_disposalTxt, "D-1");
        addPhotos(log, DriverLogPhotoListActivity.class, 1);
        click(log, R.id.btn_skuOK);
        // Result 10 answers yes to the claim question, which opens the claim form instead of the
        // completion dialog.
        shadowOf(log).receiveResult(started(log, DialogActivity.class), 10, new Intent());

        Intent request = started(log, ClaimFormActivity.class);
        // The order's number travels to the form in the ClaimFormItem extra.
        assertEquals("J1001", ((ClaimFormObj) request.getSerializableExtra("ClaimFormItem")).jobNo);
        ClaimFormActivity claim = open(ClaimFormActivity.class, request);
        // Opened from a driver log, the form dates the claim today and hides the date editor. The
        // driver name comes from the login.
        assertEquals(Common.dateFormat_dd_MM_yyyy.format(new Date()), text(claim, R.id.txtView_date));
        assertEquals(View.GONE, claim.findViewById(R.id.imgView_editData).getVisibility());
        assertEquals("chan", text(claim, R.id.txtView_dervier));

        Thread.sleep(1000); // photo names are the time to the second
        // The claim uses its own photo screen, separate from the driver log's.
        addPhotos(claim, ClaimFormPhotoListActivity.class, 1);
        type(claim, R.id.editText_price, "120.5");
        type(claim, R.id.editText_remarktxt, "隧道費");
        click(claim, R.id.btn_addConfirm);
        Intent confirm = started(claim, DialogActivity.class);
        assertEquals(claim.getString(R.string.msg_update_claim_form_confirmation), confirm.getStringExtra("MsgContent"));
        // Result 10 accepts the upload confirmation, and the upload then starts.
        shadowOf(claim).receiveResult(confirm, 10, new Intent());

        waitFor(claim::isFinishing);
        assertEquals(10, shadowOf(claim).getResultCode());
        // The service gives the claim code C0001 and stores its one photo in a folder of that
        // name.
        assertEquals(1, new File(records, "claims/C0001").list().length);
        String record = new String(Files.readAllBytes(new File(records, "claims/C0001.txt").toPath()), "UTF-8");
        // A claim made from the driver log is recorded as paid by the customer (ClaimCustpay=1).
        // The amount and description are kept exactly as typed.
        assertTrue(record, record.contains("ClaimCode=C0001\nJobNo=J1001\nClaimApplicant=chan\nClaimDesn=隧道費\n"
                + "ClaimAmount=120.5\nClaimCustpay=1\nClaimDate=" + Common.dateFormat_dd_MM_yyyy.format(new Date())));
        // the claim's return leads on to the completion confirmation of the driver log
        returnTo(log, request, claim);
        // The claim form returns to the driver log, which then asks for completion.
        assertEquals(log.getString(R.string.msg_complete_confirmation), dialogText());
    }

    @Test
    public void driverClaimNeedsAPhotoADateAndAPriceAboveZero() throws Exception {
        DriverLogActivity jobList = loginAs("chan", "chan123");
        // Opened from the job list, the form has no date yet and shows the date editor.
        click(jobList, R.id.imgView_claimForm);
        ClaimFormActivity claim = open(ClaimFormActivity.class, started(jobList, ClaimFormActivity.class));
        assertTrue(claim.findViewById(R.id.imgView_editData).isShown());
        type(claim, R.id.editText_price, "80");

        // The photo check comes before the date and price checks, so a valid price still gets the
        // photo message.
        click(claim, R.id.btn_addConfirm);
        assertEquals(claim.getString(R.string.msg_photo_is_zero), messageBox(claim));

        click(claim, R.id.imgView_cameara);
        Intent request = started(claim, ClaimFormPhotoListActivity.class);
        // The photo arrives after the photo screen has been rebuilt, and it is still handed back.
        ClaimFormPhotoListActivity photos = takePhotoRebuilt(Robolectric.buildActivity(ClaimFormPhotoListActivity.class, request).setup());
        click(photos, R.id.button_confirm);
        returnTo(claim, request, photos);
        assertEquals("1", text(claim, R.id.txtView_photo));
        click(claim, R.id.btn_addConfirm);
        // With a photo present, the missing date is the next failure.
        assertEquals(claim.getString(R.string.msg_date_is_empty), messageBox(claim));

        click(claim, R.id.imgView_editData);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 11 appears as 12 in the dd-MM-yyyy text.
        picker.updateDate(2026, 11, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(claim, R.id.txtView_date).equals("01-12-2026"));

        type(claim, R.id.editText_price, "0");
        click(claim, R.id.btn_addConfirm);
        // "0" and "." both get the zero-price message.
        assertEquals(claim.getString(R.string.msg_price_is_zero), messageBox(claim));
        type(claim, R.id.editText_price, ".");
        click(claim, R.id.btn_addConfirm);
        assertEquals(claim.getString(R.string.msg_price_is_zero), messageBox(claim));
        // No failed check sent anything to the service.
        assertFalse(new File(records, "claims").exists());

        // the service takes the photo but can't record the claim: the photo stays for another try
        new File(records, "claims/C0001.txt").mkdirs();
        type(claim, R.id.editText_price, "80");
        click(claim, R.id.btn_addConfirm);
        shadowOf(claim).receiveResult(started(claim, DialogActivity.class), 10, new Intent());
        // The record fails after the photo was accepted: one file is in claims/C0001, and the
        // local photo stays.
        assertTrue(messageBox(claim).startsWith("ERROR"));
        assertEquals(1, new File(records, "claims/C0001").list().length);
        assertEquals(1, new File(Common.ImagesFolder).list().length);
    }
}
