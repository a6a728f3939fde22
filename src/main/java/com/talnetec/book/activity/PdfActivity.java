/*
 * Shows a downloaded PDF, named by the fileName extra, in a PDFView with a page label and back and
 * forward arrows. initData depends on initView having set title, because the file path is built
 * from it.
 */
package com.talnetec.book.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.lzy.okserver.OkDownload;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.T;

import java.io.File;

public class PdfActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    String title="";
    private TextView tvPage;

    private PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pdf);
        title=getIntent().getStringExtra("fileName");
        setTitle(title);
        pdfView =  findViewById(R.id.pdfView);
        ImageView ivLeft=findViewById(R.id.iv_left);
        ImageView ivRight=findViewById(R.id.iv_right);
        tvPage=findViewById(R.id.tv_page);
        registerBtn(ivLeft,ivRight);
    }

    @Override
    protected void initData() {
        String filePath = OkDownload.getInstance().getFolder()+title+".pdf";
        File pdfFile =new File(filePath);
        // A missing file is skipped silently, and the view stays empty.
        if(pdfFile.exists()){
            displayFromFile(pdfFile);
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
        // true steps back. The value passed to jumpTo is cp+1+num: from index 2, a forward step
        // passes 4 and a backward step passes 2.
        int num=type?-1:1;
        int cp = pdfView.getCurrentPage();
        if(cp==0&&type){
            T.showShort("已经是第一页了");
            return;
        }else{
            if(cp==pdfView.getPageCount()-1&&!type){
                T.showShort("已经是最后一页了");
                return;
            }

        }
        pdfView.jumpTo(cp+1+num);
    }

    /**
     * Opens at page 0 and sends page changes and load completion to this activity.
     */
    private void displayFromFile(File pdfFile) {
        pdfView.fromFile(pdfFile)
                .defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Writes page and pageCount exactly as the view reports them.
        tvPage.setText(page+"/"+pageCount);

    }
}
