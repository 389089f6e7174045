/*
 * Shows stored IChapter rows whose colour and background come only from the download state in the
 * low byte of status. Unlike the download list adapter, it ignores the pending-action bits. The
 * progress bar is shown only while a chapter is downloading, and row views are reused through a
 * ViewHolder kept in the view tag.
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

public class ProductInfoDBAdapter extends ArrayAdapter<IChapter> {

	private static final String TAG = "ProductInfoDBAdapter";

	/**
	 * Static, so they are shared by every instance; each constructor call resets them to the
	 * device's default zone.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");

	private final LayoutInflater mLayoutInflater;

	public ProductInfoDBAdapter(final Context context) {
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

		// Hidden on every bind so that a recycled row does not keep a bar from an earlier
		// downloading chapter.
		holder.mMaterialProgressBar.setVisibility(View.INVISIBLE);

		// Only the low byte holds the download state
		switch (item.status & 0x000000ff) {
			// For example, status 0x0203 masks to 0x03, so a row with a pending action still shows
			// only its download state. A value matching none of the three constants gets the plain
			// internet look, and every case sets both colour and background so that nothing is
			// carried over from a recycled row.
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

		return convertView;
	}

	static class ViewHolder {
		TextView			mTextView;
		MaterialProgressBar		mMaterialProgressBar;
	}
}
