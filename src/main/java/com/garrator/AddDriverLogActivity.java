/*
 * Shows one order's details so a driver can check job and product types, attach photos and submit
 * a driver log for it. onCreate fills the views from a car-detail object and an order object
 * passed as serialized intent extras, and keeps both in static fields that every listener and
 * worker thread reads. Pressing OK validates the form and opens a message screen. Its result leads
 * to a claim form or straight to a camera-permission check and the barcode scanner. A scanned code
 * equal to the order's QR uploads the photos and then the ticket text. One equal to the order's
 * default QR first collects a remark, and the boolean doNotGetJobList keeps programmatic car-type
 * selections from starting a network fetch.
 */
package com.garrator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrator.camerascan.CaptureActivity;
import com.garrator.object.CarDetailObj;
import com.garrator.object.ClaimFormObj;
import com.garrator.object.OrderObj;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * Screen for filling in and submitting one driver log. Its state is split between static fields,
 * shared by every instance and by the worker threads, and per-instance view references.
 */
public class AddDriverLogActivity extends AppCompatActivity {
    /**
     * Car details from the "CarDetailItem" extra: car type list, job list and the type number. The
     * type-number watcher writes edits back into it.
     */
    private static CarDetailObj CarDetailItem;
    /**
     * The order being logged, from the "SelectedOrderObj" extra. It is replaced whenever the photo
     * list screen returns result code 10, so photoList here always matches the count shown in
     * txtView_photo.
     */
    private static OrderObj OrderItem4Photo;
    /**
     * Items behind the job spinner. It is copied from CarDetailItem.jobList at start and replaced
     * with the server's list after a successful car-type fetch.
     */
    private static ArrayList<String> tmpJobList = new ArrayList<>();
    private LinearLayout linearLayout_carJob0, linearLayout_carJob1;
    private TextView txtView_photo, txtView_orderRef, txtView_customerName, txtView_Loc, txtView_dumpingLoc;
    private EditText editText_licensePlateNumber, editText_job0_type_num, editView_jobOther, editView_jobProductOther,
            editView_entryTicketnNum, editView_accountNum, editView_disposalTxt, editView_tonne, editView_overtime,editView_time;
    private Spinner spinner_carType, spinner_jobType, spinner_jobProductType;
    private CheckBox chk_workLunchStatus;
    private ImageView imgView_cameara;
    private Button btn_SKUCancel, btn_skuOK;

    /**
     * Text of the current job spinner item, kept up to date by itemSelected and read by both
     * upload threads to build JobContent.
     */
    private String selectedJob = "";
    /**
     * Text of the current product spinner item, used the same way for ProductType.
     */
    private String selectedJobProduct = "";
    /**
     * One-shot flag. While true, the next car-type selection callback only clears it and skips the
     * server fetch. It is set before every programmatic setSelection on spinner_carType so that
     * only user-driven changes query the server.
     */
    private boolean doNotGetJobList = false;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The result
     * codes checked there are 10 for success from the child screens and 11 from the scanner.
     */
    public static int RequestCode_DriverLogPhotoListActivity = 1, RequestCode_CameraScan = 2;
    /**
     * Request code passed to requestPermissions for the camera permission.
     */
    public static int CAMERA_REQUEST_CODE = 3;
    /**
     * 999 tags the confirmation message after validation and is handled in onActivityResult. 998
     * tags error messages from the car-type fetch, and onActivityResult has no branch for it, so
     * closing those messages only reaches super.
     */
    public static int RequestCode_CustomizeMessageBox = 999, RequestCode_CustomizeMessageBox_2 = 998,
            RequestCode_ClaimFormActivity = 4, RequestCode_AddQRRemarkActivity = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout inflation must follow super.onCreate, and every findViewById below needs the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_driver_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// this activity : user can NOT change the orientation

        // Set before the car-type spinner gets its adapter, so the first selection callback, which
        // Android delivers after layout, is swallowed instead of fetching jobs.
        doNotGetJobList = true;
        // The list is static and outlives earlier instances, so it is rebuilt here before jobs
        // from the extra are added.
        tmpJobList = new ArrayList<>();

        Intent getIntentData = getIntent();
        // Both extras must be present: CarDetailItem and OrderItem4Photo are dereferenced right
        // below without null checks.
        CarDetailItem = (CarDetailObj) getIntentData.getSerializableExtra("CarDetailItem");
        OrderItem4Photo = (OrderObj) getIntentData.getSerializableExtra("SelectedOrderObj");
        // Copies rather than aliases the job list, so replacing tmpJobList later does not touch
        // CarDetailItem.jobList.
        tmpJobList.addAll(CarDetailItem.jobList);

        //---------------------------------------
        linearLayout_carJob0 = (LinearLayout) findViewById(R.id.linearLayout_carJob0);
        linearLayout_carJob1 = (LinearLayout) findViewById(R.id.linearLayout_carJob1);
        txtView_orderRef = (TextView) findViewById(R.id.txtView_orderRef);
        txtView_customerName = (TextView) findViewById(R.id.txtView_customerName);
        txtView_Loc = (TextView) findViewById(R.id.txtView_Loc);
        txtView_dumpingLoc = (TextView) findViewById(R.id.txtView_dumpingLoc);
        txtView_photo = (TextView) findViewById(R.id.txtView_photo);
        editText_licensePlateNumber = (EditText) findViewById(R.id.editText_licensePlateNumber);
        editText_job0_type_num = (EditText) findViewById(R.id.editText_job0_type_num);
        editView_jobOther = (EditText) findViewById(R.id.editView_jobOther);
        editView_jobProductOther = (EditText) findViewById(R.id.editView_jobProductOther);
        editView_entryTicketnNum = (EditText) findViewById(R.id.editView_entryTicketnNum);
        editView_accountNum = (EditText) findViewById(R.id.editView_accountNum);
        editView_disposalTxt = (EditText) findViewById(R.id.editView_disposalTxt);
        editView_tonne = (EditText) findViewById(R.id.editView_tonne);
        editView_overtime = (EditText) findViewById(R.id.editView_overtime);
        editView_time = (EditText) findViewById(R.id.txtView_Time);

        spinner_carType = (Spinner) findViewById(R.id.spinner_carType);
        spinner_jobType = (Spinner) findViewById(R.id.spinner_jobType);
        spinner_jobProductType = (Spinner) findViewById(R.id.spinner_jobProductType);
        chk_workLunchStatus = (CheckBox) findViewById(R.id.chk_workLunchStatus);
        imgView_cameara = (ImageView) findViewById(R.id.imgView_cameara);
        btn_SKUCancel = (Button) findViewById(R.id.btn_SKUCancel);
        btn_skuOK = (Button) findViewById(R.id.btn_skuOK);

        // The plate, order reference, customer, locations and start time all come from the order.
        // The plate and start time are editable fields, the rest are read-only text.
        editText_licensePlateNumber.setText(OrderItem4Photo.vehicle);
        txtView_orderRef.setText(OrderItem4Photo.orderRef);
        txtView_customerName.setText(OrderItem4Photo.customerName);
        txtView_Loc.setText(OrderItem4Photo.loc);
        editView_time.setText(OrderItem4Photo.startTime);
        txtView_dumpingLoc.setText(OrderItem4Photo.dumpingLoc);
        // Starts at zero, and onActivityResult updates it with the photo count returned from the
        // photo list screen.
        txtView_photo.setText("0");

        // The car-type spinner shows every type from the car details, but the driver cannot change
        // it by touch because it is disabled right after.
        ArrayAdapter<String> pltTypeList = new ArrayAdapter<>(this, R.layout.spinner_content, CarDetailItem.carTypeList);
        pltTypeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_carType.setAdapter(pltTypeList);
        spinner_carType.setOnItemSelectedListener(itemSelected);
        spinner_carType.setEnabled(false);//disable
        // Reset again because the loop below calls setSelection, which may produce another
        // selection callback that must not trigger a fetch.
        doNotGetJobList = true;//---
        // Selects the first type that equals the order's vehicle type exactly. If none equals it,
        // the spinner stays on position 0.
        for (int i = 0; i < CarDetailItem.carTypeList.size(); i++) {
            if (CarDetailItem.carTypeList.get(i).equals(OrderItem4Photo.vehicleType)) {
                spinner_carType.setSelection(i);
                break;
            }//if
        }//for

        // Uses contains, not equals, so any vehicle type whose text includes txt_job0 shows the
        // type-number section, prefilled from CarDetailItem.typeNum.
        if (OrderItem4Photo.vehicleType.contains(getString(R.string.txt_job0))) {
            editText_job0_type_num.setText(CarDetailItem.typeNum);
            linearLayout_carJob0.setVisibility(View.VISIBLE);
        } else {
            linearLayout_carJob0.setVisibility(View.GONE);
        }//if

        // Any vehicle type whose text includes txt_job2 shows the second section, which holds the
        // disposal field.
        if (OrderItem4Photo.vehicleType.contains(getString(R.string.txt_job2))) {
            linearLayout_carJob1.setVisibility(View.VISIBLE);
        } else {
            linearLayout_carJob1.setVisibility(View.GONE);
        }//if

        //-----------------------------
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tmpJobList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_jobType.setAdapter(spinnerArrayAdapter);
        // GetSelectedJob_Int returns an index into the list, and a value equal to the list size
        // means the order's job was not found. For example, with 5 jobs a return of 5 becomes 4,
        // the last entry.
        int curSelectedJob = OrderItem4Photo.GetSelectedJob_Int(tmpJobList);
        if (curSelectedJob == tmpJobList.size()) {//no matching item : select the last one
            curSelectedJob = curSelectedJob - 1;
        }//if

        // The listener is attached before setSelection so the initial selection fills selectedJob.
        // If no callback arrived, selectedJob would stay empty.
        spinner_jobType.setOnItemSelectedListener(itemSelected);
        spinner_jobType.setSelection(curSelectedJob);//
        //---------------------------------------
        editText_job0_type_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and stores the trimmed text into the shared car details,
                // so a later car-type change that refills this field shows the latest value.
                String text = editText_job0_type_num.getText().toString().trim();
                CarDetailItem.typeNum = text;
            }
        });
        //--------------------
        List<String> jobProductTypeList = new ArrayList<>();
        jobProductTypeList.add(getString(R.string.txt_jobProd0));
        jobProductTypeList.add(getString(R.string.txt_jobProd1));
        jobProductTypeList.add(getString(R.string.txt_jobProd2));
        jobProductTypeList.add(getString(R.string.txt_jobProd3));
        jobProductTypeList.add(getString(R.string.txt_jobProd4));
        jobProductTypeList.add(getString(R.string.txt_job_other));
        // Product list adapter, built once since this list never changes on this screen.
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, jobProductTypeList);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_jobProductType.setAdapter(spinnerArrayAdapter2);
        // Same "size means not found" rule as for jobs.
        int curSelectedJobProduct = OrderItem4Photo.GetSelectedJobProduct_Int(jobProductTypeList);
        if (curSelectedJobProduct == jobProductTypeList.size()) {//no matching item : select the last one
            curSelectedJobProduct = curSelectedJobProduct - 1;
        }//if

        // Attached before setSelection so selectedJobProduct is set from the initial selection.
        spinner_jobProductType.setOnItemSelectedListener(itemSelected);
        spinner_jobProductType.setSelection(curSelectedJobProduct);//
        //---------------------------------------
        chk_workLunchStatus.setChecked(OrderItem4Photo.workLunchStatus.equals("1"));

        //-------------------------
        imgView_cameara.setOnClickListener(onClick);
        btn_SKUCancel.setOnClickListener(onClick);
        btn_skuOK.setOnClickListener(onClick);

    }//onCreate

    /**
     * Click handler for the camera image and the two buttons, dispatching on the clicked view's
     * id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgView_cameara) {
                // Opens the photo list for this order. The updated order comes back in
                // onActivityResult under RequestCode_DriverLogPhotoListActivity with result code
                // 10.
                Intent intent = new Intent(Intent.ACTION_VIEW);//
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(AddDriverLogActivity.this, DriverLogPhotoListActivity.class);
                intent.putExtra("OrderItem", OrderItem4Photo);
                startActivityForResult(intent, RequestCode_DriverLogPhotoListActivity);//requestcode
            } else if (v.getId() == R.id.btn_SKUCancel) {
                // Hides the keyboard before the cancel confirmation dialog appears.
                HideSoftKeyboard();
                CancelJob();
            } else if (v.getId() == R.id.btn_skuOK) {
                HideSoftKeyboard();
                // All six checks start as passed and each rule below can clear one. Only the first
                // failed rule, in declaration order, is reported.
                boolean availableJob = true, availableJobProduct = true, availablePlateNum = true, availableTypeNum = true, availableDisposalNo = true,
                        availablePhoto = true;
                //-------------------------------------
                if (spinner_jobType.getSelectedItem().toString().equals(getString(R.string.txt_job_other))) {
                    if (TextUtils.isEmpty(editView_jobOther.getText().toString().trim())) {
                        availableJob = false;
                    }//if
                }//if

                // The same rule for the product type, using the same "other" string resource.
                if (spinner_jobProductType.getSelectedItem().toString().equals(getString(R.string.txt_job_other))) {
                    if (TextUtils.isEmpty(editView_jobProductOther.getText().toString().trim())) {
                        availableJobProduct = false;
                    }//if
                }//if

                // The plate field is prefilled from the order but may be cleared by the driver, so
                // it is checked here.
                if (TextUtils.isEmpty(editText_licensePlateNumber.getText().toString().trim())) {
                    availablePlateNum = false;
                }//if

                // Uses the same contains test that showed the type-number section in onCreate, so
                // the number is required exactly when its field is visible.
                if (OrderItem4Photo.vehicleType.contains(getString(R.string.txt_job0))) {//as type0 -> check
                    if (TextUtils.isEmpty(editText_job0_type_num.getText().toString().trim())) {
                        availableTypeNum = false;
                    }//if
                }//if

                // The disposal number is required only when the selected car type equals txt_job2
                // exactly. Its section is shown by contains instead.
                if (spinner_carType.getSelectedItem().toString().equals(getString(R.string.txt_job2))) {
                    if (TextUtils.isEmpty(editView_disposalTxt.getText().toString().trim())) {
                        availableDisposalNo = false;
                    }//if
                }//if

                // Reads the order as returned by the photo list screen, so photos added there
                // count here.
                if (OrderItem4Photo.photoList.size() == 0) {
                    availablePhoto = false;
                }//if

                if (availableJob && availableJobProduct && availablePlateNum && availableTypeNum && availableDisposalNo && availablePhoto) {
                    // Opens the customizable message screen. The positive button, labeled with
                    // dialog_str_need, returns 10 and the negative returns 0, and both arrive
                    // under request code 999, where 10 leads to the claim form and anything else
                    // to the completion dialog.
                    Common.ShowMessageActivity(AddDriverLogActivity.this,
                            getString(R.string.title_confirm),
                            getString(R.string.msg_write_claim_confirmation),
                            getString(R.string.dialog_str_need),//dialog_str_need
                            10,//positiveInt
                            getString(R.string.dialog_str_not_need),
                            0,//negativeInt
                            2,
                            RequestCode_CustomizeMessageBox);
                } else {
                    // An else-if chain, so one message is shown per click even when several checks
                    // failed. For example, a missing plate and a missing photo report only the
                    // plate.
                    if (!availableJob) {
                        Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this,
                                getString(R.string.msg_error_title),
                                getString(R.string.msg_job_order_is_empty),
                                20, 0);
                    } else if (!availableJobProduct) {
                        Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this,
                                getString(R.string.msg_error_title),
                                getString(R.string.msg_job_product_order_is_empty),
                                20, 0);
                    } else if (!availablePlateNum) {
                        Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this,
                                getString(R.string.msg_error_title),
                                getString(R.string.msg_job_plate_num_is_empty),
                                20, 0);
                    } else if (!availableTypeNum) {
                        Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this,
                                getString(R.string.msg_error_title),
                                getString(R.string.msg_job_type_num_is_empty),
                                20, 0);
                    } else if (!availableDisposalNo) {
                        Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this,
                                getString(R.string.msg_error_title),
                                getString(R.string.msg_job_disposal_num_is_empty),
                                20, 0);
                    } else if (!availablePhoto) {
                        Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this,
                                getString(R.string.msg_error_title),
                                getString(R.string.msg_photo_is_empty),
                                20, 0);
                    }//if
                }//if
            }
        }
    };
    //--------------------------------------------------------
    AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
        // One listener serves all three spinners. It is told apart by view id, and each spinner
        // branch updates the matching selection field or, for car type, starts a job-list fetch.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner spinner = (Spinner) parent;
            if (spinner.getId() == R.id.spinner_jobType) {
                // Also runs whenever a new adapter is set and setSelection is called, so
                // selectedJob always follows the visible item.
                selectedJob = parent.getItemAtPosition(position).toString();
                if (selectedJob.equals(getString(R.string.txt_job_other))) {
                    editView_jobOther.setVisibility(View.VISIBLE);
                    // Each time "other" is chosen, the box is refilled with the order's original
                    // job text, replacing anything typed before.
                    editView_jobOther.setText(OrderItem4Photo.job);
                } else {
                    // INVISIBLE rather than GONE keeps the box's space in the layout so the rows
                    // below do not shift.
                    editView_jobOther.setVisibility(View.INVISIBLE);
                }//if
            } else if (parent.getId() == R.id.spinner_jobProductType) {
                // Same handling as the job spinner, for the product type.
                selectedJobProduct = parent.getItemAtPosition(position).toString();
                if (selectedJobProduct.equals(getString(R.string.txt_job_other))) {
                    editView_jobProductOther.setVisibility(View.VISIBLE);
                    editView_jobProductOther.setText(OrderItem4Photo.jobProduct);
                } else {
                    editView_jobProductOther.setVisibility(View.INVISIBLE);
                }//if
            } else if (parent.getId() == R.id.spinner_carType) {
                // A false flag means the driver changed the car type, so the job list for the new
                // type is fetched. A true flag means the change was programmatic and is skipped in
                // the else branch.
                if (doNotGetJobList == false) {
                    // Non-cancelable dialog that blocks the screen until the worker thread
                    // dismisses it on every exit path.
                    ProgressDialog pdialog = new ProgressDialog(AddDriverLogActivity.this);
                    pdialog.setCancelable(false);
                    pdialog.setMessage(getString(R.string.msg_finding));
                    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pdialog.show();
                    //-----------------------------------------------------------------
                    final int finalPosition = position;
                    // The web service call runs off the UI thread. View changes are posted back
                    // with runOnUiThread.
                    Thread networkThread = new Thread() {
                        @Override
                        public void run() {
                            // Request parameters are parallel arrays: the login-name key paired
                            // with the stored current login, and "Vtype" paired with the chosen
                            // car type.
                            String[] StoreFields2 = new String[]{Common.SP_LoginName, "Vtype"};
                            String[] StoreData2 = new String[]{Common.GetString_SharedPreferences(AddDriverLogActivity.this, Common.SP_CurrentLogin, ""),
                                    CarDetailItem.carTypeList.get(finalPosition)};
                            String returnResult = Common.ConnectWebService(AddDriverLogActivity.this, "GetJobContentByVtype", StoreFields2, StoreData2);
                            // A reply must contain no "ERROR" and be longer than 7 characters
                            // after trimming, since a bare 7-character status carries no job data.
                            // For example, "SUCCESS" alone has length 7 and is treated as a
                            // failure.
                            if (returnResult.toUpperCase().contains("ERROR") || returnResult.trim().length() <= 7) {
                                // Rolls the spinner back to CarDetailItem.carType. The flag is set
                                // inside the same UI runnable, right before setSelection, so the
                                // rollback does not start another fetch.
                                for (int i = 0; i < CarDetailItem.carTypeList.size(); i++) {// for loop : re-set the spinner
                                    if (CarDetailItem.carTypeList.get(i).equals(CarDetailItem.carType)) {
                                        final int tmp_i = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                doNotGetJobList = true;
                                                spinner_carType.setSelection(tmp_i);
                                            }
                                        });
                                        break;
                                    }//if
                                }//for loop

                                // Shows the raw server reply as the error text, tagged with
                                // request code 998.
                                Common.ShowMessageActivity(AddDriverLogActivity.this,
                                        getString(R.string.msg_error_title),
                                        returnResult,
                                        getString(R.string.dialog_str_ok),
                                        10,//positiveInt
                                        "",
                                        0,//negativeInt
                                        2,
                                        RequestCode_CustomizeMessageBox_2);
                                pdialog.dismiss();
                                return;
                            }//if

                            // The earlier length check guarantees more than 7 characters, so
                            // substring(0,7) cannot throw. For example, " success;A;B " trims and
                            // uppercases to "SUCCESS;A;B", whose first 7 characters are "SUCCESS".
                            String UppercaseString = returnResult.toUpperCase().trim().substring(0,7);//get the first 7 character
                            if (!UppercaseString.equals("SUCCESS") ) {
                                // This rollback and the one for an empty list return to the
                                // order's current vehicle type, which changes only after a
                                // successful fetch.
                                for (int i = 0; i < CarDetailItem.carTypeList.size(); i++) {// for loop : re-set the spinner
                                    if (CarDetailItem.carTypeList.get(i).equals(OrderItem4Photo.vehicleType)) {
                                        final int tmp_i = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                doNotGetJobList = true;
                                                spinner_carType.setSelection(tmp_i);
                                            }
                                        });
                                        break;
                                    }//if
                                }//for loop

                                Common.ShowMessageActivity(AddDriverLogActivity.this,
                                        getString(R.string.msg_error_title),
                                        returnResult,
                                        getString(R.string.dialog_str_ok),
                                        10,//positiveInt
                                        "",
                                        0,//negativeInt
                                        2,
                                        RequestCode_CustomizeMessageBox_2);
                                pdialog.dismiss();
                                return;
                            }//if

                            // Everything after the 7-character status prefix is handed to
                            // Common.GetJobContent to build the job list. For example,
                            // "SUCCESS;A;B" passes ";A;B".
                            String supReturnResult = returnResult.trim().substring(7);
                            // Replaces the shared list from the worker thread. The job spinner
                            // keeps its old adapter until the UI runnable below installs one on
                            // the new list.
                            tmpJobList = Common.GetJobContent(supReturnResult);
                            // An empty parsed list counts as a failure: the spinner rolls back and
                            // msg_no_job_list is shown instead of the reply.
                            if (tmpJobList.size() <= 0) {
                                for (int i = 0; i < CarDetailItem.carTypeList.size(); i++) {// for loop : re-set the spinner
                                    if (CarDetailItem.carTypeList.get(i).equals(OrderItem4Photo.vehicleType)) {
                                        final int tmp_i = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                doNotGetJobList = true;
                                                spinner_carType.setSelection(tmp_i);
                                            }
                                        });
                                        break;
                                    }//if
                                }//for loop

                                Common.ShowMessageActivity(AddDriverLogActivity.this,
                                        getString(R.string.msg_error_title),
                                        getString(R.string.msg_no_job_list),
                                        getString(R.string.dialog_str_ok),
                                        10,//positiveInt
                                        "",
                                        0,//negativeInt
                                        2,
                                        RequestCode_CustomizeMessageBox_2);
                                pdialog.dismiss();
                                return;
                            }//if

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //-----------------------------------------------------------------
                                    OrderItem4Photo.vehicleType = CarDetailItem.carTypeList.get(finalPosition);
                                    // Repeats onCreate's contains rules so the type-number and
                                    // disposal sections match the newly chosen type.
                                    if (CarDetailItem.carTypeList.get(finalPosition).contains(getString(R.string.txt_job0))) {
                                        editText_job0_type_num.setText(CarDetailItem.typeNum);
                                        linearLayout_carJob0.setVisibility(View.VISIBLE);
                                    } else {
                                        linearLayout_carJob0.setVisibility(View.GONE);
                                    }//if

                                    if (CarDetailItem.carTypeList.get(finalPosition).contains(getString(R.string.txt_job2))) {
                                        linearLayout_carJob1.setVisibility(View.VISIBLE);
                                    } else {
                                        linearLayout_carJob1.setVisibility(View.GONE);
                                    }//if
                                    //-----------------------------
                                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(AddDriverLogActivity.this, android.R.layout.simple_spinner_item, tmpJobList);
                                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner_jobType.setAdapter(spinnerArrayAdapter);
                                    int curSelectedJob = OrderItem4Photo.GetSelectedJob_Int(tmpJobList);
                                    if (curSelectedJob == tmpJobList.size()) {//no matching item : select the last one
                                        curSelectedJob = curSelectedJob - 1;
                                    }//if

                                    // Reattached so the selection below refreshes selectedJob and
                                    // the "other" box for the new list.
                                    spinner_jobType.setOnItemSelectedListener(itemSelected);
                                    spinner_jobType.setSelection(curSelectedJob);//

                                    // Dismissed last, after the job spinner has been rebuilt, so
                                    // the driver cannot touch a half-updated form.
                                    pdialog.dismiss();
                                }//run
                            });//runOnUiThread
                        }//run
                    };
                    // start() returns at once. The dialog stays up until the thread's success or
                    // failure path dismisses it.
                    networkThread.start();
                    //-----------------------------------------------------------------
                } else {
                    // Consumes the one-shot flag, so the next driver-made car-type change fetches
                    // again.
                    doNotGetJobList = false;
                }//if
            }//if
        }//onItemSelected

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //--------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same cancel confirmation as the Cancel button instead of
        // closing the screen directly, and returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.CancelJob();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }//if
    }//onKeyDown

    /**
     * Asks for confirmation before leaving. OK passes the order to Common.DeletePhoto, returns
     * RESULT_CANCELED and finishes, while Cancel only closes the dialog. The dialog is
     * non-cancelable, so one of the two buttons must be pressed.
     */
    private void CancelJob() {
        // A custom TextView is used as the dialog body so the message can be shown at 20 units, in
        // black, with padding.
        TextView tmpContent = new TextView(AddDriverLogActivity.this);
        tmpContent.setText(getString(R.string.msg_cancel_order_confirmation));
        tmpContent.setGravity(Gravity.LEFT);
        tmpContent.setTextSize(20);
        tmpContent.setTextColor(Color.BLACK);
        tmpContent.setPadding(30, 10, 30, 10);

        AlertDialog.Builder builder = new AlertDialog.Builder(AddDriverLogActivity.this);
        builder.setTitle(getString(R.string.title_confirm))
                .setView(tmpContent)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Photos are deleted before finish, the same call the successful-upload
                        // path makes, so a cancelled log does not keep its pictures.
                        Common.DeletePhoto(OrderItem4Photo);
                        HideSoftKeyboard();
                        Intent returnData = new Intent();
                        // An empty intent goes with RESULT_CANCELED, so the caller learns only
                        // that the log was abandoned.
                        setResult(RESULT_CANCELED, returnData);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }//onClick
                });
        AlertDialog alert = builder.create();
        alert.show();
    }//CancelJob

    /**
     * Central dispatcher for every child screen. It branches first on the request code, then on
     * the result code the child set: 10 for the photo list, message box and remark screen, 11 for
     * the scanner, and any result for the claim form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {//When the startactivity for result close, onActivityResult would run
        if (requestCode == RequestCode_DriverLogPhotoListActivity) {
            // Only result 10 carries an updated order. Any other result keeps the current
            // OrderItem4Photo and photo count.
            if (resultCode == 10) {
                OrderObj returnOrder = (OrderObj) data.getSerializableExtra("returnOrder");
                OrderItem4Photo = returnOrder;
                txtView_photo.setText(String.valueOf(returnOrder.photoList.size()));
            }//if
        } else if (requestCode == RequestCode_CameraScan) {
            // The scanner reports a read with result code 11, and any other code does nothing
            // here.
            if (resultCode == 11) {
                // Shown before the barcode comparison. Each of the three branches below must
                // dismiss it, directly or from its worker thread.
                final ProgressDialog pdialog = new ProgressDialog(AddDriverLogActivity.this);
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.msg_checking));
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.show();
                //----------code : OK, back-->intent-->take out-------
                String scannedBarcode = data.getStringExtra("BARCODE");
                // Exact match with the order's QR string uploads at once with an empty remark. A
                // match with the default QR opens the remark screen first, and any other code
                // shows msg_wrong_account_num.
                if (OrderItem4Photo.QR.equals(scannedBarcode)) {
                    Thread networkThread = new Thread() {
                        @Override
                        public void run() {
                            // One timestamp names this submission. The same value goes into every
                            // photo request and into the ticket's PhotoBatch field, and a retry
                            // after failure gets a new one.
                            String uploadBatch = Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime());
                            // Starts true, so an order with no photos goes straight to the ticket
                            // upload. The OK check requires at least one photo before this path
                            // can be reached.
                            boolean uploaded = true;

                            // Each photo file is read from Common.ImagesFolder, gzip-compressed,
                            // Base64-encoded and sent with its list index as Idx, in list order.
                            for (int i = 0; i < OrderItem4Photo.photoList.size(); i++) {
                                File photoFile_upload = new File(Common.ImagesFolder, OrderItem4Photo.photoList.get(i));
                                // gzip : compress the photo file
                                byte[] compressedData = Common.GzipCompressFile(Common.FileToByteArray(photoFile_upload).toByteArray()).toByteArray();
                                //base64-encode
                                String photoData = Base64.encode(compressedData);
                                String[] StoreFields = new String[]{Common.SP_LoginName, "JobNo", "PhotoBatch", "Idx", "fileName", "data"};
                                String[] StoreData = new String[]{Common.GetString_SharedPreferences(AddDriverLogActivity.this, Common.SP_CurrentLogin, ""),
                                        OrderItem4Photo.orderRef, uploadBatch, String.valueOf(i), OrderItem4Photo.photoList.get(i).toString(), photoData};
                                //api
                                String returnResult = Common.ConnectWebService(AddDriverLogActivity.this, "UploadJobTicketPhoto", StoreFields, StoreData);
                                // The first failed photo stops the loop and skips the ticket.
                                // Photos already sent stay sent, and a retry after rescanning
                                // uploads every photo again under a new batch.
                                if (returnResult.toUpperCase().contains("ERROR")) {
                                    uploaded = false;
                                    Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title), returnResult, 20, 0);
                                    break;//break for(), status : fail
                                } else if (!returnResult.toUpperCase().trim().equals("SUCCESS")) {
                                    uploaded = false;
                                    Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title), returnResult, 20, 0);
                                    break;//break for(), status : fail
                                } else {
                                    if (OrderItem4Photo.photoList.size() == i + 1) {
                                        uploaded = true;
                                    }//if
                                }//if
                            }//for loop : photo upload

                            // The ticket text is sent only after every photo was accepted.
                            if (uploaded == true) {
                                //--------------------- parameter -----------------------------------------
                                String et_job, et_product;
                                // When "other" is selected, the free-text box's content replaces
                                // the spinner text.
                                if (selectedJob.equals(getString(R.string.txt_job_other))) {
                                    et_job = editView_jobOther.getText().toString().trim();
                                } else {
                                    et_job = selectedJob;
                                }//if

                                if (selectedJobProduct.equals(getString(R.string.txt_job_other))) {
                                    et_product = editView_jobProductOther.getText().toString().trim();
                                } else {
                                    et_product = selectedJobProduct;
                                }//if
                                //-----------------------------------------------------------
                                String et_entryTicketnNum, et_accountNum, et_disposalTxt, et_tonne, et_overtime,et_starttime;
                                et_entryTicketnNum = editView_entryTicketnNum.getText().toString().trim();
                                et_accountNum = editView_accountNum.getText().toString().trim();
                                // The disposal number is sent only for vehicle types containing
                                // txt_job2 and only when filled in. Otherwise the literal "N/A"
                                // goes instead.
                                if ((OrderItem4Photo.vehicleType.contains(getString(R.string.txt_job2))) &&
                                        !TextUtils.isEmpty(editView_disposalTxt.getText().toString().trim())) {
                                    et_disposalTxt = editView_disposalTxt.getText().toString().trim();
                                } else {
                                    et_disposalTxt = "N/A";
                                }//if
                                et_tonne = editView_tonne.getText().toString().trim();
                                // Blank overtime is sent as "0", and a blank start time below is
                                // also sent as "0".
                                if (TextUtils.isEmpty(editView_overtime.getText().toString().trim())) {
                                    et_overtime = "0";
                                } else {
                                    et_overtime = editView_overtime.getText().toString().trim();
                                }//if
                                if (TextUtils.isEmpty(editView_time.getText().toString().trim())) {
                                    et_starttime = "0";
                                } else {
                                    et_starttime = editView_time.getText().toString().trim();
                                }//if
                                //---------- upload text : driver-log data ------
                                String[] StoreFields2 = new String[]{Common.SP_LoginName, "JobNo", "LicensePlateNo", "OrgJobContent", "OrgProductType",
                                        "OrgLunch", "JobContent", "ProductType", "Lunch", "VehicleType", "VehicleDes", "ChitNo", "AccountNo",
                                        "DisposalNo", "VehicleTonne", "OverTime", "PhotoBatch", "QRremark", "StartTime"};
                                // VehicleDes carries the type number only for vehicle types
                                // containing txt_job0, otherwise an empty string. QRremark is
                                // empty on this path.
                                String[] StoreData2 = new String[]{Common.GetString_SharedPreferences(AddDriverLogActivity.this, Common.SP_CurrentLogin, ""),
                                        OrderItem4Photo.orderRef,
                                        editText_licensePlateNumber.getText().toString().trim(),
                                        OrderItem4Photo.job,
                                        OrderItem4Photo.jobProduct,
                                        OrderItem4Photo.workLunchStatus,
                                        et_job,
                                        et_product,
                                        chk_workLunchStatus.isChecked() ? "1" : "0",
                                        OrderItem4Photo.vehicleType,
                                        OrderItem4Photo.vehicleType.contains(getString(R.string.txt_job0)) ? editText_job0_type_num.getText().toString().trim() : "",
                                        et_entryTicketnNum,
                                        et_accountNum,
                                        et_disposalTxt,
                                        et_tonne,
                                        et_overtime,
                                        uploadBatch,
                                        "",
                                        et_starttime};

                                // Success again requires a reply of exactly "SUCCESS" after
                                // trimming, case-insensitive.
                                String returnResult2 = Common.ConnectWebService(AddDriverLogActivity.this, "UploadJobTicket", StoreFields2, StoreData2);
                                if (returnResult2.toUpperCase().contains("ERROR") == false && returnResult2.toUpperCase().trim().equals("SUCCESS") == true) {
                                    if (OrderItem4Photo.photoList != null) {
                                        // Local photo files are deleted once the ticket text has
                                        // been accepted, so a failed upload can be sent again.
                                        Common.DeletePhoto(OrderItem4Photo);
                                    }//if
                                    HideSoftKeyboard();
                                    Intent returnData = new Intent();
                                    // Result code 10 tells the caller that the log was uploaded.
                                    // The toast is posted before finish closes the screen.
                                    setResult(10, returnData);
                                    pdialog.dismiss();
                                    Common.ShowToastOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_driver_log_uploaded));
                                    finish();
                                } else {
                                    // On failure the screen stays open with the server's reply
                                    // shown, so the driver can scan again to resend.
                                    pdialog.dismiss();
                                    Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title), returnResult2, 20, 0);
                                }//if
                            } else {
                                pdialog.dismiss();
                            }//if
                        }//run
                    };
                    networkThread.start();
                } else if (OrderItem4Photo.defaultQR.equals(scannedBarcode)) {
                    // The default QR does not upload here. It opens the remark screen, whose
                    // result 10 arrives under RequestCode_AddQRRemarkActivity and starts the
                    // upload with that remark.
                    pdialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);//
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(this, AddQRRemarkActivity.class);
                    startActivityForResult(intent, RequestCode_AddQRRemarkActivity);//requestcode
                } else {
                    // Any other scanned value, including one matching neither QR, ends the check
                    // with the wrong-account message and nothing is uploaded.
                    pdialog.dismiss();
                    Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title),
                            getString(R.string.msg_wrong_account_num), 20, 0);
                }//if
            }//if
        } else if (requestCode == RequestCode_CustomizeMessageBox) {
            // Result 10 is the positive button of the confirmation message. It opens a claim form
            // prefilled with the order reference and current login name.
            if (resultCode == 10) {
                //-------------
                ClaimFormObj ClaimFormItem = new ClaimFormObj("", OrderItem4Photo.orderRef,
                        Common.GetString_SharedPreferences(AddDriverLogActivity.this, Common.SP_CurrentLogin, ""), "",
                        "", true, 1f, new ArrayList<>());
                Intent intent = new Intent(Intent.ACTION_VIEW);//
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(AddDriverLogActivity.this, ClaimFormActivity.class);//go to ClaimFormActivity
                intent.putExtra("ClaimFormItem", ClaimFormItem);
                // Whatever the claim form returns, its result reaches the
                // RequestCode_ClaimFormActivity branch, which shows the completion dialog.
                startActivityForResult(intent, RequestCode_ClaimFormActivity);//requestcode
                //-------------
            } else {
                //-----------------------------------------------------------
                TextView tmpContent = new TextView(AddDriverLogActivity.this);
                tmpContent.setText(getString(R.string.msg_complete_confirmation));
                tmpContent.setGravity(Gravity.LEFT);
                tmpContent.setTextSize(20);
                tmpContent.setTextColor(Color.BLACK);
                tmpContent.setPadding(30, 10, 30, 10);
                //----------------------------------------
                AlertDialog.Builder builder = new AlertDialog.Builder(AddDriverLogActivity.this);
                builder.setTitle(getString(R.string.title_confirm))
                        .setView(tmpContent)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //--------------------- check -------------------------
                                boolean permissionPass = true;
                                // On Android 6.0 and later, the camera permission is checked at
                                // the moment OK is tapped. If it is missing, it is requested and
                                // the scanner is not opened on this tap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android-6.0's request permission function
                                    if (ContextCompat.checkSelfPermission(AddDriverLogActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//not granted yet
                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                                        permissionPass = false;
                                    }//if
                                }//if

                                //-------------------- run ---------------------------
                                if (permissionPass) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);//
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(AddDriverLogActivity.this, CaptureActivity.class);
                                    // The scanner's result arrives as RequestCode_CameraScan and
                                    // is handled at the top of this method.
                                    startActivityForResult(intent, RequestCode_CameraScan);
                                }//if
                            }
                        })
                        .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }//onClick
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }//if
        } else if (requestCode == RequestCode_ClaimFormActivity) {
            //-----------------------------------------------------------
            TextView tmpContent = new TextView(AddDriverLogActivity.this);
            tmpContent.setText(getString(R.string.msg_complete_confirmation));
            tmpContent.setGravity(Gravity.LEFT);
            tmpContent.setTextSize(20);
            tmpContent.setTextColor(Color.BLACK);
            tmpContent.setPadding(30, 10, 30, 10);
            //----------------------------------------
            AlertDialog.Builder builder = new AlertDialog.Builder(AddDriverLogActivity.this);
            builder.setTitle(getString(R.string.title_confirm))
                    .setView(tmpContent)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //--------------------- check -------------------------
                            boolean permissionPass = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android-6.0's request permission function
                                if (ContextCompat.checkSelfPermission(AddDriverLogActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//not granted yet
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                                    permissionPass = false;
                                }//if
                            }//if

                            //-------------------- run ---------------------------
                            if (permissionPass) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);//
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(AddDriverLogActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, RequestCode_CameraScan);
                            }//if
                        }
                    })
                    .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }//onClick
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (requestCode == RequestCode_AddQRRemarkActivity) {
            if (resultCode == 10) {
                // The remark typed on the remark screen, sent as QRremark with the ticket.
                String RsultQRremark = data.getStringExtra("RsultQRremark");
                final ProgressDialog pdialog = new ProgressDialog(AddDriverLogActivity.this);
                pdialog.setCancelable(false);
                pdialog.setMessage(getString(R.string.msg_checking));
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.show();
                // The photo loop matches the direct-QR path: same batch timestamp, compression,
                // encoding, and stop at the first failed photo.
                Thread networkThread = new Thread() {
                    @Override
                    public void run() {
                        String uploadBatch = Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime());
                        boolean uploaded = true;

                        for (int i = 0; i < OrderItem4Photo.photoList.size(); i++) {
                            File photoFile_upload = new File(Common.ImagesFolder, OrderItem4Photo.photoList.get(i));
                            // gzip : compress the photo file
                            byte[] compressedData = Common.GzipCompressFile(Common.FileToByteArray(photoFile_upload).toByteArray()).toByteArray();
                            //base64-encode
                            String photoData = Base64.encode(compressedData);
                            String[] StoreFields = new String[]{Common.SP_LoginName, "JobNo", "PhotoBatch", "Idx", "fileName", "data"};
                            String[] StoreData = new String[]{Common.GetString_SharedPreferences(AddDriverLogActivity.this, Common.SP_CurrentLogin, ""),
                                    OrderItem4Photo.orderRef, uploadBatch, String.valueOf(i), OrderItem4Photo.photoList.get(i).toString(), photoData};
                            //api
                            String returnResult = Common.ConnectWebService(AddDriverLogActivity.this, "UploadJobTicketPhoto", StoreFields, StoreData);
                            // An "ERROR" reply or anything other than a trimmed "SUCCESS" stops
                            // the loop and shows the reply.
                            if (returnResult.toUpperCase().contains("ERROR")) {
                                uploaded = false;
                                Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title), returnResult, 20, 0);
                                break;//break for(), status : fail
                            } else if (!returnResult.toUpperCase().trim().equals("SUCCESS")) {
                                uploaded = false;
                                Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title), returnResult, 20, 0);
                                break;//break for(), status : fail
                            } else {
                                if (OrderItem4Photo.photoList.size() == i + 1) {
                                    uploaded = true;
                                }//if
                            }//if
                        }//for loop : photo upload

                        if (uploaded == true) {
                            //--------------------- parameter -----------------------------------------
                            String et_job, et_product;
                            if (selectedJob.equals(getString(R.string.txt_job_other))) {
                                et_job = editView_jobOther.getText().toString().trim();
                            } else {
                                et_job = selectedJob;
                            }//if

                            if (selectedJobProduct.equals(getString(R.string.txt_job_other))) {
                                et_product = editView_jobProductOther.getText().toString().trim();
                            } else {
                                et_product = selectedJobProduct;
                            }//if
                            //-----------------------------------------------------------
                            String et_entryTicketnNum, et_accountNum, et_tonne;
                            et_entryTicketnNum = editView_entryTicketnNum.getText().toString().trim();
                            et_accountNum = editView_accountNum.getText().toString().trim();
                            et_tonne = editView_tonne.getText().toString().trim();

                            //---------- upload text : driver-log data ------
                            String[] StoreFields2 = new String[]{Common.SP_LoginName, "JobNo", "LicensePlateNo", "OrgJobContent", "OrgProductType",
                                    "OrgLunch", "JobContent", "ProductType", "Lunch", "VehicleType", "VehicleDes", "ChitNo", "AccountNo",
                                    "VehicleTonne", "PhotoBatch", "QRremark"};
                            // The values follow StoreFields2's order one-to-one, from the login
                            // name down to the remark last.
                            String[] StoreData2 = new String[]{Common.GetString_SharedPreferences(AddDriverLogActivity.this, Common.SP_CurrentLogin, ""),
                                    OrderItem4Photo.orderRef,
                                    editText_licensePlateNumber.getText().toString().trim(),
                                    OrderItem4Photo.job,
                                    OrderItem4Photo.jobProduct,
                                    OrderItem4Photo.workLunchStatus,
                                    et_job,
                                    et_product,
                                    chk_workLunchStatus.isChecked() ? "1" : "0",
                                    OrderItem4Photo.vehicleType,
                                    OrderItem4Photo.vehicleType.contains(getString(R.string.txt_job0)) ? editText_job0_type_num.getText().toString().trim() : "",
                                    et_entryTicketnNum,
                                    et_accountNum,
                                    et_tonne,
                                    uploadBatch,
                                    RsultQRremark};

                            String returnResult2 = Common.ConnectWebService(AddDriverLogActivity.this, "UploadJobTicket", StoreFields2, StoreData2);
                            // Same success test as the direct path. On success the photos are
                            // deleted, the caller gets result 10 and the screen closes.
                            if (returnResult2.toUpperCase().contains("ERROR") == false && returnResult2.toUpperCase().trim().equals("SUCCESS") == true) {
                                if (OrderItem4Photo.photoList != null) {
                                    Common.DeletePhoto(OrderItem4Photo);
                                }//if
                                HideSoftKeyboard();
                                Intent returnData = new Intent();
                                setResult(10, returnData);
                                pdialog.dismiss();
                                Common.ShowToastOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_driver_log_uploaded));
                                finish();
                            } else {
                                pdialog.dismiss();
                                Common.ShowMessageDialogOnUiThread(AddDriverLogActivity.this, getString(R.string.msg_error_title), returnResult2, 20, 0);
                            }//if
                        } else {
                            pdialog.dismiss();
                        }//if
                    }//run
                };
                networkThread.start();
            }//if
        }//if

        // Called after every branch, including request codes that match no branch, such as 998.
        super.onActivityResult(requestCode, resultCode, data);
    }//onActivityResult

    /**
     * Hides the soft keyboard using the window tokens of the plate, type number, both "other"
     * boxes, entry ticket, account and tonne fields. Each call is independent, and hiding an
     * already hidden keyboard does nothing.
     */
    private void HideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText_licensePlateNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editText_job0_type_num.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editView_jobOther.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editView_jobProductOther.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editView_entryTicketnNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editView_accountNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editView_tonne.getWindowToken(), 0);
    }
}//AddDriverLogActivity
