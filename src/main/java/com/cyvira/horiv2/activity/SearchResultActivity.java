/*
 * Shows search results for a keyword passed in the launching intent under ARG_ITEM_ID. It titles
 * the action bar with that keyword and, on first creation only, hosts a ProductGridFragment whose
 * argument is a MainConfig.MainItem carrying the keyword.
 */
package com.cyvira.horiv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.fragment.ProductGridFragment;

public class SearchResultActivity extends AppCompatActivity{

	private static final String TAG = "SearchResultActivity";

	public final static String ARG_ITEM_ID = "item_id";

	/**
	 * Static, so each new creation of this activity overwrites it with that instance's keyword.
	 */
	public static String mKeyword;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}

		if (Strings.D) Log.e(TAG, "onCreate");

		// Get the search keyword from the intent
		Intent intent = getIntent();
		// The extra is read as a Serializable and cast to String, so the sender must put a String
		// under this key. A missing extra gives null, and the title then reads "Results for:
		// null".
		mKeyword = (String) intent.getSerializableExtra(ARG_ITEM_ID);
		getSupportActionBar().setTitle("Results for: " + mKeyword);

		// Only on first creation: after a restore the fragment manager brings back the fragment it
		// saved, and adding one here would stack a second grid.
		if (savedInstanceState == null) {
			MainConfig.MainItem item = new MainConfig.MainItem("98", "Search", "_search");
			item.keyword = mKeyword;

			Bundle arguments = new Bundle();
			// The same key that carried the keyword string now carries the whole MainItem to the
			// fragment.
			arguments.putSerializable(ARG_ITEM_ID, item);
			ProductGridFragment fragment = new ProductGridFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_searchresult, fragment)
				.commit();
		}
	}

	@Override
	public void onDestroy() {

		if (Strings.D) Log.e(TAG, "onDestroy");

		super.onDestroy();
	}

}
