/*
 * Moves the ".mangashelf" folder from the current storage path to a target path passed in the
 * intent, after checks that stop the move when they fail. onCreate rejects a target equal to the
 * current path, or any chapter still downloading. Otherwise GetFolderdiskSizeTask measures the
 * data off the main thread and shows the Confirm button only if the target has enough free space.
 * Confirm starts CopyDirectoryTask, which copies the folder, deletes the old one and then switches
 * the stored path. All progress and failure text is appended to one message view as numbered steps
 * 1 to 3.
 */
package com.cyvira.horiv2.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvira.horiv2.Application;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.rest.MangaRest;
import com.cyvira.horiv2.util.DownloadFile;

import java.io.File;
import java.io.IOException;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChangeStorageActivity extends AppCompatActivity implements View.OnClickListener{
    private final static String TAG="ChangeStorageActivity";
    public static final String ARG_ITEM_ID = "item_id";
    private TextView mOldDirTextView;
    private TextView mNewDirTextView;
    private TextView mMsgTextView;
    /**
     * Target directory, read from the ARG_ITEM_ID extra. The current directory is always read from
     * Application instead of being cached here.
     */
    private String mNewDir;
    /**
     * Both sizes are the values returned by DownloadFile and are shown to the user with a "G"
     * suffix.
     */
    private double mDataSize;
    private double mFreeSize;
    private ProgressBar mLoadingProgressBar;
    private FancyButton mCancelButton;
    private FancyButton mConfirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changestorage);
        // Show the Up button in the action bar.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.activity_changestorage));

        // Keeps the screen awake while this activity is shown, which covers both the size scan and
        // the copy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(Strings.D){Log.e(TAG, "onCreate");}

        // The path arrives as a Serializable extra, so the sender must put a String under this key
        // or the cast fails.
        mNewDir=(String)getIntent().getSerializableExtra(ARG_ITEM_ID);
        mOldDirTextView=(TextView)findViewById(R.id.changestorage_olddir);
        mNewDirTextView=(TextView)findViewById(R.id.changestorage_newdir);
        mMsgTextView=(TextView)findViewById(R.id.changestorage_msg);
        mLoadingProgressBar=(ProgressBar)findViewById(R.id.changestorage_loading);
        mCancelButton=(FancyButton)findViewById(R.id.changestorage_cancel);
        mConfirmButton=(FancyButton)findViewById(R.id.changestorage_confirm);
        mCancelButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);

        mOldDirTextView.setText(Application.getInstance().getStoragePath());
        mNewDirTextView.setText(mNewDir);

        //检查是否新旧目录一样
        if(Application.getInstance().getStoragePath().equals(mNewDir)){
            mMsgTextView.setText("\nFailed! Storage Path(New) can not be the same as Storage Path(Old)\n");
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            }
        else{
            //检查是否有正在downloading的漫画
            mMsgTextView.setText("Checking...\n");
            // Sums downloading chapters across every stored manga and lists each manga that has
            // any. For example, counts of 3 and 0 print one line and give a total of 3, so the
            // move is refused.
            int count=0;
            for(MangaRest.MangaInfo info:DBAction.getMangaList_toMangaInfo()){
                int downloading_count=DBAction.getChapterCount(info,DBAction.STATUS_DOWNLOADING);
                if(downloading_count>0){
                    mMsgTextView.append(info.name+" has "+downloading_count+" downloading chapters\n");
                }
                count=count+downloading_count;
            }
            if(count>0){
                mMsgTextView.append("\nFailed! You must pause these downloading first\n");
                mLoadingProgressBar.setVisibility(View.INVISIBLE);
            }else{
                // Only this branch continues. The size task decides whether Confirm appears.
                new GetFolderdiskSizeTask().execute();
            }
        }
    }


    public void onDestroy(){
        if(Strings.D){Log.e(TAG, "onDestroy");}
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.changestorage_cancel:
                if(Strings.D){Log.e(TAG, "onClick:changestorage_cancel");}
                finish();
                break;
            case R.id.changestorage_confirm:
                if(Strings.D){Log.e(TAG, "onClick:changestorage_confirm");}
                //在这里复制
                mMsgTextView.append("3. Copying... (Do NOT interrupt the process!)\n");
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                // Hides both buttons so neither can be pressed again while the copy runs.
                mCancelButton.setVisibility(View.INVISIBLE);
                mConfirmButton.setVisibility(View.INVISIBLE);
                new CopyDirectoryTask().execute();
                break;
            default:
                if(Strings.D){Log.e(TAG, "onClick:default");}
                break;
        }
    }

    private class GetFolderdiskSizeTask extends AsyncTask<Object, Void, Double> {
        protected void onPreExecute() {
        }
        protected Double doInBackground(Object... params) {
            // Only the .mangashelf subfolder of the current storage path is measured, and that is
            // also the folder that gets copied.
            return DownloadFile.getFolderdiskSize(new File(Application.getInstance().getStoragePath(),".mangashelf"));
        }
        protected void onPostExecute(Double result) {
            if(Strings.D){
                Log.e("GetFolderdiskSizeTask", "size:"+result+"G");
            }
            mDataSize=result;
            mMsgTextView.setText("1. There are about "+String.format("%.2f", result)+"G data need to be migrated\n");
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            // Free space on the target is read here on the main thread, after the background scan.
            mFreeSize=DownloadFile.getFreediskSize(new File(mNewDir));
            // Requires 1 G of headroom. With 3.20 G of data, 4.50 G free passes (3.20 < 3.50).
            // With 4.10 G free it fails (3.20 < 3.10 is false), and the message asks for 4.20 G.
            if(mDataSize<(mFreeSize-1)){
                mMsgTextView.append("2. There are about "+String.format("%.2f", mFreeSize)+"G free space in Storage Path(New)\n");
                mConfirmButton.setVisibility(View.VISIBLE);
            }else{
                mMsgTextView.append("2. There are only "+String.format("%.2f", mFreeSize)+"G free space in Storage Path(New)\n");
                mMsgTextView.append("\nFailed! Making sure there are "+String.format("%.2f", mDataSize+1)+"G free space in Storage Path(New)\n");
            }
        }
    }
    private class CopyDirectoryTask extends AsyncTask<Object, Void, String> {
        protected void onPreExecute() {
        }
        protected String doInBackground(Object... params) {
            String result="";
            try {
                // Copies into a .mangashelf folder under the new path, so the layout below that
                // folder stays the same.
                DownloadFile.copyDirectory(new File(Application.getInstance().getStoragePath(),".mangashelf"), new File(mNewDir,".mangashelf"));
                // This marker string is compared at both later checks and must be spelled the same
                // in all three places.
                result="Sccuess";
            } catch (IOException e){
                if(Strings.D){Log.e(TAG, "onClick:changestorage_confirm:copyDirectory:failed");}
                result=e.toString();
            }
            if(result.equals("Sccuess")){
                // The old folder is deleted only after the copy returned without an IOException.
                // This still runs on the background thread.
                DownloadFile.deleteDirectory(new File(Application.getInstance().getStoragePath(),".mangashelf"));
            }

            return result;
        }
        protected void onPostExecute(String result) {
            if(Strings.D){Log.e("CopyDirectoryTask", "result:"+result);}
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            if(result.equals("Sccuess")){
                mMsgTextView.append("\nSccuess!");
                // The stored path changes only on success. On failure the old folder was not
                // deleted and the old path stays active.
                Application.getInstance().setStoragePath(mNewDir);
            }else{
                mMsgTextView.append("\nFailed! "+result+"\n");
            }
        }
    }
}
