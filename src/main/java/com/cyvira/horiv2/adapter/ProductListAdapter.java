/*
 * Binds MangaRest.MangaInfo items to rows of R.layout.adapter_product_list, showing site type,
 * name, cover, a last-update label and the highest chapter. getView reuses recycled rows through
 * the ViewHolder kept in each row's tag and fills them from getItem. Covers load through Picasso,
 * and the update label uses one of three shared static date formats, chosen by how far back the
 * timestamp lies.
 */
package com.cyvira.horiv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Utils;
import com.cyvira.horiv2.rest.MangaRest;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProductListAdapter extends ArrayAdapter<MangaRest.MangaInfo> {
    private static final String TAG = "ProductListAdapter";
    private final LayoutInflater mLayoutInflater;
    /**
     * These formats are static, so every adapter instance shares them; the year pattern starts
     * with a space, which appears in the output.
     */
    static public SimpleDateFormat dayFormat;
    static public SimpleDateFormat yearFormat;
    static public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static {
        yearFormat = new SimpleDateFormat(" yyyy");
        dayFormat = new SimpleDateFormat("MM-dd");
    }
    public ProductListAdapter(Context context) {
        super(context, R.layout.adapter_product_list);
        mLayoutInflater = LayoutInflater.from(context);
        // The default zone is set again on each construction, so adapters built after a zone
        // change use the new one.
        timeFormat.setTimeZone(TimeZone.getDefault());
        dayFormat.setTimeZone(TimeZone.getDefault());
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_product_list, parent, false);
            
            // Cache views for faster access
            holder = new ViewHolder();
            holder.mType = (TextView) convertView.findViewById(R.id.product_item_type);
            holder.mName = (TextView) convertView.findViewById(R.id.product_item_title);
            holder.mPhoto = (ImageView) convertView.findViewById(R.id.product_item_photo);
            holder.mLastupdate =(TextView) convertView.findViewById(R.id.product_item_lastupdate);
            holder.mChaptermax =(TextView) convertView.findViewById(R.id.product_item_chaptermax);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access
            holder = (ViewHolder) convertView.getTag();
        }
       
        final MangaRest.MangaInfo item = getItem(position);
        // Loading data into cached views
        holder.mType.setText(MainConfig.API_TYPES[item.apisite]);
        holder.mName.setText(item.name);
        // A null or empty photo URL skips the load, cancels a recycled row's pending one and
        // clears its old cover.
        if (item.photo !=null && item.photo.length()>0 ) {
            Picasso.with(getContext()).load(item.photo).placeholder(R.drawable.progress_bar_normal).error(R.drawable.progress_bar_normal).into(holder.mPhoto);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.mPhoto);
            holder.mPhoto.setImageDrawable(null);
        }
        
        // lastupdate holds seconds and is scaled to milliseconds with a long literal so the
        // product cannot overflow int, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms. The same
        // day shows HH:mm, the same year MM-dd, and anything older only the year.
        if(Utils.isSameDay(new Date(), new Date(item.lastupdate*1000L))) {
            holder.mLastupdate.setText(timeFormat.format(new Date(item.lastupdate*1000L)));
        }else if (Utils.isSameYear(new Date(), new Date(item.lastupdate*1000L))) {
            holder.mLastupdate.setText(dayFormat.format(new Date(item.lastupdate*1000L)));  
        }else {
            holder.mLastupdate.setText(yearFormat.format(new Date(item.lastupdate*1000L)));
        }
        // Integer division truncates and %4d pads to four characters, so 12500 and 12999 both give
        // "Ch.  12".
        holder.mChaptermax.setText("Ch."+String.format("%4d", item.chapter_max/1000));
        return convertView;
    }
    /**
     * Lets recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView mType, mName, mTotal, mLastupdate, mChaptermax;
        ImageView mPhoto;
    }
}
