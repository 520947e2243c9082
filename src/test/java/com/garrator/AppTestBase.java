package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubservice.Service1;

/**
 * Robolectric set-up shared by the tests: one external-storage dir for the whole run, the service
 * stand-in started on a free 127.0.0.1 port with its own record folder, and the app pointed at it
 * through its own settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static File storage;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Service1 service;
    protected File records;
    protected Application app;

    @Before
    public void startService() throws IOException {
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        new File(Common.ImagesFolder).mkdirs();

        records = temp.newFolder("records");
        service = new Service1(0, records, new File("stubs/server/data"), "Service/Service1.svc");
        service.start();
        app = RuntimeEnvironment.getApplication();
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        prefs(Common.SP_uploadIP, "127.0.0.1", Common.SP_uploadPort, String.valueOf(service.getPort()));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Saves name, value pairs in the app's preferences. */
    protected void prefs(String... pairs) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(Common.PREFS_NAME, 0).edit();
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        editor.commit();
    }

    protected String pref(String name) {
        return app.getSharedPreferences(Common.PREFS_NAME, 0).getString(name, null);
    }

    /** Logs in on the login screen and opens the job list it starts, once its orders are loaded. */
    protected DriverLogActivity loginAs(String name, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.editText_userName, name);
        type(main, R.id.editText_userPassword, password);
        click(main, R.id.button_login);
        DriverLogActivity jobList = open(DriverLogActivity.class, started(main, DriverLogActivity.class));
        waitFor(() -> rows(jobList).getCount() > 0
                && ReflectionHelpers.<Boolean>getField(jobList, "enableFunction"));
        return jobList;
    }

    /** Taps a row of the job list and opens the driver log it starts. */
    protected static AddDriverLogActivity openOrder(DriverLogActivity jobList, int row) {
        ListView list = rows(jobList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return open(AddDriverLogActivity.class, started(jobList, AddDriverLogActivity.class));
    }

    protected static ListView rows(DriverLogActivity jobList) {
        return (ListView) jobList.findViewById(R.id.listvew_invoiceList);
    }

    /** Runs the main looper until the condition holds (the app's calls run on worker threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the activity started: waits for it and checks its class. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void returnTo(Activity caller, Intent request, Activity finished) {
        waitFor(finished::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The text of the latest message dialog (Common.ShowMessageDialog / ShowMessageBox). */
    protected static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View view = shadowOf(dialog).getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : shadowOf(dialog).getMessage().toString();
    }

    /** Waits for a message box (DialogActivity) and gives its text. */
    protected static String messageBox(Activity from) {
        return started(from, DialogActivity.class).getStringExtra("MsgContent");
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the form's photo screen, takes the photos there and hands the list back. */
    protected <T extends Activity> void addPhotos(Activity form, Class<T> photoScreen, int count) throws Exception {
        click(form, R.id.imgView_cameara);
        Intent request = started(form, photoScreen);
        T photos = open(photoScreen, request);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                Thread.sleep(1000); // photo names are the time to the second
            }
            takePhoto(photos);
        }
        click(photos, R.id.button_confirm);
        returnTo(form, request, photos);
    }

    /** The camera app's part: writes a 800x600 JPEG to EXTRA_OUTPUT and returns RESULT_OK. */
    protected void takePhoto(Activity photoScreen) throws IOException {
        shadowOf(photoScreen).receiveResult(shoot(photoScreen), Activity.RESULT_OK, null);
    }

    /** Takes a photo while Android rebuilds the screen behind the camera app; gives the new screen. */
    protected <T extends Activity> T takePhotoRebuilt(ActivityController<T> photoScreen) throws IOException {
        Intent capture = shoot(photoScreen.get());
        T rebuilt = photoScreen.recreate().get();
        shadowOf(rebuilt).receiveResult(capture, Activity.RESULT_OK, null);
        return rebuilt;
    }

    /** Starts the camera app from the photo screen, which writes a 800x600 JPEG to EXTRA_OUTPUT. */
    private Intent shoot(Activity photoScreen) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(photoScreen, R.id.button_camera);
        Intent capture = shadowOf(photoScreen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Common.ImagesFolder, output.getLastPathSegment()));
        return capture;
    }
}
