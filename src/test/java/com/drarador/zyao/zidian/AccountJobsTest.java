package com.drarador.zyao.zidian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarador.zyao.zidian.controller.*;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.util.AccountStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import c.g.c.g_2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration, phone validation, WeChat sign-in, profile and member center, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        g_2.setSignedInAccount(null);
        for (ActivityController<?> c : started)
            c.pause().stop().destroy();
    }

    <T extends Activity> T open(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        started.add(c);
        return c.get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows the text (the layouts' android:onClick buttons have no id). */
    static void clickText(Activity a, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? null : classOf(i);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void signIn(int uid, int vipLevel) {
        JSONObject jo = new JSONObject();
        jo.put("uid", uid);
        jo.put("username", "13800000000");
        jo.put("nickname", "小王");
        jo.put("wechat", "wx_wang");
        jo.put("phone", "13800000000");
        jo.put("vipLevel", vipLevel);
        jo.put("vipMessage", "VIP到2030年");
        App.getInstance().getUserManager().updateUser(new User(jo));
    }

    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    @Test
    public void registrationAsksForACodeChecksItAndGoesOnToLoading() {
        RegisterActivity a = open(RegisterActivity.class);
        type(a, R.id.account, "138");
        click(a, R.id.nextStepBtn);
        assertEquals("请输入正确的手机号码", toast());

        type(a, R.id.account, "13800000000");
        click(a, R.id.nextStepBtn);
        assertEquals("验证码已发送", toast());
        assertEquals(View.GONE, a.findViewById(R.id.accountLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.validateLayout).getVisibility());
        assertEquals("13800000000", text(a, R.id.phoneView));

        type(a, R.id.verifiedCode, "12");
        click(a, R.id.nextStepBtn);
        assertEquals("请输入正确的验证码", toast());
        type(a, R.id.verifiedCode, "0000");
        click(a, R.id.nextStepBtn);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        String code = smsCode();
        type(a, R.id.verifiedCode, code);
        click(a, R.id.nextStepBtn);
        Intent loading = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("13800000000", loading.getStringExtra("username"));
        assertEquals(code, loading.getStringExtra("password"));
        assertEquals(3, loading.getIntExtra("tag", 0));
    }

    @Test
    public void phoneValidationChecksTheSentCode() {
        ValidatePhoneActivity a = open(ValidatePhoneActivity.class);
        type(a, R.id.account, "13800000000");
        click(a, R.id.btnGetVerifiedCode);
        assertEquals("验证码已发送", toast());
        type(a, R.id.verifiedCode, "0000");
        click(a, R.id.register);
        assertEquals("验证码错误", toast());
        type(a, R.id.verifiedCode, smsCode());
        click(a, R.id.register);
        assertEquals("手机号码验证完成！", toast());
    }

    @Test
    public void weChatSignInNeedsWeChatThenSignsInStoresAndShowsTheUser() {
        DrawerActivity drawer = open(DrawerActivity.class);
        Map<String, String> account = new HashMap<>();
        account.put("uid", "7");
        account.put("openid", "o-7");
        account.put("name", "微信用户");
        g_2.setSignedInAccount(account);
        for (Class<? extends Activity> screen : new Class[]{LoginActivity.class, RegisterActivity.class}) {
            Activity a = open(screen);
            clickText(a, R.string.login_wechat);
            assertEquals("用户未安装微信", toast());
            assertEquals(-1, App.getInstance().getCurrentUser().getUserId());
        }
        installWeChat();
        for (Class<? extends Activity> screen : new Class[]{LoginActivity.class, RegisterActivity.class}) {
            App.getInstance().setUser(null);
            Activity a = open(screen);
            clickText(a, R.string.login_wechat);
            assertEquals(7, App.getInstance().getCurrentUser().getUserId());
            assertEquals("微信用户", AccountStore.load(a).getWechat());
            assertEquals("微信用户", text(drawer, R.id.loginTextView));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void profileShowsTheUserAndSignOutReturnsToTheLoginPrompt() {
        signIn(5, -1);
        DrawerActivity drawer = open(DrawerActivity.class);
        MainActivity main = open(MainActivity.class);
        assertEquals("13800000000", text(drawer, R.id.loginTextView));
        ((View) drawer.findViewById(R.id.loginTextView).getParent()).performClick();
        assertEquals(UserInfoActivity.class, next(drawer));
        main.findViewById(R.id.profile_user).performClick();
        assertEquals(UserInfoActivity.class, next(main));

        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("13800000000", text(info, R.id.btn_username));
        assertEquals("wx_wang", text(info, R.id.profile_update_wechat));
        assertEquals("13800000000", text(info, R.id.profile_update_phone));
        assertEquals(R.drawable.img_head_none, shadowOf(info.findViewById(R.id.profile_user).getBackground()).getCreatedFromResId());
        click(info, R.id.sign_out);
        assertTrue(info.isFinishing());
        assertEquals(-1, App.getInstance().getCurrentUser().getUserId());
        assertEquals(-1, AccountStore.load(info).getUserId());
        assertEquals("你好，请登陆...", text(drawer, R.id.loginTextView));
        assertEquals(R.drawable.img_head_none, shadowOf(((ImageView) drawer.findViewById(R.id.navImageView)).getDrawable()).getCreatedFromResId());
        ((View) drawer.findViewById(R.id.loginTextView).getParent()).performClick();
        assertEquals(RegisterActivity.class, next(drawer));
        main.findViewById(R.id.profile_person).performClick();
        assertEquals(LoginActivity.class, next(main));
    }

    private static void assertMember(Activity a, String welcome, String message, String title, String memberMessage, int icon) {
        assertEquals(welcome, text(a, R.id.profile_welcome_text_view));
        assertEquals(message, text(a, R.id.profile_welcome_text_view_message));
        assertEquals(title, text(a, R.id.profile_huiyuan_text_view));
        assertEquals(memberMessage, text(a, R.id.profile_huiyuan_text_view_message));
        ImageView iv = a.findViewById(R.id.profile_huiyuan_kaitong_xufei);
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void memberCenterShowsGuestCommonAndVipStates() {
        MemberCenterActivity guest = open(MemberCenterActivity.class);
        assertMember(guest, "您好，请登录", "登录后可享受更多服务", "会员", "开通会员，下载高清书法图片", R.mipmap.btn_kaitong);
        signIn(5, -1);
        assertMember(open(MemberCenterActivity.class), "小王", "您当前是普通会员", "会员", "开通会员，下载高清书法图片", R.mipmap.btn_kaitong);
        signIn(5, 0);
        assertMember(open(MemberCenterActivity.class), "小王", "您当前是VIP会员", "VIP会员", "VIP到2030年", R.mipmap.btn_xufei);
    }

    @Test
    public void memberCenterSharesAndOpensItsEntries() {
        installWeChat();
        MemberCenterActivity a = open(MemberCenterActivity.class);
        clickText(a, R.string.profile_like);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("您的好友推荐您使用启功字汇"));
        assertEquals("WEIXIN 分享成功啦", toast());

        clickText(a, R.string.member_download);
        Intent download = shadowOf(a).getNextStartedActivity();
        clickText(a, R.string.member_upload);
        Intent upload = shadowOf(a).getNextStartedActivity();
        String index = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";
        assertEquals(SimpleImageActivity.class, classOf(download));
        assertEquals(4, download.getIntExtra(index, 0));
        assertEquals(SimpleImageActivity.class, classOf(upload));
        assertEquals(5, upload.getIntExtra(index, 0));
        clickText(a, R.string.profile_suggest);
        assertEquals(SuggestActivity.class, next(a));
        clickText(a, R.string.profile_contact_us);
        assertEquals(ContactUsActivity.class, next(a));
    }
}
