/*
 * Shows a ProductDownloadFragment for the MangaInfo passed under ARG_ITEM_ID. It reuses the
 * product-info layout and fills its product_info_view container.
 */
package com.cyvira.horiv2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.fragment.ProductDownloadFragment;
import com.cyvira.horiv2.rest.MangaRest;

public class ProductDownloadActivity extends AppCompatActivity {
	public static final String ARG_ITEM_ID = "item_id";
    private final static String TAG="ProductDownloadActivity";
    private MangaRest.MangaInfo mInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with ProductInfoActivity, and only the fragment placed in it
		// differs.
		setContentView(R.layout.activity_product_info);
		// Show the Up button in the action bar.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}

        if(Strings.D){Log.e(TAG, "onCreate");}
        mInfo=(MangaRest.MangaInfo)getIntent().getSerializableExtra(ARG_ITEM_ID);
        // Adds the fragment only on first creation. After recreation, the fragment manager
        // restores the existing fragment instead of stacking a second one.
        if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			// The same info object is forwarded under the same key, which the fragment reads from
			// its arguments.
			arguments.putSerializable(ARG_ITEM_ID, mInfo);
            ProductDownloadFragment fragment = new ProductDownloadFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().replace(R.id.product_info_view, fragment).commit();
		}
    }
    public void onDestroy(){
        if(Strings.D){Log.e(TAG, "onDestroy");}
        super.onDestroy();
    }
}
