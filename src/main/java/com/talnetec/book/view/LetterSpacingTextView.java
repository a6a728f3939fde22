package com.talnetec.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView whose setLetterSpacing takes hundredths of an em (6F gives 0.06 em). */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        // Values already given in em are divided too: 0.06F becomes 0.0006 em, which is
        // practically none.
        super.setLetterSpacing(letterSpacing / 100f);
    }
}
