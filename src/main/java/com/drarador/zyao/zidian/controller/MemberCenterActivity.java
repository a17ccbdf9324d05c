/*
 * Shows the member center. refreshUserInfo fills the avatar, welcome and membership views from
 * App's current user, choosing a guest, VIP or regular layout. The other layout-invoked methods
 * open the contact, feedback, image download/upload and WeChat pay screens. onPayResult refreshes
 * the stored user after a successful payment and redraws. shareToFriend configures the ShareAction
 * made in onCreate with recommendation text and opens the WeChat share board. onCreate registers
 * with App and inflates the layout before refreshUserInfo looks up its views.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.model.User;
import com.drarador.zyao.zidian.wxapi.WXPayActivity;

import java.lang.ref.WeakReference;

public class MemberCenterActivity extends AppCompatActivity {
    private Button avatarButton;
    private ShareAction shareAction;
    private UMShareListener shareListener;
    private ImageView memberIcon;
    private TextView welcomeText;
    private TextView memberTitle;
    private TextView welcomeMessage;
    private TextView memberMessage;

    /**
     * Same weak-reference share callback as MainActivity's: a toast for each outcome, skipped once
     * the activity is gone.
     */
    private static class ShareResultListener implements UMShareListener {
        private WeakReference<MemberCenterActivity> activityRef;

        private ShareResultListener(MemberCenterActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void onStart(SHARE_MEDIA platform) {
        }

        public void onResult(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            // The favorites target is reported as "saved"; other platforms as "shared".
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        public void onCancel(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Views are looked up again on every call, so this needs the layout already set. A negative
     * user id gives the guest texts. Otherwise vipLevel >= 0 (0 included) gives the VIP texts,
     * server message and renew icon, and anything else gives regular texts with the
     * open-membership icon.
     */
    private void refreshUserInfo() {
        avatarButton = (Button) findViewById(R.id.profile_user);
        welcomeText = (TextView) findViewById(R.id.profile_welcome_text_view);
        welcomeMessage = (TextView) findViewById(R.id.profile_welcome_text_view_message);
        memberTitle = (TextView) findViewById(R.id.profile_huiyuan_text_view);
        memberMessage = (TextView) findViewById(R.id.profile_huiyuan_text_view_message);
        memberIcon = (ImageView) findViewById(R.id.profile_huiyuan_kaitong_xufei);

        Drawable drawable = App.getInstance().getAvatar();
        // The avatar from App is applied in every case, including guests.
        avatarButton.setBackground(drawable);
        User user = App.getInstance().getCurrentUser();
        if (user.getUserId() < 0) {
            welcomeText.setText(R.string.profile_login);
            welcomeMessage.setText(R.string.profile_login_message);
            memberTitle.setText(R.string.profile_huiyuan);
            memberMessage.setText(R.string.profile_huiyuan_message);
            memberIcon.setImageResource(R.mipmap.btn_kaitong);
        } else {
            String nickName = user.getNickName();
            welcomeText.setText(nickName);
            if (user.getVipLevel() >= 0){
                welcomeMessage.setText(R.string.profile_login_message_vip);
                memberTitle.setText(R.string.profile_huiyuan_vip);
                String message = user.getVipMessage();
                memberMessage.setText(message);
                memberIcon.setImageResource(R.mipmap.btn_xufei);
            }
            else {
                welcomeMessage.setText(R.string.profile_login_message_common);
                memberTitle.setText(R.string.profile_huiyuan);
                memberMessage.setText(R.string.profile_huiyuan_message);
                memberIcon.setImageResource(R.mipmap.btn_kaitong);
            }
        }
    }

    public void onPayResult(Boolean success) {
        // The toast appears on every call. Only success pushes the current user through
        // UserManager.updateUser and then redraws.
        Toast.makeText(MemberCenterActivity.this, "支付后更新用户信息", Toast.LENGTH_LONG).show();
        if (success) {
            User user = App.getInstance().getCurrentUser();
            App.getInstance().getUserManager().updateUser(user);
            refreshUserInfo();
        }
    }

    public void goContactUsActivity(View view) {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
    }

    public void goDownloadImageActivity(View view) {
        Intent i = new Intent(this, SimpleImageActivity.class);
        // Fragment index 4 opens the download page in SimpleImageActivity; 5 opens upload, and
        // MainActivity's search uses 1.
        i.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 4);
        startActivity(i);
    }

    public void goSuggestActivity(View view) {
        Intent intent = new Intent(this, SuggestActivity.class);
        startActivity(intent);
    }

    public void goUploadImageActivity(View view) {
        Intent i = new Intent(this, SimpleImageActivity.class);
        i.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 5);
        startActivity(i);
    }

    public void goWXPayActivity(View view) {
        Intent intent = new Intent(this, WXPayActivity.class);
        startActivity(intent);
    }

    public void onCloseButtonClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_member);
        refreshUserInfo();
        shareListener = new ShareResultListener(this);

        // Created with no platform, text or callback. shareToFriend sets all of these on every
        // call before opening.
        ShareAction shareAction = new ShareAction(this);
        this.shareAction = shareAction;
    }

    public void shareToFriend(View view) {
        ShareAction shareAction = this.shareAction;
        // Limits the board to WeChat chat and WeChat favorites, with the recommendation text and
        // download link as content.
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_FAVORITE);
        shareAction.withText("您的好友推荐您使用启功字汇来查询书法字体和作品，欢迎使用。快来下载吧：https://downloads.example/zidian-app-release.apk");
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAction.setCallback(shareListener);

        shareAction.open();
    }
}
