package com.talnetec.book.base;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

/**
 * Base of the android.app fragments hosted by HomeActivity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    public void registerBtn(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Starts cls from the host activity; str holds key, value pairs of String extras.
     */
    public void startActivity(Class<?> cls, String... str) {
        Intent intent = new Intent(getActivity(), cls);
        // str must alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // while ("id", "5") adds exactly one extra.
        for (int i = 0; i < str.length; i += 2) {
            intent.putExtra(str[i], str[i + 1]);
        }
        startActivity(intent);
    }
}
