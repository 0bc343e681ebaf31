/*
 * Shows the device's images in a grid, lets the user switch between image folders through a popup
 * list, and hands the picked or camera-taken image to the ImageCrop screen. Creating the view
 * starts a background ImageLoadTask. Its result fills totalImages and imageGroupList, builds the
 * grid adapter and then the folder popup, so the popup and adapters exist only after a successful
 * load. Grid taps start ImageCrop with request code 1908. A camera capture uses 1907 and is then
 * chained into ImageCrop. The crop result is passed straight back to the caller through finish.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brineto.gift.R;
import com.brineto.gift.adapter.ImageGroupAdapter;
import com.brineto.gift.adapter.ImageListAdapter;
import com.brineto.gift.application.App;
import com.brineto.gift.image.ImageLoadTask;
import com.brineto.gift.image.OnTaskResultListener;
import com.brineto.gift.image.TaskUtil;
import com.brineto.gift.model.ImageGroup;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.ui.ImageCrop;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DisplayUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageList extends BaseFragment implements AdapterView.OnItemClickListener {

    private View parent; // 视图

    private GridView mGroupImagesGv; // 图片类表

    /**
     * Folder list shown in the popup; index 0 is the all-images group built in loadImages,
     * followed by the loaded folders.
     */
    private List<ImageGroup> imageGroupList;
    /**
     * Image paths of the result map's key group, shown in the grid until a folder is picked.
     */
    private List<String> totalImages;
    private ImageListAdapter mImageListAdapter;
    private ImageGroupAdapter mGroupAdapter;
    private LayoutInflater mLayoutInflater;
    /**
     * Created in initImageGroupPopView after loading and null until then, which
     * onOptionsItemSelected checks.
     */
    private PopupWindow popupWindow;
    private Toolbar toolbar;
    private ImageLoadTask mLoadTask;
    /**
     * When true, grid position 0 is a camera tile and image positions shift by one; the shown code
     * sets it false each time an adapter is built or a folder is picked.
     */
    private boolean hasTakePhoto;
    /**
     * Fixed file in the app's external cache dir that the camera is told to write to; the same
     * path is used for every capture.
     */
    private File takePhotoFile;
    /**
     * Progress view, looked up lazily by showLoading.
     */
    private View loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        parent = inflater.inflate(R.layout.image_list, container, false);
        takePhotoFile = new File(App.get().getExternalCacheDir(), "take_photo_image.jpg");
        mGroupImagesGv = (GridView) parent.findViewById(R.id.images_gv);
        toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        loadImages();
        return parent;
    }

    private void showLoading() {
        L.i("show loading");
        if (loading == null) {
            loading = parent.findViewById(R.id.loading);
        }
        ViewUtil.showView(loading, false);

        View empty = parent.findViewById(R.id.empty);
        ViewUtil.goneView(empty, false);
        // Brings the spinner above the grid so it is not hidden behind it while the scan runs.
        loading.bringToFront();
    }

    private void loadImages() {
        showLoading();
        // Without external storage the scan is skipped and the empty view replaces the spinner.
        if (!SystemUtil.hasExternalStorage()) {
            View empty = parent.findViewById(R.id.empty);
            ViewUtil.showView(empty, false);
            ViewUtil.goneView(loading, false);
            return;
        }
        // Starts a new task only when none is running, so repeated calls do not start parallel
        // scans.
        if (mLoadTask == null || mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadTask = new ImageLoadTask(getActivity(), new OnTaskResultListener() {
                @Override
                public void onResult(boolean success, String error, Object result) {
                    // Hides the spinner on both outcomes; the view is looked up again here rather
                    // than read from the loading field.
                    ViewUtil.goneView(parent.findViewById(R.id.loading), false);
                    if (success && result != null && result instanceof Map) {
                        Map map = (Map) result;
                        Set<Map.Entry<ImageGroup, List<ImageGroup>>> set = map.entrySet();
                        // Each entry rebuilds both lists and the adapter, so with several entries
                        // the last one wins; the all-images group goes first, followed by the
                        // entry's folders.
                        for (Map.Entry<ImageGroup, List<ImageGroup>> entry : set) {
                            totalImages = entry.getKey().getImages();
                            imageGroupList = new ArrayList<>();
                            imageGroupList.add(new ImageGroup(ResUtil.getString(R.string.all_img), totalImages));
                            imageGroupList.addAll(entry.getValue());
                            setImageAdapter(totalImages);
                        }

                    } else {
                        // A failure or a result that is not a Map shows the empty view instead.
                        View empty = parent.findViewById(R.id.empty);
                        ViewUtil.showView(empty, false);
                        ViewUtil.goneView(loading, false);
                    }
                }
            });
            TaskUtil.execute(mLoadTask);
        }
    }


    private void setImageAdapter(List<String> data) {
        mImageListAdapter = new ImageListAdapter(getActivity(), data, mGroupImagesGv);
        // A fresh adapter starts without the camera tile, so grid positions equal image indexes.
        hasTakePhoto = false;
        mImageListAdapter.setHasTakePhoto(hasTakePhoto);
        mGroupImagesGv.setAdapter(mImageListAdapter);
        mGroupImagesGv.setOnItemClickListener(this);
        // The popup is built after the adapter because its folder clicks call
        // mImageListAdapter.updateImage.
        initImageGroupPopView();
    }

    private void initImageGroupPopView() {
        View view = mLayoutInflater.inflate(R.layout.popupwindow_imagelist, null);
        DisplayMetrics dm = App.get().getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ListView mImageListView = (ListView) view.findViewById(R.id.department_listview);
        View emptyImg = view.findViewById(R.id.empty_img);
        ViewGroup.LayoutParams params = mImageListView.getLayoutParams();
        // List height is 85% of the screen height minus 54 dp; on a 2000-pixel-tall screen that is
        // 1700 pixels minus the pixel size of 54 dp.
        params.height = height * 85 / 100 - DisplayUtil.dip2px(App.get(), 54);
        mImageListView.setLayoutParams(params);
        // The group adapter is made once, on the first load, and is reused whenever the popup is
        // rebuilt.
        if (mGroupAdapter == null) {
            mGroupAdapter = new ImageGroupAdapter(mLayoutInflater, imageGroupList);
        }
        mImageListView.setAdapter(mGroupAdapter);
        mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mGroupAdapter.onItemClick(adapterView, view, i, l);
                Analytics.onEvent(getActivity(), "pic_switch_gallery");
                // Taps are ignored when the list is empty, or when the group has no directory name
                // or no images; in that case the popup stays open.
                if (imageGroupList == null || imageGroupList.isEmpty()) return;
                ImageGroup group = imageGroupList.get(i);
                if (group == null || group.getDirName() == null || group.getImageCount() == 0)
                    return;
                Analytics.onEvent(getActivity(), "pic_choose_gallery", new StrPair("gallery_name", group.getDirName()), new StrPair("gallery_scale", String.valueOf(group.getImageCount())));
                toolbar.setTitle(group.getDirName());
                // Swaps the grid's data to the chosen folder without building a new adapter, then
                // clears the camera tile flag to match.
                mImageListAdapter.updateImage(group.getImages());
                hasTakePhoto = false;
                mImageListAdapter.setHasTakePhoto(hasTakePhoto);
                hiddenPopWindow();

            }
        });
        // Tapping the empty_img view closes the popup.
        emptyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenPopWindow();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1907: {
                // Moves on to cropping only when the camera returned RESULT_OK and the capture
                // file exists.
                if (resultCode == Activity.RESULT_OK && takePhotoFile.exists()) {
                    Analytics.onEvent(getActivity(), "pic_choose_pic", new StrPair("type", "take_photo"));
                    String path = takePhotoFile.getAbsolutePath();
                    Intent intent = new Intent(getActivity(), ImageCrop.class);
                    intent.putExtra("url", path);
                    // The crop result comes back under 1908 and ends this screen.
                    startActivityForResult(intent, 1908);
                }
            }
            break;
            case 1908: {
                // Passes the crop screen's result code and data straight to this screen's caller,
                // whatever the result code is.
                finish(resultCode, data);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Analytics.onEvent(getActivity(), "info_avatar_confirm_change");
        // With the camera tile, position 0 opens the camera, writing to takePhotoFile, and image
        // positions are shifted down by one, so position 3 loads item 2.
        if (hasTakePhoto) {
            if (position == 0) {
                Analytics.onEvent(getActivity(), "pic_click_camera");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                startActivityForResult(intent, 1907);
            } else {
                Analytics.onEvent(getActivity(), "pic_choose_pic", new StrPair("type", "pick_image"));
                Intent intent = new Intent(getActivity(), ImageCrop.class);
                intent.putExtra("url", (String)parent.getItemAtPosition(position - 1));
                startActivityForResult(intent, 1908);
            }
        } else {
            Analytics.onEvent(getActivity(), "pic_choose_pic", new StrPair("type", "pick_image"));
            Intent intent = new Intent(getActivity(), ImageCrop.class);
            intent.putExtra("url", (String)parent.getItemAtPosition(position));
            startActivityForResult(intent, 1908);
        }
    }


    private void hiddenPopWindow() {
        // Only dismisses a popup that is showing; popupWindow must already exist, which holds once
        // loading has finished.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolBar(parent, ResUtil.getString(R.string.all_img), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                Analytics.onEvent(getActivity(), "info_avatar_cancel_change");
                finish();
            }
        });
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chose_dir, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.action_right:
                // The popup only exists once the images have been loaded
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(toolbar);
                }
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }
}
