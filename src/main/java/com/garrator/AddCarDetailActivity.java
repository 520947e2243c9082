/*
 * Lets the user edit a car's plate number and type, plus an extra type number for types containing
 * the txt_job0 string, starting from a CarDetailObj passed in the launching intent under
 * "CarDetailItem". onCreate fills the views and selects the matching spinner entry, and the
 * spinner listener writes each chosen type back into that same object. Confirm validates the
 * input, then a background thread uploads it through Common.ConnectWebService. On a reply starting
 * with SUCCESS, it stores the parsed job list and edited fields in the object and returns the
 * object with result code 10. Cancel asks for confirmation through a message activity whose answer
 * arrives in onActivityResult.
 */
package com.garrator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garrator.object.CarDetailObj;

public class AddCarDetailActivity extends Activity {
	private LinearLayout linearLayout_carJob0;				//only for car types containing txt_job0
	private EditText editText_licensePlateNumber;
	private EditText editText_job0_type_num;				//only for car types containing txt_job0
	private Spinner spinner_carType;
	private Button btn_addCancel, btn_addConfirm;
	/**
	 * Shared by onCreate, the spinner listener and the upload thread; each of them reads or
	 * mutates it, and on success it is returned to the caller.
	 */
	private CarDetailObj CarDetailItem;
	
	/**
	 * Request 999 marks the cancel-confirmation dialog and 998 marks plain error dialogs;
	 * onActivityResult acts only on 999.
	 */
	public static int RequestCode_CustomizeMessageBox = 999;
	public static int RequestCode_CustomizeMessageBox_2 = 998;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_car_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setFinishOnTouchOutside(false);
		
		// Later lines dereference this object and its carTypeList without checks, so the launching
		// intent must supply it.
		CarDetailItem = (CarDetailObj)getIntent().getSerializableExtra("CarDetailItem");
		
		linearLayout_carJob0 = (LinearLayout) findViewById(R.id.linearLayout_carJob0);
		editText_licensePlateNumber = (EditText)findViewById(R.id.editText_licensePlateNumber);
		editText_job0_type_num = (EditText)findViewById(R.id.editText_job0_type_num);
		spinner_carType = (Spinner)findViewById(R.id.spinner_carType);
		btn_addCancel = (Button)findViewById(R.id.btn_addCancel);
		btn_addConfirm = (Button)findViewById(R.id.btn_addConfirm);
		
		// Sets the initial visibility from the incoming type; the spinner listener repeats the
		// same test whenever the selection changes.
		if(CarDetailItem.carType.contains(getString(R.string.txt_job0)))			//only for car types containing txt_job0
		{
			linearLayout_carJob0.setVisibility(View.VISIBLE);
		}
		else
		{
			linearLayout_carJob0.setVisibility(View.GONE);
		}
		
		editText_licensePlateNumber.setText(CarDetailItem.licensePlateNum);
		editText_job0_type_num.setText(CarDetailItem.typeNum);
		
		btn_addCancel.setOnClickListener(onClick);
		btn_addConfirm.setOnClickListener(onClick);
		
		//set "spinner_carType"
		ArrayAdapter<String> pltTypeList = new ArrayAdapter<String>(AddCarDetailActivity.this, R.layout.spinner_content, CarDetailItem.carTypeList);
		pltTypeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_carType.setAdapter(pltTypeList);
		spinner_carType.setOnItemSelectedListener(itemSelected);
		
		// Selects the first entry equal to the current type; if no entry matches, no setSelection
		// call is made.
		for(int i = 0; i < (CarDetailItem.carTypeList.size()); i++)
		{
			if(CarDetailItem.carTypeList.get(i).equals(CarDetailItem.carType))
			{
				spinner_carType.setSelection(i);
				break;
			}
		}
	}
	
	OnClickListener onClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_addCancel)
			{
				HideSoftKeyboard();
				// onActivityResult closes this screen only when this request comes back with
				// result code 10.
				Common.ShowMessageActivity(AddCarDetailActivity.this, getString(R.string.title_confirm), getString(R.string.msg_cancel_edit_confirmation) ,
						getString(R.string.dialog_str_ok), 10, getString(R.string.dialog_str_cancel), 0, 2, RequestCode_CustomizeMessageBox);
			}
			else if(v.getId() == R.id.btn_addConfirm)
			{
				HideSoftKeyboard();
				// A blank or whitespace-only plate number does nothing here, and no message is
				// shown.
				if(!TextUtils.isEmpty(editText_licensePlateNumber.getText().toString().trim()))
				{
					boolean isAvaInfo = true;
					
					// The extra type number is required only for types containing txt_job0; for
					// other types the field is hidden and ignored.
					if(CarDetailItem.carType.contains(getString(R.string.txt_job0)))			//only for car types containing txt_job0
					{
						if(TextUtils.isEmpty(editText_job0_type_num.getText().toString().trim()))
						{
							isAvaInfo = false;
						}
					}
					
					if(isAvaInfo)
					{
						// The progress dialog is not cancelable, so it blocks further taps until
						// the upload thread dismisses it.
						final ProgressDialog pdialog = new ProgressDialog(AddCarDetailActivity.this);
						pdialog.setCancelable(false);
						pdialog.setMessage(getString(R.string.msg_saving));
						pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pdialog.show();
						
						// The web service call runs on a separate thread so the UI thread is not
						// blocked while waiting for the reply.
						Thread networkThread = new Thread()
						{
							public void run()
							{
								// Field names pair by index with StoreData2; "vehicle_des" is sent
								// empty for types without txt_job0.
								String[] StoreFields2 = {Common.SP_LoginName, Common.SP_DeviceID, "Plate", "vehicle_type", "vehicle_des"};
								String[] StoreData2 = new String[]{Common.GetString_SharedPreferences(AddCarDetailActivity.this, Common.SP_CurrentLogin, ""),
																   Common.GetString_SharedPreferences(AddCarDetailActivity.this, Common.SP_DeviceID, ""), 
																   editText_licensePlateNumber.getText().toString().trim(), 
																   CarDetailItem.carType, 
																   (CarDetailItem.carType.contains(getString(R.string.txt_job0)) ? editText_job0_type_num.getText().toString().trim() : ""),
																  };
								
								String returnResult = Common.ConnectWebService(AddCarDetailActivity.this, "UploadDefaultCarDetail", StoreFields2, StoreData2);
								
								// A reply counts as an error if it contains ERROR in any case, or
								// if it is 7 characters or fewer after trimming. The length test
								// also guarantees that substring(0, 7) below has enough
								// characters; for example, a bare "SUCCESS" takes this error
								// branch.
								if((returnResult.toUpperCase().contains("ERROR")) || (returnResult.trim().length() <= 7))
								{
									pdialog.dismiss();
									Common.ShowMessageActivity(AddCarDetailActivity.this, getString(R.string.msg_error_title), returnResult , getString(R.string.dialog_str_ok), 10,
											                   "", 0, 2, RequestCode_CustomizeMessageBox_2);
								}
								else if(returnResult.toUpperCase().trim().substring(0, 7).equals("SUCCESS"))
								{
									// Strips the 7-character prefix, so "SUCCESSabc" leaves "abc"
									// for Common.GetJobContent to parse.
									String supReturnResult = returnResult.trim().substring(7);
									
									CarDetailItem.jobList = Common.GetJobContent(supReturnResult);
									CarDetailItem.licensePlateNum = editText_licensePlateNumber.getText().toString().trim();
									CarDetailItem.typeNum = (CarDetailItem.carType.contains(getString(R.string.txt_job0)) ? editText_job0_type_num.getText().toString().trim() : "");
									
									Common.ShowToastOnUiThread(AddCarDetailActivity.this, getString(R.string.msg_saved));
								    
									pdialog.dismiss();
																  
								    Intent returnData = new Intent();
								    // Result code 10 with this key marks a saved edit, as distinct
								    // from the RESULT_CANCELED returned by the cancel path.
								    returnData.putExtra("RsultCarDetailItem", CarDetailItem);
								    setResult(10, returnData);
								    finish();
								}
								else
								{
									pdialog.dismiss();
									Common.ShowMessageActivity(AddCarDetailActivity.this, getString(R.string.msg_error_title), returnResult , getString(R.string.dialog_str_ok), 10,
					                   						   "", 0, 2, RequestCode_CustomizeMessageBox_2);
								}
							}
						};
						networkThread.start();
					}
					else
					{
						Common.ShowMessageActivity(AddCarDetailActivity.this, getString(R.string.msg_error_title), getString(R.string.msg_job0_type_num_is_empty) , getString(R.string.dialog_str_ok), 10,
                  						           "", 0, 2, RequestCode_CustomizeMessageBox_2);
					}
				}
			}
		}
	};
	
	AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            Spinner spinner = (Spinner) parent;
            
            if(spinner.getId() == R.id.spinner_carType)
            {
            	// Overwrites carType at once, so validation and upload both use the spinner's
            	// current choice.
            	CarDetailItem.carType = CarDetailItem.carTypeList.get(position);
            	
            	if(CarDetailItem.carTypeList.get(position).contains(getString(R.string.txt_job0)))			//only for car types containing txt_job0
    			{
            		linearLayout_carJob0.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				linearLayout_carJob0.setVisibility(View.GONE);
    			}
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };
    
    /**
     * Hides the keyboard for both fields, because either of them may hold focus.
     */
    private void HideSoftKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editText_licensePlateNumber.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(editText_job0_type_num.getWindowToken(), 0);
    }
	
	/**
	 * Error dialogs (998) return here without effect, which leaves the form open for correction.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == RequestCode_CustomizeMessageBox) && (resultCode == 10))
		{
			Intent returnData = new Intent();
			setResult(RESULT_CANCELED, returnData);
			finish();
		}
    }
}
