/*
 * Shows a chapter's page images in a swipeable pager, in either left-to-right or right-to-left
 * reading order, with a bottom seek bar and a "page/total" label. GetPageListTask builds the page
 * list off the main thread, either from a chapter folder on disk or from a JSON API response. It
 * then installs a PhotoPagerAdapter and jumps to the remembered page. Taps, swipes past either
 * edge and the volume keys all pass a 1-based page number to setCurrentPage. Swiping or tapping
 * past the first or last page moves to the neighbouring chapter and reloads the list. The reading
 * position is saved to history when the activity is destroyed, and only for favourites.
 */
package com.cyvira.horiv2.activity;

import static com.cyvira.horiv2.Strings.D;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.cyvira.horiv2.MainConfig;
import com.cyvira.horiv2.R;
import com.cyvira.horiv2.db.DBAction;
import com.cyvira.horiv2.job.Utils;
import com.cyvira.horiv2.models.IHistory;
import com.cyvira.horiv2.util.Base64;
import com.cyvira.horiv2.util.DownloadFile;
import com.cyvira.horiv2.view.BrowserImageViewTouch;
import com.cyvira.horiv2.view.BrowserViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager positions are mirrored in right-to-left mode: position 0 holds the last page. For that
 * reason, every conversion between pager index, seek bar progress and page number branches on
 * mIsLeftToRight.
 */
public class BrowserActivity extends AdActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "BrowserActivity";
	public static final String ARG_ITEM_ID = "item_id";

	private ActionBar mActionBar;
	private GestureDetector mGestureDetector;
	private BrowserViewPager mViewPager;
	private LinearLayout mBottomLayout;
	private TextView mBottomTextView;
	private SeekBar mBottomSeekBar;
	protected ImageLoader mImageLoader;
	private MainConfig.MangaData mData;

	/*** true: left to right, false: right to left */
	private boolean mIsLeftToRight;
	/**
	 * Zero-based page, in reading order, to open once the page list arrives. It comes from history
	 * in onCreate and is reset to 0 whenever another chapter or reading direction is loaded.
	 */
	private int mViewPagerStart = 0;
	private boolean mIsFullscreen = false;
	private SharedPreferences mPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D) Log.e(TAG, "onCreate");

		setContentView(R.layout.activity_browser);
		mAdLayout = (LinearLayout) findViewById(R.id.ad);

		Toolbar toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
		setSupportActionBar(toolbar);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string index, either "0" or "1", in the same form the
		// gesture dialog writes. A missing value defaults to "0", which means left to right.
		mIsLeftToRight = Integer.valueOf(mPreferences.getString(getResources().getString(
			R.string.settings_orientation_key), "0")) == 0;

		if (D) Log.e(TAG, "onCreate:mIsLeftToRight:" + mIsLeftToRight);

		mGestureDetector = new GestureDetector(this, new MyTouchListener());
		mViewPager = (BrowserViewPager) findViewById(R.id.browser_viewpager);
		mViewPager.setOnTouchListener(this);
		// Converts the selected pager position back to a page number. In right-to-left mode with
		// 10 pages, position 9 is page 1.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mIsLeftToRight) setCurrentPage(position + 1);
				else setCurrentPage(mViewPager.getAdapter().getCount() - position);
			}
		});

		// Swiping past pager position 0 means leaving the first page in left-to-right mode, but
		// leaving the last page in right-to-left mode, because positions are mirrored.
		mViewPager.setOnSwipeOutListener(new BrowserViewPager.OnSwipeOutListener() {
			@Override
			public void onSwipeOutAtStart() {
				if (mIsLeftToRight) hitBeginning();
				else hitEnding();
			}

			@Override
			public void onSwipeOutAtEnd() {
				if (mIsLeftToRight) hitEnding();
				else hitBeginning();
			}
		});

		mBottomLayout = (LinearLayout) findViewById(R.id.browser_bottom_layout);
		mBottomTextView = (TextView) findViewById(R.id.browser_bottom_text);
		mBottomSeekBar = (SeekBar) findViewById(R.id.browser_bottom_seekbar);
		// The maximum stays 0 until the page list loads, when onPostExecute sets it to count - 1.
		mBottomSeekBar.setMax(0);
		mBottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are handled, because setCurrentPage itself calls setProgress. In
				// right-to-left mode with max 9, progress 9 becomes page 9 - 9 + 1 = 1.
				if (fromUser) {
					if (mIsLeftToRight) setCurrentPage(progress + 1);
					else setCurrentPage(mBottomSeekBar.getMax() - progress + 1);
				}
			}
		});

		// mData is dereferenced right away and again in the task and in onDestroy, so the intent
		// must carry this extra.
		mData = (MainConfig.MangaData) getIntent().getSerializableExtra(ARG_ITEM_ID);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new RetryImageDownloader(this)).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);

		// Without a history record, the chapter opens at its first page.
		IHistory history = DBAction.getIHistory(mData.getCurrentChapter());
		if (history != null) mViewPagerStart = history.getRemember();
		else mViewPagerStart = 0;

		new GetPageListTask().execute();
	}

	@Override
	protected void onDestroy() {
		if (D) Log.e(TAG, "onDestroy");
		// Frees the in-memory bitmap cache that PhotoPagerAdapter fills; its options keep no disk
		// cache.
		mImageLoader.clearMemoryCache();
		// The saved value is the zero-based page in reading order, which onCreate reads back into
		// mViewPagerStart. In right-to-left mode, pager position p among n pages is saved as n - p
		// - 1. Nothing is saved before the page list has loaded, so the stored page stays.
		if (DBAction.checkMangaInFav(mData.mangainfo) && mViewPager.getAdapter() != null) {
			if (mIsLeftToRight) DBAction.recordHistory(mData.getCurrentChapter(), mViewPager
					.getCurrentItem());
			else {
				DBAction.recordHistory(mData.getCurrentChapter(), mViewPager.getAdapter().getCount()
					- mViewPager.getCurrentItem() - 1);
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_browser_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_browser_gesture:
			if (D) Log.e(TAG, "onOptionsItemSelected:menu_browser_gesture");
			showCustomGestureDialog();
			return true;
		case R.id.menu_browser_rotation:
			if (D) Log.e(TAG, "onOptionsItemSelected:menu_browser_rotation");
			// Toggles between locking the orientation (NOSENSOR) and following the sensor again.
			// The icon is swapped to match the new state.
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
		// No view ids are handled here yet; every click only reaches the debug log.
		int id = v.getId();
		switch (id) {
		default:
			if (D) Log.e(TAG, "onClick:default");
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (D) Log.e(TAG, "onTouch");
		// Both the pager and each page's image view route touches here, so taps reach
		// MyTouchListener wherever they land.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The keys turn no page until the page list has loaded.
		if (mViewPager.getAdapter() == null) return super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// In left-to-right mode, current index + 1 is the current page number, so the extra +
			// 1 moves one page forward.
			if (mIsLeftToRight)
				setCurrentPage(mViewPager.getCurrentItem() + 1 + 1);
			else
				setCurrentPage((mViewPager.getAdapter().getCount() - mViewPager.getCurrentItem() - 1) + 2);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// In left-to-right mode, index - 1 + 1 equals the index, which is the number of the
			// previous page.
			if (mIsLeftToRight)
				setCurrentPage(mViewPager.getCurrentItem() - 1 + 1);
			else
				setCurrentPage((mViewPager.getAdapter().getCount() - mViewPager.getCurrentItem() - 2) + 1);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the 1-based page number in reading order. In right-to-left mode with 10 pages, pager
	 * position 9 gives page 1.
	 */
	public int getCurrentPage() {
		if (mIsLeftToRight) return mViewPager.getCurrentItem() + 1;
		else return mViewPager.getAdapter().getCount() - mViewPager.getCurrentItem();
	}

	private void setCurrentPage(int i) {
		setCurrentPage(i, true);
	}

	/**
	 * Takes a 1-based page number and keeps the pager, seek bar and label in step. In
	 * right-to-left mode with 10 pages, page 1 maps to item and progress 9, and the label reads
	 * "1/10".
	 */
	private void setCurrentPage(int i, boolean smoothScroll) {
		if (mIsLeftToRight) {
			mViewPager.setCurrentItem(i - 1);
			mBottomSeekBar.setProgress(i - 1);
		} else {
			mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - i, smoothScroll);
			mBottomSeekBar.setProgress(mViewPager.getAdapter().getCount() - i);
		}
		String bottomText = i + "/" + mViewPager.getAdapter().getCount();
		mBottomTextView.setText(bottomText);
	}

	private void setFullscreen(boolean value) {
		setFullscreen(value, false);
	}

	/**
	 * In fullscreen, the bottom bar is made INVISIBLE rather than GONE, so the layout keeps its
	 * space and the pager does not resize.
	 */
	private void setFullscreen(boolean value, boolean stable) {
		mIsFullscreen = value;
		if (value) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			if (mActionBar != null) mActionBar.hide();
			mBottomLayout.setVisibility(View.INVISIBLE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(0);
			if (mActionBar != null) mActionBar.show();
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean isFullscreen() {
		return mIsFullscreen;
	}

	private void hitBeginning() {
		if (D) Log.e(TAG, "hitBeginning");
		// Only a successful chapter move starts a reload, opening the new chapter at its first
		// page. Otherwise only a toast is shown.
		boolean moved = mData.moveToPrevChapter();
		if (moved) {
			mViewPagerStart = 0;
			new GetPageListTask().execute();
			Toast.makeText(BrowserActivity.this,
				"Jump to: " + mData.getCurrentChapter().chapter,
				Toast.LENGTH_SHORT).show();
		} else Toast.makeText(BrowserActivity.this, "Begin of all",
			Toast.LENGTH_SHORT).show();
	}

	private void hitEnding() {
		if (D) Log.e(TAG, "hitEnding");
		// Mirrors hitBeginning, but moves to the next chapter.
		boolean moved = mData.moveToNextChapter();
		if (moved) {
			mViewPagerStart = 0;
			new GetPageListTask().execute();
			Toast.makeText(BrowserActivity.this,
				"Jump to: " + mData.getCurrentChapter().chapter,
				Toast.LENGTH_SHORT).show();
		} else Toast.makeText(BrowserActivity.this, "End of all",
			Toast.LENGTH_SHORT).show();
	}

	/**
	 * Picks the progress drawable that matches the reading direction. The old bounds are copied
	 * onto the new drawable so it draws at the bar's current size straight away instead of with
	 * its own unset bounds.
	 */
	private void updateBottomSeekBar() {
		Drawable drawable = mIsLeftToRight ? getResources().getDrawable(R.drawable.reader_nav_progress)
				: getResources().getDrawable(R.drawable.reader_nav_progress_inverse);
		Rect rect = mBottomSeekBar.getProgressDrawable().getBounds();
		mBottomSeekBar.setProgressDrawable(drawable);
		mBottomSeekBar.getProgressDrawable().setBounds(rect);
	}

	private void showCustomGestureDialog() {
		new MaterialDialog.Builder(BrowserActivity.this)
				.title(R.string.browsergesturedialog_title)
				.items(R.array.settings_orientation_entries)
				.itemsCallbackSingleChoice(mIsLeftToRight ? 0 : 1, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						// The chosen index is saved in the same string form that onCreate parses.
						// The whole chapter is then reloaded from the first page, because the
						// pager's position mapping depends on the direction.
						mIsLeftToRight = (which == 0);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(BrowserActivity.this.getResources().getString(
							R.string.settings_orientation_key), String.valueOf(which));
						editor.apply();
						mViewPagerStart = 0;
						new GetPageListTask().execute();
						return true;
					}
				}).positiveText(R.string.browsergesturedialog_ok).show();
	}

	/**
	 * The first tap outside fullscreen only enters fullscreen. After that, the view width is split
	 * into thirds: with width 900, x < 300 is the left zone, x > 600 is the right zone and the
	 * middle exits fullscreen.
	 */
	private class MyTouchListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (!isFullscreen())
				setFullscreen(true, true);
			// Until the page list has loaded there is no page to turn, so any tap shows the bars.
			else if (mViewPager.getAdapter() == null) setFullscreen(false, true);
			else {
				float x = e.getX();
				if (x < BrowserActivity.this.mViewPager.getWidth() / 3.0F) {
					// The left third moves back a page in left-to-right mode but forward in
					// right-to-left mode. At the first or last page, it changes chapter instead.
					if (mIsLeftToRight) {
						if (getCurrentPage() == 1) hitBeginning();
						else setCurrentPage(getCurrentPage() - 1);
					} else {
						if (getCurrentPage() == mViewPager.getAdapter().getCount()) hitEnding();
						else setCurrentPage(getCurrentPage() + 1);
					}
				} else if (x > BrowserActivity.this.mViewPager.getWidth() / 3.0F * 2.0F) {
					if (mIsLeftToRight) {
						if (getCurrentPage() == mViewPager.getAdapter().getCount()) hitEnding();
						else setCurrentPage(getCurrentPage() + 1);
					} else {
						if (getCurrentPage() == 1) hitBeginning();
						else setCurrentPage(getCurrentPage() - 1);
					}
				} else setFullscreen(false, true);
			}
			return true;
		}
	}

	/**
	 * Each chapter change or direction change starts a new task. onPostExecute replaces the
	 * adapter and resets the seek bar for the new list.
	 */
	private class GetPageListTask extends AsyncTask<Object, Void, List<String>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<String> doInBackground(Object... params) {
			String response = null;
			JSONObject responseJSON = null;
			List<String> responselist = null;

			boolean isfavorite = DBAction.checkMangaInFav(mData.mangainfo);

			// status 3: the chapter is stored locally
			if (isfavorite && DBAction.getChapterStatus(mData.getCurrentChapter()) == DBAction.STATUS_DOWNLOAD) {
				responselist = buildImageListFromUri(DownloadFile.getChapterDir(mData.getCurrentChapter()).toString());
			} else {
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("http")
						.encodedAuthority(MainConfig.API_SITES[mData.getCurrentChapter().apisite])
						.appendPath("_c").appendPath(mData.getCurrentChapter().name)
						.appendPath(mData.getCurrentChapter().chapter);
				response = Utils.getProductApiResponse(builder.build().toString());
				try {
					responseJSON = new JSONObject(response);
					// A non-zero "code", as well as any JSON parse error, yields an empty page
					// list instead of failing the task.
					if (responseJSON.getInt("code") == 0) {
						JSONArray pageArray = responseJSON.getJSONArray("pages");
						if (pageArray == null) responselist = new ArrayList<String>(0);
						else {
							responselist = new ArrayList<String>(pageArray.length());
							for (int i = 0; i < pageArray.length(); i++) {
								// Each entry of "pages" is used as-is as an image URI, in array
								// order.
								responselist.add(pageArray.getString(i));
							}
						}
					} else responselist = new ArrayList<String>(0);
				} catch (JSONException e) {
					e.printStackTrace();
					responselist = new ArrayList<String>(0);
				}
			}
			return responselist;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			for (String o : result)
				if (D) Log.e("onPostExecute", o);

			setTitle(mData.getCurrentChapter().chapter);
			// The array stays in reading order; PhotoPagerAdapter mirrors the lookup itself in
			// right-to-left mode.
			mViewPager.setAdapter(new PhotoPagerAdapter(result.toArray(new String[result.size()])));
			mBottomSeekBar.setMax(result.size() - 1);
			// mViewPagerStart is zero-based, so + 1 turns it into the page number that
			// setCurrentPage expects.
			setCurrentPage(mViewPagerStart + 1);
			updateBottomSeekBar();
			// History is reset to 0 for the newly loaded chapter; onDestroy later overwrites it
			// with the actual position.
			if (DBAction.checkMangaInFav(mData.mangainfo))
				DBAction.recordHistory(mData.getCurrentChapter(), 0);
		}

		private List<String> buildImageListFromUri(String uri) {
			List<String> list = new ArrayList<String>();
			File folder = new File(uri);
			if (folder.exists()) {
				File[] files = folder.listFiles();
				if (files != null) {
					Arrays.sort(files, filecomparator);
					for (int i = 0; i < files.length; ++i) {
						if (files[i].isFile()) list.add("file://" + files[i].getPath());
					}
				}
			}
			return list;
		}

		// file names are Base64 encoded; order by the decoded name without its first character
		Comparator<? super File> filecomparator = new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				String lhsName = lhs.getName(), rhsName = rhs.getName();
				lhsName = new String(Base64.decode(lhsName)).substring(1);
				rhsName = new String(Base64.decode(rhsName)).substring(1);
				return lhsName.compareTo(rhsName);
			}
		};

	}

	/**
	 * Each page is one inflated layout holding a zoomable image and a loading spinner. Images are
	 * cached in memory only and decoded as RGB_565.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private String[] images;
		private DisplayImageOptions imageOptions;

		PhotoPagerAdapter(String[] images) {
			this.images = images;
			imageOptions = new DisplayImageOptions.Builder()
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
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as the key object, so identity with
			// the view is the test.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View layout = getLayoutInflater().inflate(R.layout.adapter_browser, view, false);

			BrowserImageViewTouch imageView = (BrowserImageViewTouch) layout.findViewById(R.id.image);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			imageView.setOnTouchListener(BrowserActivity.this);

			final ProgressBar spinner = (ProgressBar) layout.findViewById(R.id.loading);

			// In right-to-left mode, position p shows images[n - p - 1]. With n = 10, page 1 sits
			// at item 9 and loads images[0], which matches setCurrentPage's mapping.
			mImageLoader.displayImage(mIsLeftToRight ? images[position]
					: images[mViewPager.getAdapter().getCount() - position - 1], imageView, imageOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Failure types not listed here leave the message null. The text is
							// only shown as a toast in debug builds, but the spinner is hidden in
							// every case.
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
							default:
								break;
							}
							if (D) Toast.makeText(BrowserActivity.this, message, Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			// The layout is added with match-parent size and also returned as the key object that
			// destroyItem later removes.
			view.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is kept; after a restore, the page list is rebuilt by
			// GetPageListTask instead.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
}
