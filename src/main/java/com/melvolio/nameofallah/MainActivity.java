/*
 * Shows a grid of entries, each with base text and a meaning in the chosen language, loaded from
 * the database as a JSON array and parsed into MeaningItem lists. A drawer switches the language,
 * a tap opens DetailsActivity, and the playlist action plays audio clips cell by cell while
 * highlighting them. The English list is parsed once and is used to map any language's base text
 * to a raw audio resource by its position. playAll, the completion listener and sanitizeGridView
 * share playAllSet, playIndex and gridView. sanitizeGridView resets that state when the language
 * changes and on back or pause. The chosen language is saved in onDestroy and read back in
 * onCreate.
 */
package com.melvolio.nameofallah;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.items.LanguageItem;
import com.items.MeaningItem;
import com.tjeannin.apprate.AppRate;
import com.melvolio.db.DatabaseAccessor;
import com.melvolio.db.DatabaseHelper;
import com.melvolio.utils.ArabicNormalizer;
import com.melvolio.utils.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends SherlockActivity implements
		android.widget.AdapterView.OnItemClickListener {

	private EfficientAdapter efficientAdapter;
	static GridView gridView;
	int gridFirstVisibleItem = 0;
	/**
	 * Index in currentMeaningItems of the next cell to play; it runs one ahead of the cell being
	 * played.
	 */
	int playIndex = 1;

	/**
	 * Set in onCreate and handed out by getInstance.
	 */
	static MainActivity mainActivity;

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;

	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * English entries parsed once; their order decides which numbered audio resource belongs to
	 * which base text.
	 */
	ArrayList<MeaningItem> baseMeaningItem;
	private List<LanguageItem> currentLanguageItem;
	private ArrayList<MeaningItem> currentMeaningItems;

	ArrayList<String> mDrawerListItems;
	private String baseLanguage;
	private String preferredLanguage;
	SharedPreferences sp;

	/**
	 * Computed once in onCreate from the screen width; play-all uses it to detect the start of a
	 * new row.
	 */
	private int gridColumns;

	/**
	 * Set by the first back press and cleared again 2000 ms later by a Handler.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	// App Rater
	int minDayUntilPrompt = 7;
	/**
	 * Thresholds passed to AppRate once the 30 second delay in onCreate has passed.
	 */
	int minLaunchesUntilPrompt = 20;
	private Thread appRateShowdelay;

	/**
	 * True while a play-all sequence runs; the completion listener only advances while it is set.
	 */
	boolean playAllSet = false;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Database setup errors are only printed, and startup goes on to query the database
		// anyway.
		try {
			DatabaseAccessor.initDB(this);
			DatabaseHelper.manageDatabase(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mainActivity = this;
		// English is the base language: its list drives the audio mapping and is the default when
		// no preference is stored.
		baseLanguage = "English";
		baseMeaningItem = new ArrayList<MeaningItem>();
		currentLanguageItem = new ArrayList<LanguageItem>();
		currentMeaningItems = new ArrayList<MeaningItem>();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The drawer shows language names in this list's order, and the drawer click handler
		// indexes the same list by position.
		mDrawerListItems = DatabaseAccessor.getAllLanguages();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.drawer_list_item, mDrawerListItems.toArray(new String[mDrawerListItems.size()]));
		mDrawerList.setAdapter(adapter);

		gridView = (GridView) findViewById(R.id.gridView);
		gridColumns = getGridColumnCount();
		gridView.setNumColumns(gridColumns);

		// Set Gridview Adapter
		efficientAdapter = new EfficientAdapter(this);
		gridView.setAdapter(efficientAdapter);
		gridView.setOnItemClickListener(this);

		// The first row for English holds the JSON array; it is parsed without notifying because
		// the adapter shows currentMeaningItems, not this list.
		String base = DatabaseAccessor.getItemByLang(baseLanguage).get(0)
				.getMeaning();
		parseMeaning(base, baseMeaningItem, false);
		// saving language settings here based on defaults and preference

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to English when no language has been saved yet.
		preferredLanguage = sp.getString("PREFLANGUAGE", baseLanguage);
		setItem(preferredLanguage);
		mDrawerList.setItemChecked(
				mDrawerListItems.indexOf(preferredLanguage), true);

		mDrawerList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						@SuppressWarnings("unchecked")
						String LANG[] = mDrawerListItems
								.toArray(new String[mDrawerListItems.size()]);
						// The adapter was built from mDrawerListItems, so position maps directly
						// to a language name there.
						setItem(LANG[position]);
						// Stops any play-all run and scrolls to the top, because the old playIndex
						// refers to the previous language's list.
						sanitizeGridView();
						mDrawerLayout.closeDrawer(mDrawerList);
					}
				});

		// AppRater Initialization
		final AppRate appRate = new AppRate(this);
		// Waits 30 seconds off the UI thread, then posts the AppRate setup back to the UI thread,
		// which is where its dialog can be shown. onDestroy interrupts the wait.
		appRateShowdelay = new Thread() {
			public void run() {
				try {
					sleep(30000); // delay the dialog for 30seconds
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							appRate.setShowIfAppHasCrashed(false)
									.setMinDaysUntilPrompt(minDayUntilPrompt)
									.setMinLaunchesUntilPrompt(
											minLaunchesUntilPrompt).init();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		appRateShowdelay.start();

	}

	@SuppressLint("InflateParams")
	public void setActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		actionBar.setCustomView(R.layout.custom_actionbar);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.navbar));

		getActionBar().setCustomView(
				getLayoutInflater().inflate(R.layout.custom_actionbar, null),
				new android.app.ActionBar.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
	}

	/**
	 * Returns the instance from the last onCreate, or null before any has run.
	 */
	public static MainActivity getInstance() {
		return mainActivity;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sends the whole current list as a Serializable extra together with the tapped position
		// and language, so DetailsActivity gets every entry as well as the tapped one.
		Intent resultIntent = new Intent(this, DetailsActivity.class);
		resultIntent.putExtra("CURRENT_MEANING_ITEMS", currentMeaningItems);
		resultIntent.putExtra("CURRENT_MEANING_POSITION", position);
		resultIntent.putExtra("CURRENT_LANGUAGE", currentLanguageItem.get(0)
				.getLanguage());
		startActivity(resultIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon toggles the drawer open or shut.
		case android.R.id.home: {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		case R.id.action_playlist: {
			playAll();
			return true;
		}
		case R.id.action_options:
			openOptions();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		setActionBar();

		return true;
	}

	@SuppressWarnings("deprecation")
	private void openOptions() {
		Options newFragment = new Options();
		FragmentManager fm = getFragmentManager();
		newFragment.show(fm, "dialog");
	}

	/**
	 * Starts play-all at the first visible cell. For example, with cell 8 at the top, cell 8 is
	 * highlighted and its clip plays, playIndex becomes 9, and each completion then plays the next
	 * cell. Stopping a scroll restarts from the new top cell, and starting a scroll stops the
	 * audio.
	 */
	private void playAll() {
		playAllSet = true;
		gridFirstVisibleItem = gridView.getFirstVisiblePosition();
		gridView.setSelection(gridFirstVisibleItem);
		playIndex = gridFirstVisibleItem + 1;
		TransitionDrawable transition = new TransitionDrawable(
				new Drawable[] {
						getResources().getDrawable(R.drawable.box_selected),
						getResources().getDrawable(R.drawable.box_nonselected) });
		transition.setCrossFadeEnabled(true);
		// getView tags each base TextView with its base text, so the lookup finds that TextView,
		// and its parent is the cell whose background is animated.
		View v = (View) gridView.findViewWithTag(
				currentMeaningItems.get(gridFirstVisibleItem).getBase())
				.getParent();
		if (v.getVisibility() == View.VISIBLE) {
			v.setBackground(transition);
		}
		// The clip is chosen by matching the displayed base text against the English list, so
		// every language plays the same audio for the same entry.
		PlayerUtils.play(getApplicationContext(), getResourceIdByTag(
				currentMeaningItems.get(gridFirstVisibleItem).getBase(),
				baseMeaningItem));
		// The highlight fades back to unselected over the length of the clip.
		transition.startTransition(PlayerUtils.mPlayer.getDuration());

		setNextMediaForMediaPlayer(PlayerUtils.mPlayer);
		// Replaced on each playAll call and removed by sanitizeGridView.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Gets called every time the ListView stops scrolling
					if (!PlayerUtils.isPlaying()) {
						playAll();
					}
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == SCROLL_STATE_FLING) {
					// Gets called every time the ListView tries to scroll
					if (PlayerUtils.isPlaying()) {
						PlayerUtils.stopPlaying();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Chains playback. Each completion plays the cell at playIndex if it is still on screen, then
	 * registers this listener on the new player, so the chain goes on until the next cell is off
	 * screen or playAllSet is cleared.
	 */
	public void setNextMediaForMediaPlayer(MediaPlayer mPlayer) {

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (playAllSet
						&& gridView.getLastVisiblePosition() >= playIndex) {

					TransitionDrawable transition = new TransitionDrawable(
							new Drawable[] {
									getResources().getDrawable(
											R.drawable.box_selected),
									getResources().getDrawable(
											R.drawable.box_nonselected) });
					transition.setCrossFadeEnabled(true);
					View v = (View) gridView
							.findViewWithTag(
									currentMeaningItems.get(playIndex).getBase())
							.getParent();
					if (v.getVisibility() == View.VISIBLE) {
						v.setBackground(transition);
					}
					// The fade runs 300 ms longer than the clip.
					transition.startTransition(PlayerUtils.mPlayer
							.getDuration() + 300);
					// A playIndex that is a multiple of the column count starts a new row: with 3
					// columns, index 6 scrolls that row to the top over 600 ms.
					if (playAllSet && (playIndex % gridColumns == 0)) {
						gridView.smoothScrollToPositionFromTop(playIndex, 0,
								600);
					}
					// The finished player is stopped before PlayerUtils.play starts the next clip.
					PlayerUtils.stopPlaying();
					PlayerUtils.play(
							getApplicationContext(),
							getResourceIdByTag(currentMeaningItems
									.get(playIndex).getBase(), baseMeaningItem));
					// The listener must be attached to the new player, or playback would stop
					// after this clip.
					setNextMediaForMediaPlayer(PlayerUtils.mPlayer);
					playIndex++;
				} else {
					// Reached when the next cell is below the visible area or play-all was
					// cancelled; the grid goes back to the top and the state is reset.
					Toast.makeText(
							getApplicationContext(),
							"End reached. Moving to the first. Play All to start again.",
							Toast.LENGTH_SHORT).show();
					gridView.smoothScrollToPositionFromTop(0, 0);
					sanitizeGridView();
				}
			}
		});
	}

	/**
	 * Replaces the shown list with the parsed JSON from the language's first row and records the
	 * language so onDestroy can save it.
	 */
	private void setItem(String lang) {
		preferredLanguage = lang;
		currentLanguageItem = DatabaseAccessor.getItemByLang(lang);
		parseMeaning(currentLanguageItem.get(0).getMeaning(),
				currentMeaningItems, true);
		efficientAdapter.notifyDataSetChanged();
	}

	// Parsing the JSON list of meanings
	private void parseMeaning(String meaning, ArrayList<MeaningItem> data,
			Boolean notify) {
		// The list is cleared first, so malformed JSON leaves only the entries parsed before the
		// error.
		data.clear();

		try {
			JSONArray jsonArray = new JSONArray(meaning);
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// Keys that are missing leave empty strings; citation is never read from the JSON
				// and stays empty.
				String base = "";
				String transliteration = "";
				String meaningText = "";
				String citation = "";
				String quote = "";
				if (jsonArray.getJSONObject(i).has("b")) {
					base = jsonObject.getString("b").trim();
				}
				if (jsonArray.getJSONObject(i).has("t")) {
					transliteration = jsonObject.getString("t").trim();
				}
				if (jsonArray.getJSONObject(i).has("m")) {
					meaningText = jsonObject.getString("m").trim();
				}
				if (jsonArray.getJSONObject(i).has("q")) {
					quote = jsonObject.getString("q").trim();
				}
				data.add(new MeaningItem(base, transliteration, meaningText, citation,
						quote));
			}
			// Only the displayed list needs the adapter told; the base list is parsed with notify
			// false.
			if (notify)
				efficientAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Malformed data is ignored; the list keeps what was parsed so far
		}

	}

	/**
	 * Compares Arabic-normalized forms of the base texts and builds a 1-based resource name. A
	 * match at index 0 gives "noa1". With no match the name is "noa100", and getIdentifier returns
	 * 0 if no raw resource has that name.
	 */
	public int getResourceIdByTag(String tag, ArrayList<MeaningItem> data) {
		System.out.println("tag: " + tag);
		int positionInBase = 100;

		for (int i = 0; i < data.size(); i++) {
			System.out.println("data:" + i + " :"
					+ data.get(i).getBase().trim());
			if (new ArabicNormalizer(data.get(i).getBase().trim()).getOutput()
					.equals(new ArabicNormalizer(tag).getOutput().trim())) {

				positionInBase = i + 1;
				break;
			}
		}

		return getResources().getIdentifier("noa" + positionInBase, "raw",
				getPackageName());

	}

	/**
	 * Same normalized matching as getResourceIdByTag, but zero-based against the English list,
	 * returning 99 when nothing matches.
	 */
	public int getBasePosition(String baseArabic) {

		int basePosition = 99;

		for (int i = 0; i < baseMeaningItem.size(); i++) {
			if (new ArabicNormalizer(baseMeaningItem.get(i).getBase().trim())
					.getOutput().equals(
							new ArabicNormalizer(baseArabic).getOutput().trim())) {
				basePosition = i;
				break;
			}
		}

		return basePosition;
	}

	/**
	 * Reads the activity's currentMeaningItems directly, so notifyDataSetChanged must follow any
	 * change to that list.
	 */
	public class EfficientAdapter extends BaseAdapter {
		ViewHolder holder;

		class ViewHolder {
			TextView baseView, meaningView;
		}

		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary
			// calls to findViewById() on each row.

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the view
			// supplied by
			// ListView is null.
			if (convertView == null) {
				// Passing parent with attachToRoot false lets the grid's layout params apply
				// without adding the view twice.
				convertView = mInflater.inflate(R.layout.gridview_container,
						parent, false);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.baseView = (TextView) convertView
						.findViewById(R.id.tvBase);
				holder.meaningView = (TextView) convertView
						.findViewById(R.id.tvMeaning);

				convertView.setTag(holder);

			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			String baseText = currentMeaningItems.get(position).getBase();
			// The tag is what playAll and the completion listener look up; recycled cells are
			// tagged again here with their new text.
			holder.baseView.setTag(baseText);
			holder.baseView.setText(baseText);

			String meaningText = currentMeaningItems.get(position).getMeaning();
			holder.meaningView.setText(meaningText);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell items apart.
			return 0;
		}

		@Override
		public int getCount() {
			return currentMeaningItems.size();
		}

		@Override
		public Object getItem(int position) {
			return currentMeaningItems.get(position);
		}
	}

	/**
	 * Divides the width in pixels by 160 dp in pixels, giving one column per full 160 dp. A 1080
	 * px screen at density 3 is 360 dp, so 2.25 is truncated to 2 columns; a screen narrower than
	 * 160 dp gets 0.
	 */
	private int getGridColumnCount() {
		Point size = new Point();
		float scalefactor = getResources().getDisplayMetrics().density * 160;
		getWindowManager().getDefaultDisplay().getSize(size);
		return (int) (size.x / scalefactor);
	}

	/**
	 * Clears the play-all state and removes the scroll listener, so a later scroll stop no longer
	 * restarts playAll. The player is stopped and dropped only if it is still playing.
	 */
	private void sanitizeGridView() {
		playAllSet = false;
		gridFirstVisibleItem = 0;
		playIndex = 1;
		gridView.smoothScrollToPositionFromTop(0, 0, 500);
		gridView.setOnScrollListener(null);
		if (PlayerUtils.isPlaying()) {
			PlayerUtils.stopPlaying();
			PlayerUtils.mPlayer = null;
		}

	}

	@Override
	public void onBackPressed() {
		sanitizeGridView();

		// The first press shows a warning, and a second press within 2000 ms exits.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.backpress_dialog, Toast.LENGTH_SHORT)
					.show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback and play-all stop whenever the activity leaves the foreground.
		sanitizeGridView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Saves the last chosen language; commit writes synchronously before the database is
		// closed.
		SharedPreferences.Editor edit = sp.edit();
		// Set the values to be saved
		edit.putString("PREFLANGUAGE", preferredLanguage);
		// Commit the changes
		edit.commit();
		DatabaseAccessor.closeDB();
		// Interrupting the sleeping thread throws InterruptedException in it, so AppRate is never
		// set up if the activity ends within 30 seconds.
		appRateShowdelay.interrupt();
		super.onDestroy();
	}

}
