/*
 * Login screen of the app. It requests storage, then camera, then coarse location permission,
 * prepares the app folders, and sends the entered name and password to the "Login" web service.
 * Credentials and the save and auto-login flags live in shared preferences through Common, and on
 * start a saved login with auto-login on is submitted at once. A reply starting with SUCCESS is
 * parsed into a CarDetailObj, and DriverLogActivity is opened for a result whose code decides
 * whether this screen closes or auto-login is turned off. The "current" login keys are filled
 * while a session runs and blanked when it ends or the screen is destroyed.
 */
package com.garrator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrator.object.CarDetailObj;

import java.io.File;

public class MainActivity extends AppCompatActivity  {
    private static final int RequestCode_WriteExternalStorage=800;
    private static final int RequestCode_Camera=700;
    private static final int RequestCode_Location=900;
    /**
     * Request code for DriverLogActivity, matched in onActivityResult.
     */
    public static int RequestCode_LoadingActivity=1;
    private EditText editText_userName,editText_userPassword;
    private CheckBox checkBox_saveIdPwd,checkBox_autoLogin;
    private ImageView imageView;
    private Button button_login;

    /**
     * Car details parsed from the login reply and passed to DriverLogActivity.
     */
    public CarDetailObj CarDetailItem;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setTitle(getString(R.string.title_main));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Without storage permission, the request starts the permission chain continued in
        // onRequestPermissionsResult. With it, the images folder is handed to
        // Common.DeleteDirectory if it exists and is then recreated with mkdirs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode_WriteExternalStorage);
        }else{
            File ImagesFolder=new File(Common.ImagesFolder);
            if(!ImagesFolder.exists()){
                ImagesFolder.mkdirs();
            }else{
                Common.DeleteDirectory(ImagesFolder);
                ImagesFolder.mkdirs();
            }
        }


        // The root and log folders are only created when missing and are never passed to
        // DeleteDirectory.
        File RootFolder=new File(Common.RootFolder);
        if(!RootFolder.exists()){
            RootFolder.mkdirs();
        }
        File DBFolder=new File(Common.LogFolder);
        if(!DBFolder.exists()){
            DBFolder.mkdirs();
        }


        editText_userName=(EditText)findViewById(R.id.editText_userName);
        editText_userPassword=(EditText)findViewById(R.id.editText_userPassword);
        checkBox_saveIdPwd=(CheckBox)findViewById(R.id.checkBox_saveIdPwd);
        checkBox_autoLogin=(CheckBox)findViewById(R.id.checkBox_autoLogin);
        button_login=(Button)findViewById(R.id.button_login);
        imageView=(ImageView)findViewById(R.id.imageView);

        // A long press on the image shows the app version in a toast. Returning false leaves the
        // press unconsumed.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Common.ShowToastOnUiThread(MainActivity.this,MainActivity.this.getString(R.string.textView_appVersion)+Common.getAppVersion(MainActivity.this));
                return false;
            }
        });

        button_login.setOnClickListener(listener);

        // The two listeners allow auto-login only together with saving: checking auto-login checks
        // save, and unchecking save unchecks auto-login.
        checkBox_autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    checkBox_saveIdPwd.setChecked(true);
                }
            }
        });
        checkBox_saveIdPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!compoundButton.isChecked()){
                    checkBox_autoLogin.setChecked(false);
                }
            }
        });


        // Both flags use "1" for on; any other stored value counts as off.
        String SaveIdPwd=Common.GetString_SharedPreferences(this,Common.SP_SaveIdPwd,Common.SP_SaveIdPwd_default);
        String AutoLogin=Common.GetString_SharedPreferences(this,Common.SP_AutoLogin,Common.SP_AutoLogin_default);

        final String loginName=Common.GetString_SharedPreferences(this,Common.SP_LoginName,"");
        final String loginPwd=Common.GetString_SharedPreferences(this,Common.SP_LoginPwd,"");

        if(SaveIdPwd.equals("1")){
            checkBox_saveIdPwd.setChecked(true);
            editText_userName.setText(loginName);
            editText_userPassword.setText(loginPwd);
        }
        // Auto-login needs a stored name. The saved pair is copied into the current-login keys
        // before logging in with it.
        if(AutoLogin.equals("1")&&!TextUtils.isEmpty(loginName)){
            String[] StoreFields=new String[] { Common.SP_CurrentLogin, Common.SP_CurrentPwd};
            String[] StoreData=new String[] {loginName,loginPwd};
            Common.SaveString_SharedPreferences(this, StoreFields, StoreData);
            checkBox_autoLogin.setChecked(true);
            Login(loginName,loginPwd);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanks the current-login keys, so no session values remain after the screen is
        // destroyed.
        String[] StoreFields=new String[] { Common.SP_CurrentLogin, Common.SP_CurrentPwd};
        String[] StoreData=new String[] {"",""};
        Common.SaveString_SharedPreferences(this, StoreFields, StoreData);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the login screen directly.
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.button_login){
                // Name and password are trimmed, so input made only of spaces counts as empty and
                // is rejected in Login.
                final String LoginName=editText_userName.getText().toString().trim();
                final String LoginPwd=editText_userPassword.getText().toString().trim();
                Login(LoginName,LoginPwd);
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.

        int id = item.getItemId(); if (id == R.id.action_settings) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.setClass(this, ConfigActivity.class);
            startActivity(it);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable spinner, checks the inputs on the calling thread and, for non-empty
     * ones, calls the web service on a new thread. The spinner is dismissed on the failure,
     * success and invalid-input paths.
     */
    private void Login(final String LoginName, final String LoginPwd){
        final ProgressDialog pdialog=new ProgressDialog(this);
        pdialog.setCancelable(false);
        pdialog.setMessage(getString(R.string.msg_checking));
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdialog.show();
        if ((!TextUtils.isEmpty(LoginName) && !TextUtils.isEmpty(LoginPwd))){
            // When no device ID is stored yet, the default from Common is written, so this request
            // and later runs send the same value.
            if(TextUtils.isEmpty(Common.GetString_SharedPreferences(this,Common.SP_DeviceID,""))) {
                String[] StoreFields2=new String[] {Common.SP_DeviceID};
                String[] StoreData2=new String[] {Common.GetString_SharedPreferences(this,Common.SP_DeviceID, Common.SP_DeviceID_default)};
                Common.SaveString_SharedPreferences(this, StoreFields2, StoreData2);
            }
            final String deviceID=Common.GetString_SharedPreferences(this, Common.SP_DeviceID, "");
            new Thread(){
                public void run() {

                    String[] StoreFields=new String[] {Common.SP_DeviceID, Common.SP_LoginName, Common.SP_LoginPwd};//以字串陣列來定義寫入欄位
                    String[] StoreData=new String[] {deviceID, Common.EncodeString(LoginName), Common.EncodeString(LoginPwd)};//以字串陣列來定義寫入資料
                    // Fields and values are paired by index, and the name and password go through
                    // Common.EncodeString first.
                    final String serverResult= Common.ConnectWebService(MainActivity.this,"Login", StoreFields, StoreData);
                    boolean loginResult=true;
                    // A reply succeeds only if its trimmed text is longer than seven characters
                    // and its first seven, upper-cased, read SUCCESS. Example: "success;A1"
                    // passes, while "SUCCESS" alone (seven characters) fails.
                    if (serverResult.trim().length()>7) {
                        loginResult=true;
                    }else{
                        loginResult=false;
                    }
                    if(loginResult) {
                        loginResult = serverResult.toUpperCase().trim().substring(0, 7).equals("SUCCESS");
                    }
                    if(!loginResult){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pdialog.dismiss();
                                // A reply without ERROR is replaced by the generic failure text.
                                // One containing LOCKED gets the locked text, even if it also
                                // contains ERROR. A reply such as "ERROR: timeout" is shown
                                // trimmed, as sent.
                                String resultMessage=serverResult.trim();
                                if(!serverResult.toUpperCase().contains("ERROR")){
                                    resultMessage=getString(R.string.msg_login_failed);
                                }
                                if(serverResult.toUpperCase().contains("LOCKED")){
                                    resultMessage=getString(R.string.msg_login_locked);
                                }
                                Common.ShowMessageDialogOnUiThread(MainActivity.this, getString(R.string.msg_error_title), resultMessage, 20, 0);
                            }
                        });
                    }else {
                        // A login that isn't saved stores "0" flags and an empty password. The
                        // name is still written to both name keys.
                        String SaveIdPwd="0";
                        String AutoLogin="0";
                        // The password is kept only when the user asks to save it
                        String SavedPwd="";
                        if(checkBox_saveIdPwd.isChecked()){
                            SaveIdPwd="1";
                            SavedPwd=LoginPwd;
                            if(checkBox_autoLogin.isChecked()){
                                AutoLogin="1";
                            }
                        }

                        String[] StoreFields3=new String[] { Common.SP_SaveIdPwd,Common.SP_AutoLogin, Common.SP_CurrentLogin, Common.SP_CurrentPwd, Common.SP_LoginName, Common.SP_LoginPwd};
                        String[] StoreData3=new String[] {SaveIdPwd,AutoLogin,LoginName,SavedPwd,LoginName,SavedPwd};
                        Common.SaveString_SharedPreferences(MainActivity.this, StoreFields3, StoreData3);//call共用方法來儲存設定值

                        pdialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because it touches views. The fields are
                                // cleared only when credentials aren't being saved.
                                if(!checkBox_saveIdPwd.isChecked()){
                                    editText_userName.setText("");
                                    editText_userPassword.setText("");
                                }
                                editText_userName.requestFocus();
                            }
                        });

                        // The car details follow the leading "SUCCESS"
                        String supReturnResult=serverResult.trim().substring(7);
                        // Example: a reply of "SUCCESS;A1" hands ";A1" to Common.getCarDetailInfo.
                        CarDetailItem=Common.getCarDetailInfo(supReturnResult);
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.setClass(MainActivity.this, DriverLogActivity.class);
                        it.putExtra(Common.SP_LoginName, LoginName);
                        it.putExtra("CarDetailItem",CarDetailItem);
                        // Started for a result, so onActivityResult can react to the code
                        // DriverLogActivity closes with.
                        startActivityForResult(it,RequestCode_LoadingActivity);
                    }

                }
            }.start();
        }else{
            pdialog.dismiss();
            Common.ShowMessageDialogOnUiThread(MainActivity.this, getString(R.string.msg_error_title), getString(R.string.msg_login_invalid), 20, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the result, the current-login keys are blanked first. Code 0 (RESULT_CANCELED,
        // which is also what a finish without setResult returns) closes this screen. Code 1 turns
        // auto-login off in preferences and on the checkbox and keeps the screen open. Any other
        // code only clears the session keys.
        if(requestCode==RequestCode_LoadingActivity){
            String[] StoreFields=new String[] { Common.SP_CurrentLogin, Common.SP_CurrentPwd};
            Common.SaveString_SharedPreferences(this, StoreFields, new String[] {"",""});
            if(resultCode==0){
                finish();
            }else if(resultCode==1) {
                // Turn off auto login
                String[] StoreFields3=new String[] { Common.SP_AutoLogin};
                Common.SaveString_SharedPreferences(this, StoreFields3, new String[] {"0"});
                this.runOnUiThread(new Runnable() {
                    public void run() {
                       checkBox_autoLogin.setChecked(false);
                    }
                });

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions are asked one after another: storage, then camera, then coarse location,
        // with camera and location asked only on API 23 and up when not already granted. Denying
        // storage or camera closes the screen.
        if(requestCode==RequestCode_WriteExternalStorage){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},RequestCode_Camera);
                }
            }else{
                finish();
            }
        }else if(requestCode==RequestCode_Camera) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With camera granted, the folders are set up as in onCreate, including the images
                // folder going through Common.DeleteDirectory, since onCreate skipped that step
                // while storage permission was missing.
                File RootFolder=new File(Common.RootFolder);
                if(!RootFolder.exists()){
                    RootFolder.mkdirs();
                }
                File DBFolder=new File(Common.LogFolder);
                if(!DBFolder.exists()){
                    DBFolder.mkdirs();
                }
                File ImagesFolder=new File(Common.ImagesFolder);
                if(!ImagesFolder.exists()){
                    ImagesFolder.mkdirs();
                }else{
                    Common.DeleteDirectory(ImagesFolder);
                    ImagesFolder.mkdirs();
                }
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, RequestCode_Location);
                }
            } else {
                finish();
            }
        }
    }
}
