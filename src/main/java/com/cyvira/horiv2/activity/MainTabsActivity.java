/*
 * Hosts the app's main screen as four tabs, each showing one fragment. onCreate builds the tabs,
 * opens the favorites tab when the database holds any manga, and queues an UpgradeJob. onStart
 * reads a JSON push payload from the "com.parse.Data" intent extra and branches on its "type":
 * "update" queues a MangaInfoJob, "promot" shows a dialog that opens a URL, and "mangaofday" opens
 * ProductInfoActivity for a manga built from the payload. The activity also receives
 * folder-chooser results, which it forwards to BrowserLocalActivity. It stays registered with
 * EventBus from onCreate until onDestroy.
 */
package com.cyvira.horiv2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.birbit.android.jobqueue.JobManager;
import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.event.UIEvent;
import com.cyvira.horiv2.fragment.FavoriteGridFragment;
import com.cyvira.horiv2.fragment.ManageFragment;
import com.cyvira.horiv2.fragment.OnlineFragment;
import com.cyvira.horiv2.fragment.SearchFragment;
import com.cyvira.horiv2.job.MangaInfoJob;
import com.cyvira.horiv2.job.UpgradeJob;
import com.cyvira.horiv2.rest.MangaRest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainTabsActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {
    private static final String TAG = "MainTabsActivity";
    /**
     * Both managers come from Application. The DL manager gets the upgrade job, and the LL manager
     * gets info refreshes requested by "update" pushes.
     */
    private JobManager DLjobManager;
    private JobManager LLjobManager;
    /**
     * Hold the last "promot" payload's fields, which are passed straight to the dialog.
     */
    private String parse_promot_title;
    private String parse_promot_msg;
    private String parse_promot_url;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tabs);
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(false);
        }
        if(Strings.D){Log.e(TAG, "onCreate");}
        // Re-apply the current storage path
        Application.getInstance().setStoragePath(Application.getInstance().getStoragePath());
        // Paired with the unregister in onDestroy. UIEvent posts are delivered to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		LayoutInflater inflater = LayoutInflater.from(this);

        // All four tab indicators use the same layout and differ only in their icon.
        View view_online = inflater.inflate(R.layout.tab_content, null);
        ImageView onlineImage=((ImageView)view_online.findViewById(R.id.tab_imageview));
        onlineImage.setImageResource(R.drawable.ic_format_list_bulleted_white_36pt);

        View view_search = inflater.inflate(R.layout.tab_content, null);
        ImageView searchImage=((ImageView)view_search.findViewById(R.id.tab_imageview));
        searchImage.setImageResource(R.drawable.ic_search_white_36pt);

        View view_favorite = inflater.inflate(R.layout.tab_content, null);
        ImageView favoriteImage=((ImageView)view_favorite.findViewById(R.id.tab_imageview));
        favoriteImage.setImageResource(R.drawable.ic_grade_white_36pt);

        View view_user = inflater.inflate(R.layout.tab_content, null);
        ImageView userImage=((ImageView)view_user.findViewById(R.id.tab_imageview));
        userImage.setImageResource(R.drawable.ic_settings_white_36pt);

        // The order of addTab sets the tab indexes: online 0, search 1, favorite 2, user 3.
        tabHost.addTab(tabHost.newTabSpec("online").setIndicator(view_online), OnlineFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator(view_search), SearchFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("favorite").setIndicator(view_favorite), FavoriteGridFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("user").setIndicator(view_user), ManageFragment.class, null);
        if(DBAction.getMangaCount()>0){
            // Index 2 is the favorite tab. With no stored manga, the first tab stays selected.
            tabHost.setCurrentTab(2);
        }
        LLjobManager=Application.getInstance().getLLJobManager();
        DLjobManager=Application.getInstance().getDLJobManager();

        // Queued on every onCreate, including each time the activity is recreated.
        DLjobManager.addJobInBackground(new UpgradeJob());
	}

    @Override
    public void onDestroy(){
        if(Strings.D){Log.e(TAG, "onDestroy");}
        // Any failure to unregister is swallowed so that super.onDestroy still runs.
        try {EventBus.getDefault().unregister(this);}catch (Throwable t){
            if(Strings.D){Log.e(TAG, "onDestroy: EventBut unregister failed");}
        }
        super.onDestroy();
    }
    /**
     * onStart runs each time the activity becomes visible, so the payload is handled here rather
     * than only once at creation.
     */
    public void onStart(){
        super.onStart();
        if(Strings.D){Log.e(TAG,"onStart");}
        try{
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
                if(Strings.D){Log.e(TAG, "extras:" + extras.toString());}
                String parse_data = extras.getString("com.parse.Data");
                // Removing the payload from the intent stops a later onStart from handling the
                // same push again. Any parse failure after that lands in the catch below.
                getIntent().removeExtra("com.parse.Data");
                // Each field access parses the whole JSON string again. An unknown type matches no
                // branch and does nothing.
                String parse_type=new JSONObject(parse_data).getString("type");
                if(Strings.D){Log.e(TAG, "parse_type:" + parse_type);}
                if(parse_type.equals("update")){
                    //type=update apisite= name= chapter=
                    int parse_apisite=new JSONObject(parse_data).getInt("apisite");
                    String parse_name=new JSONObject(parse_data).getString("name");
                    String parse_chapter=new JSONObject(parse_data).getString("chapter");
                    // Looks up the manga by apisite and name. Only a manga already in the database
                    // gets a refresh job, and the chapter value is only logged.
                    MangaRest.MangaInfo parse_info=DBAction.getManga_toMangaInfo(parse_apisite,parse_name);
                    if(Strings.D){Log.e(TAG, "parse_apisite:" + parse_apisite);}
                    if(Strings.D){Log.e(TAG, "parse_name:" + parse_name);}
                    if(Strings.D){Log.e(TAG, "parse_chapter:" + parse_chapter);}
                    if(parse_info!=null) {LLjobManager.addJobInBackground(new MangaInfoJob(parse_info)); }
                }else if(parse_type.equals("promot")){
                    parse_promot_title=new JSONObject(parse_data).getString("title");
                    parse_promot_msg=new JSONObject(parse_data).getString("msg");
                    parse_promot_url=new JSONObject(parse_data).getString("url");
                    showPromotUrlDialog(parse_promot_title, parse_promot_msg, parse_promot_url);
                }
                else if(parse_type.equals("mangaofday")){
                    // This manga is built entirely from the payload, not from the database, and
                    // its chapter list starts empty.
                    MangaRest.MangaInfo parse_info = new MangaRest.MangaInfo();
                    parse_info.apisite=new JSONObject(parse_data).getInt("apisite");
                    parse_info.name=new JSONObject(parse_data).getString("name");
                    parse_info.detail=new JSONObject(parse_data).getString("detail");
                    parse_info.photo=new JSONObject(parse_data).getString("photo");
                    parse_info.total=new JSONObject(parse_data).getInt("total");
                    parse_info.chapter_max=new JSONObject(parse_data).getInt("chapter_max");
                    parse_info.click=new JSONObject(parse_data).getInt("click");
                    parse_info.chapterinfos=new ArrayList<MangaRest.ChapterInfo>(0);
                    Intent intent = new Intent(this, ProductInfoActivity.class);
                    intent.putExtra(ProductInfoActivity.ARG_ITEM_ID, parse_info);
                    startActivity(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if(Strings.D){Log.e(TAG, "Exception");}
        }
    }
    /**
     * The positive button opens promotUrl with an ACTION_VIEW intent. The negative button has no
     * callback attached.
     */
    public void showPromotUrlDialog(String title,String msg,String promotUrl){
        new MaterialDialog.Builder(this)
                .title(title)
                .content(msg)
                .positiveText(R.string.promoturldialog_ok)
                .negativeText(R.string.promoturldialog_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(promotUrl));
                        startActivity(intent);
                    }
                })
                .show();
    }
    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog){}
    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        if(Strings.D){Log.e(TAG, "onFolderSelection:" + folder.getAbsolutePath());}
        Intent intent = new Intent(this, BrowserLocalActivity.class);
        // Passes the chosen File under the literal key "item_id".
        intent.putExtra("item_id", folder);
        startActivity(intent);
    }
    /**
     * Gives EventBus a UIEvent subscriber method to find when register is called in onCreate.
     * Events arrive on the main thread and are ignored.
     */
    public void onEventMainThread(UIEvent event) {

    }
}
