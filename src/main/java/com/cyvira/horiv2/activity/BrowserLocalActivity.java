/*
 * Shows the image files of one local folder as a swipeable full-screen reader with a page counter
 * and seek bar. On creation a background task lists and sorts the folder's files, then builds a
 * pager adapter and jumps to page 1. Pages are numbered from 1 in reading order; for right-to-left
 * reading the adapter shows the images in reverse, so pager item 0 holds the last image. Taps, the
 * seek bar, volume keys and page swipes all route through setCurrentPage, which keeps the pager,
 * seek bar and "page/count" text in step. The reading direction comes from a shared preference and
 * can be changed from a dialog, which rebuilds the list.
 */
package com.cyvira.horiv2.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.Strings;
import com.cyvira.horiv2.util.Base64;
import com.cyvira.horiv2.view.BrowserImageViewTouch;
import com.cyvira.horiv2.view.BrowserViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BrowserLocalActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "BrowserLocalActivity";
    /**
     * Intent extra key; its value must be a serializable File naming the folder to read.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private ActionBar mActionBar;

    private BrowserViewPager mViewPager;
    /**
     * Zero-based page to open once the list is loaded; always reset to 0 before each list load.
     */
    private int mViewPagerStart = 0;

    private LinearLayout mBottomLayout;
    private TextView mBottomTextView;
    private SeekBar mBottomSeekBar;

    private SharedPreferences mPreferences;

    private boolean mIsFullscreen = false;
    /**
     * True when the stored orientation preference parses to 0; every index/page conversion in this
     * class branches on it.
     */
    private boolean mIsLeftToRight;

    private GestureDetector mGestureDetector;

    /**
     * Folder being read, taken from the intent and used by the background task and as the title.
     */
    private File mPath;

    protected ImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Strings.D) Log.e(TAG, "onCreate");

        setContentView(R.layout.activity_browser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string ("0" or "1", written by the gesture dialog) and
        // parsed here; a non-numeric value would throw.
        mIsLeftToRight = (Integer.valueOf(mPreferences.getString(getResources().getString(R.string.settings_orientation_key), "0")) == 0);
        if (Strings.D) Log.e(TAG, "onCreate:mIsLeftToRight:" + mIsLeftToRight);

        // One detector is shared by the pager and every page's image view, so taps on either reach
        // MyTouchListener.
        mGestureDetector = new GestureDetector(this, new MyTouchListener());

        mViewPager = (BrowserViewPager) findViewById(R.id.browser_viewpager);
        mViewPager.setOnTouchListener(this);
        // Turns the selected pager item into a 1-based page; right-to-left, with 10 pages, item 0
        // is page 10 and item 9 is page 1.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mIsLeftToRight) {
                    setCurrentPage(position + 1);
                } else {
                    setCurrentPage(mViewPager.getAdapter().getCount() - position);
                }
            }
        });
        // Swiping past either edge of the pager shows the begin/end toast; which edge counts as
        // the beginning depends on reading direction.
        mViewPager.setOnSwipeOutListener(new BrowserViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
                if (mIsLeftToRight) {
                    hitBeginning();
                } else {
                    hitEnding();
                }
            }

            @Override
            public void onSwipeOutAtEnd() {
                if (mIsLeftToRight) {
                    hitEnding();
                } else {
                    hitBeginning();
                }
            }
        });

        mBottomLayout = (LinearLayout) findViewById(R.id.browser_bottom_layout);
        mBottomTextView = (TextView) findViewById(R.id.browser_bottom_text);
        mBottomSeekBar = (SeekBar) findViewById(R.id.browser_bottom_seekbar);
        // Zero until the list is loaded, when it becomes count minus 1.
        mBottomSeekBar.setMax(0);
        mBottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the page; progress set by setCurrentPage has fromUser
                // false, which avoids a feedback loop.
                if (fromUser) {
                    if (mIsLeftToRight) {
                        setCurrentPage(progress + 1);
                    } else {
                        // Right-to-left, progress equals the pager item index: with 10 pages max
                        // is 9, so progress 0 gives page 9 - 0 + 1 = 10, i.e. item 0.
                        setCurrentPage(mBottomSeekBar.getMax() - progress + 1);
                    }
                }
            }
        });

        mPath = (File) getIntent().getSerializableExtra(ARG_ITEM_ID);
        mImageLoader = ImageLoader.getInstance();
        mViewPagerStart = 0;
        // Loading runs off the main thread; the adapter is set only in onPostExecute, so the pager
        // has no adapter until then.
        new GetPageListTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (Strings.D) Log.e(TAG, "onDestroy");

        // The loader is a process-wide singleton, so this empties the memory cache for every user
        // of it, not just this screen.
        mImageLoader.clearMemoryCache();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_browser_gesture:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_browser_gesture");

                showCustomGestureDialog();
                return true;
            case R.id.menu_browser_rotation:
                if (Strings.D) Log.e(TAG, "onOptionsItemSelected:menu_browser_rotation");

                // Toggles between locking the orientation and following the sensor, swapping the
                // icon to match the new state.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    item.setIcon(R.drawable.ic_screen_lock_rotation_white_36pt);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    item.setIcon(R.drawable.ic_screen_lock_portrait_white_36pt);
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                if (Strings.D) Log.e(TAG, "onClick:default");
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (Strings.D) Log.e(TAG, "onTouch");

        // Returns whatever the detector reports, so an unrecognised gesture leaves the event to
        // the view's own handling.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed to turn pages instead of changing volume. Left-to-right, volume
        // up passes item + 2, i.e. the next item, and volume down passes item, i.e. the previous
        // one. The keys turn no page until the page list has loaded.
        if (mViewPager.getAdapter() == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mIsLeftToRight) {
                    setCurrentPage(mViewPager.getCurrentItem() + 1 + 1);
                } else {
                    setCurrentPage(mViewPager.getAdapter().getCount() - mViewPager.getCurrentItem() - 1 + 2);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mIsLeftToRight) {
                    setCurrentPage(mViewPager.getCurrentItem() - 1 + 1);
                } else {
                    setCurrentPage(mViewPager.getAdapter().getCount() - mViewPager.getCurrentItem() - 2 + 1);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public int getCurrentPage() {
        // Converts the pager item to a 1-based page; right-to-left, with 10 pages, item 2 is page
        // 8.
        return mIsLeftToRight ? mViewPager.getCurrentItem() + 1 : mViewPager.getAdapter().getCount() - mViewPager.getCurrentItem();
    }

    private void setCurrentPage(int page) {
        setCurrentPage(page, true);
    }

    /**
     * Takes a 1-based page in reading order. Left-to-right the item is page - 1; right-to-left it
     * is count - page, so page 1 of 10 is item 9. The seek bar progress always equals the item
     * index, and the text shows e.g. "3/10".
     */
    private void setCurrentPage(int page, boolean smoothScroll) {
        if (mIsLeftToRight) {
            mViewPager.setCurrentItem(page - 1);
            mBottomSeekBar.setProgress(page - 1);
        } else {
            mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - page, smoothScroll);
            mBottomSeekBar.setProgress(mViewPager.getAdapter().getCount() - page);
        }
        String text = page + "/" + mViewPager.getAdapter().getCount();
        mBottomTextView.setText(text);
    }

    private void setFullscreen(boolean enableFullscreen) {
        setFullscreen(enableFullscreen, false);
    }

    /**
     * Full screen hides the status bar via system UI flags, hides the toolbar and makes the bottom
     * bar invisible while it keeps its layout space; mIsFullscreen records the state for tap
     * handling.
     */
    private void setFullscreen(boolean enableFullscreen, boolean animated) {
        mIsFullscreen = enableFullscreen;
        if (enableFullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (mActionBar != null) {
                mActionBar.hide();
            }
            mBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
            if (mActionBar != null) {
                mActionBar.show();
            }
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFullscreen() {
        return mIsFullscreen;
    }

    private void hitBeginning() {
        if (Strings.D) Log.e(TAG, "hitBeginning");

        Toast.makeText(this, "Begin of all", Toast.LENGTH_SHORT).show();
    }

    private void hitEnding() {
        if (Strings.D) Log.e(TAG, "hitEnding");

        Toast.makeText(this, "End of all", Toast.LENGTH_SHORT).show();
    }

    private void updateBottomSeekBar() {
        // Picks a progress drawable matching the reading direction so the filled part of the bar
        // grows from the matching side.
        int progressDrawableId = mIsLeftToRight ? R.drawable.reader_nav_progress : R.drawable.reader_nav_progress_inverse;
        Drawable drawable = getResources().getDrawable(progressDrawableId);
        // The new drawable takes over the old one's bounds so it draws in the same area straight
        // away.
        Rect bounds = mBottomSeekBar.getProgressDrawable().getBounds();
        mBottomSeekBar.setProgressDrawable(drawable);
        mBottomSeekBar.getProgressDrawable().setBounds(bounds);
    }

    private void showCustomGestureDialog() {
        new MaterialDialog.Builder(this).title(R.string.browsergesturedialog_title)
                .items(R.array.settings_orientation_entries)
                .itemsCallbackSingleChoice(mIsLeftToRight ? 0 : 1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 means left-to-right; the index is saved as a string so onCreate
                        // can parse it on the next launch.
                        mIsLeftToRight = (which == 0);

                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString(getResources().getString(R.string.settings_orientation_key), String.valueOf(which));
                        editor.apply();

                        // Reloads the list and rebuilds the adapter so the reversed image order
                        // matches the new direction, going back to page 1.
                        mViewPagerStart = 0;
                        new GetPageListTask().execute();

                        return true;
                    }
                })
                .positiveText(R.string.browsergesturedialog_ok)
                .show();
    }

    /**
     * Splits the view into three equal columns: with a width of 900, x below 300 is the left zone,
     * above 600 the right, anything else the middle.
     */
    private class MyTouchListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // While the bars are showing, the first tap only enters full screen and does not turn
            // a page.
            if (!isFullscreen()) {
                setFullscreen(true, true);

                return true;
            }
            // Until the page list has loaded there is no page to turn, so any tap shows the bars.
            if (mViewPager.getAdapter() == null) {
                setFullscreen(false, true);

                return true;
            }

            float x = e.getX();
            if (x < (mViewPager.getWidth() / 3.0f)) {
                // Left-to-right, the left zone goes back a page; right-to-left it goes forward,
                // since the next page lies to the left.
                if (mIsLeftToRight) {
                    if (getCurrentPage() == 1) {
                        hitBeginning();
                    } else {
                        setCurrentPage(getCurrentPage() - 1);
                    }
                } else {
                    if (getCurrentPage() == mViewPager.getAdapter().getCount()) {
                        hitEnding();
                    } else {
                        setCurrentPage(getCurrentPage() + 1);
                    }
                }
            } else if (x > ((mViewPager.getWidth() / 3.0f) * 2)) {
                if (mIsLeftToRight) {
                    if (getCurrentPage() == mViewPager.getAdapter().getCount()) {
                        hitEnding();
                    } else {
                        setCurrentPage(getCurrentPage() + 1);
                    }
                } else {
                    if (getCurrentPage() == 1) {
                        hitBeginning();
                    } else {
                        setCurrentPage(getCurrentPage() - 1);
                    }
                }
            } else {
                // A tap in the middle column brings back the toolbar and bottom bar.
                setFullscreen(false, true);
            }

            return true;
        }
    }

    private class GetPageListTask extends AsyncTask<Object, Void, List<String>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<String> doInBackground(Object... params) {
            // Runs on a worker thread; only the file system is touched here, all view updates wait
            // for onPostExecute.
            return buildImageListFromUri(mPath.toString());
        }

        @Override
        protected void onPostExecute(List<String> result) {
            for (String uri : result) {
                if (Strings.D) Log.e("onPostExecute", uri);
            }

            // Runs on the main thread; the result is never null but may be empty when the folder
            // is missing or unreadable.
            setTitle(mPath.toString());

            mViewPager.setAdapter(new PhotoPagerAdapter(result.toArray(new String[result.size()])));
            // Seek bar positions run 0 to count - 1, one per pager item.
            mBottomSeekBar.setMax(result.size() - 1);
            setCurrentPage(mViewPagerStart + 1);
            updateBottomSeekBar();
        }

        // file names are Base64; order by the decoded name without its first character
        Comparator<? super File> filecomparator = new Comparator<File>() {
            // Each decoded name is turned into a String with the platform default charset before
            // its first character is dropped; the rest is compared lexicographically, so "10"
            // sorts before "9".
            public int compare(File file1, File file2) {
                String strkey1 = new String(Base64.decode(file1.getName())).substring(1);
                String strkey2 = new String(Base64.decode(file2.getName())).substring(1);

                return strkey1.compareTo(strkey2);
            }
        };

        private List<String> buildImageListFromUri(String url) {
            List<String> tmpList = new ArrayList<>();
            File dir = new File(url);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    Arrays.sort(files, filecomparator);
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile())
                            tmpList.add("file://" + files[i].getPath());
                    }
                }
            }

            return tmpList;
        }
    }

    /**
     * Inflates one zoomable image view per page and loads its image asynchronously; the array is
     * kept in sorted file order and reversed at display time for right-to-left.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private String[] images;
        private DisplayImageOptions imageOptions;

        PhotoPagerAdapter(String[] images) {
            this.images = images;
            // Memory-only caching, since the files are already local; RGB_565 uses 2 bytes per
            // pixel instead of 4, EXIF rotation is applied and images fade in over 300 ms.
            this.imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_cancel_white_48pt_3x)
                    .showImageOnFail(R.drawable.ic_cancel_white_48pt_3x)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the key, so identity with the
            // page view is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final View adapterlayout = getLayoutInflater().inflate(R.layout.adapter_browser, view, false);

            BrowserImageViewTouch imageView = (BrowserImageViewTouch) adapterlayout.findViewById(R.id.image);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // The image view consumes touches for zooming, so taps are fed to the activity's
            // gesture detector from here too.
            imageView.setOnTouchListener(BrowserLocalActivity.this);
            final ProgressBar spinner = (ProgressBar) adapterlayout.findViewById(R.id.loading);

            // Right-to-left, position p shows images[count - p - 1]; with 10 images, item 0 shows
            // images[9], matching page 10.
            mImageLoader.displayImage(mIsLeftToRight ? images[position] : images[mViewPager.getAdapter().getCount() - position - 1], imageView,
                    imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "IO Error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image Decode Error";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Network Error";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown Error";
                                    break;
                            }

                            // The failure message only appears in debug builds; the spinner is
                            // hidden either way.
                            if (Strings.D) Toast.makeText(BrowserLocalActivity.this, message, Toast.LENGTH_SHORT).show();

                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }
                    });

            view.addView(adapterlayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return adapterlayout;
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager does not restore page state from the adapter after
            // recreation.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
}
