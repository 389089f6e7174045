/*
 * Lists MangaRest.ChapterInfo chapter names in adapter_product_info rows, giving every row the
 * same black text on the internet background. Row views are reused through a ViewHolder kept in
 * the view tag.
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
import com.cyvira.horiv2.rest.MangaRest;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ProductInfoAdapter extends ArrayAdapter<MangaRest.ChapterInfo> {

	private static final String TAG = "ProductInfoAdapter";

	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");

	private final LayoutInflater mLayoutInflater;

	public ProductInfoAdapter(final Context context) {
		super(context, R.layout.adapter_product_info);
		mLayoutInflater = LayoutInflater.from(context);

		timeFormat.setTimeZone(TimeZone.getDefault());
		dayFormat.setTimeZone(TimeZone.getDefault());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its text view; a recycled row takes
		// its holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_product_info, parent, false);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.product_info_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MangaRest.ChapterInfo item = getItem(position);

		holder.mTextView.setText(item.chapter);

		// The row layout is shared with the adapters that colour rows by download status. Here
		// every row gets the fixed look, and the layout's progress bar is never touched, so it
		// stays as the layout declares it.
		holder.mTextView.setTextColor(Color.BLACK);
		holder.mTextView.setBackgroundResource(R.drawable.internet_background);

		return convertView;
	}

	static class ViewHolder {
		TextView mTextView;
	}
}
