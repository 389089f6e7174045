/*
 * Hosts the online browsing tabs: a ViewPager fed by AppSectionsPagerAdapter through the child
 * fragment manager, with a SmartTabLayout strip bound to it, one page per MainConfig.ITEMS entry.
 * The options menu picks a manga source language, stored as a numeric string in default
 * SharedPreferences under the sources key. An open action shows a folder chooser starting at the
 * application's storage path. onCreateOptionsMenu re-reads the stored source and checks the
 * matching item, and onOptionsItemSelected writes the chosen code back, so both must use the same
 * code table.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.activity.MainTabsActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class OnlineFragment extends Fragment {

    private static final String TAG = "OnlineFragment";
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ViewPager mViewPager;
    private SmartTabLayout mSmartTabLayout;
    private SharedPreferences mPreferences;
    /**
     * Source code: 0 en, 1 es, 2 pt, 3 ru, 4 de, 5 it, matching the menu item ids.
     */
    private int mMangaSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for this fragment's menu callbacks to run.
        setHasOptionsMenu(true);

        //prefs
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        {
            //Selected manga source
            mMangaSource = Integer.valueOf(
                    mPreferences.getString(getResources().getString(R.string.settings_sources_key),
                            String.valueOf(0)
                    ));
        }

        // The source was just parsed from a string; a missing key gives 0, and a non-numeric value
        // makes Integer.valueOf throw before this log runs.
        if (Strings.D) Log.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {

        if (Strings.D) Log.e(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (Strings.D) Log.e(TAG, "onCreateView");

        //Action Bar Title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.tab_online));

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_online_tabs, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.activity_online_tabs_viewpager);

        // The child fragment manager keeps the page fragments nested in this fragment, so they are
        // torn down with it rather than left in the activity's manager.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mAppSectionsPagerAdapter);

        mSmartTabLayout = (SmartTabLayout) rootView.findViewById(R.id.activity_online_tabs_indicator);

        // Binding after setAdapter lets the strip read the page count and titles from the adapter.
        mSmartTabLayout.setViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        if (Strings.D) Log.e(TAG, "onDestroyView");

        super.onDestroyView();
    }

    /**
     * Re-reads the preference each time the menu is built, so a source saved since onCreate is
     * reflected in the checked item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_online_fragment, menu);

        //prefs
        {
            //Selected manga source
            mMangaSource = Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_sources_key),
                    String.valueOf(0)
            ));
            if (Strings.D) Log.e(TAG, "onCreateOptionsMenu:"+mMangaSource);
            //set checked
            switch (mMangaSource){
                case 0:
                    menu.findItem(R.id.menu_online_fragment_type_en).setChecked(true);
                    break;
                case 1:
                    menu.findItem(R.id.menu_online_fragment_type_es).setChecked(true);
                    break;
                case 2:
                    menu.findItem(R.id.menu_online_fragment_type_pt).setChecked(true);
                    break;
                case 3:
                    menu.findItem(R.id.menu_online_fragment_type_ru).setChecked(true);
                    break;
                case 4:
                    menu.findItem(R.id.menu_online_fragment_type_de).setChecked(true);
                    break;
                case 5:
                    menu.findItem(R.id.menu_online_fragment_type_it).setChecked(true);
                    break;
                // An unknown code checks English, while mMangaSource keeps the unknown value until
                // a language is chosen.
                default:
                    menu.findItem(R.id.menu_online_fragment_type_en).setChecked(true);
                    break;
            }
        }
    }

    /**
     * The language cases are ordered by id name, not by code; each sets its code from the same
     * table as onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_online_fragment_open_action:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_open_action");

                //search manga file
                // The builder takes the host activity cast to MainTabsActivity, so hosting this
                // fragment in another activity throws ClassCastException here.
                new FolderChooserDialog.Builder((MainTabsActivity)getActivity())
                        .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                        .initialPath(Application.getInstance().getStoragePath())  // changes initial path
                        .show();

                // Returning early skips the preference write below, so opening the folder chooser
                // never touches the stored source.
                return true;

            //Manga Source
            case R.id.menu_online_fragment_type_de:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_de");
                item.setChecked(true);
                mMangaSource = 4;
                break;
            case R.id.menu_online_fragment_type_en:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_en");
                item.setChecked(true);
                mMangaSource = 0;
                break;
            case R.id.menu_online_fragment_type_es:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_es");
                item.setChecked(true);
                mMangaSource = 1;
                break;
            case R.id.menu_online_fragment_type_it:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_it");
                item.setChecked(true);
                mMangaSource = 5;
                break;
            case R.id.menu_online_fragment_type_pt:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_pt");
                item.setChecked(true);
                mMangaSource = 2;
                break;
            case R.id.menu_online_fragment_type_ru:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_online_fragment_type_ru");
                item.setChecked(true);
                mMangaSource = 3;
                break;
        }

        //prefs
        {
            // Every other item reaches this, including ones not in the switch, which re-save the
            // current code unchanged; apply updates memory at once and writes to disk in the
            // background.
            SharedPreferences.Editor editor = mPreferences.edit();
            //save value
            editor.putString(
                    getResources().getString(R.string.settings_sources_key),
                    String.valueOf(mMangaSource));
            editor.apply();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * TopMain sections to SectionsPagerAdapter
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already held
         * by the manager, so each page is built fresh with its MainConfig item under "item_id",
         * the same literal as FavoriteGridFragment.ARG_ITEM_ID.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    Bundle argsTop = new Bundle();
                    argsTop.putSerializable("item_id", MainConfig.topMainItem);
                    ProductGridFragment fragmentTop = new ProductGridFragment();
                    fragmentTop.setArguments(argsTop);
                    return fragmentTop;

                case 1:
                    Bundle argsHlst = new Bundle();
                    argsHlst.putSerializable("item_id", MainConfig.hlstMainItem);
                    ProductGridFragment fragmentHlst = new ProductGridFragment();
                    fragmentHlst.setArguments(argsHlst);
                    return fragmentHlst;

                case 2:
                    Bundle argsLst = new Bundle();
                    argsLst.putSerializable("item_id", MainConfig.lstMainItem);
                    ProductGridFragment fragmentLst = new ProductGridFragment();
                    fragmentLst.setArguments(argsLst);
                    return fragmentLst;

                case 3:
                    Bundle argsGrs = new Bundle();
                    argsGrs.putSerializable("item_id", MainConfig.grsMainItem);
                    ProductGridFragment fragmentGrs = new ProductGridFragment();
                    fragmentGrs.setArguments(argsGrs);
                    return fragmentGrs;

                case 4:
                    Bundle argsSup = new Bundle();
                    argsSup.putSerializable("item_id", MainConfig.supMainItem);
                    ProductGridFragment fragmentSup = new ProductGridFragment();
                    fragmentSup.setArguments(argsSup);
                    return fragmentSup;

                // Position 5 is the only page built as a CatalogListFragment instead of a
                // ProductGridFragment.
                case 5:
                    Bundle argsGen = new Bundle();
                    argsGen.putSerializable("item_id", MainConfig.genMainItem);
                    CatalogListFragment fragmentGen = new CatalogListFragment();
                    fragmentGen.setArguments(argsGen);
                    return fragmentGen;

                // Any other position, e.g. 6 if ITEMS held seven entries, gets another top-items
                // grid.
                default:
                    Bundle argsTop1 = new Bundle();
                    argsTop1.putSerializable("item_id", MainConfig.topMainItem);
                    ProductGridFragment fragmentTop1 = new ProductGridFragment();
                    fragmentTop1.setArguments(argsTop1);
                    return fragmentTop1;

            }
        }

        @Override
        public int getCount() {
            // The count comes from MainConfig.ITEMS while getItem hard-codes six positions, so
            // positions past 5 repeat the top grid.
            return MainConfig.ITEMS.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are the content field of the ITEMS entry at the same position, so ITEMS order
            // must match the getItem switch.
            return MainConfig.ITEMS.get(position).content;
        }
    }
}
