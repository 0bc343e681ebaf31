/*
 * Builds one gift entry by inflating a layout into this LinearLayout and filling it from a Gift:
 * its name, an optional price and purchase link, and a body of text paragraphs and images. The
 * two-argument constructor stores the gift and calls init. setSerialNumber reads the inflated
 * layout, so it relies on that constructor. Clicking the purchase link opens it either in an
 * external app through a rewritten URI or in an in-app web page.
 */
package com.brineto.gift.widget.julyteaview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.helper.ImageHelper;
import com.brineto.gift.model.Gift;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.model.Summary;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.DisplayUtil;
import com.brineto.gift.utils.NavHelper;
import com.brineto.gift.utils.PackageUtil;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ViewUtil;

public class GiftView extends LinearLayout {

    private View parent;

    private Gift gift;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Scheme and host markers used to recognise marketplace links and to rewrite their scheme.
     */
    private static final String HTTPS = "https";

    private static final String HTTP = "http";

    private static final String TAOBAO = "taobao";

    private static final String TAOBAO_HOST = ".taobao.";

    private static final String TMALL_HOST = ".tmall.";

    public GiftView(Context context, Gift gift) {
        super(context);
        this.gift = gift;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        init();
    }

    /**
     * Inflates no layout and sets no gift; setSerialNumber needs parent, which only the other
     * constructor sets.
     */
    public GiftView(Context context) {
        super(context);
    }

    private void init() {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookups below search the attached layout.
        parent = inflater.inflate(R.layout.gift_item, this);
        TextView name = (TextView) parent.findViewById(R.id.name);
        TextView priceContent = (TextView) parent.findViewById(R.id.price_content);
        TextView price = (TextView) parent.findViewById(R.id.price);
        TextView payLink = (TextView) parent.findViewById(R.id.pay_link);
        View payInfo = parent.findViewById(R.id.pay_info);

        // The whole pay block is hidden only when both price and link are empty; each part is then
        // shown or hidden on its own.
        if (TextUtils.isEmpty(gift.payLink) && TextUtils.isEmpty(gift.price)) {
            ViewUtil.goneView(payInfo, false);
        } else {
            ViewUtil.showView(payInfo, false);
        }

        if (TextUtils.isEmpty(gift.price)) {
            ViewUtil.goneView(priceContent, false);
            price.setText("");
        } else {
            ViewUtil.showView(priceContent, false);
            price.setText("¥" + gift.price);
        }

        if (TextUtils.isEmpty(gift.payLink)) {
            ViewUtil.goneView(payLink, false);
        } else {
            ViewUtil.showView(payLink, false);
            payLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onEvent(context, "dtl_click_gift_detail", new
                                    StrPair("gift_id", String.valueOf(gift.giftId)),
                            new StrPair("gift_title", gift.name));
                    // A link containing either host marker goes to the external app only when its
                    // package is installed. Otherwise, and on devices whose type string contains
                    // any of the four markers, the in-app web page is used.
                    if ((gift.payLink.contains(TAOBAO_HOST) || gift.payLink.contains(TMALL_HOST)) &&
                            PackageUtil.appInstalledOrNot("com.taobao.taobao")) {
                        if (SystemUtil.getDeviceType().toUpperCase().contains("ASUS")
                                || SystemUtil.getDeviceType().toUpperCase().contains("PE-UL00")
                                || SystemUtil.getDeviceType().toUpperCase().contains("MX4")
                                || SystemUtil.getDeviceType().toUpperCase().contains("M1")) {
                            NavHelper.openWeb(context, ResUtil.getString(R.string.gift_detail), gift
                                    .payLink);
                            return;
                        }

                        ComponentName con = ComponentName.unflattenFromString
                                ("com.taobao.taobao/com.taobao.browser.BrowserActivity");
                        Uri uri;
                        if (gift.payLink.contains(HTTPS)) {
                            uri = Uri.parse(gift.payLink.replaceFirst(HTTPS, TAOBAO));
                        } else {
                            uri = Uri.parse(gift.payLink.replaceFirst(HTTP, TAOBAO));
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setComponent(con);
                        // NEW_TASK allows the activity to start even when context is not an
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent);
                    } else {
                        NavHelper.openWeb(context, ResUtil.getString(R.string.gift_detail), gift
                                .payLink);
                    }
                }
            });
        }

        name.setText(gift.name);
        // Without summary entries the body stays empty.
        if (gift.summary == null || gift.summary.isEmpty()) {
            return;
        }

        LinearLayout contentBlank = (LinearLayout) parent.findViewById(R.id.content_blank);
        TextView textView;
        ImageView imageView;
        for (Summary summary : gift.summary) {
            // Type 0 adds an indented text paragraph with fixed dp margins, type 1 adds an image
            // sized through ImageHelper from summary.content, and any other type is skipped.
            switch (summary.type) {
                case 0:
                    textView = new TextView(context);
                    textView.setTextColor(ResUtil.getColor(R.color.text_black));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                    textView.setLineSpacing(1.0f, 1.5f);
                    LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                                    .WRAP_CONTENT));
                    // Two full-width spaces form the first-line indent.
                    textView.setText("　　" + summary.content);
                    layoutParams.setMargins(DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px
                                    (context, 10), DisplayUtil.dip2px(context, 20),
                            DisplayUtil.dip2px(context, 5));

                    contentBlank.addView(textView, layoutParams);
                    break;

                case 1:
                    imageView = new ImageView(context);
                    ImageHelper.requestImageSize(imageView, summary.content);
                    contentBlank.addView(imageView);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the zero-based index as a one-based number padded to two digits: 0 becomes 01, 9
     * becomes 10, and 99 becomes 100.
     */
    public void setSerialNumber(int number) {
        number += 1;
        TextView serialNumber = (TextView) parent.findViewById(R.id.serial_number);
        if (number < 10) {
            serialNumber.setText("0" + number);
        } else {
            serialNumber.setText(String.valueOf(number));
        }
    }
}
