/*
 * Binds CatalogRest.CatalogInfo items to adapter_catalog rows showing the catalog name and its
 * total count. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.cyvira.horiv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.rest.CatalogRest;

public class CatalogListAdapter extends ArrayAdapter<CatalogRest.CatalogInfo> {

	private static final String TAG = "CatalogListAdapter";

	private final LayoutInflater mLayoutInflater;

	public CatalogListAdapter(final Context context) {
		super(context, R.layout.adapter_catalog);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh row inflates and looks up its child views. A recycled row takes its holder
		// from the tag, which avoids a findViewById on every bind.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_catalog, parent, false);
			holder = new ViewHolder();
			holder.mCatalog = (TextView) convertView.findViewById(R.id.catalog_item_title);
			holder.mTotalnum = (TextView) convertView.findViewById(R.id.catalog_item_totalnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CatalogRest.CatalogInfo item = getItem(position);

		holder.mCatalog.setText(item.catalog);
		// The count is turned into a String first, because setText with an int would be read as a
		// string resource id.
		holder.mTotalnum.setText(String.valueOf(item.total_count));

		return convertView;
	}

	static class ViewHolder {
		TextView mCatalog;
		TextView mTotalnum;
	}
}
