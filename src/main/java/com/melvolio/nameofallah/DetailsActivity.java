/*
 * Shows one swipeable page for each meaning item passed in the intent, with a per-page sound and a
 * play-all mode that walks through the pages. onCreate loads the English entry's JSON meaning into
 * baseMeaningItem, which the adapter and the playback code use with MainActivity's lookups to find
 * reference text and raw sound resources. currentPage is written by the page listener and read by
 * playAll. playAllSet lets the completion listener keep chaining, and sanitizeViewPager clears it
 * on pause, back or home. The static ISALIVE flag, set and cleared by the lifecycle methods,
 * decides whether a delayed interstitial ad may still appear.
 */
package com.melvolio.nameofallah;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.items.MeaningItem;
import com.melvolio.db.DatabaseAccessor;
import com.melvolio.utils.CircularViewPagerHandler;
import com.melvolio.utils.PlayerUtils;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams" })
public class DetailsActivity extends SherlockActivity {

	// One entry per page, so getCount and every page index depend on this list.
	private ArrayList<MeaningItem> currentMeaningItems;
	// English entries parsed from JSON, indexed by the base position that MainActivity returns for
	// a page's base text.
	private ArrayList<MeaningItem> baseMeaningItem;
	private String currentLanguage;
	private ViewPager mPager;
	private int currentPage;
	private ViewPagerAdapter adapter;
	
	private InterstitialAd interstitial;
	private Thread admobShowdelay;
	
	
	Timer timer;
	static Boolean ISALIVE;
	// The next page the completion listener will play. playAll sets it to currentPage + 1.
	int playIndex = 1;
	int playStarted = 0;
	// While true, each finished sound starts the next one. Setting it false ends the chain at the
	// next completion.
	private boolean playAllSet = false;
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_layout);
		try {
			DatabaseAccessor.initDB(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle bundle = getIntent().getExtras();

		// Requires the starting intent to carry all three extras. getExtras returns null without
		// them, and the next line would throw.
		currentMeaningItems = (ArrayList<MeaningItem>) bundle
				.getSerializable("CURRENT_MEANING_ITEMS");
		currentPage = bundle.getInt("CURRENT_MEANING_POSITION");
		currentLanguage = bundle.getString("CURRENT_LANGUAGE");

		baseMeaningItem = new ArrayList<>();
		// Throws if no English row exists, because get(0) is called on the result without a check.
		parseMeaning(DatabaseAccessor.getItemByLang("English").get(0).getMeaning());
		mPager = (ViewPager) findViewById(R.id.pager_layout);

		adapter = new ViewPagerAdapter();
		mPager.setAdapter(adapter);

		// Posting runs the jump after onCreate returns, once the adapter is attached and laid out.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mPager.setCurrentItem(currentPage);
			}
		});
		// The pager keeps only one listener, so the one below hands every event to this handler.
		final CircularViewPagerHandler circularHandler = new CircularViewPagerHandler(mPager);
		mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				circularHandler.onPageSelected(position);
				// Reads the page back from the pager, since the circular handler may have moved it
				// to a different page.
				currentPage = mPager.getCurrentItem();

				if (PlayerUtils.isPlaying()) {
					PlayerUtils.stopPlaying();
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				circularHandler.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
				System.out.println("spagescrolled: current: " + currentPage
						+ " position: " + position);
				if (PlayerUtils.isPlaying()) {
					PlayerUtils.stopPlaying();
				}
			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {
				// A drag against either end goes round first, so currentPage is the new page.
				circularHandler.onPageScrollStateChanged(scrollState);
				if (scrollState == ViewPager.SCROLL_STATE_IDLE) {

					// Snaps to the recorded page without animation once scrolling stops.
					mPager.setCurrentItem(currentPage, false);

					// if playallSet
					if (playAllSet && !PlayerUtils.isPlaying()) {
						// Resumes play-all on the page the user settled on, but only when nothing
						// is already playing.
						playAll();
					}

				} else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
					if (PlayerUtils.isPlaying()) {
						PlayerUtils.stopPlaying();
					}
				}

			}
		});
		// admob implementation
		int appStartCount = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("APP_START_COUNT", 1);
		// The counter starts at 1 by default and is incremented and saved on each opening while it
		// is 5 or less, so it is stored as 2 through 6. From the opening that reads 6 onward, an
		// ad is loaded and the counter is no longer written.
		if(appStartCount > 5){
			if(isGooglePlayServiceAvailable(getApplicationContext()))
				loadAdmobAd();}
				else{
					appStartCount++;
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("APP_START_COUNT", appStartCount).commit();
				}
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		setActionBar();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean actionTaken = false;
		switch (item.getItemId()) {
		case R.id.action_playlist:
			playAll();
			actionTaken = true;
			break;
		case R.id.action_options:
			openOptions();
			actionTaken = true;
			break;
		case android.R.id.home:
			// Playback is stopped before leaving, so no sound or play-all chain outlives this
			// screen.
			sanitizeViewPager();
			startActivityAfterCleanup(MainActivity.class);
			actionTaken = true;
			break;
		default:
			actionTaken = super.onOptionsItemSelected(item);
		}
		return actionTaken;
	}

	private void openOptions() {
		FragmentManager manager = getFragmentManager();
		Options alert = new Options();
		alert.show(manager, "dialog");
	}

	private void startActivityAfterCleanup(Class<?> cls) {
		Intent intent = new Intent(getApplicationContext(), cls);
		// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
		// activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return currentMeaningItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.pager_container, collection,
					false);

			TextView tvDisplayBase = (TextView) view
					.findViewById(R.id.tvDisplayBase);
			TextView tvDisplayTrans = (TextView) view
					.findViewById(R.id.tvDisplayTrans);
			TextView tvDisplayMeaning = (TextView) view
					.findViewById(R.id.tvDisplayMeaning);
			TextView tvDisplayQ = (TextView) view.findViewById(R.id.tvDisplayQ);
			ImageView ivPlay = (ImageView) view.findViewById(R.id.pager_play);

			tvDisplayBase.setText(currentMeaningItems.get(position).getBase()
					.trim());
			tvDisplayTrans.setText(currentMeaningItems.get(position)
					.getTransliteration().trim());
			tvDisplayMeaning.setText(currentMeaningItems.get(position)
					.getMeaning().trim());
			tvDisplayQ.setText(currentMeaningItems.get(position).getQ().trim());

			// Finds where the page's trimmed base text sits in MainActivity's base list. That
			// index selects the English reference below and the sound in onClick.
			int basePosition = MainActivity.getInstance().getBasePosition(
					currentMeaningItems.get(position).getBase().trim());

			// Bengali pages keep their own reference. Other languages show the English reference
			// at the same base position when that index is in range, and otherwise keep their own.
			if (currentLanguage.equals("Bengali")) {
				tvDisplayQ.setText(currentMeaningItems.get(position).getQ()
						.trim());
			}

			else {
				if (basePosition < baseMeaningItem.size())
					tvDisplayQ.setText(baseMeaningItem.get(basePosition).getQ()
							.trim());
			}

			// make buttons work
			ivPlay.setTag(currentMeaningItems.get(position).getBase().trim());
			ivPlay.setOnClickListener(this);

			collection.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager) collection).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void onClick(View v) {
			// Builds the raw resource name "noa" + (basePos + 1). For example, basePos 0 gives
			// noa1, and a position at or beyond the item count gives noa100. getIdentifier returns
			// 0 for an unknown name, and then nothing plays. A sound only starts if none is
			// playing.
			String baseArabic = v.getTag().toString();
			int basePos = MainActivity.getInstance().getBasePosition(
					baseArabic);
			try {
				int num;
				if (basePos < currentMeaningItems.size())
					num = basePos + 1;
				else
					num = 100;
				int resourceID = getResources().getIdentifier(
						"noa" + num, "raw", getPackageName());

				if (resourceID != 0) {
					if (!PlayerUtils.isPlaying()) {
						PlayerUtils.play(getApplication(),
								resourceID);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// Plays the current page's sound, then arms the chain. The sound is looked up through
	// MainActivity from the page's base text and the English list.
	public void playAll() {


		// set the sign
		playAllSet = true;

		// next position to play
		playIndex = currentPage + 1;

		// play the sound of the current page
		PlayerUtils.play(getApplicationContext(),
				MainActivity.getInstance().getResourceIdByTag(
						currentMeaningItems.get(currentPage).getBase(),
						baseMeaningItem));

		// Relies on PlayerUtils.mPlayer being the player that play just created, so the listener
		// is attached to the sound that is now running.
		setNextMediaForMediaPlayer(PlayerUtils.mPlayer);
	}

	public void setNextMediaForMediaPlayer(MediaPlayer mPlayer) {
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Moving the pager fires onPageSelected, which stops playback, so the next sound
				// starts only after the move. Example with 5 pages and play-all started on page 2:
				// pages 3 and 4 play and playIndex becomes 5. At the next completion, 5 > 5 fails
				// and the current page equals lastPage 4, so the pager jumps to page 0 and playAll
				// restarts. The loop goes on until playAllSet is cleared.
				int lastPage = mPager.getAdapter().getCount() - 1;

				if (playAllSet && mPager.getAdapter().getCount() > playIndex) {
					// move the view pager to the next page
					mPager.setCurrentItem(playIndex, false);

					// stop playing currently
					PlayerUtils.stopPlaying();

					// play the sound of the next page
					PlayerUtils.play(
							getApplicationContext(),
							MainActivity.getInstance().getResourceIdByTag(
									currentMeaningItems.get(playIndex)
											.getBase(),
									baseMeaningItem));

					// send the new player to itself (recursive)
					setNextMediaForMediaPlayer(PlayerUtils.mPlayer);

					// Advanced after the new sound is started, because that call reads the current
					// value of playIndex.
					playIndex++;

				} else if (playAllSet && mPager.getCurrentItem() == 0) {
					mPager.setCurrentItem(lastPage, false);
					currentPage = lastPage;
					playAll();

				} else if (playAllSet && mPager.getCurrentItem() == lastPage) {
					mPager.setCurrentItem(0, false);
					currentPage = 0;
					playAll();
				}
			}
		});
	}

	// Expects a JSON array of objects with the optional keys b, t, m and q. A missing key becomes
	// an empty string, info is always empty, and values are trimmed. For example, [{"b":" x
	// ","m":"y"}] gives base "x" and meaning "y". A parse error is swallowed, and the list keeps
	// the entries added before it.
	private void parseMeaning(String meaning) {

		baseMeaningItem.clear();

		try {
			String base, transliteration, meaningText, info, reference;

			JSONArray jsonArray = new JSONArray(meaning);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				if (jsonArray.getJSONObject(i).has("b")) {
					base = jsonObject.getString("b").trim();
				} else
					base = "";
				if (jsonArray.getJSONObject(i).has("t"))
					transliteration = jsonObject.getString("t").trim();
				else
					transliteration = "";
				if (jsonArray.getJSONObject(i).has("m"))
					meaningText = jsonObject.getString("m").trim();
				else
					meaningText = "";
				info = "";
				if (jsonArray.getJSONObject(i).has("q"))
					reference = jsonObject.getString("q").trim();
				else
					reference = "";

				MeaningItem item = new MeaningItem(base, transliteration,
						meaningText, info, reference);

				baseMeaningItem.add(item);
			}

		} catch (Exception e) {
		}

	}

	// Installs the custom layout on both the Sherlock action bar and the platform action bar. The
	// platform one uses centered wrap-width, full-height layout params.
	public void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.custom_actionbar);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.navbar));

		getActionBar().setCustomView(
				getLayoutInflater().inflate(R.layout.custom_actionbar, null),
				new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT,
						android.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	// Clearing playAllSet makes any pending completion callback fall through all of its branches.
	// The player reference is dropped only when a sound was actually stopped.
	public void sanitizeViewPager() {
		if (playAllSet) {
			playAllSet = false;
		}
		if (PlayerUtils.isPlaying()) {
			PlayerUtils.stopPlaying();
			PlayerUtils.mPlayer = null;
		}
	}

	// The listener is attached after loadAd is called. A failed load only calls the superclass and
	// shows nothing.
	public void loadAdmobAd() {
		interstitial = new InterstitialAd(getApplicationContext());
	    // Insert the Ad Unit ID
	    interstitial.setAdUnitId(getString(R.string.adUnitId));

	    // Request for Ads
	    AdRequest adRequest = new AdRequest.Builder()
	            .build();

	    // Load ads into Interstitial Ads
	    interstitial.loadAd(adRequest);

	    interstitial.setAdListener(new AdListener() {



			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if(interstitial.isLoaded() ) {
					// The ad is shown 30 s after loading, on the UI thread, and only if ISALIVE is
					// still true. onPostResume sets ISALIVE, while onPause and onDestroy clear it,
					// so an ad never appears after the screen is left. onDestroy interrupts the wait.
					admobShowdelay = new Thread() {
						@Override
						public void run() {
							try {
								sleep(30000);                  
								runOnUiThread(new Runnable() {
									public void run() {
										if(ISALIVE){
										interstitial.show();
										}									
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					admobShowdelay.start();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		}
	
	// Any result code other than SUCCESS counts as unavailable.
	public static boolean isGooglePlayServiceAvailable(Context context) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	@Override
	public void onPause() {
		super.onPause();
		ISALIVE=false;
		sanitizeViewPager();

	}
	@Override
	public void onBackPressed() {
		sanitizeViewPager();
		// The first press stops playback, shows a toast and arms the flag for 2000 ms. A second
		// press within that window performs the normal back action.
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
	protected void onDestroy() {
		ISALIVE=false;
		// Interrupting the sleeping thread ends it before it can post the ad to the UI thread.
		if (admobShowdelay != null)
			admobShowdelay.interrupt();
		super.onDestroy();
	}
	@Override
	protected void onPostResume() {
		 // The flag is set here, after every resume, so an ad whose delay runs out while the
		 // screen is visible may show.
		 ISALIVE=true;
		super.onPostResume();
	}
}
