/*
 * Chooses the API base address and the isPreview and isDraft flags from a spinner index stored in
 * shared preferences. In non-release builds, getServerAddress reads the saved index and maps it
 * through getServerConfig, which also sets the two public static flags as a side effect. Release
 * builds get a fixed address and leave the flags untouched. showServerDialog lets the user pick an
 * entry or type a host, writes the text into Consts.host, and saves the index for the next
 * getServerAddress call. The dialog keeps its state in static fields, so a second open dialog
 * would share mHostText and index with the first.
 */
package com.brineto.gift.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brineto.gift.R;
import com.brineto.gift.consts.Consts;

import java.util.ArrayList;

public class ServerUtil {

	/**
	 * Positions here are the spinner indices that getServerConfig switches on; position 4, manual
	 * input, has no case there.
	 */
	private static final ArrayList<String> hosts = new ArrayList<>();

	static {
		hosts.add("线上环境");
		hosts.add("预览环境");
		hosts.add("草稿环境");
		hosts.add("测试环境");
		hosts.add("手工输入");
	}

	private static EditText mHostText;
	/**
	 * Index of the last spinner selection; it is reset to 0 each time the dialog opens.
	 */
	private static int index;
	public static boolean isPreview = false;
	public static boolean isDraft = false;
	private static SharedPreferences prefs;

	public static String getServerAddress(Context context) {
		prefs = context.getSharedPreferences("host_key_index", Context.MODE_PRIVATE);
		if(!SystemUtil.isRelease()) {
			// The default of 1 means that, with nothing saved, non-release builds use the preview
			// entry and set isPreview.
			return getServerConfig(prefs.getInt("host_key_index", 1));
		}else {
			return "http://api.example";
		}
	}

	public static void showServerDialog(final Context context) {
		prefs = context.getSharedPreferences("host_key_index", Context.MODE_PRIVATE);
		index = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.host, null);
		builder.setView(layout)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mHostText != null) {
									Consts.host = mHostText.getText().toString();
									if (Consts.host.endsWith("/")) {
										Consts.host = Consts.host.substring(0, Consts.host.length() - 1);
									}
									prefs.edit().putInt("host_key_index", index).apply();
									// The return value is discarded; the call is made for its
									// effect on isPreview and isDraft.
									getServerConfig(index);
									// Clearing mHostText makes a second OK click do nothing.
									mHostText = null;
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mHostText = null;
								dialog.dismiss();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		TextView currentHost = (TextView) dialog.findViewById(R.id.current_host);
		currentHost.setText("当前环境："+Consts.host);

		mHostText = (EditText) dialog.findViewById(R.id.host);
		// Prefilled with the same address as entry 0; the spinner listener then replaces it with
		// the URL of the selected entry.
		mHostText.setText("http://api.example");

		ArrayAdapter<String> hostsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, hosts);
		final Spinner spinner = (Spinner)dialog.findViewById(R.id.hosts_spinner);
		spinner.setAdapter(hostsAdapter);
		// Attaching the listener from a posted runnable defers it until after the current message,
		// so selections made before that run are not reported.
		spinner.post(new Runnable() {
			@Override
			public void run() {
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						index = position;
						mHostText.setText(getServerConfig(position));
						// Puts the cursor at the end so further typing appends to the URL.
						mHostText.setSelection(mHostText.getText().length());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		});
	}

	private static String getServerConfig(int index) {
		String url = "http://api.example";
		// An index outside 0 to 3, such as 4 for manual input, keeps the default URL and leaves
		// isPreview and isDraft as they were.
		switch (index) {
			case 0://线上
				url = "http://api.example";
				isPreview = false;
				isDraft = false;
				break;
			case 1://预览
				url = "http://api.example";
				isPreview = true;
				isDraft = false;
				break;
			case 2://草稿
				url = "http://api.example";
				isPreview = false;
				isDraft = true;
				break;
			case 3://测试
				url = "http://test.api.example";
				isPreview = false;
				isDraft = false;
				break;
		}

		return url;
	}
}
