/*
 * Lets the user crop the image whose file path arrives in the "url" extra. onCreate adds the
 * activity to App's activity list and puts its handler in App's slot 2, and onDestroy removes
 * both. Pressing save crops and writes the file on a cached pool thread, then either finishes with
 * RESULT_OK and the path in "cropImagePath", or sends message 0, which handleMessage shows as a
 * failure toast. Back, from the button or the system, finishes with RESULT_CANCELED.
 */
package com.brineto.gift.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.BitmapUtils;
import com.brineto.gift.utils.FileUtil;
import com.brineto.gift.utils.ThreadPoolUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.utils.WeakHandler;
import com.brineto.gift.widget.julyteaview.CropImageView;

/**
 * 图片裁剪的Activity
 */
public class ImageCrop extends BaseActivity implements WeakHandler.IHandler {

    private CropImageView mCropImage;
    private String imagePath;
    private TextView tv;
    /**
     * Receives message 0 from the save thread when no cropped bitmap is produced.
     */
    private WeakHandler handler = new WeakHandler(this);
    private String cropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题框
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        App.get().activities.add(this);
        // Slot 2 must match the removeHandler(2) call in onDestroy.
        App.get().setHandler(handler, 2);
        setContentView(R.layout.fragment_cropimage);
        View parent = findViewById(R.id.parent);
        mCropImage = (CropImageView) findViewById(R.id.cropImg);
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("url");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 载入图片，并检查原始图片是否竖向
        Bitmap bitmap = BitmapUtils.loadBitmap(imagePath, true);
        // A height-to-width ratio below 1 means a wide image. For example, 800 by 600 gives 0.75,
        // so the crop box side uses the screen height.
        if (bitmap.getHeight() * 1f / bitmap.getWidth() < 1f) {
            // 原图为横向时，以屏幕高度作为裁剪区域的宽和高
            mCropImage.setDrawable(new BitmapDrawable(bitmap), screenHeight, screenHeight, screenHeight);
        } else {
            // 否则以屏幕宽度作为裁剪区域的宽和高
            mCropImage.setDrawable(new BitmapDrawable(bitmap), screenWidth, screenWidth, screenHeight);
        }
        tv = (TextView) findViewById(R.id.image_crop_notify_text);
        // The crop hint hides itself after 3000 ms.
        tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.setVisibility(View.GONE);
            }
        }, 3000);
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.back_button, R.id.save_button}, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.save_button:
                // 裁剪图片的保存
                ThreadPoolUtil.getInstance().Cached().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread, so the crop, the file write and finish all happen
                        // off the calling click handler.
                        Bitmap bitmap = mCropImage.getCropImage();
                        cropPath = FileUtil.saveImage(bitmap, false);
                        // A null crop reports failure through the handler, and the activity stays
                        // open.
                        if (bitmap == null) {
                            handler.sendMessage(handler.obtainMessage(0));
                        } else {
                            Analytics.onEvent(ImageCrop.this, "cut_pic_submit",
                                    new StrPair("pic_height&pic_width", bitmap.getHeight() + "&" + bitmap.getWidth()));
                            Intent data = new Intent();
                            data.putExtra("cropImagePath", cropPath);
                            // The caller reads the saved file from the "cropImagePath" extra.
                            finish(RESULT_OK, data);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // The base class acts only on R.id.left, which is neither of these buttons.
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        // Releases slot 2 and the activity-list entry added in onCreate before the base teardown.
        App.get().removeHandler(2);
        App.get().activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Analytics.onEvent(this, "return_pic_choose");
        finish(RESULT_CANCELED);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 0, the failed crop, has a response; any other value is ignored.
        switch (msg.what) {
            case 0:
                ToastUtil.toast(this, "剪切失败");
                break;
            default:
                break;
        }
    }
}
