/*
 * Collects a non-blank QR remark and returns it trimmed to the caller with result code 10 under
 * "RsultQRremark". Cancel opens a confirmation message activity, and onActivityResult finishes
 * with RESULT_CANCELED only when that request (999) comes back with code 10. A blank remark shows
 * an error under request 998, which is ignored on return so the user can keep typing.
 */
package com.garrator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

public class AddQRRemarkActivity extends Activity {
	private TextView editText_qrRemark;
	private Button btn_addCancel, btn_addConfirm;
	
	public static int RequestCode_CustomizeMessageBox = 999;
	public static int RequestCode_CustomizeMessageBox_2 = 998;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_qrremark);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setFinishOnTouchOutside(false);
		
		editText_qrRemark = (TextView)findViewById(R.id.editText_qrRemark);
		btn_addCancel = (Button)findViewById(R.id.btn_addCancel);
		btn_addConfirm = (Button)findViewById(R.id.btn_addConfirm);
		
		btn_addCancel.setOnClickListener(onClick);
		btn_addConfirm.setOnClickListener(onClick);
	}
	
	OnClickListener onClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_addCancel)
			{
				HideSoftKeyboard();
				// The 10 paired with the OK text is the result code onActivityResult treats as
				// confirmed cancellation.
				Common.ShowMessageActivity(AddQRRemarkActivity.this, getString(R.string.title_confirm), getString(R.string.msg_cancel_input_qr_remark_confirmation) ,
						getString(R.string.dialog_str_ok), 10, getString(R.string.dialog_str_cancel), 0, 2, RequestCode_CustomizeMessageBox);
			}
			else if(v.getId() == R.id.btn_addConfirm)
			{
				// Trimming first means a whitespace-only remark is rejected like an empty one.
				if(!TextUtils.isEmpty(editText_qrRemark.getText().toString().trim()))
				{
					HideSoftKeyboard();
					
					Intent returnData = new Intent();
				    // The trimmed text is sent, so leading and trailing spaces never reach the
				    // caller.
				    returnData.putExtra("RsultQRremark", editText_qrRemark.getText().toString().trim());
				    setResult(10, returnData);
				    finish();
				}
				else
				{
					Common.ShowMessageActivity(AddQRRemarkActivity.this, getString(R.string.msg_error_title), getString(R.string.msg_input_remark) , getString(R.string.dialog_str_ok), 10,
               						           "", 0, 2, RequestCode_CustomizeMessageBox_2);
				}
			}
		}
	};
	
	private void HideSoftKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editText_qrRemark.getWindowToken(), 0);
    }
	
	/**
	 * Any other request or result code leaves the activity open.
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
