package com.talnetec.book.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnetec.book.R;

/** Notice dialog: a message, a confirm button that calls choiceSubmit, and optionally a cancel button. */
public class DialogTiShi {

    public interface TiShiListener {
        void choiceSubmit();
    }

    /** @param showCancel whether the cancel button is shown next to the confirm button */
    public static void showDialog(Context context, String message, boolean showCancel, String submitText, final TiShiListener listener) {
        View view = View.inflate(context, R.layout.dialog_tishi, null);
        ((TextView) view.findViewById(R.id.tv_tishi_message)).setText(message);
        Button sure = view.findViewById(R.id.bt_tishi_sure);
        Button cancel = view.findViewById(R.id.bt_tishi_cancel);
        sure.setText(submitText);
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Outside touches close it too, without calling the listener.
        final NxDialog dialog = new NxDialog(context, view, true);
        sure.setOnClickListener(v -> {
            dialog.dismiss();
            // With a null listener, confirm only closes the dialog.
            if (listener != null) {
                listener.choiceSubmit();
            }
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
    }
}
