/*
 * Drives the settings screen opened from the login screen's menu. Fields are prefilled from saved
 * preferences, and saving writes nothing until a confirmation prompt is accepted. Empty fields and
 * bad ports are refused with a message, leaving the preferences from AppTestBase as they were.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConfigActivityTest extends AppTestBase {

    /**
     * Opens settings the way a user does, through the menu of a fresh login screen, so the screen
     * gets the Intent MainActivity builds.
     */
    private ConfigActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return open(ConfigActivity.class, started(main, ConfigActivity.class));
    }

    /**
     * Fills all four fields and presses the save menu item; the caller reads the outcome, a prompt
     * or a refusal, from the latest dialog.
     */
    private void save(ConfigActivity config, String ip, String port, String service, String deviceId) {
        type(config, R.id.editText_uploadIp, ip);
        type(config, R.id.editText_uploadPort, port);
        type(config, R.id.editText_uploadService, service);
        type(config, R.id.editText_deviceid, deviceId);
        shadowOf(config).clickMenuItem(R.id.action_save_config);
    }

    @Test
    public void settingsAreSavedAfterThePasswordPrompt() {
        prefs(Common.SP_uploadIP, "server.example", Common.SP_uploadPort, "80");
        ConfigActivity config = openSettings();
        assertEquals("server.example", ((EditText) config.findViewById(R.id.editText_uploadIp)).getText().toString());

        // The address is typed with spaces around it; the assertions below expect them trimmed
        // before saving.
        save(config, " 127.0.0.1 ", "8080", "Service/Service1.svc", "Lorry07");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Until the prompt's positive button is pressed, nothing is written.
        assertEquals(null, pref(Common.SP_DeviceID));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("127.0.0.1", pref(Common.SP_uploadIP));
        assertEquals("8080", pref(Common.SP_uploadPort));
        assertEquals("Service/Service1.svc", pref(Common.SP_uploadService));
        assertEquals("Lorry07", pref(Common.SP_DeviceID));
        waitFor(() -> dialogText().equals(config.getString(R.string.msg_update_success)));
    }

    @Test
    public void emptyFieldsAndPortsOutside1To65535AreRefused() {
        ConfigActivity config = openSettings();

        save(config, "127.0.0.1", "8080", "", "Lorry07");
        assertEquals(config.getString(R.string.msg_config_empty), dialogText());
        save(config, "127.0.0.1", "0", "Service/Service1.svc", "Lorry07");
        assertEquals(config.getString(R.string.msg_invalid_port), dialogText());
        save(config, "127.0.0.1", "65536", "Service/Service1.svc", "Lorry07");
        assertEquals(config.getString(R.string.msg_invalid_port), dialogText());
        // Eleven digits is far beyond int range and must still get the invalid-port message.
        save(config, "127.0.0.1", "80808080808", "Service/Service1.svc", "Lorry07");
        assertEquals(config.getString(R.string.msg_invalid_port), dialogText());

        // No refused save touched the preferences: they still hold the local service's address and
        // port.
        assertEquals("127.0.0.1", pref(Common.SP_uploadIP));
        assertEquals(String.valueOf(service.getPort()), pref(Common.SP_uploadPort));
    }
}
