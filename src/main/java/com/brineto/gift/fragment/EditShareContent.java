/*
 * Editor for a Sina Weibo post about one item. onCreateView reads content, img, id, type and title
 * from the arguments. It prefills the text box with the formatted title and content cut to 80
 * characters, followed by the at_us text and a share URL, and it keeps a line limit and a
 * character counter. The send menu item builds a SinaShareContent from the edited text and the
 * image, and runs OAuth first when the account is not yet authorised. After a post attempt the
 * screen closes whether or not it succeeded, and a success also reports a share count to
 * CollectionApi.
 */
package com.brineto.gift.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brineto.gift.R;
import com.brineto.gift.helper.ShareHelper;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.CollectionApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DialogUtils;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ViewUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

public class EditShareContent extends BaseFragment {
  private String content;
  private String img;
  private long id;
  private int type;
  private String title;
  private CollectionApi api;
  /**
   * afterTextChanged enforces this limit by deleting a character whenever the box wraps past 8
   * lines.
   */
  private final int MAXLINES = 8;
  private View parent;
  private EditText contentTextView;
  /**
   * Set on every text change to whether the box is non-empty; close() asks for confirmation only
   * while this is true. Because the box is prefilled, it starts true.
   */
  private boolean hasContent;
  /**
   * Holds the SSO handler and the pending share media between onOptionsItemSelected and
   * directShare.
   */
  final private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.edit_share_content, container, false);
    if (getArguments() != null) {
      content = getArguments().getString("content");
      img = getArguments().getString("img");
      id = getArguments().getLong("id");
      type = getArguments().getInt("type");
      title = getArguments().getString("title");
    }
    api = new CollectionApi();
    contentTextView = (EditText) parent.findViewById(R.id.text);
    contentTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        hasContent = charSequence.toString().length() > 0;
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Over 8 lines, one character is removed and the text is set again, which reruns this
        // watcher until the box fits.
        if (contentTextView.getLineCount() > MAXLINES) {
          String text = editable.toString();
          int start = contentTextView.getSelectionStart();
          int end = contentTextView.getSelectionEnd();
          // With a bare caret strictly inside the text, the character before the caret is removed;
          // for example, a caret at 5 in 20 characters drops index 4. Any other case drops the
          // last character.
          if (start == end && start < text.length() && start >= 1) {
            text = text.substring(0, start - 1) + text.substring(start);
          } else {
            text = text.substring(0, editable.length() - 1);
          }
          contentTextView.setText(text);
          // After trimming, the caret moves to the end, so further typing continues there instead
          // of at the earlier position.
          contentTextView.setSelection(contentTextView.getText().length());
          // The nested run for the new text has set the counter; editable is the old text.
          return;
        }
        int length = (editable == null ? 0 : editable.length());
        // The counter shows the current length over 144, for example 30/144 for 30 characters;
        // this watcher does not cap the length at 144.
        ViewUtil.setTextView(parent, R.id.text_limit, String.format("%s/144", length));
      }
    });
    StringBuilder sb = new StringBuilder();
    // The title is put into the share_weibo_content format and content is appended before the cut,
    // so the 80-character limit covers both. A 100-character result keeps characters 0 to 79 plus
    // an ellipsis, and the at_us text and URL after it are always kept whole.
    String shareContent = String.format(ResUtil.getString(R.string.share_weibo_content), title) + content;
    if (shareContent.length() > 80) {
      String result = shareContent.substring(0, 80);
      sb.append(result).append("…");
    } else {
      sb.append(shareContent);
    }
    sb.append(ResUtil.getString(R.string.at_us)).append(ShareHelper.getShareUrl(type, id));
    contentTextView.setText(sb.toString());
    contentTextView.setSelection(sb.toString().length());
    // Registers the Sina SSO handler used by the OAuth step in onOptionsItemSelected.
    mController.getConfig().setSsoHandler(new SinaSsoHandler());
    return parent;
  }

  /**
   * With an empty box the screen closes at once; otherwise it asks first and finishes only on the
   * positive button.
   */
  private void close() {
    if (!hasContent) {
      finish();
      return;
    }
    DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
      @Override
      public void onPositive(DialogInterface dialogInterface) {
        super.onPositive(dialogInterface);
        finish();
      }
    };
    DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.close_sure), callback);
  }

  private void directShare() {
    mController.directShare(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
      @Override
      public void onStart() {

      }

      @Override
      public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // Code 200 counts as success; any other code records a fail event.
        if (eCode == 200) {
          Analytics.onEvent(getActivity(), "dtl_click_share", new StrPair("share_type", "weibo"), new StrPair("state", "success"), new StrPair("content_title", title));
          // The share count is sent only for a positive id, and id is 0 when the arguments lack
          // it.
          if (id > 0) {
            api.shareCount(id, 1, new BaseBrinetoListener() {
            }); // 服务器处理异常不必理会
          }
        } else {
          Analytics.onEvent(getActivity(), "dtl_click_share", new StrPair("share_type", "weibo"), new StrPair("state", "fail"), new StrPair("content_title", title));
        }
        // Runs after both success and failure, so every completed post attempt closes the screen.
        finish();
      }
    });

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolBar(parent, ResUtil.getString(R.string.weibo_share), R.drawable.back, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ViewUtil.hideKeyboard(view);
        close();
      }
    });
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.send, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_right:
        // The text is read at send time, so the user's edits are posted.
        UMImage localImage = new UMImage(getActivity(), img);
        SinaShareContent sinaShareContent = new SinaShareContent(localImage);
        sinaShareContent.setShareContent(contentTextView.getText().toString());
        mController.setShareMedia(sinaShareContent);

        // An already authorised account posts immediately. Otherwise doOauthVerify runs and the
        // post happens in its onComplete, while an OAuth error or cancel leaves the screen open
        // with nothing sent.
        if (OauthHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)) {
          directShare();
        } else {
          mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
              directShare();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
          });
        }
        // Consumes the send item; every other item goes to super.
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
