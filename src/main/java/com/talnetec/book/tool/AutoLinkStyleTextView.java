/*
 * Scans the text for each 《…》 pair and wraps it in a ClickableSpan drawn in the link color without
 * an underline. Each click passes that pair's order number to a single callback.
 */
package com.talnetec.book.tool;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView whose 《…》 parts are clickable links; a click reports the link's zero-based order in
 * the text (e.g. "注册即同意《隐私政策》《用户协议》": 0 privacy, 1 agreement).
 */
public class AutoLinkStyleTextView extends TextView {
    private ClickCallBack clickCallBack;

    public interface ClickCallBack {
        void onClick(int position);
    }

    public AutoLinkStyleTextView(Context context) {
        this(context, null);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a LinkMovementMethod, taps on a ClickableSpan never reach its onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight, so tapping a link leaves no colored background behind.
        setHighlightColor(0);
    }

    public void setOnClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text with no 《 is passed through untouched, keeping the buffer type the caller asked
        // for.
        if (text == null || text.toString().indexOf('《') < 0) {
            super.setText(text, type);
            return;
        }
        String str = text.toString();
        SpannableString spannable = new SpannableString(text);
        int position = 0;
        // Each search starts just after the last 《, so "《A》《B》" gives the spans 0–3 (index 0) and
        // 3–6 (index 1).
        for (int start = str.indexOf('《'); start >= 0; start = str.indexOf('《', start + 1)) {
            int end = str.indexOf('》', start);
            // An unmatched 《 stops the scan, and the spans made before it stay in place.
            if (end < 0) {
                break;
            }
            // A final copy per span, so each click reports its own position rather than the loop's
            // last value.
            final int index = position++;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The callback is read at click time, so it may be set after setText.
                    if (clickCallBack != null) {
                        clickCallBack.onClick(index);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Always stored as SPANNABLE whatever type was asked for, so the spans stay in place.
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
