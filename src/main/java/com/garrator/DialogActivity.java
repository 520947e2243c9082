/*
 * Shows a modal message screen whose title, text, button labels and result codes all come from
 * Intent extras. It shows one confirm button and one of two cancel button variants, each with a
 * spacer, depending on the labels and the ButtonType extra. Pressing a button finishes the
 * activity with that button's result code. Touches outside and the back key are ignored, so only
 * the buttons close it.
 */
package com.garrator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

public class DialogActivity extends Activity {
    private TextView textView_title;
    private TextView textView_message;
    private Button button_cancel_for_2;
    private Space space_for_2;
    private Button button_cancel_for_4;
    private Space space_for_4;
    private Button button_confirm;

    /**
     * Result codes sent back by the confirm and cancel buttons; they default to 10 and 0 when the
     * caller gives none.
     */
    private int ConfirmReturnCode;
    private int CancelReturnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Together with the back-key override below, this leaves the buttons as the only way to
        // close the screen.
        setFinishOnTouchOutside(false);

        Intent getIntentData = getIntent();
        String MsgTitle = getIntentData.getStringExtra("MsgTitle");
        String MsgContent = getIntentData.getStringExtra("MsgContent");

        String confirmString = getIntentData.getStringExtra("ConfirmString");
        ConfirmReturnCode = getIntentData.getIntExtra("ConfirmReturnCode", 10);

        String cancelString = getIntentData.getStringExtra("CancelString");
        CancelReturnCode = getIntentData.getIntExtra("CancelReturnCode", 0);

        // ButtonType 1, the default, hides the cancel button; any other value shows it when a
        // cancel label is present.
        int buttonType = getIntentData.getIntExtra("ButtonType", 1);

        space_for_2 = (Space) findViewById(R.id.space_for_2);
        space_for_4 = (Space) findViewById(R.id.space_for_4);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_message = (TextView) findViewById(R.id.textView_message);

        // Both cancel variants get the same label and handler; only their visibility differs.
        button_cancel_for_2 = (Button) findViewById(R.id.button_cancel_for_2);
        button_cancel_for_2.setText(cancelString);
        button_cancel_for_2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // The empty Intent carries no data; the caller gets only the result code.
                setResult(CancelReturnCode, intent);
                DialogActivity.this.finish();
            }
        });

        button_cancel_for_4 = (Button) findViewById(R.id.button_cancel_for_4);
        button_cancel_for_4.setText(cancelString);
        button_cancel_for_4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                setResult(CancelReturnCode, intent);
                DialogActivity.this.finish();
            }
        });

        button_confirm = (Button) findViewById(R.id.button_confirm);
        button_confirm.setText(confirmString);
        button_confirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // For example, a caller that leaves out ConfirmReturnCode receives 10 here.
                setResult(ConfirmReturnCode, intent);
                DialogActivity.this.finish();
            }
        });

        // TextUtils.isEmpty is also true for null, so a missing ConfirmString extra hides the
        // button. INVISIBLE keeps its space in the layout.
        if (TextUtils.isEmpty(confirmString))
            button_confirm.setVisibility(View.INVISIBLE);

        // A four-character cancel label uses the wider cancel button layout
        if(cancelString != null && cancelString.length() == 4)
        {
            // Example: with a four-character CancelString such as "Back", the _for_4 pair is shown
            // and the _for_2 pair leaves the layout. Any other length, or no label at all, picks
            // the _for_2 pair.
            space_for_2.setVisibility(View.GONE);
            button_cancel_for_2.setVisibility(View.GONE);
            space_for_4.setVisibility(View.VISIBLE);
            button_cancel_for_4.setVisibility(View.VISIBLE);
        }
        else
        {
            space_for_2.setVisibility(View.VISIBLE);
            button_cancel_for_2.setVisibility(View.VISIBLE);
            space_for_4.setVisibility(View.GONE);
            button_cancel_for_4.setVisibility(View.GONE);
        }

        // The cancel button is hidden in single-button mode or when no cancel label is given,
        // whichever pair was chosen above.
        if (buttonType == 1 || TextUtils.isEmpty(cancelString))
            button_cancel_for_2.setVisibility(View.INVISIBLE);
        if (buttonType == 1 || TextUtils.isEmpty(cancelString))
            button_cancel_for_4.setVisibility(View.INVISIBLE);

        textView_title.setText(MsgTitle);
        textView_message.setText(MsgContent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // Returning true consumes the back key, so the screen cannot be dismissed without
            // choosing a button.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
