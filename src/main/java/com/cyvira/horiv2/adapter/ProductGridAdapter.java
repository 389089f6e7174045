/*
 * Fills grid cells with MangaRest.MangaInfo. Each cell shows a source label taken from
 * MainConfig.API_TYPES, the name, a cover loaded by Picasso, a label for updates within the last
 * 24 hours, the last update time formatted by its age, and the highest chapter number. lastupdate
 * is in seconds and is multiplied by 1000L before each use as a Date.
 */
package com.cyvira.horiv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.labelview.LabelView;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Utils;
import com.cyvira.horiv2.rest.MangaRest;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProductGridAdapter extends ArrayAdapter<MangaRest.MangaInfo> {

	private static final String TAG = "ProductGridAdapter";

	/**
	 * Static formats shared by all instances. The constructor resets the time and day formats to
	 * the device's default zone. The year pattern has a leading space, which appears in its
	 * output.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
	public static SimpleDateFormat yearFormat = new SimpleDateFormat(" yyyy");

	private final LayoutInflater mLayoutInflater;

	public ProductGridAdapter(final Context context) {
		super(context, R.layout.adapter_product_grid);
		mLayoutInflater = LayoutInflater.from(context);

		timeFormat.setTimeZone(TimeZone.getDefault());
		dayFormat.setTimeZone(TimeZone.getDefault());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_product_grid, parent, false);
			holder = new ViewHolder();
			holder.mType = (TextView) convertView.findViewById(R.id.product_item_type);
			holder.mName = (TextView) convertView.findViewById(R.id.product_item_title);
			holder.mPhoto = (ImageView) convertView.findViewById(R.id.product_item_photo);
			holder.mLabel = (LabelView) convertView.findViewById(R.id.product_item_label);
			holder.mLastupdate = (TextView) convertView.findViewById(R.id.product_item_lastupdate);
			holder.mChaptermax = (TextView) convertView.findViewById(R.id.product_item_chaptermax);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MangaRest.MangaInfo item = getItem(position);

		// apisite is used directly as an index, so it must lie within the bounds of API_TYPES.
		holder.mType.setText(MainConfig.API_TYPES[item.apisite]);

		holder.mName.setText(item.name);

		// Picasso only loads a non-empty URL. The placeholder and the error image are both the
		// progress drawable. Without a URL, a recycled cell's pending load is cancelled and its
		// old cover cleared.
		if (item.photo != null && item.photo.length() > 0) {
			Picasso.with(getContext())
				.load(item.photo)
				.placeholder(R.drawable.progress_bar_normal)
				.error(R.drawable.progress_bar_normal)
				.into(holder.mPhoto);
		} else {
			Picasso.with(getContext()).cancelRequest(holder.mPhoto);
			holder.mPhoto.setImageDrawable(null);
		}

		// The L suffix keeps the multiplication in long, so a count of 1,000,000,000 seconds
		// becomes 1,000,000,000,000 ms instead of overflowing int's limit of 2,147,483,647.
		if (Utils.isIn24Hour(new Date(item.lastupdate * 1000L))) {
			holder.mLabel.setVisibility(View.VISIBLE);
		} else {
			holder.mLabel.setVisibility(View.INVISIBLE);
		}

		// The format is chosen by age: the same day gives "HH:mm", the same year gives "MM-dd",
		// and anything older gives " yyyy".
		if (Utils.isSameDay(new Date(), new Date(item.lastupdate * 1000L))) {
			holder.mLastupdate.setText(timeFormat.format(new Date(item.lastupdate * 1000L)));
		} else if (Utils.isSameYear(new Date(), new Date(item.lastupdate * 1000L))) {
			holder.mLastupdate.setText(dayFormat.format(new Date(item.lastupdate * 1000L)));
		} else {
			holder.mLastupdate.setText(yearFormat.format(new Date(item.lastupdate * 1000L)));
		}

		// chapter_max is held scaled by 1000, and integer division drops the fraction. For
		// example, 12500 becomes 12, and "%4d" pads it to width 4, giving "Ch.  12".
		holder.mChaptermax.setText("Ch." + String.format("%4d", (item.chapter_max / 1000)));
		return convertView;
	}

	static class ViewHolder {
		TextView	mType;
		TextView	mName;
		ImageView	mPhoto;
		LabelView	mLabel;
		TextView	mLastupdate;
		TextView	mChaptermax;
		TextView 	mTotal;
	}
}
