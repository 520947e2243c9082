/*
 * Shows the logged-in driver's orders for one car, taken from the CarDetailItem extra. The driver
 * can open an order, edit the car details or start a claim form. onRefresh fetches the list from
 * the "GetJobList" web service on a worker thread and hands it to the OrderAdapter on the UI
 * thread. It then re-applies the search text and the spinner's order-type filter. The
 * enableFunction flag blocks clicks, menu actions and the back key while a refresh runs. Every
 * return from a child screen started here triggers a new refresh, and the activity finishes with
 * result 1 for logout or 0 for exit.
 */
package com.garrator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrator.adapter.OrderAdapter;
import com.garrator.object.CarDetailObj;
import com.garrator.object.ClaimFormObj;
import com.garrator.object.OrderObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DriverLogActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Order list built by each refresh: the worker thread replaces it with a new list, and the UI
     * runnable then gives it to the adapter.
     */
    ArrayList<OrderObj> tmpOrderObj = new ArrayList<OrderObj>();
    private OrderAdapter orderAdapter;

    /**
     * Car whose details fill the header; it is replaced when the car-detail screen returns result
     * 10.
     */
    public CarDetailObj CarDetailItem;

    public EditText editText_search;

    public ListView listvew_invoiceList;

    public TextView txtView_licensePlateNumber;

    public TextView txtView_carType;

    public ImageView imgView_saveCarDetail;

    public ImageView imgView_claimForm;

    /**
     * Flag that is false while a refresh runs. It blocks list clicks, menu actions and the
     * back-key logout.
     */
    private Boolean enableFunction = true;

    private Handler DOHandler = new Handler();

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which child
     * screen returned.
     */
    public static int RequestCode_AddDriverLogActivity = 1;

    public static int RequestCode_AddCarDetailActivity = 2;

    public static int RequestCode_ClaimFormActivity = 3;

    public List<String> typeList;

    public Spinner spinner_orderType;

    private SwipeRefreshLayout swipe_refresh_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_log);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intentData = getIntent();

        CarDetailItem = (CarDetailObj) intentData.getSerializableExtra("CarDetailItem");

        editText_search = (EditText) findViewById(R.id.editText_search);
        listvew_invoiceList = (ListView) findViewById(R.id.listvew_invoiceList);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);

        spinner_orderType = (Spinner) findViewById(R.id.spinner_orderType);
        // The selected label itself, not its position, is passed to orderAdapter.filter as the
        // type, so these strings are what the filter receives.
        typeList = new ArrayList<String>();
        typeList.add(getString(R.string.txt_all));
        typeList.add(getString(R.string.txt_not_assigned));
        typeList.add(getString(R.string.txt_assigned));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_orderType.setAdapter(spinnerArrayAdapter);
        spinner_orderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String type = typeList.get(position);
                // Here and in the text watcher, the search text is lower-cased with the default
                // locale, so both paths give the filter the same form.
                String text = editText_search.getText().toString().toLowerCase(Locale.getDefault());
                orderAdapter.filter(text, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });


        txtView_licensePlateNumber = (TextView) findViewById(R.id.txtView_licensePlateNumber);
        txtView_carType = (TextView) findViewById(R.id.txtView_carType);

        imgView_saveCarDetail = (ImageView) findViewById(R.id.imgView_saveCarDetail);
        imgView_saveCarDetail.setOnClickListener(onClick);

        imgView_claimForm = (ImageView) findViewById(R.id.imgView_claimForm);
        imgView_claimForm.setOnClickListener(onClick);

        txtView_licensePlateNumber.setText(CarDetailItem.licensePlateNum);

        String carTypeTest = CarDetailItem.carType;
        // Example: if typeNum is "3" and carType contains the txt_job0 text, the header shows
        // carType followed by "(3)"; otherwise carType is shown unchanged.
        if(!TextUtils.isEmpty(CarDetailItem.typeNum) && carTypeTest.contains(getString(R.string.txt_job0)))
            carTypeTest  = carTypeTest + "(" + CarDetailItem.typeNum + ")";

        txtView_carType.setText(carTypeTest);

        orderAdapter = new OrderAdapter(this, tmpOrderObj);
        listvew_invoiceList.setAdapter(orderAdapter);
        listvew_invoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks are ignored while a refresh runs.
                if(enableFunction){
                    OrderObj selectedOrder = (OrderObj) parent.getItemAtPosition(position);

                    // Only an order whose completed value is "FALSE", in any letter case, opens
                    // the log editor. "TRUE" or any other value does nothing.
                    if (!selectedOrder.completed.toUpperCase().equals("TRUE"))
                    {
                        if (selectedOrder.completed.toUpperCase().equals("FALSE"))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(DriverLogActivity.this, AddDriverLogActivity.class);
                            // The car and the chosen order go as Serializable extras. The result
                            // comes back under RequestCode_AddDriverLogActivity and triggers a
                            // refresh.
                            intent.putExtra("CarDetailItem", CarDetailItem);
                            intent.putExtra("SelectedOrderObj", selectedOrder);
                            startActivityForResult(intent, RequestCode_AddDriverLogActivity);
                        }
                    }
                }
            }
        });

        editText_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters with the currently selected type, so search text and type
                // are always applied together.
                String type = spinner_orderType.getSelectedItem().toString();
                String text = editText_search.getText().toString().toLowerCase(Locale.getDefault());
                orderAdapter.filter(text, type);
            }
        });

        onRefresh();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Asks for confirmation before logging out. OK finishes with result 1, the same code the
     * logout menu item uses, and Cancel just closes the dialog.
     */
    private void Logout()
    {

        TextView tmpContent = new TextView(this);
        tmpContent.setText(getString(R.string.msg_logout_confirmation));
        tmpContent.setGravity(Gravity.LEFT);
        tmpContent.setTextSize(20);
        tmpContent.setTextColor(Color.BLACK);
        tmpContent.setPadding(30, 10, 30, 10);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title shows the current login name read from shared preferences, or nothing after
        // the dash if none is stored.
        builder.setTitle(getString(R.string.action_logout) + " - " + Common.GetString_SharedPreferences(this, Common.SP_CurrentLogin, ""))
                .setView(tmpContent).setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent();
                        DriverLogActivity.this.setResult(1, intent);
                        DriverLogActivity.this.finish();
                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        return;
                    }
                });

        final AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_orderlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a refresh runs, menu items do nothing here but still reach the superclass.
        if (enableFunction)
        {
            int id = item.getItemId();

            // Unlike the back key, the logout menu item finishes with result 1 at once, without
            // the confirmation dialog.
            if (id == R.id.action_logout) {
                Intent intent = new Intent();
                DriverLogActivity.this.setResult(1, intent);
                DriverLogActivity.this.finish();
            }
            else if (id == R.id.action_exit) {
                Intent intent = new Intent();
                DriverLogActivity.this.setResult(0, intent);
                DriverLogActivity.this.finish();
            }

        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRefresh() {
        // A refresh asked for while another runs is dropped, and the running one shows the list.
        // The flag is cleared on the UI thread before the worker starts, so clicks are blocked
        // from this point.
        if (!enableFunction)
            return;
        enableFunction = false;


        // Network work runs off the UI thread, and each view change inside it is posted back with
        // runOnUiThread.
        Thread newThread = new Thread() {
            @Override
            public void run()
            {
                if(swipe_refresh_layout != null)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipe_refresh_layout.setRefreshing(true);
                        }
                    });
                }

                // A fresh empty list, so a failed call leaves the adapter with no orders rather
                // than the previous ones.
                tmpOrderObj = new ArrayList<>();

                String[] StoreFields = {Common.SP_LoginName};
                String[] StoreData = {Common.GetString_SharedPreferences(DriverLogActivity.this, Common.SP_CurrentLogin, "")};

                // Sends the current login name under the SP_LoginName key to the GetJobList
                // operation.
                String returnResult = Common.ConnectWebService(DriverLogActivity.this, "GetJobList", StoreFields, StoreData);

                //if success, continue decode the return result
                if (returnResult.toUpperCase().trim().startsWith("SUCCESS"))
                {
                    // The prefix check ignores letter case and surrounding whitespace.
                    // substring(7) then drops the seven characters of "SUCCESS" from the trimmed
                    // reply, so "SUCCESS<data>" leaves "<data>" for GetAllOrderList.
                    String supReturnResult = returnResult.trim().substring(7);
                    tmpOrderObj = Common.GetAllOrderList(supReturnResult);
                }
                else {
                    // On failure the raw reply is shown as the error text, and the list still ends
                    // up empty.
                    Common.ShowMessageDialogOnUiThread(DriverLogActivity.this,
                            getString(R.string.msg_error_title),
                            returnResult,
                            20,
                            0);

                }

                if(swipe_refresh_layout != null)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter gets the new list plus a separate ArrayList holding the
                            // same orders. The current search text and type are then applied so
                            // the view matches the controls.
                            orderAdapter.orderList = tmpOrderObj;

                            orderAdapter.arraylist = new ArrayList<OrderObj>();
                            orderAdapter.arraylist.addAll(orderAdapter.orderList);

                            orderAdapter.notifyDataSetChanged();
                            String type = spinner_orderType.getSelectedItem().toString();
                            String text = editText_search.getText().toString().toLowerCase(Locale.getDefault());
                            orderAdapter.filter(text, type);

                            swipe_refresh_layout.setRefreshing(false);
                        }
                    });
                }

                // The flag is reset on the worker thread after the UI update is posted, so clicks
                // and refreshes are accepted again from here.
                enableFunction = true;
            }
        };
        newThread.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result from the log editor refreshes the list, whatever its code.
        if (requestCode == RequestCode_AddDriverLogActivity)
            onRefresh();
        else if (requestCode == RequestCode_AddCarDetailActivity)
        {
            // Result 10 means the car screen returned an updated car under "RsultCarDetailItem".
            // The header is redrawn with the same rule as in onCreate before the refresh.
            if (resultCode == 10)
            {
                CarDetailItem = (CarDetailObj) data.getSerializableExtra("RsultCarDetailItem");
                txtView_licensePlateNumber.setText(CarDetailItem.licensePlateNum);
                String carTypeTest = CarDetailItem.carType;
                if(!TextUtils.isEmpty(CarDetailItem.typeNum) && carTypeTest.contains(getString(R.string.txt_job0)))
                    carTypeTest  = carTypeTest + "(" + CarDetailItem.typeNum + ")";
                txtView_carType.setText(carTypeTest);
                onRefresh();
            }
            else
                onRefresh();
        }
        else if (requestCode == RequestCode_ClaimFormActivity)
        {
            // Both branches refresh, so the claim form's result code does not change what happens.
            if (resultCode == 10)
            {
                onRefresh();
            }
            else
                onRefresh();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is always consumed, but it opens the logout dialog only when no
                // refresh is running.
                if (enableFunction)
                    Logout();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shared by both header images; it picks an action from the clicked view's id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.imgView_saveCarDetail) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(DriverLogActivity.this, AddCarDetailActivity.class);

                intent.putExtra("CarDetailItem", CarDetailItem);
                startActivityForResult(intent, RequestCode_AddCarDetailActivity);
            } else if (v.getId() == R.id.imgView_claimForm) {

                // A new claim form starts with the current login name; every other field is empty,
                // false or zero, and the list is empty.
                ClaimFormObj ClaimFormItem = new ClaimFormObj("",
                        "",
                        Common.GetString_SharedPreferences(DriverLogActivity.this, Common.SP_CurrentLogin, ""),
                        "",
                        "",
                        false,
                        0.0f,
                        new ArrayList<>());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(DriverLogActivity.this, ClaimFormActivity.class);

                intent.putExtra("ClaimFormItem", ClaimFormItem);
                // Its result comes back under RequestCode_ClaimFormActivity, which refreshes the
                // list.
                startActivityForResult(intent, RequestCode_ClaimFormActivity);
            }

        }
    };


}
