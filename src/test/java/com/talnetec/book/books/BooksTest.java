/*
 * Covers the book side of the app: lists reached from the home and book-tab banners, the book
 * detail screen with its catalog, VIP-gated downloads and collect star, the collections and
 * downloaded-books screens, and the PDF readers. Most tests build screens through Robolectric and
 * then use opened or next to check the intent a screen started. openDetail, showCatalog and
 * downloadAll chain together so a new user can buy VIP and fetch a book's PDFs before a reader
 * opens them. Waiting goes through Device.idleUntil because list contents and icons change only
 * after replies arrive.
 */
package com.talnetec.book.books;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.talnetec.book.R;
import com.talnetec.book.Session;
import com.talnetec.book.activity.*;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.mypage.MyPageActivity;
import com.talnetec.book.tool.web.WebInterface;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Book lists, book detail and catalog downloads, collections, PDF readers. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    @Rule
    public final TestRule device = Device.rule();

    @Before
    public void setUp() {
        OkDownload.getInstance().getTaskMap().clear(); // a new process: no tasks of another test's device
    }

    @Test
    public void bookTabBannerListsTheClassFiltersAndOpensABook() throws Exception {
        HomeActivity home = Device.launch(HomeActivity.class);
        home.findViewById(R.id.rl_book).performClick();
        // bookFragment is a private field of the home fragment, read through reflection.
        android.app.Fragment books = ReflectionHelpers.getField(home.homeFragment, "bookFragment");
        Device.idleUntil(() -> books.getView() != null && books.getView().isShown());
        // Book-tab banner page 1 starts SearchHomeBookActivity for class 1, which lists two books.
        clickPage(books.getView().findViewById(R.id.banner_home), 1);
        Activity search = next(home, SearchHomeBookActivity.class, "classifyId", "1");
        ListView list = search.findViewById(R.id.lv_album);
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Filtering gives one match, and clearing brings back both books.
        filter(search, R.id.et_phone, list, "般若", 1, 2);
        // Builds the adapter view directly, so the row is checked whether or not it is laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("般若心要", text(row, R.id.tv_name));
        row.findViewById(R.id.ll_item).performClick();
        opened(search, BooksDetailActivity.class, "ebookId", "e2");
    }

    @Test
    public void homeBannerOpensABookForType2AndASearchForType3() throws Exception {
        HomeActivity home = Device.launch(HomeActivity.class);
        Banner banner = home.findViewById(R.id.iv_banner);
        // Waits for the home data so the banner pages exist before one is chosen.
        Device.idleUntil(() -> BookApplication.getInstance().getHomes() != null);
        // Pages 1 and 2 lead to different screens: a book detail for e1, then a search over ids
        // e1,e3; page 3 starts nothing.
        clickPage(banner, 1);
        opened(home, BooksDetailActivity.class, "ebookId", "e1");
        clickPage(banner, 2);
        Activity search = next(home, SearchBookActivity.class, "ids", "e1,e3");
        ListView list = search.findViewById(R.id.lv_album);
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("宁玛源流", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
        filter(search, R.id.et_phone, list, "宁玛", 1, 2);
        clickPage(banner, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // opened with no ids or no class, nothing loads: typing finds nothing to filter
        Activity noIds = Robolectric.buildActivity(SearchBookActivity.class).setup().get();
        ((EditText) noIds.findViewById(R.id.et_phone)).setText("宁玛");
        Activity noClass = Robolectric.buildActivity(SearchHomeBookActivity.class).setup().get();
        ((EditText) noClass.findViewById(R.id.et_phone)).setText("宁玛");
    }

    @Test
    public void catalogDownloadsOnlyForVipThenOpensTheReader() throws Exception {
        // A new user without VIP.
        Session.newUser("13700137401");
        BooksDetailActivity detail = openDetail("e1", "甘珠尔选读");
        RecyclerView list = detail.findViewById(R.id.lv_book);
        // tv_down reads 15 for this book.
        assertEquals("15", text(detail.getWindow().getDecorView(), R.id.tv_down));
        assertTrue(text(row(list, 0), R.id.tv_mulu).contains("甘珠尔选读-第二章"));
        // Shows the two catalog entries, after which the first row names the first chapter.
        showCatalog(detail, 2);
        assertEquals("甘珠尔选读-第一章", text(row(list, 0), R.id.tv_name));
        // Downloading without VIP asks for it; confirming opens VipActivity, and no download task
        // c1 exists.
        row(list, 0).findViewById(R.id.rl_down).performClick();
        confirm(detail.getString(R.string.COMMON_NOTICE_NEED_VIP));
        opened(detail, VipActivity.class, null, null);
        assertNull(OkDownload.getInstance().getTask("c1"));

        // After buying VIP, the test waits on the detail's private openpay flag.
        Session.pay(detail, WebInterface.BUY_VIP);
        Device.idleUntil(() -> ReflectionHelpers.<Boolean>getField(detail, "openpay")); // the detail re-read MY_DATA
        row(list, 0).findViewById(R.id.rl_down).performClick();
        // A finished entry swaps to the read icon, and its ring to progress 10000 in the expected
        // colour. The second row keeps the download icon, and the first PDF exists.
        Device.idleUntil(() -> shows(row(list, 0).findViewById(R.id.iv_down), R.mipmap.icon_yuedu));
        View ring = row(list, 0).findViewById(R.id.book_progress);
        assertEquals(10000, (int) ReflectionHelpers.getField(ring, "progress"));
        assertEquals(0xFFF69E13, (int) ReflectionHelpers.getField(ring, "color"));
        assertTrue(shows(row(list, 1).findViewById(R.id.iv_down), R.mipmap.icon_xiazai));
        assertTrue(pdf("甘珠尔选读-第一章").length() > 0);
        // Tapping a downloaded entry opens MyPageActivity with that file name.
        row(list, 0).findViewById(R.id.rl_down).performClick();
        opened(detail, MyPageActivity.class, "fileName", "甘珠尔选读-第一章");
    }

    @Test
    public void titleFromServerCollectAsksToLogInThenToggles() throws Exception {
        // Opened with a null title, the detail takes the book's name from the server.
        BooksDetailActivity guest = openDetail("e3", null);
        assertEquals("宁玛源流", text(guest.getWindow().getDecorView(), R.id.tv_name));
        // A guest tapping collect is asked to log in, and confirming opens LoginActivity.
        guest.findViewById(R.id.book_collect).performClick();
        confirm(guest.getString(R.string.COMMON_NOTICE_NEED_LOGIN));
        opened(guest, LoginActivity.class, null, null);

        Session.newUser("13700137402");
        // A logged-in tap collects the book, and a freshly opened detail reads the collected state
        // back.
        ImageView star = openDetail("e3", "宁玛源流").findViewById(R.id.book_collect);
        star.performClick();
        Device.idleUntil(() -> shows(star, R.mipmap.icon_dzs_ysc));
        ImageView reopened = openDetail("e3", "宁玛源流").findViewById(R.id.book_collect);
        Device.idleUntil(() -> shows(reopened, R.mipmap.icon_dzs_ysc));
        // Tapping the first screen's star again uncollects the book.
        star.performClick();
        Device.idleUntil(() -> shows(star, R.mipmap.icon_dzs_wsc));
        ImageView again = openDetail("e3", "宁玛源流").findViewById(R.id.book_collect);
        // An uncollected book changes nothing to wait for, so the test idles for one second of
        // wall time and then asserts the collected icon never appeared.
        long end = System.currentTimeMillis() + 1000;
        Device.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(shows(again, R.mipmap.icon_dzs_ysc));
    }

    @Test
    public void collectionTabsFilterCancelAndOpenABook() throws Exception {
        MyCollectionActivity loggedOut = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // A fresh collections screen with no user logged in.
        Device.settle(); // the server refuses the request: nothing loaded, nothing to filter
        ((EditText) loggedOut.findViewById(R.id.tv_search)).setText("心经");
        assertEquals(0, ((ListView) loggedOut.findViewById(R.id.iv_listview)).getAdapter().getCount());
        Session.newUser("13700137403");
        // Collects audio a2 (aimsType 0) and books e1 and e2 (aimsType 1) by sending requests
        // directly.
        for (String id : new String[]{"a2", "e1", "e2"}) {
            Session.request(WebInterface.COLLECTIONS, "token", ShareData.getStrData("token"), "aimsId", id,
                    "aimsType", id.startsWith("e") ? 1 : 0, "type", 1);
        }
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.iv_listview);
        // The first tab lists the one audio, and its star removes it.
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View audio = list.getAdapter().getView(0, null, list);
        assertEquals("心经", text(audio, R.id.video_title));
        audio.findViewById(R.id.im_star).performClick();
        Device.idleUntil(() -> list.getAdapter().getCount() == 0);

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The book tab lists both collected books.
        Device.idleUntil(() -> list.getAdapter().getCount() == 2);
        filter(screen, R.id.tv_search, list, "般若", 1, 2);
        View book = list.getAdapter().getView(1, null, list);
        // The second row shows book_number 8; tapping it opens that book's detail with its title
        // as an extra.
        assertEquals("8", text(book, R.id.book_number));
        book.findViewById(R.id.book_relative).performClick();
        assertEquals("般若心要", opened(screen, BooksDetailActivity.class, "ebookId", "e2").getStringExtra("title"));
    }

    @Test
    public void bookTabListsEachDownloadedBookOnceFiltersAndOpensIt() throws Exception {
        // With nothing downloaded, the book grid stays empty under a search.
        DownloadActivity none = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((TabLayout) none.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Device.idleUntil(() -> none.findViewById(R.id.book_grid) != null);
        ((EditText) none.findViewById(R.id.tv_search)).setText("宁玛");
        assertEquals(0, ((android.widget.GridView) none.findViewById(R.id.book_grid)).getAdapter().getCount());
        // Downloads two chapters of one book; the grid then holds one item for that book.
        downloadAll("13700137404", "e1", "甘珠尔选读-第一章", "甘珠尔选读-第二章");
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((TabLayout) downloads.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Device.idleUntil(() -> downloads.findViewById(R.id.book_grid) != null);
        android.widget.GridView books = downloads.findViewById(R.id.book_grid);
        assertEquals(1, books.getAdapter().getCount());
        ((EditText) downloads.findViewById(R.id.tv_search)).setText("宁玛");
        assertEquals(0, books.getAdapter().getCount());
        // Clearing the search restores the book, labelled with its first chapter's name.
        downloads.findViewById(R.id.im_delete).performClick();
        View book = books.getAdapter().getView(0, null, books);
        assertEquals("甘珠尔选读-第一章", text(book, R.id.book_txt));
        book.findViewById(R.id.book_img).performClick();
        opened(downloads, BooksDetailActivity.class, "ebookId", "e1");
    }

    @Test
    public void bothReadersShowPagesAndTurnThemWithTheButtons() throws Exception {
        // Downloads one three-page file and opens it in each of the two readers.
        downloadAll("13700137405", "e2", "般若心要-全文");
        for (Class<? extends Activity> reader : new Class[]{PdfActivity.class, PdfActiv.class}) {
            Activity pdf = read(reader, "般若心要-全文");
            TextView page = pdf.findViewById(R.id.tv_page);
            Device.idleUntil(() -> "1/3".equals(page.getText().toString()));
            // On page 1, left only toasts. Right goes to page 2, then page 3, and the third press
            // toasts; left then shows 2/3.
            pdf.findViewById(R.id.iv_left).performClick();
            assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 3; i++) pdf.findViewById(R.id.iv_right).performClick();
            assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
            pdf.findViewById(R.id.iv_left).performClick();
            Device.idleUntil(() -> "2/3".equals(page.getText().toString()));
        }
    }

    @Test
    public void aMissingFileLeavesPdfActivityEmptyAndTheOthersSaySo() throws Exception {
        // Opens e4's detail without downloading anything, so no file exists for its entry.
        openDetail("e4", "格鲁教法");
        Activity pdf = read(PdfActivity.class, "格鲁教法-导论");
        // PdfActivity shows empty page text, no image and no toast, while the two other readers
        // toast the missing-file message.
        assertEquals("", text(pdf.getWindow().getDecorView(), R.id.tv_page));
        assertNull(((ImageView) pdf.findViewById(R.id.pdfView)).getDrawable());
        assertNull(ShadowToast.getTextOfLatestToast());
        for (Class<? extends Activity> reader : new Class[]{PdfActiv.class, MyPageActivity.class}) {
            // Resets toasts so each reader's message is checked on its own.
            ShadowToast.reset();
            Activity empty = read(reader, "格鲁教法-导论");
            assertEquals("找不到文件", ShadowToast.getTextOfLatestToast());
            empty.findViewById(R.id.iv_right).performClick(); // no page to turn either way
            empty.findViewById(R.id.iv_left).performClick();
        }
    }

    /** A new user buys VIP and downloads every catalog entry of the book with the download-all icon. */
    private static void downloadAll(String phone, String ebookId, String... names) {
        // The new user must be set before the detail opens, so that buying VIP applies to this
        // user.
        Session.newUser(phone);
        BooksDetailActivity detail = openDetail(ebookId, null);
        // After Session.pay, the openpay flag shows the detail has refreshed. The download-all
        // icon then fetches the entries until there are as many finished records as names given.
        Session.pay(detail, WebInterface.BUY_VIP);
        Device.idleUntil(() -> ReflectionHelpers.<Boolean>getField(detail, "openpay")); // the detail re-read MY_DATA
        showCatalog(detail, names.length);
        detail.findViewById(R.id.iv_down).performClick();
        Device.idleUntil(() -> DownloadManager.getInstance().getFinished().size() == names.length);
        for (String name : names) assertTrue(name, pdf(name).length() > 0);
    }

    /** Taps the list icon, again if the catalog has not come yet, until it shows its entries. */
    private static void showCatalog(BooksDetailActivity detail, int entries) {
        // The tap sits inside the condition, so each poll taps the list icon again until the count
        // matches.
        RecyclerView list = detail.findViewById(R.id.lv_book);
        Device.idleUntil(() -> {
            detail.findViewById(R.id.iv_lie).performClick();
            return list.getAdapter().getItemCount() == entries;
        });
    }

    /**
     * Puts ebookId and title (null allowed) in the intent and waits until the catalog list has a
     * row.
     */
    private static BooksDetailActivity openDetail(String ebookId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BooksDetailActivity.class)
                .putExtra("ebookId", ebookId).putExtra("title", title);
        BooksDetailActivity detail = Robolectric.buildActivity(BooksDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.lv_book);
        Device.idleUntil(() -> list.getChildCount() > 0);
        return detail;
    }

    /**
     * Opens a reader with only the fileName extra.
     */
    private static Activity read(Class<? extends Activity> reader, String fileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("fileName", fileName);
        return Robolectric.buildActivity(reader, intent).setup().get();
    }

    /**
     * Types query into box and expects found rows and a visible clear icon; clearing must restore
     * all rows and hide the icon.
     */
    private static void filter(Activity screen, int box, ListView list, String query, int found, int all) {
        View clear = screen.findViewById(R.id.im_delete);
        ((EditText) screen.findViewById(box)).setText(query);
        assertEquals(found, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(all, list.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /**
     * Takes the next activity that from started and checks its class; when key is non-null it also
     * checks one string extra. Returns the intent.
     */
    private static Intent opened(Activity from, Class<?> screen, String key, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (key != null) assertEquals(value, intent.getStringExtra(key));
        return intent;
    }

    /**
     * Runs the same checks, then starts that activity through Device.start.
     */
    private static Activity next(Activity from, Class<?> screen, String key, String value) throws Exception {
        return Device.start(opened(from, screen, key, value));
    }

    /**
     * Checks the latest dialog's message, then confirms the dialog.
     */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.tv_tishi_message));
        dialog.findViewById(R.id.bt_tishi_sure).performClick();
    }

    /**
     * Jumps to the page without animation, then polls until the child with that adapter position
     * exists (read from its layout params' position field) and clicks it. The array lets the
     * lambda store the child.
     */
    private static void clickPage(Banner banner, int position) {
        ViewPager pager = banner.getViewPager();
        pager.setCurrentItem(position, false);
        View[] page = new View[1];
        Device.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) page[0] = child;
            }
            return page[0] != null;
        });
        page[0].performClick();
    }

    /**
     * Waits until the RecyclerView has bound a holder at that position.
     */
    private static View row(RecyclerView list, int position) {
        Device.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so comparing them tells
     * which resource the image shows; a missing drawable gives false.
     */
    private static boolean shows(View view, int resId) {
        ImageView image = (ImageView) view;
        return image.getDrawable() != null
                && image.getDrawable().getConstantState() == view.getContext().getDrawable(resId).getConstantState();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The expected location of a downloaded catalog entry: Ebook/Document/<name>.pdf under
     * external storage.
     */
    private static File pdf(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Ebook/Document/" + name + ".pdf");
    }
}
