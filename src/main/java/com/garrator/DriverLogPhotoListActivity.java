/*
 * Lets a driver take camera photos for one order, lists their file names, opens any of them in an
 * image viewer, and hands the updated order back to the caller. The order arrives as the intent
 * extra "OrderItem", and its photoList backs the list adapter, so each new shot is appended to
 * that list and the adapter is refreshed. A shot goes through two callbacks: the click handler
 * picks a file name and launches the camera, and onActivityResult shrinks the saved file and
 * records its name. The order and the pending name survive recreation through onSaveInstanceState.
 */
package com.garrator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrator.adapter.PhotoAdapter;
import com.garrator.object.OrderObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class DriverLogPhotoListActivity extends Activity {


    /**
     * Holds the order being edited. Its photoList is given to the adapter at creation and again
     * after each shot, and the whole order is sent back on confirm.
     */
    public static OrderObj OrderItem;
    /**
     * Request code used both to start the camera and to match its result in onActivityResult.
     */
    public static int RequestCode_FixedCamera=100;
    private ListView listView_pltphoto;
    private TextView textView_empty;
    private Button btn_cancel,button_confirm,button_camera;

    /**
     * File name of the photo the camera is writing. It is set before the camera starts and reset
     * to an empty string once a confirmed shot has been handled.
     */
    private String temp_fname;

    private int RequestCode_Camera=1;

    private String uploadBatch;
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_log_photo_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFinishOnTouchOutside(false);

        uploadBatch= Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime());

        OrderItem=(OrderObj) this.getIntent().getSerializableExtra("OrderItem");
        // A screen rebuilt while the camera app was in front gets back its photos and the pending
        // file name
        if(savedInstanceState!=null){
            OrderItem=(OrderObj) savedInstanceState.getSerializable("OrderItem");
            temp_fname=savedInstanceState.getString("temp_fname");
        }

        listView_pltphoto=(ListView)findViewById(R.id.listView_pltphoto);
        textView_empty=(TextView)findViewById(R.id.textView_empty);

        btn_cancel=(Button)findViewById(R.id.btn_cancel);
        button_confirm=(Button)findViewById(R.id.button_confirm);
        button_camera=(Button)findViewById(R.id.button_camera);

        btn_cancel.setOnClickListener(onClick);
        button_confirm.setOnClickListener(onClick);
        button_camera.setOnClickListener(onClick);

        // The adapter shows the order's photoList, whose entries are file names relative to
        // Common.ImagesFolder.
        photoAdapter=new PhotoAdapter(this,OrderItem.photoList,"DriverLogPhotoListActivity");
        listView_pltphoto.setAdapter(photoAdapter);

        listView_pltphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list item is a file name resolved against Common.ImagesFolder. A tap on a
                // name whose file no longer exists does nothing.
                File photo = new File(Common.ImagesFolder,(String)parent.getItemAtPosition(position));
                if (photo.exists()) {
                    Intent intent = new Intent();
                    // From API 24 a file URI can't be handed to another app, so the viewer gets a
                    // FileProvider content URI with a read grant. Older versions get the plain
                    // file URI.
                    if (Build.VERSION.SDK_INT >= 24){
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        Uri contentUri = FileProvider.getUriForFile(DriverLogPhotoListActivity.this, "com.garrator.fileprovider", photo);
                        intent.setDataAndType(contentUri, "image/*");
                    }else{
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(photo), "image/*");
                    }
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Keeps the order and the pending file name, so a screen rebuilt while the camera is open can
     * still finish the shot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("OrderItem", OrderItem);
        outState.putString("temp_fname", temp_fname);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed. Together with setFinishOnTouchOutside(false), this means the
            // screen is left through the confirm button.
            case KeyEvent.KEYCODE_BACK:
                // Don't call super.onKeyDown(keyCode, event);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.btn_cancel){
                // Cancel does nothing
            }else if (v.getId()==R.id.button_confirm) {
                // Returns the order, photos included, under "returnOrder" with result code 10.
                Intent returnData = new Intent();
                returnData.putExtra("returnOrder", OrderItem);
                setResult(10, returnData);
                finish();
            }else if (v.getId()==R.id.button_camera) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File ImageFolder=new File(Common.ImagesFolder);
                    if(!ImageFolder.exists()){
                        ImageFolder.mkdirs();
                    }
                    // The name is the current time in Common's yyyyMMddHHmmss format plus ".jpg".
                    // It is kept in temp_fname so onActivityResult can find the file the camera
                    // writes.
                    temp_fname = Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime())+ ".jpg";
                    File ImageFile = new File(Common.ImagesFolder, temp_fname);
                    // Get the URI of the File
                    Uri photoURI;
                    // Same API 24 split as for viewing: on newer versions the camera app receives
                    // a FileProvider content URI as its output target.
                    if (Build.VERSION.SDK_INT < 24) {
                        photoURI = Uri.fromFile(ImageFile);
                    } else {
                        photoURI = FileProvider.getUriForFile(DriverLogPhotoListActivity.this,  "com.garrator.fileprovider", ImageFile);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, RequestCode_FixedCamera);
                }
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a shot the camera reports as OK, and whose file exists, is shrunk and added to the
        // order.
        if (requestCode== RequestCode_FixedCamera) {
            if (resultCode == RESULT_OK) {
                File ImageFile=new File(Common.ImagesFolder,temp_fname);
                if (ImageFile.exists()) {
                    try {

                        ByteArrayOutputStream baos=Common.FileToByteArray(ImageFile);
                        byte[] byteArray = baos.toByteArray();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // Shrink the photo, more for very large ones, and re-save it as JPEG; the
                        // file is opened (and so emptied) only once the new image is made
                        float compression=0.5f;
                        Bitmap bm=BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        // Example: a 4000x3000 photo exceeds 3500, so it is scaled by 0.35 to
                        // 1400x1050. A 3000x2000 photo is scaled by 0.5 to 1500x1000. Either
                        // result is then written as JPEG at quality 50.
                        if(bm.getWidth()>3500||bm.getHeight()>3500){
                            compression=0.35f;
                        }
                        Bitmap resized =Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth()*compression), Math.round(bm.getHeight()*compression), false);
                        resized.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        try (FileOutputStream fileOutPutstream = new FileOutputStream(ImageFile)) {
                            out.writeTo(fileOutPutstream);
                            out.close();
                            fileOutPutstream.flush();
                            fileOutPutstream.close();
                        }
                        resized.recycle();
                        bm.recycle();

                    } catch (Exception ex) {
                        Common.ErrorLog(ex.getMessage());
                    }
                    // The name is added even if shrinking threw, because the add sits after the
                    // catch.
                    OrderItem.photoList.add(temp_fname);
                    photoAdapter.UpdateList(OrderItem.photoList);
                }
                temp_fname = "";
            }
        }
    }

}
