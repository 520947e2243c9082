/*
 * Shows the photo file names of one claim and lets the user add photos with the device camera. The
 * claim arrives as a ClaimFormObj extra and is kept in the static ClaimFormItem. It is saved and
 * restored across recreation, together with temp_fname, the name of the file the camera writes. A
 * capture writes into Common.ImagesFolder, and onActivityResult shrinks and re-encodes that file
 * in place, adds its name to the claim's list and refreshes PhotoAdapter. Tapping a row opens the
 * image in a viewer app, and confirm hands the claim back with result 10 under RsultClaimFormItem.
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
import com.garrator.object.ClaimFormObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ClaimFormPhotoListActivity extends Activity {

    private PhotoAdapter photoAdapter;
    public static ClaimFormObj ClaimFormItem;
    private int RequestCode_Camera = 1;
    public static int RequestCode_FixedCamera = 100;
    /**
     * Name of the file the camera is told to write. It is set before each capture and read when
     * the result arrives.
     */
    private String temp_fname;

    private ListView listView_pltphoto;
    private TextView textView_empty;
    private Button btn_cancel,button_confirm,button_camera;

    private String uploadBatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_form_photo_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFinishOnTouchOutside(false);

        uploadBatch = Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime());
        ClaimFormItem = (ClaimFormObj) getIntent().getSerializableExtra("ClaimFormItem");
        // A screen rebuilt while the camera app was in front gets back its photos and the pending
        // file name.
        if (savedInstanceState != null) {
            ClaimFormItem = (ClaimFormObj) savedInstanceState.getSerializable("ClaimFormItem");
            temp_fname = savedInstanceState.getString("temp_fname");
        }

        listView_pltphoto = (ListView)findViewById(R.id.listView_pltphoto);
        textView_empty = (TextView)findViewById(R.id.textView_empty);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        button_confirm = (Button)findViewById(R.id.button_confirm);
        button_camera = (Button)findViewById(R.id.button_camera);

        btn_cancel.setOnClickListener(onClick);
        button_confirm.setOnClickListener(onClick);
        button_camera.setOnClickListener(onClick);

        // The adapter shows the claim's list, and UpdateList is called after each capture to
        // refresh the rows.
        photoAdapter = new PhotoAdapter(this,  ClaimFormItem.claimPhotoList,"ClaimFormPhotoListActivity");
        listView_pltphoto.setAdapter(photoAdapter);

        listView_pltphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Rows hold file names relative to Common.ImagesFolder; tapping a row whose file
                // is gone does nothing.
                File photo = new File(Common.ImagesFolder, (String) parent.getItemAtPosition(position));
                if (photo.exists()) {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) // because of FileProvider
                    {

                        // From Android 7.0 on, a file URI may not be handed to another app. A
                        // content URI from the FileProvider is used instead, and the viewer is
                        // granted read access to it.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri contentUri = FileProvider.getUriForFile(
                                ClaimFormPhotoListActivity.this,
                                "com.garrator.fileprovider",
                                photo);
                        intent.setDataAndType(contentUri, "image/*");
                    }
                    else
                    {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(photo), "image/*");
                    }

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a capture that returns after the screen was rebuilt still
        // finds its file name and the list so far.
        outState.putSerializable("ClaimFormItem", ClaimFormItem);
        outState.putString("temp_fname", temp_fname);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen closes only through the confirm button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                // cancel does nothing
            }
            else if (v.getId() == R.id.button_confirm) {
                // Returns the claim, with any new photo names, to ClaimFormActivity, which accepts
                // it only on result 10.
                Intent returnData = new Intent();
                returnData.putExtra("RsultClaimFormItem", ClaimFormItem);
                setResult(10, returnData);
                finish();
            }
            else if (v.getId() == R.id.button_camera) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no camera app to handle the intent, the tap does nothing.
                if(takePictureIntent.resolveActivity(getPackageManager()) != null)
                {

                    File ImageFolder = new File(Common.ImagesFolder);
                    if(!ImageFolder.exists())
                        ImageFolder.mkdirs();

                    // The name is the capture time to the second in yyyyMMddHHmmss form, plus
                    // .jpg.
                    temp_fname = Common.dateFormat_yyyyMMddHHmmss.format(Calendar.getInstance().getTime()) + ".jpg";
                    File ImageFile = new File(Common.ImagesFolder, temp_fname);
                    
                    Uri photoURI;
                    // The camera app writes to this URI; from 7.0 on it must be a FileProvider
                    // content URI, for the same reason as the viewer above.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // below 7.0
                        photoURI = Uri.fromFile(ImageFile);
                    } else {
                        photoURI = FileProvider.getUriForFile(ClaimFormPhotoListActivity.this, "com.garrator.fileprovider", ImageFile);
                    }

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, RequestCode_FixedCamera);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture adds nothing and leaves temp_fname as it was.
        if(requestCode == RequestCode_FixedCamera && resultCode == RESULT_OK)
        {
            File ImageFile = new File(Common.ImagesFolder, temp_fname);
            if(ImageFile.exists())
            {
                try {
                    // The file is read fully and the new image made before FileOutputStream opens
                    // it, because opening it truncates the file.
                    byte[] photoData = Common.FileToByteArray(ImageFile).toByteArray();
                    ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();

                    Bitmap BitMap_Photo = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
                                    
                    // Photos wider or taller than 3500 pixels shrink to 35%, and all others to
                    // 50%. For example, 4000×3000 becomes 1400×1050, and 3000×2000 becomes
                    // 1500×1000.
                    float resize = 0.50f;
                    if( BitMap_Photo.getWidth() > 3500 || BitMap_Photo.getHeight() > 3500)
                        resize = 0.35f;
                    
                    Bitmap BitMap_new = Bitmap.createScaledBitmap(
                            BitMap_Photo,
                            Math.round(BitMap_Photo.getWidth()  * resize),
                            Math.round(BitMap_Photo.getHeight() * resize),
                            false);
                    
                    // Re-encoded as JPEG at quality 50 into memory before the file on disk is
                    // replaced.
                    BitMap_new.compress(Bitmap.CompressFormat.JPEG, 50, outputByteStream);
                    try (FileOutputStream outputStream = new FileOutputStream(ImageFile)) {
                        outputByteStream.writeTo(outputStream);
                        outputByteStream.close();
                        outputStream.flush();

                        outputStream.close();
                    }
                    
                    // Both bitmaps are released right away, without waiting for garbage
                    // collection.
                    BitMap_new.recycle();
                    BitMap_Photo.recycle();
                    
                } catch (Exception ex) {
                   Common.ErrorLog(ex.getMessage());
                }
 
                // The name is added whenever the file exists, even if resizing threw; the file then
                // keeps the camera's image.
                ClaimFormItem.claimPhotoList.add(temp_fname);
                photoAdapter.UpdateList(ClaimFormItem.claimPhotoList);
            }
            // Cleared once the result is handled, so the name is not used again.
            temp_fname ="";
        }

    }

}
