/*
 * Shows a two-button confirmation dialog on whatever activity ActivityControl reports as current,
 * and reports the choice through a callback. Each button passes CLICK_SURE or CLICK_CANCEL to
 * DialogResult before the NxDialog is cancelled. When no activity is current, nothing is shown and
 * the callback is never called, so callers must not wait on it.
 */
package com.talnetec.book.tool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.view.LetterSpacingTextView;
import com.talnetec.book.view.NxDialog;

public class XMDialog {

    public final static int CLICK_SURE = 1;
    public final static int CLICK_CANCEL = 2;

    public interface DialogResult {
        void clickResult(int clickType);
    }

    public static void showDialog(String title, String content, DialogResult dialogResult) {
        final Activity currentActivity = ActivityControl.getCurrentActivity();
        if (currentActivity != null) {
            View view = LayoutInflater.from(currentActivity).inflate(R.layout.activity_dialog, null);
            final TextView tvTitle = view.findViewById(R.id.dialog_title);
            final LetterSpacingTextView tvContent = view.findViewById(R.id.dialog_content);
            final Button confirmBtn = view.findViewById(R.id.dialog_sure);
            final Button cancelBtn = view.findViewById(R.id.dialog_cancel);
            tvTitle.setText(title);
            // The content view uses LetterSpacingTextView's own setLetterSpacing with a value of
            // 6.
            tvContent.setLetterSpacing(6F);
            tvContent.setText(content);
            final NxDialog nxDialog = new NxDialog(currentActivity, view, true);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogResult.clickResult(CLICK_SURE);
                    nxDialog.cancel();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogResult.clickResult(CLICK_CANCEL);
                    nxDialog.cancel();
                }
            });

        }
    }


}
