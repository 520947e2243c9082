/*
 * Lets the user edit the upload server address, port, service name and device ID kept in shared
 * preferences, and saves them only after a password check. onCreate fills the four fields from
 * their stored values or defaults. The save menu item calls SaveSettings, which checks the input
 * and shows a password dialog. On a matching password it writes all four values, shows a
 * confirmation and finishes with result code 10. Cancelling the password dialog leaves the stored
 * values as they were.
 */
package com.garrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ConfigActivity extends AppCompatActivity {

    EditText editText_uploadIp;
    EditText editText_uploadPort;
    EditText editText_uploadService;
    EditText editText_deviceid;

    /**
     * The text typed in the save dialog must equal this, after trimming, before anything is
     * written.
     */
    String SavePwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        editText_uploadIp = (EditText)findViewById(R.id.editText_uploadIp);
        editText_uploadPort = (EditText)findViewById(R.id.editText_uploadPort);
        editText_uploadService = (EditText)findViewById(R.id.editText_uploadService);
        editText_deviceid = (EditText)findViewById(R.id.editText_deviceid);

        // Each field shows its stored value, or the matching Common default when nothing is stored
        // under that key.
        editText_uploadIp.setText(Common.GetString_SharedPreferences(this, Common.SP_uploadIP, Common.SP_uploadIP_default));
        editText_uploadPort.setText(Common.GetString_SharedPreferences(this, Common.SP_uploadPort, Common.SP_uploadPort_default));
        editText_uploadService.setText(Common.GetString_SharedPreferences(this, Common.SP_uploadService, Common.SP_uploadService_default));
        editText_deviceid.setText(Common.GetString_SharedPreferences(this, Common.SP_DeviceID, Common.SP_DeviceID_default));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save_config) {
            // Returning true marks the event as handled, so it does not reach the superclass.
            SaveSettings(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the four trimmed fields and then asks for the password. The write happens later, in
     * the positive button's listener, so this method returns before anything is saved. The
     * activity argument is the context used for message boxes and for the preference write.
     */
    public void SaveSettings(final Activity activity)
    {
        final String ipAddress = editText_uploadIp.getText().toString().trim();
        final String portStr = editText_uploadPort.getText().toString().trim();
        final String serviceName = editText_uploadService.getText().toString().trim();
        final String deviceId = editText_deviceid.getText().toString().trim();

        // IP, service name and device ID are required. Only the port may be left empty, and it is
        // then stored as an empty string.
        if (TextUtils.isEmpty(ipAddress)  || TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(deviceId) )
        {
            Common.ShowMessageBox(getString(R.string.msg_config_empty), activity);
            return;
        }

        // A non-empty port must be digits only and lie in 1..65535. For example, "0", "70000" and
        // "80a" are rejected and "8080" passes.
        if (!TextUtils.isEmpty(portStr) && (!TextUtils.isDigitsOnly(portStr) || portStr.length() > 5 || Integer.parseInt(portStr) < 1 || Integer.parseInt(portStr) > 65535) )
        {
            // Long digit strings also end here without being parsed. The length test comes before
            // parseInt and || stops at the first true test, so a value such as "123456789012"
            // never reaches parseInt, where it would overflow an int.
            Common.ShowMessageBox(getString(R.string.msg_invalid_port), activity);
            return;
        }

        // Ask for the password before the settings are saved
        final EditText editText = new EditText(this);
        editText.setHint(getString(R.string.textView_password));
        // Combining the text class with the password variation masks the typed characters.
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_config_validation_title))
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok), null)
                .setNegativeButton(getString(R.string.button_cancel), null);
        final AlertDialog alert = builder.create();

        // The dialog must be shown before getButton returns its buttons, so the listeners are
        // attached after this call.
        alert.show();

        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);

        // Setting the button's own click listener replaces the dialog's default handling. The
        // dialog is then not dismissed automatically and stays open after a wrong password for
        // another try.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inputPwd = editText.getText().toString().trim();

                if (inputPwd.equals(SavePwd))
                {
                    // The two arrays are parallel: each key is saved with the value at the same
                    // index, so their orders must match.
                    String[] StoreFields = {Common.SP_uploadIP, Common.SP_uploadPort, Common.SP_uploadService , Common.SP_DeviceID};
                    String[] StoreData = {ipAddress, portStr, serviceName, deviceId};
                    Common.SaveString_SharedPreferences(activity, StoreFields, StoreData);

                    // The confirmation text is a TextView built in code so it can be centred and
                    // enlarged inside the dialog.
                    TextView tmpContent = new TextView(getApplicationContext());
                    tmpContent.setText(getString(R.string.msg_update_success));
                    tmpContent.setGravity(Gravity.CENTER);
                    tmpContent.setTextSize(20);
                    tmpContent.setTextColor(Color.BLACK);
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(ConfigActivity.this);
                    builder2.setTitle(getString(R.string.title_confirm));
                    builder2.setView(tmpContent).setCancelable(false)
                            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent();
                                    // Result code 10 tells the caller the settings were saved.
                                    // Here alert is the password dialog, which is dismissed before
                                    // the activity finishes.
                                    ConfigActivity.this.setResult(10, intent);
                                    alert.dismiss();
                                    ConfigActivity.this.finish();
                                }
                            });
                    // onClick already runs on the UI thread, so runOnUiThread runs this at once
                    // rather than posting it.
                    runOnUiThread(new Runnable()
                    {
                        public void run() {
                            final AlertDialog alert = builder2.create();
                            alert.show();
                        }
                    });
                }
                else{
                    // On a mismatch nothing is stored and the password dialog stays open.
                    Common.ShowMessageBox(getString(R.string.msg_invalid_password), ConfigActivity.this);
                }
            }
        });

        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        // The cancel button also gets its own listener. It closes only the password dialog and
        // leaves the form and the stored settings unchanged.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        return;
    }

}
