/*
 * Represents the reply envelope for every API call: a numeric code, a message, and a JSON payload.
 * handleErrorCode shows the message as an error toast for any non-ok code. For codes 104 and 105
 * it logs the user out first.
 */
package com.brineto.gift.netapi.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.brineto.gift.helper.GsonHelper;
import com.brineto.gift.netapi.ApiCode;
import com.brineto.gift.model.BaseData;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.UserUtil;

public class BrinetoResponse extends BaseData {
  private static final long serialVersionUID = -6073725400323313558L;
  public int code;
  public String msg;
  /**
   * Kept as a raw JsonElement, so each caller converts it into its own model.
   */
  public JsonElement data;

  public static BrinetoResponse parse(String jsonString) throws Exception {
    return GsonHelper.fromJson(jsonString, BrinetoResponse.class);
  }

  public static void handleErrorCode(Context context, BrinetoResponse data) {
    switch (data.code) {
      case 104:
      case 105:
        UserUtil.logout(context, true);
        ToastUtil.toastError(context, data.msg);
        break;
      // A successful code produces no toast.
      case ApiCode.ok:
        break;
      default:
        ToastUtil.toastError(context, data.msg);
        break;
    }
  }
}
