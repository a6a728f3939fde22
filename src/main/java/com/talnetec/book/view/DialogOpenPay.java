/*
 * Inflates the payment layout, fills in the price text and shows it through NxDialog, which
 * appears on construction and closes on an outside touch. Each pay button dismisses the dialog
 * before calling its listener method; cancel only dismisses, so the listener hears nothing.
 */
package com.talnetec.book.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnetec.book.R;

/** Payment chooser showing the price; reports WeChat or Alipay. */
public class DialogOpenPay {

    public interface PayListener {
        void wechatPay();

        void aliPay();
    }

    public static void showDialog(Context context, String price, final PayListener listener) {
        View view = View.inflate(context, R.layout.dialog_pay, null);
        ((TextView) view.findViewById(R.id.tv_pay_price)).setText(price);
        final NxDialog dialog = new NxDialog(context, view, true);
        view.findViewById(R.id.tv_pay_wechat).setOnClickListener(v -> {
            dialog.dismiss();
            listener.wechatPay();
        });
        view.findViewById(R.id.tv_pay_alipay).setOnClickListener(v -> {
            dialog.dismiss();
            listener.aliPay();
        });
        view.findViewById(R.id.tv_pay_cancel).setOnClickListener(v -> dialog.dismiss());
    }
}
