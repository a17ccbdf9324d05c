/*
 * Shows a swipeable, zoomable gallery of the image URLs held by App, starting at the position
 * passed in the intent, and watermarks each image once it loads. currentPosition is the shared
 * index: it is set from the intent, updated on each page change, and read by downloadImage and
 * initShareBoard. Downloads take the original-image URL at that index, while display, caption and
 * sharing use the display URL list. The static instance is set in onCreate so the static adapter
 * can hand it to every PhotoView. A download first asks for write-storage permission, then runs
 * ImageDownloader with this activity as its DownloadListener, and ends with a media-scan
 * broadcast.
 */
package com.drarador.zyao.zidian.controller;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.listener.DownloadListener;
import com.drarador.zyao.zidian.util.ImageDownloader;
import com.drarador.zyao.zidian.util.MessageToast;
import com.drarador.zyao.zidian.util.StoragePaths;
import com.drarador.zyao.zidian.view.HackyViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.watermark.androidwm.WatermarkBuilder;
import com.watermark.androidwm.bean.WatermarkText;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends AppCompatActivity implements DownloadListener{

    private File downloadedFile;
    /**
     * Static so ImagePagerAdapter, a static nested class, can reach the live activity. onDestroy
     * clears it only if it still points at this object, so a newer activity's value is kept.
     */
    public static ViewPagerActivity instance;

    private ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
    /**
     * Indexes both getImageUrls and getOriginalImageUrls, so the two lists must line up position
     * by position.
     */
    private int currentPosition = 0;
    /**
     * Holds the "type" extra, defaulting to 0. Values 1 to 4 hide the caption, and values 5, 7, 8
     * and 9 change the title text.
     */
    private int contentType;

    private ShareAction shareAction;
    private UMShareListener shareListener;

    private TextView descriptionView;

    /**
     * Converts the denied permission names to readable text joined by newlines and places them in
     * the string resource. The dialog cannot be dismissed by back or by touching outside it, only
     * through its two buttons.
     */
    public void showPermissionDeniedDialog(Context context, List<String> permissions){
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.title_dialog);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * The save starts only after the permission is granted. On denial, the dialog appears only
     * when AndPermission reports the denial as permanent, and a one-time denial does nothing
     * further.
     */
    public void downloadImage(PhotoView photoView){
        //这里只申请读写权限，于是只需要设置WRITE_EXTERNAL_STORAGE
        PermissionRationale mRationale = new PermissionRationale();
        AndPermission.with(this).runtime()
                //设置需要申请的权限
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(mRationale).onGranted(new Action<List<String>>() {
            /**
             * 当用户同意把需要的权限授予你的应用，将回调这个方法。
             *
             * @param permissions 同意授权的权限。
             */
            @Override
            public void onAction(List<String> permissions) {
                // The target file name is the last path segment of the original URL, so a URL
                // ending in /a/b/pic.jpg saves as SAVE_DIR + pic.jpg. downloadedFile is kept in a
                // field because onProgress later needs it.
                String url = App.getInstance().getOriginalImageUrls().get(currentPosition);
                String[] info = url.split("/");
                String fileName = info[info.length - 1];
                downloadedFile = new File(StoragePaths.SAVE_DIR + fileName);
                //进行图片保存
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(url, downloadedFile, ViewPagerActivity.this);
            }
        }).onDenied(new Action<List<String>>() {
            /**
             * 当用户拒绝把需要的权限授予你的应用，将回调这个方法。
             *
             * @param permissions 拒绝授权的权限。
             */
            @Override
            public void onAction(List<String> permissions) {
                // 这些权限被用户总是拒绝。
                if (AndPermission.hasAlwaysDeniedPermission(ViewPagerActivity.this, permissions)) {
                    // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                    showPermissionDeniedDialog(ViewPagerActivity.this, permissions);
                }
            }
        }).start();

    }

    @Override
    public void onProgress(Call call, Response response, long contentReceived, long contentLength) {
        // Treats equal received and total byte counts as completion, so the media scan runs once.
        // Earlier progress calls do nothing.
        if(contentReceived == contentLength){ //下载完毕
            saveImageToGallery(downloadedFile);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The toast is posted through runOnUiThread because this callback is not assumed to run on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageToast.makeText(ViewPagerActivity.this, "下载图片失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI so the system media index picks
     * the file up. The toast goes through runOnUiThread because onProgress calls this from the
     * download callback. Returns true whatever happens.
     */
    public boolean saveImageToGallery(File file){
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ViewPagerActivity.this, "保存图片到相册成功", Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_view_pager);
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.view_pager);
        descriptionView = (TextView) findViewById(R.id.zuo_pin_details_description);
        this.contentType = getIntent().getIntExtra("type", 0);
        // Types 1 to 4 hide the caption, and every other value, including the default 0, shows it.
        switch (contentType){
            case 1:
            case 2:
            case 3:
            case 4:
                descriptionView.setVisibility(View.GONE);
                break;
            default:
                descriptionView.setVisibility(View.VISIBLE);
                break;
        }
        // The caller must use this same extra key, and if it is missing the gallery opens at page
        // 0.
        currentPosition = getIntent().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        String url = App.getInstance().getImageUrls().get(currentPosition);
        // The caption is the URL's last segment with its last four characters removed, which
        // assumes a four-character extension. For example, name.jpg shows "name", but name.jpeg
        // would show "name.".
        if(descriptionView.getVisibility() == View.VISIBLE){
            String[] info = url.split("/");
            String fileName = info[info.length - 1];
            fileName = fileName.substring(0, fileName.length() - 4);
            descriptionView.setText(fileName);
        }
        pager.setAdapter(pagerAdapter);
        // Runs before the page-change listener is attached, so the caption for the starting page
        // comes from the block above and not from onPageSelected.
        pager.setCurrentItem(currentPosition, true);
        TextView title = findViewById(R.id.title_text_view);
        // Only these four types replace the title text, and all other types keep the layout's
        // title.
        if(contentType == 5 ||
                contentType == 7 ||
                contentType == 8 ||
                contentType == 9){
            title.setText("作品详情");
        }
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with the visible page so download and share act on
                // that page, then refreshes the caption the same way onCreate does.
                currentPosition = position;
                String url = App.getInstance().getImageUrls().get(currentPosition);
                if(descriptionView.getVisibility() == View.VISIBLE){
                    String[] info = url.split("/");
                    String fileName = info[info.length - 1];
                    fileName = fileName.substring(0, fileName.length() - 4);
                    descriptionView.setText(fileName);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }


    /**
     * Shares the display URL at currentPosition as an image that is also its own thumbnail,
     * limited to the WEIXIN platform. The share board opens centered, with no background shape
     * behind its items.
     */
    public void initShareBoard(){
        String url = App.getInstance().getImageUrls().get(currentPosition);
        UMImage image = new UMImage(this, url);
        //创建分享
        image.setThumb(image);
        shareListener = new ShareListener(this);
        shareAction = new ShareAction(this);
        shareAction.withMedia(image);
        //只有微信好友模式
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        //指定监听器
        shareAction.setCallback(shareListener);
        //配置分享面板
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(config);
    }

    /**
     * Holds the activity weakly so a pending share callback does not keep it alive, and every
     * callback returns early once the activity is gone. The WEIXIN_FAVORITE result, matched by
     * enum name, gets the "collected" toast, and every other platform gets the "shared" toast.
     */
    private static class ShareListener implements UMShareListener{

        private WeakReference<ViewPagerActivity> activityRef;

        private ShareListener(ViewPagerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (activityRef.get() == null) return;
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), share_media + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one PhotoView page per display URL and loads it with Universal Image Loader, using
     * disk caching, exact scaling, RGB_565 and a 300 ms fade-in. When a load completes, the loaded
     * bitmap is replaced on screen by a tiled, watermarked copy. getCount reads the list size from
     * App on each call, so the list must not change without the adapter being notified.
     */
    static class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        /**
         * Overwritten on every completed load, so it holds whichever page finished last, not
         * necessarily the visible page.
         */
        private Bitmap lastBitmap;

        @Override
        public int getCount() {
            return App.getInstance().getImageUrls().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Relies on onCreate having set instance before setAdapter triggers page creation.
            photoView.setViewPagerActivity(instance);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
            final ArrayList<String> urlList = App.getInstance().getImageUrls();
            ImageLoader.getInstance().displayImage(urlList.get(position), photoView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The text is centered at (0.5, 0.5), rotated -45 degrees, light gray at alpha
                    // 50 with a blue shadow, 14 in size, and tiled across the whole bitmap. The
                    // result is then set on the same view the loader filled.
                    lastBitmap = loadedImage;
                    WatermarkText watermark = new WatermarkText("启功字汇");
                    //设置位置可以根据你的需要设置
                    watermark.setPositionX(0.5);//水印x轴方向所占的比重（0-1）
                    watermark.setPositionY(0.5);//水印y轴方向所占的比重（0-1）
                    //水印颜色
                    watermark.setTextColor(Color.LTGRAY);
                    watermark.setTextShadow(0.1f, 5, 5, Color.BLUE);
                    watermark.setTextAlpha(50);
                    //旋转角度
                    watermark.setRotation(-45);
                    //字体大小
                    watermark.setTextSize(14);
                    ImageView imageView = (ImageView) view;
                    WatermarkBuilder watermarkPrinter = WatermarkBuilder.create(App.getInstance().getApplicationContext(), loadedImage);
                    watermarkPrinter.loadWatermarkText(watermark);
                    watermarkPrinter.setTileMode(true);
                    watermarkPrinter.getWatermark().setToImageView(imageView);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Maps each failure type to a short English message, which is shown as a toast
                    // in the page's context.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
            // The same PhotoView is added, returned as the page key, matched by identity in
            // isViewFromObject and removed in destroyItem(...).
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
