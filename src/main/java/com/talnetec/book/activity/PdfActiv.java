/*
 * Shows a downloaded PDF, named by the fileName extra, in a page-curl view. Each page is rendered
 * into a screen-sized bitmap, framed with a grey border, and used as the texture on both sides of
 * the curl page. The curl view's page-change callback goes through a Handler that writes a
 * one-based page counter, and the arrow buttons step one page back or forward. When the file is
 * missing no curl view is set up, and the lifecycle and navigation methods then skip it.
 */
package com.talnetec.book.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okserver.OkDownload;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.pdf.CurlPage;
import com.talnetec.book.tool.pdf.CurlView;

import java.io.File;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PdfActiv extends BaseActivity implements View.OnClickListener {

    private TextView tvPage;

    private PdfContext pdf_conext;

    private PdfDocument document;
    private CurlView mCurlView;
    private float screen_width = 800;
    private float screen_height = 1200;
    private String title;


    /**
     * msg.what carries the zero-based page index, so index 0 in a 10-page document reads 1/10.
     * Posting through the Handler runs the text update on the main thread, where the Handler was
     * created.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvPage.setText(msg.what+1+"/"+document.getPageCount());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run first: it sets the title that initData turns into the file path, and
        // the tvPage view that the handler writes to.
        initView();
        initData();

    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pdf1);
        title=getIntent().getStringExtra("fileName");
        setTitle(title);

        WindowManager wm = getWindowManager();

        // These values replace the 800x1200 defaults and, rather than the sizes the curl view
        // passes in, set the size of every page bitmap.
        screen_width = wm.getDefaultDisplay().getWidth();
        screen_height = wm.getDefaultDisplay().getHeight();
        ImageView ivLeft=findViewById(R.id.iv_left);
        ImageView ivRight=findViewById(R.id.iv_right);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);

        tvPage=findViewById(R.id.tv_page);
    }

    @Override
    protected void initData() {
        // The file is expected at the download folder path plus the title plus .pdf.
        String filePath = OkDownload.getInstance().getFolder()+title+".pdf";
        File file =new File(filePath);
        if(file.exists()){
            loadPdf(filePath);
        }else{
            T.showShort("找不到文件");
        }
    }

    private void loadPdf(String path){
        pdf_conext =new PdfContext();
        document = pdf_conext.openDocument(path);
        int index = 0;//从第几页开始

        // Restores the page index kept across a configuration change; otherwise reading starts at
        // page 0.
        if (getLastNonConfigurationInstance() != null) {
            index = (Integer) getLastNonConfigurationInstance();
        }
        mCurlView =  findViewById(R.id.pdfView);
        mCurlView.setPageChangeListener(new CurlView.PageChangeListener() {
            @Override
            public void currentPage(int cp) {
                handler.sendEmptyMessage(cp);
            }
        });

        mCurlView.setPageProvider(new PageProvider());
        mCurlView.setCurrentIndex(index);//当前页，从0开始
        mCurlView.setBackgroundColor(0xF0B858);
    }

    private class PageProvider implements CurlView.PageProvider {

        @Override
        public int getPageCount() {
            return document.getPageCount();
        }

        private Bitmap loadBitmap(int width, int height, int index) {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            PdfPage page = document.getPage(index);
            // The unit rectangle from 0 to 1 on both axes requests the whole page.
            RectF rectF = new RectF();
            rectF.left = 0f;
            rectF.right = 1f;
            rectF.bottom = 1f;
            rectF.top = 0f;

            b.eraseColor(0xFFFFFFFF);
            Canvas c = new Canvas(b);

            Drawable d = new BitmapDrawable(page.renderBitmap(width, height, rectF));
            int margin = 7;
            int border = 3;
            Rect r = new Rect(margin, margin, width - margin, height - margin);

            // Fits the page inside the margin rectangle and keeps its aspect ratio: it sizes by
            // width first and limits by height if the page is too tall. For an 800x1200 bitmap the
            // inner rectangle is 786x1186, so imageWidth is 780; a page with intrinsic size
            // 600x800 gives a height of 1040, which fits under 1180.
            int imageWidth = r.width() - (border * 2);
            int imageHeight = imageWidth * d.getIntrinsicHeight()
                    / d.getIntrinsicWidth();
            if (imageHeight > r.height() - (border * 2)) {
                imageHeight = r.height() - (border * 2);
                imageWidth = imageHeight * d.getIntrinsicWidth()
                        / d.getIntrinsicHeight();
            }

            // Centres the frame. In that example, left stays 7 and right becomes 793, while top
            // moves to 77 and bottom to 1123; the grey rectangle is then shrunk by the border to
            // hold the page.
            r.left += ((r.width() - imageWidth) / 2) - border;
            r.right = r.left + imageWidth + border + border;
            r.top += ((r.height() - imageHeight) / 2) - border;
            r.bottom = r.top + imageHeight + border + border;

            Paint p2 = new Paint();
            p2.setColor(0xFFC0C0C0);
            c.drawRect(r, p2);
            r.left += border;
            r.right -= border;
            r.top += border;
            r.bottom -= border;

            d.setBounds(r);
            d.draw(c);
            return b;
        }

        @Override
        public void updatePage(CurlPage page, int width, int height, int index) {
            // The width and height passed in are ignored in favour of the screen size.
            Bitmap front = loadBitmap(((int) screen_width), ((int) screen_height), index);
            page.setTexture(front, CurlPage.SIDE_BOTH);
            // The back side shows the same texture, tinted with half-transparent white.
            page.setColor(Color.argb(127, 255, 255, 255), CurlPage.SIDE_BACK);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // mCurlView stays null when the file was not found.
        if (mCurlView != null) {
            mCurlView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurlView != null) {
            mCurlView.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                jump(true);
                break;
            case R.id.iv_right:
                jump(false);
                break;
        }
    }

    private void jump(boolean type){
        // With no file loaded there is no page view to turn.
        if (mCurlView == null) {
            return;
        }
        // true means backward, so num is -1, and false means forward. A step before the first page
        // or past the last one shows a toast and does nothing.
        int num=type?-1:1;
        int cp = mCurlView.getCurrentIndex();
        if(cp==0&&type){
            T.showShort("已经是第一页了");
            return;
        }else{
            if(cp==document.getPageCount()-1&&!type){
                T.showShort("已经是最后一页了");
                return;
            }

        }
        mCurlView.setCurrentIndex(cp+num);
    }
}
