/*
 * Screen where the user enters a purchase link and taps buy. Empty input only shows a toast. A
 * link containing either shop host opens directly in the shop app when its package is installed
 * and the device model is not on a short exclusion list. Every other link opens in the in-app web
 * view titled with gift_detail.
 */
package com.brineto.gift.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brineto.gift.R;
import com.brineto.gift.utils.NavHelper;
import com.brineto.gift.utils.PackageUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;

public class BuyBuyBuy extends BaseFragment {

  private View parent;
  private static final String HTTP = "http";
  private static final String TAOBAO = "taobao";
  private static final String TAOBAO_HOST = ".taobao.com";
  private static final String TMALL_HOST = ".tmall.com";


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.buybuybuy, container, false);

    ViewUtil.setChildOnClickListener(parent, new int[]{R.id.buy}, this);
    return parent;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buy:
        // Reads the buy_address field's text at the moment of the tap.
        buy(ViewUtil.getTextViewText(parent, R.id.buy_address));
        break;
    }
    super.onClick(v);
  }

  private void buy(String url) {
    // TextUtils.isEmpty treats both null and zero-length text as empty. In the next branch, the
    // host test is a plain substring match on the whole link, and getDeviceType is upper-cased so
    // the model exclusions ignore case.
    if (TextUtils.isEmpty(url)) {
      ToastUtil.toast(getActivity(), "你还没有输入购买链接");
    } else if ((url.contains(TAOBAO_HOST) || url.contains(TMALL_HOST))
        && PackageUtil.appInstalledOrNot("com.taobao.taobao")
        && !SystemUtil.getDeviceType().toUpperCase().contains("ASUS")
        && !SystemUtil.getDeviceType().toUpperCase().contains("PE-UL00")
        && !SystemUtil.getDeviceType().toUpperCase().contains("MX4")
        && !SystemUtil.getDeviceType().toUpperCase().contains("M1")
        ) {
      ComponentName componentName = ComponentName.unflattenFromString("com.taobao.taobao/com.taobao.browser.BrowserActivity");
      Uri uri = Uri.parse(url.replaceFirst(HTTP, TAOBAO));
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // Setting the component sends the intent to that single browser activity instead of letting
      // the system choose a handler.
      intent.setComponent(componentName);
      // NEW_TASK starts the other app in its own task, and SINGLE_TOP reuses its browser activity
      // if it is already on top.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      getActivity().startActivity(intent);
    } else {
      NavHelper.openWeb(getActivity(), ResUtil.getString(R.string.gift_detail), url);
    }

  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolBar(parent, ResUtil.getString(R.string.buy_buy_buy), R.drawable.back, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The keyboard may still be open from the address field, so it is hidden before the screen
        // finishes.
        ViewUtil.hideKeyboard(view);
        finish();
      }
    });
  }
}
