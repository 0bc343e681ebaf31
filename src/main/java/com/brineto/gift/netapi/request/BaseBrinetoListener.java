/*
 * Subclasses override onRequestSucceed, and optionally onRequestFailed or onError. Because
 * onResponse is final, the null check and the dialog cleanup in its finally block run for every
 * delivered response. Error toasts go to the fragment when one was given. Without a fragment,
 * nothing is toasted from onError and only the dialog is dismissed.
 */
package com.brineto.gift.netapi.request;

import com.android.volley.Request;
import com.brineto.gift.R;
import com.brineto.gift.application.App;
import com.brineto.gift.exception.DescribableException;
import com.brineto.gift.fragment.BaseFragment;
import com.brineto.gift.netapi.ApiCode;
import com.brineto.gift.netapi.BaseApi;
import com.brineto.gift.ui.BaseActivity;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.ToastUtil;

/**
 * Base listener for BrinetoResponse calls. A response with code 0 goes to onRequestSucceed and any
 * other code goes to onRequestFailed. The progress dialog is closed after every outcome.
 */
public class BaseBrinetoListener implements BaseApi.Listener<BrinetoResponse> {
  private BaseActivity activity;
  private BaseFragment fragment;

  public BaseBrinetoListener() {

  }

  public BaseBrinetoListener(BaseFragment frg) {
    fragment = frg;
  }

  @Override
  public final void onResponse(Request<BrinetoResponse> request, BrinetoResponse data) {
    // The finally block dismisses the dialog even when a subclass hook throws.
    try {
      // A null body takes the onError path with code 0 and the server_error text, not the failure
      // path.
      if (data == null) {
        onError(request, new DescribableException(0, ResUtil.getString(R.string.server_error)));
        return;
      }
      if (data.code == ApiCode.ok) {
        onRequestSucceed(request, data);
      } else {
        onRequestFailed(request, data);
      }
    } finally {
      dismissDialog();
    }
  }

  public void onRequestSucceed(Request<BrinetoResponse> request, BrinetoResponse data) {

  }

  /**
   * Toasts and logout use the application context, so they work without a fragment. The dialog is
   * dismissed here too, so subclasses that call super close it before handling finishes.
   */
  public void onRequestFailed(Request<BrinetoResponse> request, BrinetoResponse data) {
    dismissDialog();
    BrinetoResponse.handleErrorCode(App.get(), data);
  }

  @Override
  public void onError(Request<BrinetoResponse> request, DescribableException error) {
    // The fragment takes precedence over the activity for showing the error toast.
    if (fragment != null) {
      ToastUtil.toastError(fragment, error.getMessage());
    } else if (activity != null) {
      ToastUtil.toastError(activity, error.getMessage());
    }
    dismissDialog();
  }

  private void dismissDialog() {
    if (activity != null) {
      activity.dismissProgressDialog();
    }
    if (fragment != null) {
      fragment.dismissProgressDialog();
    }
  }
}
