/*
 * Lets the user edit their nickname and avatar, then save both in one request. Tapping the avatar
 * offers the camera or the ImageList picker. A camera shot written to takePhotoFile goes to
 * ImageCrop first. Either path ends in onActivityResult with a cropped file path, which
 * uploadImage sends to UpYun, keeping the returned URL and previewing the local file. The submit
 * menu item checks the nickname, logs which fields changed and sends nickname and avatarUrl
 * through UserApi. It then stores the returned profile and finishes with RESULT_OK. Request codes
 * 1906 (picker), 1907 (camera) and 1908 (crop) link these steps.
 */
package com.brineto.gift.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.helper.UpYunHelper;
import com.brineto.gift.model.Author;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.UserApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.reuse.ReusingActivityHelper;
import com.brineto.gift.ui.ImageCrop;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.CircleImageView;

import java.io.File;

public class Profile extends BaseFragment {
    private CircleImageView avatar;
    private EditText name;
    private View parent;
    /**
     * Holds the URL returned by the last successful upload; it is null when nothing was uploaded,
     * and submit sends it as it is.
     */
    private String avatarUrl;
    /**
     * A single fixed file in the app's external cache directory, reused for every camera capture.
     */
    private File takePhotoFile;
    /**
     * Both flags are only ever set to true, so once set they stay true for later submits in this
     * instance; they only choose the analytics state.
     */
    private boolean nameChanged, avatarChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.profile, container, false);
        avatar = (CircleImageView) parent.findViewById(R.id.avatar);
        name = (EditText) parent.findViewById(R.id.name);
        // Both views go to this fragment's onClick, which tells them apart by id.
        ViewUtil.setChildOnClickListener(parent, new int[]{R.id.avatar, R.id.clear_input}, this);
        takePhotoFile = new File(App.get().getExternalCacheDir(), "take_photo_image.jpg");
        UserUtil.setUserProfile(avatar, name);
        // Puts the cursor after the prefilled nickname instead of at its start.
        name.setSelection(name.getText().toString().length());
        return parent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar: {
                Analytics.onEvent(getActivity(),"info_modify_avatar");
                // Dialog index 0 is the camera and index 1 is the picker, matching the cases
                // below.
                String[] items = {ResUtil.getString(R.string.take_photo), ResUtil.getString(R.string.select_photo)};
                DialogUtils.showItemsDialog(getActivity(), null, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Analytics.onEvent(getActivity(),"info_click_camera");
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera write the image to takePhotoFile,
                                // which is why the 1907 branch reads that file rather than the
                                // result intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
                                startActivityForResult(intent, 1907);
                                break;
                            case 1:
                                Analytics.onEvent(getActivity(),"info_click_picture");
                                // The picker's result is read under 1906, where only a
                                // cropImagePath extra is used.
                                startActivityForResult(ReusingActivityHelper.builder(Profile.this).setFragment(ImageList.class, null).build(),
                                        1906);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            break;
            case R.id.clear_input:
                // Only clears the field; the new text is read when submit runs.
                name.getText().clear();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1906:
            // Picker and crop results share this branch: a path is uploaded only when the result
            // is OK and carries cropImagePath.
            case 1908:
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("cropImagePath")) {
                    String file = data.getStringExtra("cropImagePath");
                    uploadImage(file);
                }
                break;
            case 1907:
                // Camera result: the captured file goes to ImageCrop, whose result returns under
                // 1908 and reaches the upload branch above.
                if (resultCode == Activity.RESULT_OK && takePhotoFile.exists()) {
                    String img = takePhotoFile.getAbsolutePath();
                    Intent intent = new Intent(getActivity(), ImageCrop.class);
                    intent.putExtra("url", img);
                    startActivityForResult(intent, 1908);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadImage(final String path) {
        showProgress(null, R.string.avatar_uploading);
        // Failures and errors are forwarded to this fragment's own handlers, and every outcome
        // dismisses the progress dialog shown above.
        UpYunHelper.uploadImageFile(path, 0, new BaseBrinetoListener(this) {
            @Override
            public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                // On success the base handler is not called: the uploaded URL is kept for submit,
                // and the avatar previews the local file instead of loading the URL.
                avatarUrl = data.data.getAsJsonObject().get("url").getAsString();
                avatarChanged = true;
                L.i("upyun image file : ", avatarUrl);
                dismissProgressDialog();
                ImageHelper.requestImage(avatar, "file://" + path);
            }

            @Override
            public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
                Profile.this.onRequestFailed(request, data);
                dismissProgressDialog();
                ViewUtil.hideKeyboard(name);
            }

            @Override
            public void onError(Request<BrinetoResponse> request, DescribableException e) {
                Profile.this.onError(request, e);
                dismissProgressDialog();
            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to show whenever this window has focus, so the name field is
        // ready for typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setToolBar(parent, ResUtil.getString(R.string.edit_profile), R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.hideKeyboard(v);
                finish();
            }
        });
        setHasOptionsMenu(true);
    }

    private void submit() {
        // Trimmed first, so a name of only spaces counts as empty and no request is sent.
        String nickName = name.getText().toString().trim();
        if (TextUtils.isEmpty(nickName))
            ToastUtil.toastError(this, R.string.name_empty);
        else {
            if (!nickName.equals(UserUtil.getUserNickName())) {
                nameChanged = true;
                Analytics.onEvent(getActivity(), "info_modify_nickname", new StrPair("nickname", nickName));
            }
            // Exactly one info_click_submit event is logged: all_changed when both flags are set,
            // otherwise the one changed field, or nothing_changed when neither is.
            if (nameChanged && avatarChanged) Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "all_changed"));
            else {
                if (nameChanged) Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nickname_changed"));
                if (avatarChanged) Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "avatar_changed"));
                if (!nameChanged && !avatarChanged) Analytics.onEvent(getActivity(), "info_click_submit", new StrPair("state", "nothing_changed"));
            }
            // The request is sent even when nothing changed; avatarUrl is null unless an upload
            // has succeeded.
            new UserApi().profileUpdate(nickName, avatarUrl, new BaseBrinetoListener() {
                @Override
                public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {
                    super.onRequestSucceed(request, data);
                    ToastUtil.toast(getActivity(), R.string.modify_succeed);
                    Author author = GsonHelper.fromJson(data.data, Author.class);
                    // The nickname and avatar saved here come from the server's reply, not from
                    // the local input.
                    UserUtil.saveProfile(author.nickName, author.avatar);
                    // Message 1905 is sent to handler 0 only when both the app and that handler
                    // exist.
                    if (App.get() != null && App.get().getHandler(0) != null)
                        App.get().getHandler(0).sendEmptyMessage(1905);
                    // Mine reloads its header on request 1909 whatever the result code.
                    finish(Activity.RESULT_OK);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.submit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume;
        switch (item.getItemId()) {
            case R.id.action_right:
                submit();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }
}
