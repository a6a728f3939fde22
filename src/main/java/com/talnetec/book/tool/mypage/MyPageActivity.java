/*
 * Shows a downloaded PDF one page at a time in a page-turning Pager view. initPdf opens the file
 * with PdfRenderer and creates two screen-sized bitmaps, current and next, each with its own
 * canvas. loadImage renders a page through getBitmap, draws it with PagerFactory and hands both
 * bitmaps to the pager. Touch gestures and the left and right buttons change currentIndex and load
 * the neighbouring page into the next bitmap. A lift that does not complete the turn restores the
 * previous index.
 */
package com.talnetec.book.tool.mypage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okserver.OkDownload;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.T;

import java.io.File;

public class MyPageActivity extends BaseActivity {
	private ParcelFileDescriptor mDescriptor;
	private PdfRenderer mRenderer;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	private Pager pager;
	private PagerFactory pagerFactory;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Zero-based page index. getBitmap rewrites it, so it always matches the last page rendered.
	 */
	private int currentIndex = 0;
	private Bitmap currentBitmap;
	private int count;
	private LinearLayout linearLayout;
	private TextView tvPage;

	private Bitmap lastBitmap = null;
	private int lastIndex = 0;
	private String title;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_pdf);
		title = getIntent().getStringExtra("fileName");
		setTitle(title);
		linearLayout = findViewById(R.id.linearLayout);
		ImageView ivLeft = findViewById(R.id.iv_left);
		ImageView ivRight = findViewById(R.id.iv_right);
		ivLeft.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		tvPage = findViewById(R.id.tv_page);
		initPdf(title);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_left:
				// The bounds checks also keep the pager untouched when no file was opened: count
				// and currentIndex both stay 0, so neither branch runs.
				if (currentIndex != 0){
					currentIndex -= 1;
					pager.abortAnimation();
					loadImage(mNextPageCanvas,currentIndex);
				}
				break;

			case R.id.iv_right:
				if (currentIndex + 1 < count){
					currentIndex += 1;
					pager.abortAnimation();
					loadImage(mNextPageCanvas,currentIndex);
				}
				break;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint("ClickableViewAccessibility")
	private void initPdf(String fileName){
		// The file is looked up in the download folder under its title plus ".pdf"; if it is
		// missing or cannot be opened the pager is never built and count stays zero.
		String filePath = OkDownload.getInstance().getFolder() + fileName + ".pdf";
		File fi = new File(filePath);
		if (!fi.exists()){
			T.showShort("找不到文件");
			return;
		}
		try {
			mDescriptor = ParcelFileDescriptor.open(fi, ParcelFileDescriptor.MODE_READ_ONLY);
			mRenderer = new PdfRenderer(mDescriptor);
			count = mRenderer.getPageCount();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		pager = new Pager(MyPageActivity.this, screenWidth, screenHeight);
		linearLayout.addView(pager);
		// Both page bitmaps are full-screen and reused for every turn, and their canvases are
		// cleared before each page is drawn.
		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		pagerFactory = new PagerFactory(this);
		// Until the first page is drawn, the pager gets the current bitmap in both slots.
		pager.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		loadImage(mCurPageCanvas,0);

		pager.setOnTouchListener(new View.OnTouchListener() {
			// These shadow the activity's fields of the same names; the touch handling reads and
			// writes only these copies.
			private int lastIndex = 0;
			private Bitmap lastBitmap = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == pager) {
					// On touch down the page now shown is redrawn into the current bitmap, and the
					// page the gesture heads for is loaded into the next bitmap. A drag to the
					// right goes one page back.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pager.calcCornerXY(event.getX(), event.getY());
						// 记录初始页面Bitmap
						lastBitmap = currentBitmap;
						lastIndex = currentIndex;
						mCurPageCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 把数据保存的bitmap赋给PagerFactory
						pagerFactory.onDraw(mCurPageCanvas, currentBitmap);
						if (pager.DragToRight()){// 判断手势
							// Returning false from ACTION_DOWN ends the gesture, so no further
							// events arrive for a turn past the first or last page.
							if (currentIndex == 0){
								// 已是第一页，不能再向前翻页
								return false;
							}
							pager.abortAnimation();
							currentIndex -= 1;
							loadImage(mNextPageCanvas,currentIndex);
						} else {
							if (currentIndex + 1 == count){
								return false;
							}
							pager.abortAnimation();
							currentIndex += 1;
							loadImage(mNextPageCanvas,currentIndex);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						//如果没超过一屏就将页面还原
						if (!pager.canDragOver()) {
							currentIndex = lastIndex;
							currentBitmap = lastBitmap;
							tvPage.setText((currentIndex+1) + "/" + count);
						}
					}
					//刷新界面
					return pager.doTouchEvent(event);
				}
				return false;
			}
		});
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void loadImage(Canvas canvas,int pages){
		// Each call renders a new Bitmap and replaces currentBitmap. The previous one is still
		// referenced by the touch handler's lastBitmap.
		currentBitmap = getBitmap(pages);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		pagerFactory.onDraw(canvas, currentBitmap);
		pager.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		pager.postInvalidate();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private Bitmap getBitmap(int currentIndex){
		PdfRenderer.Page currentPage = mRenderer.openPage(currentIndex);
		// The page is rendered 140 pixels shorter than the screen height and scaled to that size,
		// since no transform is given.
		Bitmap bit = Bitmap.createBitmap(screenWidth, screenHeight - 140, Bitmap.Config.ARGB_8888);
		currentPage.render(bit, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
		currentPage.close();
		tvPage.setText((currentIndex+1) + "/" + count);
		// The parameter shadows the field of the same name, so this line updates the activity's
		// page index to the page just rendered.
		this.currentIndex = currentIndex;
		return bit;
	}
}
