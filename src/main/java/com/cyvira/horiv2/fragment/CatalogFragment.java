/*
 * Shows one catalog as five swipeable tabs, each a product grid for a different list kind of that
 * catalog. onCreate reads the catalog name from the fragment arguments into the static mCatalog
 * and logs a Flurry "Online" event with it. onCreateView sets the action bar title, builds the
 * pager adapter on the child fragment manager and binds the tab strip to the pager. The static
 * nested adapter reads mCatalog when it creates each page, so onCreate must have run first, and
 * all instances share the last name written.
 */
package com.cyvira.horiv2.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.HashMap;
import java.util.Map;

public class CatalogFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private static final String TAG = "CatalogFragment";

    /**
     * Static so the static adapter can read it; it stays "None" when no name argument is given,
     * and opening another catalog overwrites it for every live instance.
     */
    public static String mCatalog = "None";

    // SmartTabLayout stuff
    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    // Preferences
    private int mMangaSource;
    private SharedPreferences mPreferences;

    public CatalogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is read without a null check, so this fragment must be created with an
        // arguments bundle; the source preference defaults to "0" when unset, and a non-numeric
        // stored value makes Integer.valueOf throw NumberFormatException.
        super.onCreate(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onCreate");
        // Save preferences instance
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Get preferred sources
        mMangaSource = Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_sources_key), String.valueOf(0)));
        // Set catalog name
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the catalog name from the bundle.
            mCatalog = (String) getArguments().getSerializable(ARG_ITEM_ID);
        }
        // Log Flurry
        Map<String, String> flurryParam = new HashMap<>();
        // The name logged is the catalog just read, or "None" when the bundle had no name, or a
        // name left over from an earlier instance.
        flurryParam.put("Catalog", mCatalog);
        FlurryAgent.logEvent("Online", flurryParam);
    }

    @Override
    public void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be an AppCompatActivity with a support action bar, otherwise the cast or
        // the setTitle call fails before anything is inflated.
        if (Strings.D) Log.e(TAG, "onCreateView");
        // Get the view (to-be) inflated
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mCatalog);
        View rootView = inflater.inflate(
                R.layout.fragment_catalog_tabs, container, false);
        // Configure the view pager
        mViewPager = (ViewPager) rootView.findViewById(R.id.activity_catalog_tabs_viewpager);
        // The child fragment manager nests the page fragments inside this fragment, so they are
        // torn down and restored with it instead of with the activity.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mSmartTabLayout = (SmartTabLayout) rootView.findViewById(R.id.activity_catalog_tabs_indicator);
        // The tab strip takes its tab count and titles from the pager's adapter, so the adapter
        // must be set on the pager before this call.
        mSmartTabLayout.setViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Strings.D) Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Builds one ProductGridFragment per tab, each given a MainItem pairing a list kind with the
     * current catalog name.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions 0 to 4 map to the top, hlst, lst, grs and sup list kinds in that order;
            // the default branch repeats the top kind but is not reached while getCount returns 5.
            switch (pos) {
                case 0: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.topMainItem, mCatalog));
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 1: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.hlstMainItem, mCatalog));
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 2: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.lstMainItem, mCatalog));
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 3: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.grsMainItem, mCatalog));
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                case 4: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.supMainItem, mCatalog));
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
                default: {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(ARG_ITEM_ID, new MainConfig.MainItem(MainConfig.topMainItem, mCatalog));
                    ProductGridFragment fragment = new ProductGridFragment();
                    fragment.setArguments(arguments);
                    return fragment;
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from MainConfig.ITEMS by the same index, not from the MainItem built in
            // getItem, so ITEMS needs an entry at each of the five positions in the matching
            // order.
            return MainConfig.ITEMS.get(position).content;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of explicit cases in getItem and no larger than
            // MainConfig.ITEMS, or a tab gets the default page or an out-of-range title lookup.
            return 5;
        }
    }
}
