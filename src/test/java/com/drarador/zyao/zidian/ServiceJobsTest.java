/*
 * Tests the jobs LoadingActivity runs against the dictionary service: registration, sign-in,
 * search, suggestion, update check and network failure. Each test opens a screen under Robolectric
 * and acts on it. load then builds the LoadingActivity the screen started and idles the main
 * looper until that activity finishes, which marks that the reply has been handled. The assertions
 * read the app's current user, the stored account, the image URLs, toasts, the stub server's
 * recorded suggestions and the shadow download manager.
 */
package com.drarador.zyao.zidian;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarador.zyao.zidian.controller.DrawerActivity;
import com.drarador.zyao.zidian.controller.LoadingActivity;
import com.drarador.zyao.zidian.controller.LoginActivity;
import com.drarador.zyao.zidian.controller.MainActivity;
import com.drarador.zyao.zidian.controller.RegisterActivity;
import com.drarador.zyao.zidian.controller.SimpleImageActivity;
import com.drarador.zyao.zidian.controller.SuggestActivity;
import com.drarador.zyao.zidian.util.AccountStore;

import example.service.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs LoadingActivity runs against the dictionary service, started from their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Shared by the class. The network failure test stops it and starts a new one, so the field is
     * reassigned there.
     */
    private static StubServer server;

    @BeforeClass
    public static void startService() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopService() {
        server.stop();
    }

    /** Runs the LoadingActivity that a screen started, until it has handled the reply. */
    private static LoadingActivity load(Intent intent) throws Exception {
        // Checks that the screen really started LoadingActivity, so an intent for another screen
        // fails here before anything is run.
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // Finishing is the sign that the job is done. idleUntil fails after 10 s if that never
        // happens.
        TestSupport.idleUntil(loading::isFinishing);
        return loading;
    }

    private static LoadingActivity loadStarted(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // newer starts.
        return load(shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registrationLogsInAndTheLoginScreenSignsInWithThatPassword() throws Exception {
        // The drawer is opened first so its login label can be checked for the new user after
        // sign-in.
        DrawerActivity drawer = open(DrawerActivity.class);
        RegisterActivity register = open(RegisterActivity.class);
        // The registration job is started directly with tag 3, and the register screen only
        // supplies the context.
        Intent reg = new Intent(register, LoadingActivity.class)
                .putExtra("username", "13800000000").putExtra("password", "1234").putExtra("tag", 3);
        load(reg);
        assertEquals("13800000000", App.getInstance().getCurrentUser().getUsername());
        // The job finishes the register screen as well as itself.
        assertTrue(register.isFinishing());

        // The user is cleared so that only the sign-in below can set it again.
        App.getInstance().setUser(null);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account, "13800000000");
        type(login, R.id.pwd, "4321");
        login.findViewById(R.id.sign).performClick();
        loadStarted(login);
        // A wrong password shows an error toast and leaves the login screen open.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.pwd, "1234");
        login.findViewById(R.id.sign).performClick();
        loadStarted(login);
        assertEquals("13800000000", App.getInstance().getCurrentUser().getUsername());
        // The account is also stored, and AccountStore reads it back.
        assertEquals("13800000000", AccountStore.load(login).getUsername());
        // The drawer label changes on the main looper, so the test waits for it.
        TestSupport.idleUntil(() -> "13800000000".equals(
                ((TextView) drawer.findViewById(R.id.loginTextView)).getText().toString()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void searchFromTheDrawerOpensHitsAndToastsMissesAndEmptyKeywords() throws Exception {
        DrawerActivity drawer = open(DrawerActivity.class);
        // An empty keyword shows the hint as a toast and starts nothing.
        drawer.findViewById(R.id.btnSearch).performClick();
        assertEquals(drawer.getString(R.string.hintSearchHanZi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(drawer).getNextStartedActivity());

        type(drawer, R.id.textSearch, "永");
        drawer.findViewById(R.id.btnSearch).performClick();
        // A hit opens SimpleImageActivity from LoadingActivity, and the app keeps both image URLs
        // in order.
        Intent opened = shadowOf(loadStarted(drawer)).getNextStartedActivity();
        assertEquals(SimpleImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList("https://www.dictionary-service.example/images/zi/yong-1.png",
                "https://www.dictionary-service.example/images/zi/yong-2.png"), App.getInstance().getImageUrls());

        type(drawer, R.id.textSearch, "龙");
        drawer.findViewById(R.id.btnSearch).performClick();
        // A miss starts no screen and shows a toast instead.
        assertNull(shadowOf(loadStarted(drawer)).getNextStartedActivity());
        assertEquals("没有找到您要查找的书法图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureToastsAndClosesTheLoadingScreen() throws Exception {
        DrawerActivity drawer = open(DrawerActivity.class);
        // Stopping the server makes the request fail. The finally block starts a new server so
        // later tests in the class still have one.
        server.stop();
        try {
            type(drawer, R.id.textSearch, "永");
            drawer.findViewById(R.id.btnSearch).performClick();
            assertNull(shadowOf(loadStarted(drawer)).getNextStartedActivity());
            assertEquals("由于网络问题登陆失败，请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            server = StubServer.start();
        }
    }

    @Test
    public void suggestionReachesTheServiceAndClosesItsScreen() throws Exception {
        SuggestActivity suggest = open(SuggestActivity.class);
        type(suggest, R.id.suggest_edit_text, "多收些草书");
        suggest.findViewById(R.id.btn_suggest).performClick();
        loadStarted(suggest);
        // The server records the suggestion text exactly as typed.
        assertTrue(server.dictionary().suggestions().contains("多收些草书"));
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void updateCheckFromMainEnqueuesTheNewRelease() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The update check ends in exactly one download request, titled with the app's update
        // text.
        main.findViewById(R.id.profile_update_version).performClick();
        loadStarted(main);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("更新启功字汇", shadowOf(downloads.getRequest(0)).getTitle().toString());
    }
}
