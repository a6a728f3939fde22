/*
 * Launches HomeActivity under the Device rule and waits until the play bar has a name and the
 * application holds its home list. It then checks the stored version, the number of home entries,
 * the banner's page count and the play bar text.
 */
package com.talnetec.book;

import android.widget.TextView;

import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.tool.ShareData;
import com.youth.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The app starts from its launcher and shows the home screen with the server's banner and album. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void launcherLeadsToHomeWithServerBannerAndPlayBar() throws Exception {
        HomeActivity home = Device.launch(HomeActivity.class);
        TextView playBarName = home.findViewById(R.id.tv_name);
        // Both values arrive from requests, so the test waits for each before asserting.
        Device.idleUntil(() -> playBarName.getText().length() > 0 && BookApplication.getInstance().getHomes() != null);

        assertEquals("1.0.0", ShareData.getStrData("shareVersion"));
        assertEquals(3, BookApplication.getInstance().getHomes().size());
        Banner banner = home.findViewById(R.id.iv_banner);
        // The banner's adapter is expected to report two more pages than the three home entries.
        assertEquals(3 + 2, banner.getViewPager().getAdapter().getCount());
        assertEquals("晨钟", playBarName.getText().toString());
    }
}
