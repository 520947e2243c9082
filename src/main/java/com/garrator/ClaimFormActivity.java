/*
 * Collects one expense claim for a job, lets the user attach photos, and then sends the photos and
 * the claim to a web service. onCreate takes a ClaimFormObj from the launching intent into the
 * static ClaimFormItem, which the photo screen result, the confirm checks and the upload thread
 * all read or replace. The confirm button checks the photos, the date and the price, then asks for
 * confirmation through Common.ShowMessageActivity. The answer comes back in onActivityResult,
 * which starts a background thread that uploads the photos one by one, stopping at the first
 * failure, and then the claim record. On success the screen returns result code 10 and finishes.
 */
package com.garrator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.object.ClaimFormObj;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.kobjects.base64.Base64;

public class ClaimFormActivity extends Activity {

    /**
     * Holds the claim for the listeners, the result handler and the upload thread. It is replaced
     * whole when the photo screen returns, so every later step must read it through this field.
     */
    public static ClaimFormObj ClaimFormItem;
    /**
     * Starts at the current time and keeps the last date chosen in the picker, so the picker
     * reopens on that date.
     */
    private Calendar myCalendar = Calendar.getInstance();

    public TextView txtView_claim_for_driver_or_custtxt,txtView_dervier,txtView_date,txtView_photo;
    public EditText editText_price,editText_remarktxt;
    public ImageView imgView_editData,imgView_cameara;
    public Button btn_addCancel,btn_addConfirm;

    /**
     * These codes tell apart the results that reach onActivityResult. They cover the photo screen,
     * the cancel confirmation (999), error notices (998) and the save confirmation (997); no
     * branch handles 998, so closing an error box does nothing here.
     */
    public static int RequestCode_ClaimFormPhotoListActivity = 1;
    public static int RequestCode_CustomizeMessageBox = 999;
    public static int RequestCode_CustomizeMessageBox_2 = 998;
    public static int RequestCode_CustomizeMessageBox_3 = 997;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_form);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFinishOnTouchOutside(false);

        // Every later step reads this object, so the launching intent must carry the extra.
        ClaimFormItem = (ClaimFormObj) getIntent().getSerializableExtra("ClaimFormItem");

        txtView_claim_for_driver_or_custtxt = (TextView)findViewById(R.id.txtView_claim_for_driver_or_custtxt);
        txtView_dervier = (TextView)findViewById(R.id.txtView_dervier);
        txtView_date = (TextView)findViewById(R.id.txtView_date);
        txtView_photo = (TextView)findViewById(R.id.txtView_photo);
        editText_price = (EditText)findViewById(R.id.editText_price);
        editText_remarktxt = (EditText)findViewById(R.id.editText_remarktxt);
        imgView_editData = (ImageView) findViewById(R.id.imgView_editData);
        imgView_cameara = (ImageView) findViewById(R.id.imgView_cameara);
        btn_addCancel = (Button) findViewById(R.id.btn_addCancel);
        btn_addConfirm = (Button) findViewById(R.id.btn_addConfirm);

        // A customer-paid claim is fixed to today's date and its date picker icon is hidden.
        // Otherwise the icon stays visible and the date shown is whatever the user picks.
        if(ClaimFormItem.custPay == true){
            ClaimFormItem.claimDate = Common.dateFormat_dd_MM_yyyy.format(new Date());
            txtView_date.setText(ClaimFormItem.claimDate);
            txtView_claim_for_driver_or_custtxt.setText(R.string.txtView_claim_for_custtxt);
            imgView_editData.setVisibility(View.GONE);
        }
        else {
            txtView_claim_for_driver_or_custtxt.setText(R.string.txtView_claim_for_drivertxt);
            imgView_editData.setVisibility(View.VISIBLE);
        }
        txtView_dervier.setText(ClaimFormItem.claimDriver);

        imgView_editData.setOnClickListener(onClick);
        imgView_cameara.setOnClickListener(onClick);
        btn_addCancel.setOnClickListener(onClick);
        btn_addConfirm.setOnClickListener(onClick);

    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling only asks. The screen is left in onActivityResult when the box returns
            // 10, the value given with its OK label here.
            if (v.getId() == R.id.btn_addCancel) {
                HideSoftKeyboard();
                Common.ShowMessageActivity(
                        ClaimFormActivity.this,
                        getString(R.string.title_confirm),
                        getString(R.string.msg_cancel_update_confirmation),
                        getString(R.string.dialog_str_ok),
                        10,
                        getString(R.string.dialog_str_cancel),
                        0,
                        2,
                        RequestCode_CustomizeMessageBox);
            }
            else if (v.getId() == R.id.btn_addConfirm) {
                // Photos are checked first, so an empty list is reported even when the date or
                // price is also missing.
                if(ClaimFormItem.claimPhotoList.size() == 0){
                    Common.ShowMessageActivity(
                            ClaimFormActivity.this,
                            getString(R.string.msg_error_title),
                            getString(R.string.msg_photo_is_zero),
                            getString(R.string.dialog_str_ok),
                            10,
                            "",
                            0,
                            2,
                            RequestCode_CustomizeMessageBox_2);
                }
                else {
                    // With both fields filled, the price value is checked next. Otherwise the date
                    // is reported before the price, so only the first empty field is named.
                    if (!TextUtils.isEmpty(txtView_date.getText().toString().trim()) && !TextUtils.isEmpty(editText_price.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(txtView_date.getText().toString().trim()) && !TextUtils.isEmpty(editText_price.getText().toString().trim())) {
                            // Only a strictly positive price reaches the save confirmation. Zero,
                            // a negative value or text that is no number shows the price-is-zero
                            // message.
                            if (editText_price.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+") && Float.valueOf(editText_price.getText().toString().trim()) > 0) {
                                // The save starts only when this box returns 10 under
                                // RequestCode_CustomizeMessageBox_3.
                                Common.ShowMessageActivity(
                                        ClaimFormActivity.this,
                                        getString(R.string.title_confirm),
                                        getString(R.string.msg_update_claim_form_confirmation),
                                        getString(R.string.dialog_str_ok),
                                        10,
                                        getString(R.string.dialog_str_cancel),
                                        0,
                                        2,
                                        RequestCode_CustomizeMessageBox_3);
                            } else {
                                Common.ShowMessageActivity(
                                        ClaimFormActivity.this,
                                        getString(R.string.msg_error_title),
                                        getString(R.string.msg_price_is_zero),
                                        getString(R.string.dialog_str_ok),
                                        10,
                                        "",
                                        0,
                                        2,
                                        RequestCode_CustomizeMessageBox_2);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(txtView_date.getText().toString().trim())) {
                            Common.ShowMessageActivity(
                                    ClaimFormActivity.this,
                                    getString(R.string.msg_error_title),
                                    getString(R.string.msg_date_is_empty),
                                    getString(R.string.dialog_str_ok),
                                    10,
                                    "",
                                    0,
                                    2,
                                    RequestCode_CustomizeMessageBox_2);
                        } else if (TextUtils.isEmpty(editText_price.getText().toString().trim())) {
                            Common.ShowMessageActivity(
                                    ClaimFormActivity.this,
                                    getString(R.string.msg_error_title),
                                    getString(R.string.msg_price_is_empty),
                                    getString(R.string.dialog_str_ok),
                                    10,
                                    "",
                                    0,
                                    2,
                                    RequestCode_CustomizeMessageBox_2);
                        }
                    }
                }
            }
            else if (v.getId() == R.id.imgView_editData){
                // The picker opens on myCalendar's date, and dateSetListener writes the chosen
                // date back into it.
                new DatePickerDialog(ClaimFormActivity.this,
                        dateSetListener,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
            else if (v.getId() == R.id.imgView_cameara) {
                // The photo screen works on the claim carried in this intent. Its changes reach
                // this screen only through the object it returns to onActivityResult.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(ClaimFormActivity.this, ClaimFormPhotoListActivity.class);
                intent.putExtra("ClaimFormItem", ClaimFormItem);
                startActivityForResult(intent, RequestCode_ClaimFormPhotoListActivity);
            }
        }
    };

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, like Calendar.MONTH, so it is stored without an
            // offset.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    private void updateLabel() {
        // Uses the same format as the customer-paid default, so the date text sent to the service
        // has one shape on both paths.
        txtView_date.setText(Common.dateFormat_dd_MM_yyyy.format(myCalendar.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The photo screen returns 10 on confirm, with the updated claim. The static item is then
        // replaced, and the counter shows the new list size.
        if (requestCode == RequestCode_ClaimFormPhotoListActivity) {
            if (resultCode == 10) {
                ClaimFormItem = (ClaimFormObj) data.getSerializableExtra("RsultClaimFormItem");
                txtView_photo.setText(String.valueOf(ClaimFormItem.claimPhotoList.size()));
            }
        }
        else if  (requestCode == RequestCode_CustomizeMessageBox) {
            // Only the OK answer (10) leaves the form; the caller gets RESULT_CANCELED with an
            // empty intent.
            if (resultCode == 10) {
                Intent returnData = new Intent();
                setResult(RESULT_CANCELED, returnData);
                finish();
            }
        }
        else if  (requestCode == RequestCode_CustomizeMessageBox_3) {
            if (resultCode ==10){
                // The dialog is not cancelable, so the form cannot be used while the thread runs.
                // Each path through the thread below ends by dismissing it.
                final ProgressDialog pdialog = new ProgressDialog(ClaimFormActivity.this);
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.msg_saving));
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.show();

                // The network calls run off the main thread, and this thread reads ClaimFormItem
                // and the form's text fields directly.
                Thread networkThread = new Thread() {
                    @Override
                    public void run() {
                        // One batch stamp is shared by all photos of this save, with Idx telling
                        // them apart. For example, three photos go as Idx 0, 1 and 2 under the
                        // same stamp.
                        String uploadBatch = Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime());
                        boolean uploaded = true;
                        for (int i = 0; i < ClaimFormItem.claimPhotoList.size(); i++) {
                            File photoFile_upload = new File(Common.ImagesFolder, ClaimFormItem.claimPhotoList.get(i));
                            // Each photo is read whole, gzip-compressed and Base64-encoded, so it
                            // can travel as a text value in the request.
                            byte[] compressedData = Common.GzipCompressFile(Common.FileToByteArray(photoFile_upload).toByteArray()).toByteArray();
                            String photoData = Base64.encode(compressedData);

                            // Names and values are passed as parallel arrays that pair up by
                            // index, so both must keep the same order and length (six here).
                            String[] StoreFields = new String[]{Common.SP_LoginName, "ClaimCode", "PhotoBatch", "Idx", "fileName", "data"};
                            String[] StoreData = new String[]{Common.GetString_SharedPreferences(ClaimFormActivity.this, Common.SP_CurrentLogin, ""), ClaimFormItem.claimFormID, uploadBatch, String.valueOf(i), ClaimFormItem.claimPhotoList.get(i).toString(), photoData};

                            String returnResult = Common.ConnectWebService(ClaimFormActivity.this, "UploadClaimFormPhoto", StoreFields, StoreData);
                            // A reply that contains ERROR in any case, or that has seven
                            // characters or fewer, fails the upload; SUCCESS alone is seven
                            // characters, so a good reply must carry text after it. The reply is
                            // shown as the error, and the loop stops, so later photos are not
                            // sent.
                            if (returnResult.toUpperCase().contains("ERROR") || returnResult.length() <= 7) {
                                uploaded = false;
                                Common.ShowMessageActivity(
                                        ClaimFormActivity.this,
                                        getString(R.string.msg_error_title),
                                        returnResult,
                                        getString(R.string.dialog_str_ok),
                                        10,
                                        "",
                                        0,
                                        2,
                                        RequestCode_CustomizeMessageBox_2);
                                break;
                            } else {
                                // A longer reply must also begin, after trimming, with SUCCESS in
                                // any case.
                                if (!returnResult.toUpperCase().trim().substring(0, 7).equals("SUCCESS")) {
                                    uploaded = false;
                                    Common.ShowMessageActivity(
                                            ClaimFormActivity.this,
                                            getString(R.string.msg_error_title),
                                            returnResult,
                                            getString(R.string.dialog_str_ok),
                                            10,
                                            "",
                                            0,
                                            2,
                                            RequestCode_CustomizeMessageBox_2);
                                    break;
                                }

                                // the server returns the claim code after "SUCCESS"
                                String supReturnResult = returnResult.trim().substring(7);
                                // The returned code goes out as ClaimCode with the next photo and
                                // with the claim record. For example, a reply of SUCCESSAB12 makes
                                // the claim code AB12.
                                ClaimFormItem.claimFormID = supReturnResult;

                                // After the last photo the flag is set, so the claim record goes
                                // out.
                                if (ClaimFormItem.claimPhotoList.size() == i + 1)
                                    uploaded = true;
                            }
                        }

                        // The flag is true here only if no photo reply failed; the confirm button
                        // already made sure the list is not empty.
                        if(uploaded == true){
                            String[] StoreFields2 = new String[]{Common.SP_LoginName, Common.SP_DeviceID,"ClaimCode","JobNo","ClaimApplicant","ClaimDesn","ClaimAmount","ClaimCustpay","ClaimDate"};
                            // Nine values in the same order as StoreFields2. The remark and the
                            // price are taken from the fields as typed, and custPay is sent as 1
                            // or 0.
                            String[] StoreData2 = new String[]{Common.GetString_SharedPreferences(ClaimFormActivity.this, Common.SP_CurrentLogin, ""), Common.GetString_SharedPreferences(ClaimFormActivity.this, Common.SP_DeviceID, ""), ClaimFormItem.claimFormID, ClaimFormItem.jobNo, ClaimFormItem.claimDriver, editText_remarktxt.getText().toString().trim(),editText_price.getText().toString().trim(), (ClaimFormItem.custPay ? "1" : "0"), txtView_date.getText().toString().trim()};
                            String returnResult2 = Common.ConnectWebService(ClaimFormActivity.this, "UploadClaimForm", StoreFields2, StoreData2);
                            if (!returnResult2.toUpperCase().contains("ERROR"))
                            {
                               // Here the trimmed reply must equal SUCCESS exactly, in any case.
                               // Any other text without ERROR is shown as an error, and the form
                               // stays open.
                               if(returnResult2.toUpperCase().trim().equals("SUCCESS")){
                                   // Local photo files are deleted only once the claim record
                                   // is accepted, so a failed save can be sent again.
                                   if(ClaimFormItem.claimPhotoList != null)
                                       Common.DeletePhoto(ClaimFormItem);
                                   HideSoftKeyboard();
                                   final Intent returnData = new Intent();
                                   // Result code 10 tells the caller the claim was saved.
                                   setResult(10, returnData);
                                   pdialog.dismiss();
                                   Common.ShowToastOnUiThread(ClaimFormActivity.this, getString(R.string.msg_driver_log_uploaded));
                                   finish();
                               }
                               else {
                                   pdialog.dismiss();
                                   Common.ShowMessageActivity(
                                           ClaimFormActivity.this,
                                           getString(R.string.msg_error_title),
                                           returnResult2,
                                           getString(R.string.dialog_str_ok),
                                           10,
                                           "",
                                           0,
                                           2,
                                           RequestCode_CustomizeMessageBox_2);
                               }


                            } else {
                                // A reply that contains ERROR is shown to the user as it came
                                // back.
                                pdialog.dismiss();
                                Common.ShowMessageActivity(
                                        ClaimFormActivity.this,
                                        getString(R.string.msg_error_title),
                                        returnResult2,
                                        getString(R.string.dialog_str_ok),
                                        10,
                                        "",
                                        0,
                                        2,
                                        RequestCode_CustomizeMessageBox_2);
                            }

                        } else {
                            // The failing photo reply was already shown inside the loop, so only
                            // the progress dialog is closed here.
                            pdialog.dismiss();
                        }

                    }
                };
                networkThread.start();
            }
        }

    }

    /**
     * Hides the keyboard for both text fields, whichever of them has focus.
     */
    private void HideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText_price.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editText_remarktxt.getWindowToken(), 0);
    }

}
