package com.talnetec.book.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/** Dialog around a content view; it shows itself as soon as it is constructed. */
public class NxDialog extends Dialog {

    public NxDialog(Context context, View content) {
        // Outside touches do not close a dialog built this way.
        this(context, content, false);
    }

    /** @param outsideCancel whether a touch outside the content closes the dialog */
    public NxDialog(Context context, View content, boolean outsideCancel) {
        super(context);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // Transparent, so only the content view's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(outsideCancel);
        // Callers get a dialog that is already showing and need not call show().
        show();
    }
}
