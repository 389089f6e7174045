/*
 * Renders IChapter rows for the download list. Each row shows the chapter text with a colour and
 * background taken from its packed status value. A pending action in the bits above the low byte
 * takes precedence over the download state. The progress bar appears only for a chapter that is
 * downloading.
 */
package com.cyvira.horiv2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.models.IChapter;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProductDownloadDBAdapter extends ArrayAdapter<IChapter> {

	private static final String TAG = "ProductDownloadDBAdapter";

	/**
	 * Static, so they are shared by every instance; each constructor call resets them to the
	 * device's current default zone.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");

	private final LayoutInflater mLayoutInflater;

	public ProductDownloadDBAdapter(final Context context) {
		super(context, R.layout.adapter_product_info);
		mLayoutInflater = LayoutInflater.from(context);

		timeFormat.setTimeZone(TimeZone.getDefault());
		dayFormat.setTimeZone(TimeZone.getDefault());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_product_info, parent, false);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.product_info_item);
			holder.mMaterialProgressBar = (MaterialProgressBar) convertView.findViewById(R.id.product_info_item_progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final IChapter item = getItem(position);

		holder.mTextView.setText(item.chapter);

		// Hidden on every bind so that a recycled row which showed progress does not keep it; only
		// the downloading case turns it back on.
		holder.mMaterialProgressBar.setVisibility(View.INVISIBLE);

		// The upper bits hold a pending action, the low byte the download state
		if (item.status >> 8 > 0) {

			// The action code is status >> 8: 1 gives the download-action look, 2 the pause-action
			// look, and any other positive code the delete look. For example, status 0x0203 shifts
			// to 2 and shows the pause action, whatever the low byte holds.
			switch (item.status >> 8) {
				case 1:
					holder.mTextView.setTextColor(Color.BLACK);
					holder.mTextView.setBackgroundResource(R.drawable.download_action_background);
					break;
				case 2:
					holder.mTextView.setTextColor(Color.WHITE);
					holder.mTextView.setBackgroundResource(R.drawable.pause_action_background);
					break;
				default:
					holder.mTextView.setTextColor(Color.WHITE);
					holder.mTextView.setBackgroundResource(R.drawable.delete_action_background);
					break;
			}

		} else {

			// Reached when status >> 8 is not positive, so for a non-negative status only the low
			// byte can be set and is compared with the DBAction constants directly. Each case sets
			// both colour and background so a recycled row never keeps the previous row's look;
			// unmatched values get the plain internet look.
			switch (item.status) {
				case DBAction.STATUS_DOWNLOADING:
					holder.mTextView.setTextColor(Color.WHITE);
					holder.mTextView.setBackgroundResource(R.drawable.downloading_background);

					holder.mMaterialProgressBar.setVisibility(View.VISIBLE);
					break;
				case DBAction.STATUS_PAUSED:
					holder.mTextView.setTextColor(Color.BLACK);
					holder.mTextView.setBackgroundResource(R.drawable.pause_background);
					break;
				case DBAction.STATUS_DOWNLOAD:
					holder.mTextView.setTextColor(Color.WHITE);
					holder.mTextView.setBackgroundResource(R.drawable.download_background);
					break;
				default:
					holder.mTextView.setTextColor(Color.BLACK);
					holder.mTextView.setBackgroundResource(R.drawable.internet_background);
					break;
			}

		}

		return convertView;
	}

	static class ViewHolder {
		TextView			mTextView;
		MaterialProgressBar		mMaterialProgressBar;
	}
}
