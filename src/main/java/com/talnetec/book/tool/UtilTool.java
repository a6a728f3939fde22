/*
 * Assorted UI and device helpers: number rounding and formatting, window dimming, pager dot
 * indicators, TabLayout indicator spacing, RecyclerView setup, share requests through the WX and
 * QQ SDK objects held by BookApplication, APK install intents, MD5 hex strings, and login-state
 * cleanup. One static NxDialog is shared by loginError and removeDialog, so at most one
 * login-error dialog is kept referenced at a time.
 */
package com.talnetec.book.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.talnetec.book.R;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.view.CustomLinearLayoutManger;
import com.talnetec.book.view.NxDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UtilTool {

    private static NxDialog nxDialog;

    /**
     * 对double 数据进行内存压缩，使用 setScale
     *
     * @param double1 要压缩double数据
     * @param scale   保留多少位小数
     */
    public static double dealDouble(double double1, int scale) {
        BigDecimal bigDecimal = BigDecimal.valueOf(double1);
        BigDecimal setScale = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return setScale.doubleValue();
    }

    /**
     * Sets the whole window's alpha and turns on FLAG_DIM_BEHIND so what lies behind the window is
     * dimmed.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Draws a fresh bitmap from the shared CodeUtils instance into the view and returns that
     * instance to the caller.
     */
    public static CodeUtils setCode(ImageView imageView) {
        CodeUtils codeUtils = CodeUtils.getInstance();
        Bitmap bitmap = codeUtils.createBitmap();
        imageView.setImageBitmap(bitmap);
        return codeUtils;
    }

    /**
     * Builds i dot views in a fresh row. The first dot is 8dp wide with no padding; each later one
     * is 16dp wide with 8dp left padding, which makes an 8dp gap. With i=3 the widths are 8, 16
     * and 16 dp. Only the first gets the selected drawable.
     */
    public static List<ImageView> setPointData(int i, Context context, LinearLayout view) {
        view.removeAllViews();
        ImageView imageView;
        List<ImageView> imgs = new ArrayList<>();
        for (int j = 0; j < i; j++) {
            imageView = new ImageView(context);
            int dp = DensityUtil.dip2px(context, 8);
            int j1 = j == 0 ? 0 : dp;
            imageView.setPadding(j1, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(j1 + dp, dp);
            imageView.setLayoutParams(layoutParams);
            if (j == 0)
                imageView.setImageResource(R.drawable.shape_circle_dot);
            else
                imageView.setImageResource(R.drawable.shape_circle_dot1);
            imgs.add(imageView);
            view.addView(imageView);
        }
        return imgs;
    }


    /**
     * Maps selcePosition to a dot index. A value above size gives 0, 0 gives size-1, and anything
     * else gives selcePosition-1. With size 3: 0→2, 1→0, 3→2, 4→0. A null list does nothing.
     */
    public static void changePoint(List<ImageView> imgs, int selcePosition, int size) {
        if (imgs != null) {
            int position;
            if (selcePosition > size) {
                position = 0;
            } else
                position = selcePosition == 0 ? size - 1 : selcePosition - 1;
            for (int i = 0; i < imgs.size(); i++) {
                if (i == position)
                    imgs.get(i).setImageResource(R.drawable.shape_circle_dot);
                else
                    imgs.get(i).setImageResource(R.drawable.shape_circle_dot1);
            }
        }
    }

    /**
     * 获取IMEI码
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        // Any exception while reading the device ID, such as a missing permission, leaves the
        // empty string as the result.
        String imei = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
        } catch (Exception e1) {
        }
        return imei;
    }


    /**
     * 获取当前的版本号
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            // The result starts with a space and "V", as in " V1.2". On failure a fixed message is
            // returned instead of a version.
            return " V" + version;
        } catch (Exception e) {
            e.printStackTrace();
            return "无法获取当前版本号";
        }
    }


    /**
     * 通过反射 拿到tablayout 中下标处设置padding
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout linearLayout = null;
        try {
            linearLayout = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 分享到微信
     * title          分享标题
     * url            点击跳转URL
     * description    分享描述
     * iconBitmap     分享指定Bitmap
     * wxSceneSession 分享场景(好友列表或朋友圈)
     */
    public static void sendToWeiXin(String title, String url, String description, Bitmap iconBitmap, int wxSceneSession) {
        // Sends a webpage share: the message wraps the URL, title, description and thumbnail, and
        // scene selects the target, such as chat or timeline. The transaction tag is a fixed
        // string.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(iconBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "supplier";
        req.message = msg;
        req.scene = wxSceneSession;
        BookApplication.mWxApi.sendReq(req);
    }

    /**
     * 分享到qq
     * title      标题
     * summary    摘要
     * url        链接
     * iconURL    图片
     * cflag      分享类型
     */
    public static void shareToQQ(Activity activity, String title, String summary, String url, int iconURL, int cflag) {
        // Passes the share options as Bundle entries, with the image given as an int resource
        // value under "imageUrl". Only a completed share is logged, as JSON; errors and
        // cancellations are ignored.
        Bundle bund = new Bundle();
        bund.putInt("req_type", 1);
        bund.putString("title", title);
        bund.putString("summary", summary);
        bund.putString("targetUrl", url);
        bund.putInt("imageUrl", iconURL);
        bund.putString("appName", activity.getString(R.string.app_name));
        bund.putInt("cflag", cflag);
        BookApplication.mQQApi.shareToQQ(activity, bund, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Log.v("---", JSON.toJSONString(response));
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * 设置RecycleView布局 竖栈:默认   标题
     *
     * @param orientation 为true便是否加载成水平线 默认false
     */
    public static CustomLinearLayoutManger setRecycleView(RecyclerView recyclerView, Activity activity, boolean... orientation) {
        // 设置具有固定大小
        recyclerView.setHasFixedSize(true);
        // 线性布局管理器
        CustomLinearLayoutManger layoutManager = new CustomLinearLayoutManger(activity);

        // Horizontal only when a first flag is passed and is true; no argument, null or false
        // gives vertical.
        if (orientation != null && orientation.length > 0 && orientation[0]) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }

        //recycleView滑动
        layoutManager.setScrollEnabled(true);
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        return layoutManager;
    }

    /**
     * 保留2位小数
     */
    public static String saveNumber(Double a) {
        // The pattern always shows two decimals: 5 gives "5.00" and 3.14159 gives "3.14".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(a);
    }

    /**
     * 安装应用的流程
     */
    public static void installApk(Context context, String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //兼容android7.0 使用共享文件的形式
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(ActivityControl.getCurrentActivity(), "com.talnetec.book.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 字符串生成32位md5
     *
     * @param str 要转换MD5的str
     */
    public static String stringToMD5(String str) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Each byte is masked to 0–255 and padded to two hex digits, so 0x0a gives "0a" and the
        // result is always 32 lowercase characters. An encoding or algorithm failure returns null
        // instead.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 移除登录缓存信息
     */
    public static void removeLogin() {
        // Clears the seven stored login and profile keys.
        ShareData.removeStrData("token");
        ShareData.removeStrData("associator");
        ShareData.removeStrData("name");
        ShareData.removeStrData("loginType");
        ShareData.removeStrData("loginPhone");
        ShareData.removeStrData("videoFun");
        ShareData.removeStrData("photo");
    }

    /**
     * 退出登录的处理
     */
    public static void loginError() {
        removeLogin();

        if (nxDialog != null) {
            nxDialog.dismiss();
            nxDialog = null;
        }

        final Activity activity = ActivityControl.getCurrentActivity();
        View mView = View.inflate(activity, R.layout.dialog_login_error, null);
        nxDialog = new NxDialog(activity, mView);

        TextView mSure;
        mSure = mView.findViewById(R.id.tv_sure);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到登录界面
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Dismisses and forgets the dialog that loginError stored, if one exists.
     */
    public static void removeDialog() {
        if (nxDialog != null) {
            nxDialog.dismiss();
            nxDialog = null;
        }
    }

}
