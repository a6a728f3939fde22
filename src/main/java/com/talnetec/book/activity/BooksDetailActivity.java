/*
 * Shows one e-magazine by its ebookId. It fetches the magazine's table of contents and its list of
 * downloadable articles, and the RecyclerView switches between two adapters for them. The user can
 * also toggle a collection flag and download article PDFs into the Ebook/Document folder on
 * external storage. Login state is recomputed from the stored token on every resume. VIP state
 * comes from the stored associator flag and is refreshed when a PayForBean event arrives; both
 * gate downloading. Downloads run through the OkDownload singleton keyed by catalog id, and each
 * bound article row attaches a listener to the matching saved task to redraw its progress ring.
 */
package com.talnetec.book.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseRecyclerAdapter;
import com.talnetec.book.bean.BookBean;
import com.talnetec.book.bean.BookData;
import com.talnetec.book.bean.BookDetail;
import com.talnetec.book.bean.BookDetailBean;
import com.talnetec.book.bean.CollectionBean;
import com.talnetec.book.bean.PayForBean;
import com.talnetec.book.bean.User;
import com.talnetec.book.tool.LogDownloadListener;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.mypage.MyPageActivity;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.CircleProgressView;
import com.talnetec.book.view.DialogTiShi;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述 ：书籍详细页
 */

public class BooksDetailActivity extends BaseActivity implements XExecutor.OnAllTaskEndListener {

    /**
     * Single list that shows either the table of contents (adapterLeft) or the article download
     * list (adapterRight), depending on which tab was tapped last or on a getBookDetail reply.
     */
    private RecyclerView lvBook;
    private String ebookId;
    private String title;
    private TextView tvTitle;
    private ImageView ivLogo;
    private ImageView bookCollect;
    /**
     * Whether this magazine is in the user's collection; set true by myCollection and flipped by
     * collection after a successful request, it chooses remove (0) or add (1) for the next toggle.
     */
    private boolean like;
    private TextView tvName;
    /**
     * Assigned only when iv_lie is tapped; the download paths call notifyDataSetChanged on it to
     * rebind the article rows.
     */
    private BookDeatailAdapter adapterRight;
    private View viewBack;
    private DownloadListAdapter adapterLeft;
    /**
     * Article list from getBookList, filled asynchronously; null until that request succeeds,
     * which the iv_down branch checks before looping.
     */
    private List<BookData> books;

    private OkDownload okDownload;
    /**
     * VIP flag: true when the stored associator value is "1", and set again by getPersonal; no
     * code in this class sets it back to false.
     */
    private Boolean openpay = false;
    /**
     * Table-of-contents entries from getBookDetail; each DownloadListAdapter takes the list as it
     * is when the adapter is constructed.
     */
    private List<BookDetail> bookDetails;
    ImageView ivDown;
    private TextView tvDown;
    /**
     * Recomputed on every onResume from whether a token is stored, so a login done in
     * LoginActivity is seen when the user comes back.
     */
    private boolean isLogin;//是否登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onEventMainThread receive PayForBean events; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        // 设置文件下载目录
        OkDownload.getInstance().setFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ebook/Document/");
        // The folder set above is the same path that isInsideDownloadFolder and the FINISH branch
        // of ViewHolders.onClick build by hand, so all three must change together.
        checkSDCardPermission();

        okDownload = OkDownload.getInstance();
        // Registers this activity for onAllTaskEnd; onDestroy removes it again.
        okDownload.addOnAllTaskEndListener(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_books_detail);
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        lvBook = (RecyclerView) findViewById(R.id.lv_book);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        bookCollect = (ImageView) findViewById(R.id.book_collect);
        tvName = (TextView) findViewById(R.id.tv_name);
        viewBack = findViewById(R.id.view_back);
        ivDown = (ImageView) findViewById(R.id.iv_down);
        tvDown = (TextView) findViewById(R.id.tv_down);
        ImageView ivBook = (ImageView) findViewById(R.id.iv_book);
        ImageView ivLie = (ImageView) findViewById(R.id.iv_lie);

        lvBook.setLayoutManager(new LinearLayoutManager(this));
        lvBook.setItemAnimator(new DefaultItemAnimator());
        lvBook.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        registerBtn(ivBook, ivLie, ivReturn,ivDown,bookCollect);
    }

    @Override
    protected void initData() {
        // Both extras come from the launching Intent; an empty ebookId makes getBookList and
        // getBookDetail send no request.
        title = getIntent().getStringExtra("title");
        ebookId = getIntent().getStringExtra("ebookId");

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvName.setText(title);
        }

        // Any value other than "1", including a missing one, leaves openpay false.
        String associator = ShareData.getStrData("associator");
        if("1".equals(associator)){
            openpay=true;
        }
        // The two requests are independent and may finish in either order; getBookDetail installs
        // the contents adapter, while books is only read once the article tab or iv_down is used.
        getBookList();
        getBookDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries the collection status each time the screen returns to the foreground.
        myCollection();
        isLogin = !TextUtils.isEmpty(ShareData.getStrData("token"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.book_collect:
                // Collecting needs a token; without one, a dialog offers to open LoginActivity
                // instead.
                if (!isLogin){
                    DialogTiShi.showDialog(BooksDetailActivity.this, getString(R.string.COMMON_NOTICE_NEED_LOGIN), true,
                            getString(R.string.COMMON_LOGIN), () -> startActivity(LoginActivity.class));
                    return;
                }
                if (!TextUtils.isEmpty(ebookId)) {
                    collection(ebookId);
                }
                break;
            case R.id.iv_lie:
                // Article tab: shows the bulk-download button, hides viewBack and builds a fresh
                // adapter over the current books list.
                ivDown.setVisibility(View.VISIBLE);
                viewBack.setVisibility(View.GONE);

                adapterRight = new BookDeatailAdapter(this);
                lvBook.setAdapter(adapterRight);
                break;
            case R.id.iv_book:
                // Contents tab: the reverse, with a fresh adapter over bookDetails.
                ivDown.setVisibility(View.GONE);
                viewBack.setVisibility(View.VISIBLE);

                adapterLeft = new DownloadListAdapter(this);
                lvBook.setAdapter(adapterLeft);
                break;
            case R.id.iv_down:
                if (!isLogin){
                    DialogTiShi.showDialog(BooksDetailActivity.this, getString(R.string.COMMON_NOTICE_NEED_LOGIN), true,
                            getString(R.string.COMMON_LOGIN), () -> startActivity(LoginActivity.class));
                    return;
                }
                // Bulk download needs VIP; non-VIP users get a dialog that leads to VipActivity.
                if(openpay){
                    if (books == null) {
                        return;
                    }
                    for (BookData book : books) {
                        // Articles whose PDF name would resolve outside the download folder are
                        // skipped, for example a name containing "../".
                        if (!isInsideDownloadFolder(book.getCatalog_chinese_name() + ".pdf")) {
                            continue;
                        }
                        // Each task is keyed by catalog id, so a later tap on that article row
                        // finds it through OkDownload.getTask. The BookData travels in extra1, and
                        // the file is named after the Chinese title, so "Intro" becomes
                        // "Intro.pdf".
                        GetRequest<File> request = OkGo.<File>get("http://cdjxfr-ebook.oss-cn-shenzhen.aliyuncs.com/"+book.getCatalog_url());
                        OkDownload.request(book.getCatalog_id(), request)
                                .extra1(book)
                                .fileName(book.getCatalog_chinese_name() + ".pdf")
                                .save()
                                .register(new LogDownloadListener())
                                .start();

                    }
                    // Rebinding the rows makes onBindViewHolder find the new saved tasks and
                    // attach progress listeners to them.
                    adapterRight.notifyDataSetChanged();
                }else {
                    DialogTiShi.showDialog(BooksDetailActivity.this, getString(R.string.COMMON_NOTICE_NEED_VIP), true,
                            getString(R.string.COMMON_OPEN), new DialogTiShi.TiShiListener() {
                                @Override
                                public void choiceSubmit() {
                                    startActivity(VipActivity.class);
                                }
                            });
                }
                break;
        }
    }

    /**
     * 查看当前电子杂志是否被收藏
     */
    private void myCollection() {
        Map<String, Object> body = new HashMap<>();
        body.put("token", ShareData.getStrData("token"));
        body.put("type", 1);//1. 电子杂志

        WebService.doRequest(WebService.POST, WebInterface.COLLECTION, body, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                // Only code 0 is handled; any other reply leaves the icon and like unchanged.
                if (code == 0) {
                    JSONObject jsonObject = JSON.parseObject(data);

                    // The reply holds the user's whole collection under "collects"; the magazine
                    // counts as collected when any entry's id equals ebookId.
                    String books = jsonObject.getString("collects");
                    if (!TextUtils.isEmpty(books)) {
                        List<CollectionBean> bookList = JSON.parseArray(books, CollectionBean.class);

                        if (!TextUtils.isEmpty(ebookId)) {
                            for (CollectionBean collectionBean : bookList) {
                                if (ebookId.equals(collectionBean.getId())) {
                                    bookCollect.setImageResource(R.mipmap.icon_dzs_ysc);
                                    like = true;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * 收藏或取消收藏
     *
     * @param aimsId 电子杂志id
     */
    private void collection(String aimsId) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", ShareData.getStrData("token"));
        body.put("aimsId", aimsId);
        body.put("aimsType", 1);//1. 电子杂志

        // type 0 removes and 1 adds, so a magazine already collected (like true) sends 0.
        body.put("type", like?0:1);
        WebService.doRequest(WebService.POST, WebInterface.COLLECTIONS, body, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    // The flag and icon change only after code 0, so a failed request leaves both
                    // as they were.
                    like = !like;
                    T.showShort(getString(R.string.COMMON_CHANGE_SUCCESS));
                    if(like){
                        bookCollect.setImageResource( R.mipmap.icon_dzs_ysc);
                    }else {
                        bookCollect.setImageResource( R.mipmap.icon_dzs_wsc);
                    }

                }
            }
        });
    }

    /**
     * 电子杂志详细目录
     */
    private void getBookDetail() {
        if (!TextUtils.isEmpty(ebookId)) {
            Map<String, Object> body = new HashMap<>();
            body.put("ebookId", ebookId);
            WebService.doRequest(WebService.POST, WebInterface.EBOOK_DETAIL, body, new BaseHandlerCallBack() {
                @Override
                public void success(int code, String msg, String data) {
                    // The raw data is wrapped as {"data": ...} so fastjson can map it onto the
                    // bean's data list; data "[{...}]" becomes {"data":[{...}]}.
                    BookDetailBean bookDetailBean = JSONObject.parseObject(" {\"data\":" + data + "}", BookDetailBean.class);
                    if (bookDetailBean != null) {
                        bookDetails = bookDetailBean.getData();
                        // Only a reply with exactly one entry updates the screen; zero or several
                        // entries leave the titles, count and adapter as they were.
                        if (bookDetails != null && bookDetails.size() == 1) {
                            BookDetail bookDetail = bookDetails.get(0);

                            tvName.setText(bookDetail.getChineseName());
                            tvTitle.setText(bookDetail.getChineseName());
                            // Concatenating with "" turns the download count into text, so 42
                            // becomes "42".
                            tvDown.setText("" + bookDetail.getDownloadNum());

                            // Installing the contents adapter here makes the table of contents the
                            // view shown once the detail arrives.
                            adapterLeft = new DownloadListAdapter(BooksDetailActivity.this);
                            lvBook.setAdapter(adapterLeft);


                            // The core pool size is set to the list size, which in this branch is
                            // 1.
                            OkDownload.getInstance().getThreadPool().setCorePoolSize(bookDetails.size());

                        }
                    }
                }
            });
        }
    }

    /**
     * 获取杂志文章目录
     */
    private void getBookList() {
        if (!TextUtils.isEmpty(ebookId)) {
            Map<String, Object> body = new HashMap<>();
            body.put("ebookId", ebookId);
            WebService.doRequest(WebService.POST, WebInterface.EBOOK_LIST, body, new BaseHandlerCallBack() {
                @Override
                public void success(int code, String msg, String data) {
                    // Same wrapping as in getBookDetail; books is replaced, but an article adapter
                    // built earlier keeps the list it was constructed with.
                    BookBean bookBean = JSONObject.parseObject(" {\"data\":" + data + "}", BookBean.class);
                    if (bookBean != null) {
                        books = bookBean.getData();
                    }
                }
            });
        }
    }

    /**
     * 生成下载任务列表监听使用的唯一 tag
     */
    private String createTag(DownloadTask task) {
        // Prefixes the task tag with "0_", so tag "15" gives "0_15". The same string is the
        // listener tag registered in onBindViewHolder and unregistered in onDestroy.
        return 0 + "_" + task.progress.tag;
    }

    private boolean isInsideDownloadFolder(String fileName) {
        try {
            // Both paths are canonicalized, so ".." segments and symbolic links are resolved
            // before they are compared.
            File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ebook/Document/").getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // Appending the separator requires a true child of the folder. "a.pdf" passes;
            // "../a.pdf" resolves beside the folder and fails; a sibling folder whose name only
            // starts with "Document" also fails.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the name counts as outside, and callers skip the
            // download or the open.
            return false;
        }
    }


    /**
     * Redraws one article row while its task runs; holder is the row that was showing the task
     * when this listener was registered.
     */
    private class ListDownloadListener extends DownloadListener {

        private ViewHolders holder;

        ListDownloadListener(Object tag, ViewHolders holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // Reference comparison: the row holds this exact String object only until it is
            // rebound. onBindViewHolder then replaces it with null or a new string, so listeners
            // left on a recycled row stop drawing on it.
            if (tag==holder.getTag()) {
                holder.refresh(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Errors are only printed; nothing on the row changes here.
            Throwable throwable = progress.exception;
            if (throwable != null)
                throwable.printStackTrace();
        }

        @Override
        public void onFinish(File file, Progress progress) {
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    /**
     * Row of the table of contents; its text is the entry's description rendered from HTML.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMulu;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMulu = (TextView) itemView.findViewById(R.id.tv_mulu);

        }


        public void bind(BookDetail book) {
            // An empty description skips setText, so the row keeps whatever text its view already
            // had.
            if (!TextUtils.isEmpty(book.getDescription())){
                tvMulu.setText(Html.fromHtml(book.getDescription()));
            }

        }
    }

    /**
     * Adapter over bookDetails as it was at construction; a later getBookDetail reply installs a
     * new instance rather than updating this one.
     */
    private class DownloadListAdapter extends BaseRecyclerAdapter<BookDetail, ViewHolder> {

        DownloadListAdapter(Context context) {
            super(context, bookDetails);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_mulu, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BookDetail book = mDatas.get(position);
            holder.bind(book);
        }
    }

    /**
     * Row of the article list. It shows the title and a progress ring, and a tap on rl_down
     * starts, pauses, resumes, removes or opens that article's download, depending on the task
     * status.
     */
    public class ViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tvName;
        RelativeLayout rldown;
        ImageView ivDown;
        CircleProgressView progress;
        /**
         * task and tag are set by BookDeatailAdapter when a saved task matches the row's catalog
         * id, and are cleared on every rebind; position feeds the priority of a new task.
         */
        private BookData bookData;
        private DownloadTask task;
        private String tag;
        int position;

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public ViewHolders(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            rldown = (RelativeLayout) itemView.findViewById(R.id.rl_down);
            ivDown = (ImageView) itemView.findViewById(R.id.iv_down);
            progress=(CircleProgressView) itemView.findViewById(R.id.book_progress);
        }

        public void bind(BookData book,int position) {
            bookData = book;
            this.position=position;
            // Copies the magazine id and title into the BookData, so the object stored as extra1
            // of a task started from this row carries them.
            book.setEbookId(ebookId);
            book.setTitleBig(title);
            tvName.setText(book.getCatalog_chinese_name());
            rldown.setOnClickListener(this);
        }

        public void refresh(Progress progress){

            // The ring uses a 0 to 10000 scale for finer steps; a fraction of 0.25 gives 2500.
            this.progress.setMaxProgress(10000);
            this.progress.setColor(ContextCompat.getColor(BooksDetailActivity.this, R.color.color_orange));
            this.progress.setProgress((int) (progress.fraction*10000));


            // NONE and ERROR show the download icon, WAITING and LOADING the in-progress icon,
            // PAUSE the paused icon and FINISH the read icon; any other status leaves the icon
            // unchanged.
            switch (progress.status) {
                case Progress.PAUSE:
                    ivDown.setImageResource(R.mipmap.icon_zanting);
                    break;
                case Progress.NONE:
                    ivDown.setImageResource(R.mipmap.icon_xiazai);
                    break;
                case Progress.ERROR:
                    ivDown.setImageResource(R.mipmap.icon_xiazai);
                    break;
                case Progress.WAITING:
                    ivDown.setImageResource(R.mipmap.icon_zzxz);
                    break;
                case Progress.FINISH:
                    ivDown.setImageResource(R.mipmap.icon_yuedu);
                    break;
                case Progress.LOADING:
                    ivDown.setImageResource(R.mipmap.icon_zzxz);
                    break;
            }
        }
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_down) {
                // Only VIP users reach the task actions; others get the VIP dialog.
                if(openpay){
                    // An existing task for this catalog id is driven through the row's task field,
                    // which onBindViewHolder set from the saved tasks.
                    if (OkDownload.getInstance().getTask(bookData.getCatalog_id())!=null){
                        Progress progress = task.progress;
                        // Tap actions by status: PAUSE resumes; NONE and ERROR delete the task and
                        // its file, so the next tap starts a new download; WAITING does nothing;
                        // LOADING pauses; FINISH opens the PDF.
                        switch (progress.status) {
                            case Progress.PAUSE:
                                task.start();
                                break;
                            case Progress.NONE:
                                task.remove(true);
                                break;
                            case Progress.ERROR:
                                task.remove(true);
                                break;
                            case Progress.WAITING:
                                break;
                            case Progress.FINISH:
                                if (!isInsideDownloadFolder(bookData.getCatalog_chinese_name() + ".pdf")) {
                                    break;
                                }
                                // The path is rebuilt from the download folder and the title. If
                                // the file has been deleted since the download finished, the task
                                // restarts instead of opening a missing file.
                                String name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ebook/Document/" + bookData.getCatalog_chinese_name() +".pdf";
                                File file=new File(name);
                                if(!file.exists()){
                                    task.restart();
                                }else {
                                    // MyPageActivity receives the title without the .pdf extension
                                    // as fileName.
                                    startActivity(MyPageActivity.class, "fileName", bookData.getCatalog_chinese_name());
                                }
                                break;
                            case Progress.LOADING:
                                task.pause();
                                break;
                        }
                        // Redraws from the same Progress object that was read before the action.
                        refresh(progress);
                    }else {

                        // Starting a new download needs a login even when openpay is true.
                        if (!isLogin){
                            DialogTiShi.showDialog(BooksDetailActivity.this, getString(R.string.COMMON_NOTICE_NEED_LOGIN), true,
                                    getString(R.string.COMMON_LOGIN), () -> startActivity(LoginActivity.class));
                            return;
                        }
                        if (!isInsideDownloadFolder(bookData.getCatalog_chinese_name() + ".pdf")) {
                            return;
                        }
                        GetRequest<File> request = OkGo.<File>get("http://cdjxfr-ebook.oss-cn-shenzhen.aliyuncs.com/"+bookData.getCatalog_url());
                        // Priority is the row position plus one, so the first row gets 1.
                        OkDownload.request(bookData.getCatalog_id(), request)
                                .priority(position+1)
                                .extra1(bookData)
                                .fileName(bookData.getCatalog_chinese_name() + ".pdf")
                                .save()
                                .register(new LogDownloadListener())
                                .start();
                        // Rebinding lets onBindViewHolder find the new saved task and attach a
                        // ListDownloadListener to this row.
                        adapterRight.notifyDataSetChanged();
                    }
                }else {
                    DialogTiShi.showDialog(BooksDetailActivity.this, getString(R.string.COMMON_NOTICE_NEED_VIP), true,
                            getString(R.string.COMMON_OPEN), new DialogTiShi.TiShiListener() {
                                @Override
                                public void choiceSubmit() {
                                    startActivity(VipActivity.class);
                                }
                            });
                }




            }
        }
    }

    /**
     * Adapter over books as it was at construction.
     */
    private class BookDeatailAdapter extends BaseRecyclerAdapter<BookData, ViewHolders> {

        BookDeatailAdapter(Context context) {
            super(context, books);
        }

        @Override
        public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolders(inflater.inflate(R.layout.item_lie, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolders holder, int position) {
            BookData book = mDatas.get(position);
            // A recycled row drops the task and state of the book it showed before.
            holder.setTag(null);
            holder.setTask(null);
            holder.ivDown.setImageResource(R.mipmap.icon_xiazai);
            holder.progress.setProgress(0);
            // Every bind restores all tasks saved in the download database. Each task whose tag
            // equals this book's catalog id gets a freshly tagged row listener plus a log
            // listener, and the loop does not stop at the first match.
            List<DownloadTask> tasks = OkDownload.restore(DownloadManager.getInstance().getAll());
            if(tasks!=null&&tasks.size()>0){
                for (int i = 0; i <tasks.size(); i++) {
                    DownloadTask task= tasks.get(i);
                    if(task.progress.tag .equals( book.getCatalog_id())){
                        String tag = createTag(task);
                        task.register(new ListDownloadListener(tag, holder)).register(new LogDownloadListener());
                        holder.setTag(tag);
                        holder.setTask(task);

                        // Draws the stored progress at once instead of waiting for the next
                        // callback.
                        holder.refresh(task.progress);
                    }
                }
            }
            // bind runs after the task lookup, so the click handler it installs sees the task set
            // above.
            holder.bind(book, position);

        }
    }

    /**
     * A PayForBean event reloads the user profile, so a purchase made elsewhere can turn on
     * openpay without reopening the screen.
     */
    @Subscribe
    public void onEventMainThread(PayForBean payForBean) {
        getPersonal();
    }
    public void getPersonal() {
        Map<String, Object> body = new HashMap<>();
        body.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.MY_DATA, body, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                // Non-zero codes leave both openpay and the stored flag untouched.
                if (code != 0) {
                    return;
                }
                User user = JSONObject.parseObject(data, User.class);
                // The associator value is compared as text, so 1 becomes "1". Any other value
                // leaves openpay as it was but is still stored, and initData reads it next time.
                if ("1".equals(user.getAssociator() + "")) {
                    openpay = true;
                }
                ShareData.addStrData("associator", user.getAssociator() + "");
            }
        });
    }
    /**
     * 检查SD卡的写入权限,在安卓M里还需要考虑运行时权限的问题
     */
    protected void checkSDCardPermission() {
        // Request code 1 ties this request to the check in onRequestPermissionsResult.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial; only
            // a toast is shown, and nothing here blocks later downloads.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                T.showShort("权限被禁止，无法下载文件！");
            }
        }
    }
    /**
     * Empty body; the method exists only to satisfy OnAllTaskEndListener.
     */
    @Override
    public void onAllTaskEnd() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The EventBus and OkDownload listeners registered in onCreate are removed here.
        EventBus.getDefault().unregister(this);
        okDownload.removeOnAllTaskEndListener(this);
        // Tasks live on in the OkDownload singleton after this activity ends. Unregistering the
        // row listeners (tags from createTag) and the listeners under "LogDownloadListener" stops
        // them from touching this activity's destroyed views.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(createTag(task));
            task.unRegister("LogDownloadListener");
        }
    }
}
