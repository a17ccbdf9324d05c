/*
 * Hosts one fragment, chosen by a fragment-index extra, and offers saving and WeChat sharing for
 * the image at a position extra. onCreate builds the ShareAction from App's image list for that
 * index, then reuses a fragment found by tag or creates one, and adds it to the content view. As a
 * LoadCallback it shows or dismisses a loading toast and, when a query reports success, adds a
 * word list on top. saveImage downloads from App's URL list at the same position, writes the file,
 * inserts it into MediaStore and broadcasts a media scan. shareImage opens the board prepared in
 * onCreate, so it depends on onCreate having run.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.callback.LoadCallback;
import com.drarador.zyao.zidian.util.MessageToast;
import com.drarador.zyao.zidian.util.StoragePaths;
import com.drarador.zyao.zidian.view.ImageGalleryFragment;
import com.drarador.zyao.zidian.view.ImageListFragment;
import com.drarador.zyao.zidian.view.ImagePagerFragment;
import com.drarador.zyao.zidian.view.WordDetailFragment;
import com.drarador.zyao.zidian.view.WordListFragment;
import com.drarador.zyao.zidian.view.WordSearchFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SimpleImageActivity extends FragmentActivity implements LoadCallback {

    /**
     * Built once in onCreate and only opened in shareImage.
     */
    private ShareAction shareController;
    private UMShareListener shareListener;
    /**
     * Read from the intent with a default of 0. onCreate uses it to index
     * getImageList(fragmentIndex), while saveImage uses it to index getImageUrls().
     */
    private int position;

    @Override
    public void showLoading(Boolean isLoading){
        if (isLoading){
            MessageToast.makeText(this, "加载中......", Toast.LENGTH_LONG).show();
        }else {
            MessageToast.dismiss();
        }
    }

    @Override
    public void onQueryResult(Object data) {
        try {
            String msg = (String)data;
            if (msg.equalsIgnoreCase("success")) {
                String tag = WordListFragment.class.getSimpleName();
                Fragment fragment = new WordListFragment();
                ((WordListFragment) fragment).setKeyWord(getIntent().getStringExtra("keyWord"));

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // add, not replace, is used, so the list goes on top of the fragment onCreate
                // already placed in the content view.
                transaction.add(android.R.id.content, fragment, tag);
                transaction.commit();
            } else {
                MessageToast.makeText(this, "查询字典出错!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            MessageToast.makeText(this, "查询字典出错!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Holds the activity through a WeakReference, so keeping the listener alive does not keep the
     * activity from being collected. Each callback returns quietly once the reference is cleared.
     */
    private static class ImageShareListener implements UMShareListener {

        private WeakReference<SimpleImageActivity> activityRef;

        private ImageShareListener(SimpleImageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            // The enum constant's name is compared so that a WeChat favorite gets its own toast,
            // while every other platform gets the share-success text.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel( SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Broadcasts a media-scan request so the gallery picks up the file at imagePath, then shows a
     * toast. Always returns true.
     */
    public boolean scanMediaFile(String imagePath) {
        WeakReference<Context> self = new WeakReference<Context>(this);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(imagePath)));
        sendBroadcast(intent);

        Toast.makeText(self.get(),"保存图片到相册成功",Toast.LENGTH_SHORT).show();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras default to 0 when missing, so a bare intent shows position 0 with the
        // default fragment.
        position = getIntent().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        int fragmentIndex = getIntent().getIntExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 0);
        ArrayList<String> imgList = App.getInstance().getImageList(fragmentIndex);
        String sharePic = "";
        // The bounds check keeps a short list from throwing. For example, with 3 images and
        // position 5, sharePic keeps its initial value.
        if (imgList.size() > position){
            sharePic = imgList.get(position);
        }
        UMImage md = new UMImage(SimpleImageActivity.this,sharePic);
        // The image itself is used as its own thumbnail.
        md.setThumb(md);

        shareListener = new ImageShareListener(SimpleImageActivity.this);
        ShareAction shareAtion = new ShareAction(SimpleImageActivity.this);
        shareAtion.withMedia(md);
        shareAtion.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAtion.setCallback(shareListener);
        shareController = shareAtion;

        Fragment fragment = null;
        String tag = null;
        int titleId = R.string.ac_name_image_grid;
        // default is written first but is taken only for indices other than 1–5, such as 0 or 7,
        // and it shows ImageListFragment. Cases 1, 4 and 5 keep the grid title set above. Each
        // case reuses a fragment already registered under its tag before creating one.
        switch (fragmentIndex) {
            default:
                tag = ImageListFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new ImageListFragment();
                }
                titleId = R.string.ac_name_image_list;
                break;
            case 1:
                tag = WordListFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    // keyWord and searchTag (default 0) are applied only to a newly created
                    // fragment; a fragment found by tag keeps the values it already had.
                    fragment = new WordListFragment();
                    ((WordListFragment) fragment).setKeyWord(getIntent().getStringExtra("keyWord"));
                    ((WordListFragment) fragment).setSearchTag(getIntent().getIntExtra("searchTag",0));

                }
                break;
            case 2:
                tag = ImagePagerFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new ImagePagerFragment();
                    // The pager receives every intent extra as its arguments, including the
                    // position.
                    fragment.setArguments(getIntent().getExtras());
                }
                titleId = R.string.ac_name_image_pager;
                break;
            case 3:
                tag = ImageGalleryFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new ImageGalleryFragment();
                }
                titleId = R.string.ac_name_image_gallery;
                break;
            case 4:
                tag = WordDetailFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new WordDetailFragment();
                    ((WordDetailFragment) fragment).setKeyWord(getIntent().getStringExtra("keyWord"));
                    ((WordDetailFragment) fragment).setSearchTag(getIntent().getIntExtra("searchTag",0));
                }
                break;
            case 5:
                tag = WordSearchFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = new WordSearchFragment();
                    ((WordSearchFragment) fragment).setKeyWord(getIntent().getStringExtra("keyWord"));
                    ((WordSearchFragment) fragment).setSearchTag(getIntent().getIntExtra("searchTag",0));
                }
                break;
        }

        setTitle(titleId);

        // fragment is never null here, because the default branch covers every index that cases
        // 1–5 do not.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, fragment, tag);
        transaction.commit();
    }

    public void saveImage(){
        // get(position) throws if position is past the end of getImageUrls().
        final String url = App.getInstance().getImageUrls().get(position);
        final SimpleImageActivity activity = this;
        AsyncHttpClient loader = new AsyncHttpClient(true,8080,443);

        loader.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String[] list = url.split("/");
                String imageName = list[list.length - 1];

                // The path returned by writeImage is used both for the MediaStore insert and for
                // the scan. If the insert throws FileNotFoundException, the stack trace is printed
                // and the scan still runs.
                String imagePath = StoragePaths.writeImage(bytes, imageName);
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, imageName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // scanMediaFile shows its own success toast before the one below.
                scanMediaFile(imagePath);
                Toast.makeText(activity, "保存图片到相册成功", Toast.LENGTH_SHORT).show();

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                try {
                    // The failure body is decoded as UTF-8 and shown as the message. If bytes is
                    // null the String constructor throws, and the catch only prints it.
                    String errMsg = new String(bytes, "UTF-8");
                    Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the share board centred with no item background, using the ShareAction prepared in
     * onCreate.
     */
    public void shareImage() {
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareController.open(config);
    }
}
