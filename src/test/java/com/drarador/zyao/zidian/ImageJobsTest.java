/*
 * Drives the image screens end to end under Robolectric against a stub HTTP server that is started
 * once for the class. search runs LoadingActivity with the keyword, ziti and tag extras, takes the
 * intent it starts and builds SimpleImageActivity from it. tap clicks a list row and builds the
 * screen that click starts. The pager and zoom helpers long-press the page now on screen and pick
 * a menu or popup choice. Tests then check toasts, broadcast intents, saved file bytes and image
 * matrix scales, and each test's image loads are stopped so a late one cannot reach the next
 * test's pages.
 */
package com.drarador.zyao.zidian;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.drarador.zyao.zidian.controller.ImageSearchGridViewActivity;
import com.drarador.zyao.zidian.controller.LoadingActivity;
import com.drarador.zyao.zidian.controller.SimpleImageActivity;
import com.drarador.zyao.zidian.controller.SimpleSampleActivity;
import com.drarador.zyao.zidian.controller.ViewPagerActivity;
import com.drarador.zyao.zidian.controller.ZoomImageViewActivity;
import com.drarador.zyao.zidian.util.StoragePaths;
import com.drarador.zyao.zidian.view.ZoomImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import example.service.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static com.drarador.zyao.zidian.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: search results and the image screens show, save and share the images.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * Extra keys shared with the image screens. tap asserts that the started intent carries
     * POSITION equal to the tapped row. The tests build SimpleImageActivity with INDEX to choose
     * among its list fragments, where 2 gives the zoom pager.
     */
    private static final String POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    private static final String INDEX = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";
    /**
     * One server for the whole class, started before the first test and stopped after the last, so
     * every search in the class gets its replies from it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Stops this test's image loads: one that ends after the test would show its image in a page of
     * this test, and the next test would lay that page out against its own, emptier image list.
     */
    @After
    public void stopImageLoads() {
        ImageLoader.getInstance().stop();
    }

    /** Runs the search as DrawerActivity does and opens the result screen LoadingActivity starts. */
    private static SimpleImageActivity search(String keyword, String ziti, int tag) throws Exception {
        // The keyword, ziti and tag go in the username, password and tag extras. setup() takes the
        // activity through create, start and resume, which starts its job.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent()
                .putExtra("username", keyword).putExtra("password", ziti).putExtra("tag", tag)).setup().get();
        // The reply arrives from another thread, so the main looper is run until a started
        // activity appears. peek leaves the intent queued, so the next line can still take it.
        idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent results = shadowOf(loading).getNextStartedActivity();
        // 0 is the default when the extra is absent, so for any non-zero tag a result intent
        // without searchTag fails here.
        assertEquals(tag, results.getIntExtra("searchTag", 0));
        return Robolectric.buildActivity(SimpleImageActivity.class, results).setup().get();
    }

    /** Taps the list item and opens the screen the tap starts. */
    private static <T extends Activity> T tap(Activity screen, int item, Class<T> next) {
        AbsListView list = screen.findViewById(R.id.image_list);
        // Runs the list's item click handling for that position without dispatching touch events.
        shadowOf(list).performItemClick(item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // With the -1 default, an intent that lacks the position extra fails for every row,
        // including row 0.
        assertEquals(item, intent.getIntExtra(POSITION, -1));
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static ViewPagerActivity pager(int item) throws Exception {
        // This search gives two hits, so item may be 0 or 1.
        return tap(search("永", "0", 1), item, ViewPagerActivity.class);
    }

    /**
     * Presses the view until the long press fires. ZoomImageView takes a press as long when its
     * down time is 600 ms after boot, as on any device; the looper clock starts at 100 ms.
     */
    private static void longPress(View view) {
        // The first idle moves the clock forward before now is read. The second idle lets the
        // pending long-press fire, and no ACTION_UP is sent, so the press never ends early.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View shownPage(ViewPager viewPager) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // Child order is not relied on: the page on screen is the child whose left edge equals
            // the pager's horizontal scroll. For example, scrollX 1080 picks the child laid out at
            // left 1080.
            if (page.getLeft() == viewPager.getScrollX())
                return page;
        }
        throw new AssertionError("no page shown");
    }

    /** Long-presses the shown page and picks the choice of the PhotoView's menu. */
    private static void pagerMenu(ViewPagerActivity pager, int choice) {
        longPress(shownPage(pager.findViewById(R.id.view_pager)));
        // The long press shows an AlertDialog list. In the tests below, choice 0 leads to the save
        // and choice 1 to the share.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the row at index choice on the dialog's own list. The idle that follows runs
        // whatever the click posts to the main looper.
        menu.getListView().performItemClick(null, choice, choice);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the shown ZoomImageView and clicks the popup's choice. */
    private static void zoomMenu(ViewPager viewPager, int choice) {
        longPress(shownPage(viewPager));
        // The zoom view's menu is a PopupWindow rather than a dialog, so it is fetched from the
        // shadow application. Its content view holds the choice buttons by id.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(choice).performClick();
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        // Only the package name is set. Installing it in the shadow package manager makes the
        // package present before the share test taps share.
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private static byte[] served(String path) throws Exception {
        // Reads the bytes the stub server serves for that image path, so a saved file can be
        // compared byte for byte with the download.
        return Files.readAllBytes(Paths.get("stubs/data/images", path));
    }

    @Test
    public void searchHitListOpensThePagerAtTheTappedImageWithTheSearchType() throws Exception {
        SimpleImageActivity characters = search("永", "0", 1);
        ListView list = characters.findViewById(R.id.image_list);
        // The search gives two rows. The second row's caption shows the character followed by its
        // style in full-width brackets.
        assertEquals(2, list.getCount());
        assertEquals("永（行书）", ((TextView) list.getChildAt(1).findViewById(R.id.image_item_text)).getText());
        ViewPagerActivity pager = tap(characters, 1, ViewPagerActivity.class);
        // The search tag reaches the pager as its type extra.
        assertEquals(1, pager.getIntent().getIntExtra("type", 0));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
        // Character results hide the work description; the works search below shows it.
        assertEquals(View.GONE, pager.findViewById(R.id.zuo_pin_details_description).getVisibility());

        // A tag 5 search with ziti "-1" opens work results. Their pager shows a title, and a
        // description that follows the current item: item 1 shows one text and item 0 another.
        ViewPagerActivity works = tap(search("千字文", "-1", 5), 1, ViewPagerActivity.class);
        TextView description = works.findViewById(R.id.zuo_pin_details_description);
        TextView title = works.findViewById(R.id.title_text_view);
        assertEquals("作品详情", title.getText().toString());
        assertEquals("启功书千字文", description.getText().toString());
        ((ViewPager) works.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertEquals("千字文", description.getText().toString());
        // Tapping the title finishes the pager.
        title.performClick();
        assertTrue(works.isFinishing());

        // the other list fragments show the same list; 2 (the zoom pager) is tested below
        for (int index : new int[]{0, 3, 4, 5}) {
            // Each of these fragment indexes is built with no position extra and must still list
            // two rows.
            Activity other = Robolectric.buildActivity(SimpleImageActivity.class,
                    new Intent().putExtra(INDEX, index)).setup().get();
            assertEquals(2, ((AbsListView) other.findViewById(R.id.image_list)).getCount());
        }
    }

    @Test
    public void pagerSaveDownloadsAndScansTheImageOrShowsThePermissionDialog() throws Exception {
        // The permission is granted first so the save goes through. It is denied further down to
        // reach the dialog path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPagerActivity pager = pager(1);
        ImageView page = (ImageView) shownPage(pager.findViewById(R.id.view_pager));
        // the watermark is drawn on a mutable copy of the loaded image
        idleUntil(() -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().isMutable());
        File saved = new File(StoragePaths.SAVE_DIR + "yong-2.png");
        // Removing any earlier file makes the byte comparison prove that this save wrote it.
        saved.delete();
        pagerMenu(pager, 0);
        idleUntil(() -> "保存图片到相册成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must equal the served file exactly, so any mark drawn on the shown copy
        // does not reach the saved image.
        assertArrayEquals(served("zi/yong-2.png"), Files.readAllBytes(saved.toPath()));
        // get(0) expects the media scan to be the first broadcast of the test, pointing at the
        // saved path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());

        // With the permission denied, the same choice shows a dialog. Its negative button leads to
        // a second dialog whose title is title_dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pagerMenu(pager, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(pager.getString(R.string.title_dialog),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void sharingFromThePagerAndTheZoomPopupReachesWeChat() throws Exception {
        // The package is installed once, before all three share paths below, and each path must
        // end in the same success toast.
        installWeChat();
        ViewPagerActivity pager = pager(0);
        pagerMenu(pager, 1);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        // Each reset makes the next assertion see only the toast of its own share.
        ShadowToast.reset();
        // Built with no extras; this screen's pager has the id viewpager.
        Activity zoom = Robolectric.buildActivity(ZoomImageViewActivity.class).setup().get();
        zoomMenu(zoom.findViewById(R.id.viewpager), R.id.rl_weixin);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Fragment index 2 puts the zoom pager as the content view's first child, opened at
        // position 1.
        Activity images = Robolectric.buildActivity(SimpleImageActivity.class,
                new Intent().putExtra(INDEX, 2).putExtra(POSITION, 1)).setup().get();
        zoomMenu((ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0),
                R.id.rl_weixin);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    /** Native graphics: MediaStore's insert decodes the saved file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoomPopupSaveWritesTheServedImage() throws Exception {
        // The search fills the list that the index 0 screen shows. Tapping row 1 there opens
        // another SimpleImageActivity on the zoom pager.
        search("永", "0", 1);
        SimpleImageActivity images = tap(Robolectric.buildActivity(SimpleImageActivity.class,
                new Intent().putExtra(INDEX, 0)).setup().get(), 1, SimpleImageActivity.class);
        ViewPager viewPager = (ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, viewPager.getCurrentItem());
        // The exact class is compared, so the page must be a ZoomImageView and not a subclass.
        assertEquals(ZoomImageView.class, shownPage(viewPager).getClass());
        File saved = new File(StoragePaths.SAVE_DIR + "yong-2.png");
        saved.delete();
        // On this popup, the rl_weibo button saves, as the toast and the written file show.
        zoomMenu(viewPager, R.id.rl_weibo);
        idleUntil(() -> "保存图片到相册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(served("zi/yong-2.png"), Files.readAllBytes(saved.toPath()));
        // The scan broadcast must point at the saved file's path.
        assertEquals(saved.getPath(),
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData().getPath());
    }

    /**
     * Reads the x scale from the view's image matrix, which the zoom test compares before and
     * after taps.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Presses and lifts at each of the given times, 10 ms apart. */
    private static void taps(View view, long... times) {
        for (long time : times) {
            // Each down and up pair makes one tap of 10 ms. The test relies on two taps 60 ms
            // apart counting as a double tap.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // One second of idling lets any delayed tap handling run before the scale is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void zoomTapKeepsTheFitScaleAndDoubleTapDoublesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomImageView zoom = new ZoomImageView(host);
        // A 2000 by 500 bitmap is wider than the test screen, so the fitted scale drops below 1.
        zoom.setImageBitmap(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888));
        host.setContentView(zoom);
        // Layout has to run before the view sets its fitted matrix.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        float fit = scale(zoom);
        assertTrue(fit < 1);
        // A single tap must leave the scale at its fitted value.
        taps(zoom, SystemClock.uptimeMillis());
        assertEquals(fit, scale(zoom), 1e-4f);
        long now = SystemClock.uptimeMillis();
        // A second tap 60 ms after the first doubles the scale, for example from 0.16 to 0.32.
        taps(zoom, now, now + 60);
        assertEquals(2 * fit, scale(zoom), 1e-4f);
    }

    @Test
    public void samplePhotoAndSearchGridOpen() throws Exception {
        // Both screens below show the last search: the sample's PhotoView gets a drawable, and the
        // grid holds the two hits.
        search("永", "0", 1);
        Activity sample = Robolectric.buildActivity(SimpleSampleActivity.class).setup().get();
        assertNotNull(((PhotoView) sample.findViewById(R.id.iv_photo)).getDrawable());
        Activity grid = Robolectric.buildActivity(ImageSearchGridViewActivity.class).setup().get();
        assertEquals(2, ((GridView) grid.findViewById(R.id.gridView)).getCount());
    }
}
