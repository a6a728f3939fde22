/*
 * Inflates the share layout and shows it through NxDialog, which appears on construction and
 * closes on an outside touch. The friend and moments buttons each dismiss the dialog and then call
 * their listener method; cancel only dismisses, so the listener is not called.
 */
package com.talnetec.book.view;

import android.content.Context;
import android.view.View;

import com.talnetec.book.R;

/** Share-target chooser: WeChat friend or WeChat moments. */
public class DialogShared {

    public interface SharedListener {
        void sharedToWXFriend();

        void sharedToWXFriendCircle();
    }

    public static void showDialog(Context context, final SharedListener listener) {
        View view = View.inflate(context, R.layout.dialog_share, null);
        final NxDialog dialog = new NxDialog(context, view, true);
        view.findViewById(R.id.tv_share_friend).setOnClickListener(v -> {
            dialog.dismiss();
            listener.sharedToWXFriend();
        });
        view.findViewById(R.id.tv_share_circle).setOnClickListener(v -> {
            dialog.dismiss();
            listener.sharedToWXFriendCircle();
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dialog.dismiss());
    }
}
