/*
 * Checks the message box that Common.ShowMessageActivity starts: its title and text, which cancel
 * button appears for a given cancel label and button type, and the result codes handed back. It
 * also checks that Common.ErrorLog writes its text into the log file.
 */
package com.garrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DialogActivityTest extends AppTestBase {

    /**
     * Starts the box from a bare activity with confirm code 10 and cancel code 3, so each result
     * can be told apart.
     */
    private DialogActivity show(String cancel, int buttonType) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Common.ShowMessageActivity(caller, "標題", "內容", "確定", 10, cancel, 3, buttonType, 7);
        return open(DialogActivity.class, started(caller, DialogActivity.class));
    }

    private static int visibility(DialogActivity box, int id) {
        return box.findViewById(id).getVisibility();
    }

    @Test
    public void messageBoxShowsItsTextAndReturnsTheCallersCodes() {
        DialogActivity box = show("取消", 2);
        assertEquals("標題", ((TextView) box.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("內容", ((TextView) box.findViewById(R.id.textView_message)).getText().toString());
        assertEquals(View.VISIBLE, visibility(box, R.id.button_cancel_for_2));
        assertEquals(View.GONE, visibility(box, R.id.button_cancel_for_4));

        // The back key is swallowed (onKeyDown returns true), so the box is still open for the
        // confirm click.
        assertTrue(box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        click(box, R.id.button_confirm);
        assertEquals(10, shadowOf(box).getResultCode());

        DialogActivity cancelled = show("取消", 2);
        click(cancelled, R.id.button_cancel_for_2);
        assertEquals(3, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void cancelButtonFollowsItsLabel() {
        // A longer cancel label switches to the wide cancel button and hides the narrow one.
        DialogActivity wide = show("暫不處理", 2);
        assertEquals(View.VISIBLE, visibility(wide, R.id.button_cancel_for_4));
        assertEquals(View.GONE, visibility(wide, R.id.button_cancel_for_2));

        // An empty label keeps the confirm button but leaves the cancel slot INVISIBLE, not GONE,
        // so it still takes layout space.
        DialogActivity noLabel = show("", 2);
        assertTrue(noLabel.findViewById(R.id.button_confirm).isShown());
        assertEquals(View.INVISIBLE, visibility(noLabel, R.id.button_cancel_for_2));

        // Button type 1 hides the cancel button even when a label is given; a null label does the
        // same.
        DialogActivity single = show("取消", 1);
        assertEquals(View.INVISIBLE, visibility(single, R.id.button_cancel_for_2));

        DialogActivity noCancelExtra = show(null, 1);
        assertEquals(View.INVISIBLE, visibility(noCancelExtra, R.id.button_cancel_for_2));
    }

    @Test
    public void errorLogIsWrittenToTheLogFile() throws Exception {
        Common.ErrorLog("上載失敗 J1001");

        String log = new String(Files.readAllBytes(new File(Common.LogFile).toPath()), "UTF-8");
        assertTrue(log, log.contains("上載失敗 J1001"));
    }
}
