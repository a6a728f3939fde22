package com.talnetec.book.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.tool.T;

import java.util.List;

/**
 * Base of every screen: onCreate builds it through initView() then initData(); it is the click
 * listener for registered views and handles the title-bar return button.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData, so initData can use the views. Code placed after
        // super.onCreate in a subclass runs after both.
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onClick(View v) {
        // Subclasses call super.onClick first so the title-bar return button keeps closing the
        // screen.
        if (v.getId() == R.id.iv_app_return) {
            finish();
        }
    }

    public void registerBtn(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Starts cls from the current activity; str holds key, value pairs of String extras.
     */
    public static void startActivity(Class<?> cls, String... str) {
        T.startActivity(cls, str);
    }

    /**
     * This also wires the return button. Layouts without the title bar are skipped quietly.
     */
    public void setTitle(String title) {
        TextView tvTitle = findViewById(R.id.tv_app_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View ivReturn = findViewById(R.id.iv_app_return);
        if (ivReturn != null) {
            ivReturn.setOnClickListener(this);
        }
    }

    /**
     * Transparent status bar; the content is laid out behind it.
     */
    public void statusBarNull() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void cleanListCache(List<String> list) {
        if (list != null) {
            // Clears the caller's list in place, and a null list is ignored.
            list.clear();
        }
    }
}
