/*
 * Runs a list screen for one audio playlist: it shows the tracks, forwards button, list,
 * context-menu and options-menu actions to a bound playback service as intents or direct calls,
 * and mirrors that service's state in a seek bar, time labels, a title line and play/pause,
 * shuffle and repeat indicators. onStart binds the playback and cache services and registers three
 * broadcast receivers, and onStop saves the playlist, unbinds and unregisters them, so every
 * service and receiver call relies on that window. The playlist is either built in place or
 * loaded, expanded and saved through a separate playlist manager service, whose broadcasts install
 * the result here. Track details come from asynchronous metadata tasks started by the progress
 * dialog and shown in a details dialog, and the fields they fill survive rotation through the
 * saved instance state.
 */
package nl.lordenia.gims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A single onClick handles every transport and mode button, choosing the action by view id, so
 * each button wired in onCreate must use one of the ids that method tests.
 */
public class Audio114192
	extends SherlockListActivity
	implements View.OnClickListener
{
// Private data------------------------------------------------------------------------------------

	private static boolean sIsFirstRun = true;
	/**
	 * Computed once by the first instance that reaches onCreate with an action bar, then reused by
	 * later instances of the screen in the same process.
	 */
	private static HomeAsUpState sHomeAsUpState = new HomeAsUpState();

	/**
	 * Drives the blinking current-time label while paused; startTimeBlink and stopTimeBlink change
	 * its running flag so its runnable is not posted twice.
	 */
	Blinker timeBlinker;
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable progressRunnable;
	/**
	 * Set by the cache connection; onStart binds again only while it is false, and onStop unbinds
	 * and clears it together with audioCacheService.
	 */
	boolean cacheServiceBound;
	/**
	 * The refresh item of the options menu, kept only when needRefreshAction was true at menu
	 * creation; while it is null, showRefreshProgress can only record the request in
	 * startProgressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * The repeating stream-stats fetch scheduled by fetchStreamInfo; a null value lets the next
	 * scheduled run start a fetch, and onStop cancels and clears it.
	 */
	private MetadataTask trackInfoTask;
	/**
	 * The one-off fetch started while dialog 3 is prepared; cleared by loadTrackInfo or by a
	 * failed asset open, and cancelled in onDestroy.
	 */
	MetadataTask metadataTask;
	/**
	 * The asset descriptor that MetadataLoadTask reads; released when the load ends or is
	 * cancelled.
	 */
	private AssetFileDescriptor trackDescriptor;
	PendingMetadata pendingMetadata;
	private View trackInfoView;
	/**
	 * Set through the service connection; null until the bind completes and again after onDestroy,
	 * so every use checks it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	/**
	 * Scroll state parcel from onRestoreInstanceState, applied once in onResume and then dropped
	 * so a later resume does not jump back to it.
	 */
	private Parcelable listState;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	private Toast toast;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing; saved under
	 * "StatusText" and reapplied in onCreate, and AudioServiceReceiver compares it with the
	 * no-track string.
	 */
	String statusText;
	/**
	 * The item whose details dialog 3 is loading; saved as "GettingTrackInfo" so a recreated
	 * screen repeats the fetch, and cleared once a result or failure is handed on.
	 */
	AudioItem pendingItem;
	/**
	 * The last stream whose stats page ("7.html") gave no answer or no stats. Compared with a
	 * stream URI in isNewTrack to decide whether stream metadata must be fetched again. Saved and
	 * restored under the "LastBad7Html" key.
	 */
	volatile String lastBad7Html;
	/**
	 * Read to decide whether dialog 2 gets its fields filled, its scroll offset saved and its
	 * stream stats fetched again.
	 */
	boolean showingTrackInfo;
	/**
	 * True when showRefreshProgress ran before a refresh menu item existed; onCreateOptionsMenu
	 * then shows the spinner, and hideRefreshProgress clears it.
	 */
	private boolean startProgressPending;
	/**
	 * Whether the options menu keeps the refresh item; set true for playlists that the manager can
	 * expand.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * When true, refreshListAdapter may start track 0 and then clears it; onCreate resets it to
	 * false.
	 */
	boolean pendingScrollRestore;
	Playlist playlist;
	/**
	 * Added to list positions in the click and context-menu handlers to turn a row position into a
	 * playlist index.
	 */
	private int listOffset;
	/**
	 * Vertical scroll of dialog 2, saved as "TrackInfoScrollY" and read back when the screen is
	 * recreated.
	 */
	int trackInfoScrollY;
	/**
	 * Together with serviceBinding, keeps onStart and playTrack from binding the playback service
	 * twice; onStop resets both after unbinding.
	 */
	boolean serviceConnected;
	private boolean serviceBinding;
	/**
	 * Text of the details dialog 2 rows; a null or empty value hides the matching row in
	 * onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * These flags gate both the context-menu entries and their handlers; the constructor turns all
	 * of them on.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareActionEnabled;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	boolean timeHidden;
	/**
	 * Created in the constructor, so it posts to the thread that built the activity; used to
	 * deliver metadata results and errors after the current call has returned.
	 */
	private final Handler handler;
	/**
	 * -1 until onCreate looks up this screen's index; a negative value skips list navigation in
	 * the action bar.
	 */
	int playerIndex;
	/**
	 * Set when the activity hands over a non-configuration instance and reset in every onPause.
	 */
	private boolean retainingConfig;
	private TrackType playerType;
	/**
	 * Display rotation read at the end of onCreate; stays -1 when no default display is returned.
	 */
	private int rotation;

// Public methods----------------------------------------------------------------------------------

	@Override
	public void onBackPressed()
	{
		// The shared helper sees the back press before the framework finishes the activity.
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

// Constructors------------------------------------------------------------------------------------

	public Audio114192()
	{
		super();
		// Connections, runnables and the handler are built here, before onCreate, so they exist by
		// the time onStart binds and registers.
		audioConnection = new AudioServiceConnection(this);
		cacheConnection = new CacheServiceConnection(this);
		timeBlinker = new Blinker(new BlinkRunnable(this));
		progressRunnable = new ProgressUpdater(this);
		// The constructor sets -1, so each new instance looks its index up again in onCreate.
		playerIndex = -1;
		playerType = TrackType.STREAM;
		toast = null;
		serviceConnected = false;
		serviceBinding = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareActionEnabled = true;
		timeHidden = false;
		handler = new Handler();
		rotation = -1;
	}

// View.OnClickListener methods--------------------------------------------------------------------

	@Override
	public void onClick(View v)
	{
		if (v != null) {
		// Audio widget buttons
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is pointed at this screen's playlist before playing, so Play
					// always starts from this list; the index is the playlist's current one, or 0
					// without a playlist, and player type 0 is sent every time.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
					int trackIndex;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					} else {
						trackIndex = 0;
					}
					intent.putExtra("nl.lordenia.gims.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("nl.lordenia.gims.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service already plays this playlist it moves to the previous track
				// itself; otherwise only the local cursor moves and the list redraws to show the
				// new current row, without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter =
						(BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter =
						(BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a click from it turns shuffle
				// off.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each click steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF; for example two
				// clicks from OFF leave ALL_TRACKS with its toast.
				switch (repeatMode) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

// SherlockListActivity methods--------------------------------------------------------------------

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The item id holds the raw list row, as added by onCreateContextMenu, and the group id
		// picks the action; an id of -1 goes straight to the superclass.
		boolean handled;
		int position = item.getItemId();
		if (position != -1) {
			// With listOffset 0, row 2 becomes playlist index 2.
			position += listOffset;
			switch (item.getGroupId()) {
				// Groups 1 to 3 set the row as ringtone, notification or alarm sound, each only
				// while its flag is on; setRingtoneFromItem makes the checks and reports failures
				// with toasts.
				case 1 :
					if (ringtoneEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2 :
					if (notificationEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3 :
					if (alarmEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4 :
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String prefix = getNowPlayingText(audioItem);
								// Falls back to naming the screen's title when no track text was
								// built.
								if (prefix.length() == 0) {
									prefix = getString(R.string.listening_to,
										ActionBarUtils.getActivityTitle(this, playerIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, prefix);
							} else {
								Toast.makeText
									(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText
								(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Group 6 records the item and opens progress dialog 3; onPrepareDialog then
				// starts the metadata fetch for pendingItem.
				case 6 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Group 11 downloads into the cache and plays afterwards, group 12 only downloads;
				// both skip streams and items that are not downloadable, and when the cache
				// service is not bound the same request is sent as an intent that starts it.
				case 11 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null &&
							audioItem.isDownloadable() &&
							audioItem.getType().isStream() != true) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent
									("nl.lordenia.gims.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra
									("nl.lordenia.gims.extra.FROM_URI", audioItem.getUri());
								intent.putExtra
									("nl.lordenia.gims.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null &&
							audioItem.isDownloadable() &&
							audioItem.getType().isStream() != true) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent
									("nl.lordenia.gims.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra
									("nl.lordenia.gims.extra.FROM_URI", audioItem.getUri());
								intent.putExtra
									("nl.lordenia.gims.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service, so nothing happens while it is
				// unbound.
				case 13 :
					if (playlist != null &&
						audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14 :
					playTrack(position);
					break;
				case 15 :
					playTrack(position);
					break;
				// Pause and stop apply only when the row is the service's current track on this
				// same playlist; auto-advance is switched off first so the service does not move
				// on by itself.
				case 16 :
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoAdvance(false);
							Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17 :
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoAdvance(false);
							Intent intent = new Intent
								(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// For the service's current track, playback seeks to 0 and the cached resume point
				// is reset; for any other row only the cached point is reset, and only when the
				// cache service is bound. The list redraws only when one of these happened.
				case 18 :
					if (audioService != null && playlist != null) {
						boolean refresh = false;
						if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoAdvance(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							refresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							refresh = true;
						}
						if (refresh == true) {
							BaseAdapter listAdapter =
								(BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached copy, through an intent that starts the cache service when it
				// is not bound.
				case 19 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService == null) {
								Intent intent = new Intent
									("nl.lordenia.gims.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra
									("nl.lordenia.gims.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							} else {
								audioCacheService.deleteFromCache(audioItem.getUri());
							}
						}
					}
					break;
				// Unknown groups return the superclass result directly, so they never reach
				// handled = true.
				default :
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls, action bar and list first, then restores saved fields, then decides how
	 * the playlist is obtained: nothing is started while the manager is busy, a saved playlist is
	 * loaded when the list is expandable, and otherwise it is built at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// The inflated view keeps the id given in its own layout.
			musicControlsStub.setInflatedId(View.NO_ID);
			View controlsView = musicControlsStub.inflate();
			if (controlsView != null) {
				TextView textView = (TextView)controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					// Short colour forms are expanded digit by digit before parsing, so "#abc"
					// would become "#aabbcc"; this value has seven characters and is parsed as it
					// is.
					String textColor = "#bebebe";
					try {
						if (textColor.charAt(0) == '#') {
							switch (textColor.length()) {
								// Expand the short #rgb and #argb forms to two digits per channel
								case 4 :
								case 5 :
									final StringBuilder sb = new StringBuilder();
									sb.append("#");
									for (int i = 1; i < textColor.length(); i += 1) {
										final char cc = textColor.charAt(i);
										sb.append(cc);
										sb.append(cc);
									}
									textColor = sb.toString();
									break;
								default :
									// Other lengths go to Color.parseColor as they are
									break;
							}
						}
						textView.setTextColor(Color.parseColor(textColor));
					} catch (IllegalArgumentException e) {
					// invalid color, keep the default
					}
				}
			} else {
				// Without an inflated controls view the stub is hidden so it takes no space.
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		// Play and pause are kept in fields because updatePlayPauseButtons swaps their visibility
		// later; the other buttons are only wired here.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton)findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		if (playerIndex == -1) {
			playerIndex = ActionBarUtils.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Work out once whether home-as-up applies
			HomeAsUpState upState = sHomeAsUpState;
			if (upState.initialized == false) {
				upState.useHomeAsUp = ActionBarUtils.getUpClass(this) != null;
				upState.initialized = true;
			}
			ActionBarUtils.setupActionBar
				(actionBar, false, upState.useHomeAsUp);
			// Screens with a non-negative index get a drop-down of screen titles in the action
			// bar; onStart selects this screen's entry in it.
			if (playerIndex >= 0) {
				if (actionBar != null) {
					Context context = actionBar.getThemedContext();
					ArrayAdapter<
						CharSequence> list = ArrayAdapter.createFromResource
						(context,
							R.array.activity_000_titles,
							R.layout.sherlock_spinner_dropdown_item);
					list.setDropDownViewResource
						(R.layout.sherlock_spinner_dropdown_item);
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
					actionBar.setListNavigationCallbacks
						(list, new NavigationListener(context, playerIndex, this, actionBar));
				}
			}
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB value: alpha 0x7f, about half opacity, over a dark grey.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		boolean isGettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means dialog 3 was loading; otherwise a fetch counts as in
			// progress only if dialog 2 was showing.
			if (pendingItem != null) {
				isGettingTrackInfo = true;
			} else {
				isGettingTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressPending =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean
				("PlaylistIsExpandable");
		}
		pendingScrollRestore = false;
		if (Audio114192_PlaylistManager.isBusy(this) != true) {
		// Load the saved playlist if it can be expanded, otherwise build it now
			playlistExpandable = Playlist.isExpandable(this);
			if (playlistExpandable) {
			// Start getting from saved file
				needRefreshAction = true;
				long maxAgeMillisecs;
				// Without a restored dialog, a saved playlist up to 24 hours old is accepted: 1000
				// × 60 × 60 × 24 = 86,400,000 ms.
				if (showingTrackInfo == false && isGettingTrackInfo == false) {
					maxAgeMillisecs = 1000 * 60 * 60 * 24;
				} else {
				// Ignore max age when restoring track info state
					maxAgeMillisecs = 0;
				}
				startPlaylistLoad(maxAgeMillisecs);
			} else {
				// A playlist that cannot be expanded is built from the asset folder right away and
				// shown without waiting for a broadcast.
				playlist = new PlaylistBuilder(this)
					.setPath("Audio114192/playlist_567100_266178_114192")
					.setContext
						(this)
					.setBuildMode(BuildMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter(listView);
			}
		} else {
			// While the manager is busy its broadcast will install the playlist; a fresh start
			// still decides whether the refresh action is needed, and a restored one keeps its
			// saved flags.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this);
				needRefreshAction = playlistExpandable;
			}
			if (Audio114192_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.setupContentLayout(this, (LinearLayout)findViewById(R.id
			.contentLayout));
		ActivityHelper.onCreate(this);
		final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * The menu item ids carry the raw row position, which onContextItemSelected offsets again; the
	 * details entry appears only when the row has an item and the ringtone entry only on devices
	 * with a phone. Positions outside the playlist get no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		position += listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				if (isPhoneAvailable()) {
					menu.add
						(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add
					(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add
					(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add
					(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track details, 3 the indeterminate progress shown while
	 * details load.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
			case 0 : {
				LayoutInflater inflater;
				AlertDialog.Builder builder;
				final String tempTitle =
					getString
						(R.string.about_dialog_title, getString(R.string.app_name));
				// The about box inflates with its own theme so its views pick up that style.
				Context context = new ContextThemeWrapper
					(this, R.style.AboutDialog);
				inflater = LayoutInflater.from(context);
				View aboutView = inflater.inflate
					(R.layout.about_dialog, null);
				String temp;
				TextView textView;
				TextView label = (TextView)aboutView.findViewById
					(R.id.app_version);
				if (label != null) {
					String version = VersionUtils.getVersionName(this);
					temp = getString(R.string.about_dialog_app_version, version);
					label
						.setText(Html.fromHtml(temp));
				}
				textView = (TextView)aboutView.findViewById(R.id.app_developer);
				if (textView != null) {
					temp = "<b>Sample Studio</b>";
					temp = getString(R.string.about_dialog_developed_by, temp);
					textView.setText(Html.fromHtml(temp));
					textView.setVisibility(View.VISIBLE);
				}
				label = (TextView)aboutView.findViewById
					(R.id.build_version);
				if (label != null) {
					temp = "4.6.2/336";
					label.setText(getString(R.string.about_dialog_build_version, temp));
				}
				label = (TextView)aboutView.findViewById(R.id.copyright);
				if (label != null) {
					temp = "2016";
					temp = getString(R.string.about_dialog_copyright, temp);
					label.setText(temp);
				}
				// Only the separator is shown; the remaining optional panels of the about layout
				// are hidden.
				View view = aboutView.findViewById(R.id.about_separator);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				view = aboutView.findViewById(R.id.about_andromo);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				view = aboutView.findViewById(R.id.andromo_logo);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				view = aboutView.findViewById(R.id.andromo_banner);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				textView = (TextView)aboutView.findViewById(R.id.custom_text);
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
				Analytics.init();
				view = aboutView.findViewById(R.id.analytics_notice);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				builder = new AlertDialog.Builder(context);
				dialog = builder.setTitle(tempTitle)
					.setView(aboutView)
					.setPositiveButton(android.R.string.ok, null)
					.setIcon(R.drawable.ic_launcher_icon)
					.create();
				break;
			}
			case 2 : {
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept so onPrepareDialog can fill the fields and onSaveInstanceState can read the
				// scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton
						(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener
						(new DialogCancelListener(this))
					.create();
				break;
			}
			case 3 : {
				// Cancelling this dialog goes to LoadCancelListener, which is given this activity.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener
					(new LoadCancelListener(this));
				break;
			}
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is created when the menu is built, so it carries the now-playing text of
	 * that moment; share history is kept in "share_history.xml".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The running metadata fetch is cancelled and the background image drawables are cleared so
	 * they are released with the activity.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id)
	{
		// Negative indexes are ignored; for example row 3 with offset 0 plays playlist index 3.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, view, position, id);
	}

// Options menu methods----------------------------------------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The first switch handles the screen's own items; shuffle items change the mode but leave
		// handled false, so they and any unmatched item fall through to home, about and finally
		// the superclass, whose false answer is returned.
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop :
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh :
				// The list position is stored before the playlist is rebuilt, so
				// refreshListAdapter can scroll back to it.
				savePlayerState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share :
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			// Always answers with a "no current track" toast.
			case R.id.goto_current_track :
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		if (handled == false) {
			switch (item.getItemId()) {
				case android.R.id.home : {
					// A missing parent intent leaves handled false, so the superclass gets the
					// item.
					Intent upIntent = NavUtils.getParentActivityIntent(this);

					if (upIntent == null) {
						break;
					}
					// Replace the parent intent with one for the up class
					String className = upIntent.getComponent().getClassName();
					if (ActionBarUtils.isAlias(className)) {
						Class upClass = ActionBarUtils.getUpClass(this);
						// When getUpClass finds nothing, a warning is logged and the item is left
						// to the superclass.
						if (upClass == null) {
							Log.w
								("ActionBarUtils",
									"No valid parent -- getUpClass() returned null.");
							break;
						}
						upIntent = new Intent(Intent.ACTION_MAIN)
							.setClassName(this, upClass
								.getName());
					}
					// Marks the intent as reached by up navigation.
					upIntent.putExtra("HomeAsUp", true);
					// A new back stack is built when the parent needs its own task; otherwise the
					// parent is brought forward with clear-top, except that the dashboard is
					// skipped when canNavigateToDashboard is false.
					if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
						TaskStackBuilder.create(this)
							.addNextIntentWithParentStack(upIntent)
							.startActivities();
					} else {
						final String name = "nl.lordenia.gims.Dashboard_000";
						className = upIntent.getComponent().getClassName();
						if ((!name.equals(className)) || ActionBarUtils.canNavigateToDashboard()) {
							upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
							AdLauncher.launch(this, upIntent);
						}
					}
					handled = true;
					break;
				}
				case R.id.about :
					showDialog(0);
					handled = true;
					break;
			}
			if (handled == false) {
				handled = super.onOptionsItemSelected(item);
				if (handled == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every pause stores the list position, player state and current track, so a later
	 * refreshListAdapter restores the scroll.
	 */
	@Override
	protected void onPause()
	{
		ActivityHelper.onPause(this);
		super.onPause();

		savePlayerState();

		retainingConfig = false;
	}

	/**
	 * For dialog 2 the saved text fields are copied into the views; for dialog 3 the metadata
	 * fetch for pendingItem starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo == true) {
				if (trackInfoView != null) {
					TextView view = (TextView)trackInfoView.findViewById
						(R.id.title_text);
					if (view != null) {
						// An empty or missing title shows the "no title" string instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							view.setText(trackInfoTitle);
						} else {
							view.setText(getString(R.string.track_has_no_title));
						}
					}
					View linkedLabel = trackInfoView.findViewById(R.id.artist_heading);
					View linkedLine = trackInfoView.findViewById(R.id.artist_line);
					TextView linkedField = (TextView)trackInfoView.findViewById
						(R.id.artist_text);
					// Each optional field has a heading, a divider line and a text view that are
					// shown or hidden together, so an empty artist removes the whole row.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.VISIBLE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.VISIBLE);
						}
						if (linkedField != null) {
							linkedField.setText(trackInfoArtist);
							linkedField.setVisibility(View.VISIBLE);
						}
					} else {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.GONE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.GONE);
						}
						if (linkedField != null) {
							linkedField.setVisibility(View.GONE);
						}
					}
					linkedLabel = trackInfoView.findViewById(R.id.album_heading);
					linkedLine = trackInfoView.findViewById(R.id.album_line);
					linkedField = (TextView)trackInfoView.findViewById
						(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.VISIBLE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.VISIBLE);
						}
						if (linkedField != null) {
							linkedField.setText(trackInfoAlbum);
							linkedField.setVisibility(View.VISIBLE);
						}
					} else {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.GONE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.GONE);
						}
						if (linkedField != null) {
							linkedField.setVisibility(View.GONE);
						}
					}
					linkedLabel = trackInfoView.findViewById
						(R.id.year_heading);
					linkedLine = trackInfoView.findViewById
						(R.id.year_line);
					linkedField = (TextView)trackInfoView.findViewById
						(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.VISIBLE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.VISIBLE);
						}
						if (linkedField != null) {
							linkedField.setText(trackInfoYear);
							linkedField.setVisibility(View.VISIBLE);
						}
					} else {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.GONE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.GONE);
						}
						if (linkedField != null) {
							linkedField.setVisibility(View.GONE);
						}
					}
					linkedLabel = trackInfoView.findViewById
						(R.id.shoutcast_heading);
					linkedLine = trackInfoView.findViewById
						(R.id.shoutcast_line);
					linkedField = (TextView)trackInfoView.findViewById
						(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.VISIBLE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.VISIBLE);
						}
						if (linkedField != null) {
							linkedField.setText(trackInfoShoutcast);
							linkedField.setVisibility(View.VISIBLE);
						}
					} else {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.GONE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.GONE);
						}
						if (linkedField != null) {
							linkedField.setVisibility(View.GONE);
						}
					}
					linkedLabel = trackInfoView.findViewById
						(R.id.description_heading);
					linkedLine = trackInfoView.findViewById
						(R.id.description_line);
					linkedField = (TextView)trackInfoView.findViewById
						(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.VISIBLE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.VISIBLE);
						}
						if (linkedField != null) {
							linkedField.setText(trackInfoDescription);
							linkedField.setVisibility(View.VISIBLE);
							// Posting defers the scroll until the view has been laid out with the
							// new text.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post
									(new ScrollToPositionRunnable
										(this,
											scrollView));
							}
						}
					} else {
						if (linkedLabel != null) {
							linkedLabel.setVisibility(View.GONE);
						}
						if (linkedLine != null) {
							linkedLine.setVisibility(View.GONE);
						}
						if (linkedField != null) {
							linkedField.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// For streams, metadata is fetched only when the URI differs from
				// lastBad7Html. Otherwise the dialog gets an empty result straight away.
				if (item.getType().isStream()) {
					if (isNewTrack(item.getUri())) {
						pendingItem = item;
						// Stream stats arrive through TrackErrorListener, which is given the item.
						TrackErrorListener listener = new TrackErrorListener
							(this, item);
						IcyMetadataTask icyTask = new IcyMetadataTask(listener);
						metadataTask = icyTask;
						icyTask.execute(item.getUri());
					} else {
						loadTrackInfo(item, TrackMetadataResult.none());
					}
				} else {
					pendingItem = item;
					MetadataCallback metadataCallback = new MetadataCallback
						(this, item);
					// Asset tracks are read through a descriptor kept in trackDescriptor until
					// releaseTrackDescriptor closes it; other files are read from their URI.
					if (item.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(metadataCallback);
						this.metadataTask = metadataTask;
						try {
							// Until the saved playlist is back (a restored dialog), the folder is the
							// one that this screen builds its playlist from.
							String folder = playlist != null ? playlist.getFolder()
								: "Audio114192/playlist_567100_266178_114192";
							AssetFileDescriptor descriptor = getAssets()
								.openFd(item.getAssetPath(folder));
							trackDescriptor = descriptor;
							metadataTask.execute(new AssetFileDescriptor[] {descriptor});
						} catch (IOException e) {
							e.printStackTrace();
							this.metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								Runnable finishRunnable = new NoMetadataRunnable
									(this, item);
								handler.post(finishRunnable);
							}
						}
					} else {
						UrlMetadataTask urlTask = new UrlMetadataTask(metadataCallback);
						metadataTask = urlTask;
						urlTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// Without a pending item there is nothing to fetch, so a toast about the failure
				// is posted.
				handler.post(new UnableToLoadToast(this));
			}
		}
	}

	/**
	 * Checks the submenu entry that matches the stored modes each time the menu opens; an unknown
	 * repeat mode falls back to the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item;
		SubMenu submenu;
		MenuItem menuItem;
		RepeatMode repeatMode;
		PlaylistMode shuffleMode;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				shuffleMode = getShuffleMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					menuItem = submenu.findItem(R.id.shuffle_mode_off);
				} else {
					menuItem = submenu.findItem(R.id.shuffle_mode_on);
				}
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF :
						menuItem = submenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK :
						menuItem = submenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS :
						menuItem = submenu.findItem(R.id.repeat_mode_all);
						break;
					default :
						menuItem = submenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status starts a new expansion and a
	 * SAVED status reloads the file if it is at most 86,400,000 ms (24 hours) old.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			ErrorType status = Audio114192_PlaylistManager
				.getStatus(this);
			if (status == ErrorType.EXPANDED) {
				expandPlaylist();
			} else if (status == ErrorType.SAVED) {
				long maxAgeMillisecs = 86400000L;
				startPlaylistLoad(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys here mirror those read in onCreate; the list scroll state is read back separately
	 * in onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while dialog 2 is showing; otherwise onCreate reads the
		// default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState
			.putBoolean("StartProgressWhenActionReady", startProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binding and receiver registration run on every start and are undone in onStop; the flag and
	 * null checks stop a double bind or registration.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && playerIndex >= 0) {
			actionBar.setSelectedNavigationItem(playerIndex);
		}
		playerType = PodcastPreferences.getTrackType(this);
		// serviceBinding is set before bindService so a second call before the connection answers
		// does not bind again.
		if (serviceConnected == false && serviceBinding == false) {
			serviceBinding = true;
			Intent intent = new Intent
				("nl.lordenia.gims.audio.action.START",
					null,
					this,
					AudioService.class);
			// Player type 0 is sent with the bind, the same value the Play button sends.
			intent.putExtra("nl.lordenia.gims.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service; its connection sets
		// cacheServiceBound.
		if (cacheServiceBound == false) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter
				("nl.lordenia.gims.broadcast.STATE_CHANGED");
			intentFilter.addAction("nl.lordenia.gims.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("nl.lordenia.gims.broadcast.POSITION_CHANGED");
			intentFilter.addAction("nl.lordenia.gims.broadcast.TRACK_CHANGED");
			intentFilter.addAction("nl.lordenia.gims.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter
				("nl.lordenia.gims.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("nl.lordenia.gims.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				"nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.PLAYLIST_LOADED"
			);
			intentFilter.addAction
				("nl.lordenia.gims.Audio114192.PlaylistManager"
					+ ".broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction
				("nl.lordenia.gims.Audio114192.PlaylistManager"
					+ ".broadcast.PLAYLIST_SAVED");
			intentFilter.addAction
				("nl.lordenia.gims.Audio114192.PlaylistManager"
					+ ".broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Brings the controls in line with the service, which may have changed while the screen
		// was stopped.
		updateSeekBar();
	}

	/**
	 * The playlist is saved unless the manager is already saving; then the stats fetch stops, both
	 * services are unbound, the receivers are unregistered and the spinner is hidden.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Audio114192_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceConnected == true) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceBound == true) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping the cached views makes the next updateSeekBar look them up again and rewrite
		// the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHelper.onStop(this);
	}

// Package methods---------------------------------------------------------------------------------

	final void expandPlaylist()
	{
		// A fresh playlist is built from the asset folder and placed in the manager's static slot,
		// and the intent names the resource arrays of file names, titles, descriptions and track
		// types, the JSON file name and a request to save after expanding.
		Intent intent = new Intent
			("nl.lordenia.gims.Audio114192.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio114192_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder
			(this)
			.setPath("Audio114192/playlist_567100_266178_114192")
			.setBuildMode(BuildMode.AUTOMATIC)
			.setPlaylistMode
				(getShuffleMode())
			.setRepeatMode
				(getRepeatMode())
			.setOwner
				(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio114192_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra
				("nl.lordenia.gims.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio114192_track_files);
			intent.putExtra
				("nl.lordenia.gims.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio114192_track_titles);
			intent.putExtra
				("nl.lordenia.gims.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio114192_track_descriptions);
			intent.putExtra
				("nl.lordenia.gims.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio114192_track_types);
			intent.putExtra
				("nl.lordenia.gims.PlaylistManager.extra.FILENAME",
					"Audio114192_playlist.json");
			intent.putExtra
				("nl.lordenia.gims.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built the user is told and the list is redrawn with the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Prefers the stored choice over the playlist or service, so menus, indicators and new
	 * playlists all follow what the user last picked.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		// Stored by enum name in the shared "nl.lordenia.gims.AudioActivity" file, with OFF when the
		// key is absent. valueOf throws IllegalArgumentException for an unknown name. The
		// fallbacks below run only when no preferences object is returned.
		SharedPreferences prefs = getSharedPreferences("nl.lordenia.gims.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
				repeatMode = RepeatMode.valueOf(prefs.getString
					("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode under the "PLAYLIST_MODE" key with SEQUENTIAL as default;
	 * valueOf throws for an unknown name.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences
			("nl.lordenia.gims.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlaylistMode.valueOf(prefs.getString
				("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one; the seek bar, play/pause state and AudioServiceReceiver all depend on it.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null &&
			playlist.matches(audioService.getPlaylist());
	}

	/**
	 * The playlist is handed over through the manager's static slot before the SAVE intent is
	 * sent.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent
			("nl.lordenia.gims.Audio114192.PlaylistManager.action.SAVE", null,
				this, Audio114192_PlaylistManager.class);
		intent.putExtra("nl.lordenia.gims.PlaylistManager.extra.FILENAME", "Audio114192_playlist.json");
		Audio114192_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The view is found on first use and then reused.
	 */
	final void setTimeCurrent(String seek)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(seek);
		}
	}

	final void setTrackTitle(String trackTitle)
	{
		// statusText is updated even when the view cannot be found, so the text still reaches the
		// saved state.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Clears the pending request as well, so a later menu build does not show the spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressPending = false;
	}

	/**
	 * Fills the dialog 2 fields from the item and the stream stats. Example: title "Song" and
	 * stream title "Live" give "Song", two line separators, then "Live"; an empty stream title
	 * keeps just "Song". The stats text lists online or offline (a status other than 0 means
	 * online), current and unique listeners, peak and maximum listeners and bit rate, one per
	 * line. Artist, album and year are always blank, so those rows stay hidden.
	 */
	void setTrackInfo(AudioItem item, TrackMetadataResult result)
	{
		if (result != null && result != TrackMetadataResult.none()) {
			String separator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(separator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.getCurrentListeners()),
					Integer.valueOf(result.getUniqueListeners()))).append(separator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(result.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(result.getMaxListeners())))
				.append(separator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void clearMetadataTask()
	{
		metadataTask = null;
	}

	/**
	 * A close failure is only printed; the field is cleared either way, so a second call does
	 * nothing.
	 */
	void releaseTrackDescriptor()
	{
		if (trackDescriptor != null) {
			try {
				trackDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			trackDescriptor = null;
		}
	}

	void prepareTrackInfoDialog()
	{
		// A dialog 2 that is already up keeps its scroll offset; a newly opened one starts at the
		// top.
		View scrollView = showingTrackInfo && trackInfoView != null
			? trackInfoView.findViewById(R.id.scrollview) : null;
		trackInfoScrollY = scrollView != null ? scrollView.getScrollY() : 0;
	}

	void fetchStreamInfo(final String uri)
	{
		// While dialog 2 shows a stream whose stats page answered, the stats are fetched again
		// every ten seconds through trackInfoTask; onStop cancels it. This runs once the previous
		// fetch has delivered its result.
		trackInfoTask = null;
		// The item is looked up in this screen's playlist by URI; when none is returned, nothing
		// is scheduled.
		final AudioItem item = playlist != null ? playlist.getItem(playlist.indexOf(uri)) : null;
		// The conditions are checked again when the delay ends because the dialog may have closed,
		// the screen stopped or the stream been marked bad in those ten seconds.
		if (item != null && item.getType().isStream() && isNewTrack(uri) && handler != null) {
			handler.postDelayed(new Runnable() {
				public void run()
				{
					// Only while the screen is started, when its receivers are registered.
					if (showingTrackInfo && trackInfoTask == null && isNewTrack(uri)
						&& audioServiceReceiver != null) {
						IcyMetadataTask task = new IcyMetadataTask(new TrackErrorListener
							(Audio114192.this, item));
						trackInfoTask = task;
						task.execute(uri);
					}
				}
			}, 10000);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cached file path
	 * exists on disk.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void stopTimeBlink()
	{
		// Needs the time view, since stopping also makes it visible again in case a blink left it
		// hidden.
		if (timeBlinker != null && timeCurrentView != null) {
			Blinker blinker = timeBlinker;
			blinker.handler.removeCallbacks(blinker.runnable);
			blinker.running = false;
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink()
	{
		if (timeBlinker != null) {
			Blinker blinker = timeBlinker;
			// The running flag stops a second post while a blink is already scheduled; the first
			// toggle happens one interval later.
			if (!blinker.running) {
				blinker.handler.postDelayed(blinker.runnable, blinker.interval);
				blinker.running = true;
			}
		}
	}

// Private methods---------------------------------------------------------------------------------

	private String getNowPlayingText(AudioItem item)
	{
		// Builds "title (album, artist, year)" from the parts present, then the URI when the item
		// asks for it, and wraps it in the "listening to" string. Example: title "Song", artist
		// "Band", no album or year gives "Song (Band)". An item without a title uses its URI, and
		// a null item gives an empty inner text.
		String temp = "";
		if (item != null) {
			temp = item.getTitle();
			if (temp != null && temp.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (hasAlbum || hasArtist || hasYear) {
					temp += " (";
					if (hasAlbum) {
						temp += album;
						if (hasArtist) {
							temp += ", " + artist;
						}
						if (hasYear) {
							temp += ", " + year;
						}
					} else if (hasArtist) {
						temp += artist;
						if (hasYear) {
							temp += ", " + year;
						}
					} else if (hasYear) {
						temp += year;
					}
					temp += ")";
				}
				if (item.includeUri()) {
					if (temp.length() > 0) {
						temp += " ";
					}
					temp += item.getUri();
				}
			} else {
				if (item != null) {
					temp = item.getUri();
					if (temp == null || temp.length() == 0) {
						temp = "";
					}
				}
			}
		}
		temp = getString(R.string.listening_to, temp);
		return temp;
	}

	/**
	 * Example: with lastBad7Html "a", "a" gives false and "b" gives true; a null URI gives false,
	 * and a null lastBad7Html makes any non-null URI new.
	 */
	boolean isNewTrack(String uri)
	{
		boolean isNewTrack = false;
		if (uri != null && !uri.equals(lastBad7Html)) {
			isNewTrack = true;
		}
		return isNewTrack;
	}

	/**
	 * Counts as available when no telephony manager is returned; only a reported phone type of
	 * none turns it off.
	 */
	private boolean isPhoneAvailable()
	{
		boolean available = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService
			(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				available = false;
			}
		}
		return available;
	}

	/**
	 * Clearing the task and pending item first means a screen saved after this point does not
	 * start the fetch again; TrackLoadRunnable applies the result on the handler after this call
	 * returns.
	 */
	void loadTrackInfo(AudioItem item, TrackMetadataResult trackMetadataResult)
	{
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			Runnable loadRunnable = new TrackLoadRunnable
				(this, item, trackMetadataResult);
			handler.post(loadRunnable);
		}
	}

	/**
	 * whichSong is a playlist index, and the item is taken from the list adapter at that index.
	 * While the service is unbound nothing plays, though the playlist's current index still moves;
	 * after the play intent, a missing connection is bound with the same intent, and a live one
	 * refreshes the seek bar now.
	 */
	void playTrack(int whichSong)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(whichSong);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(whichSong);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoAdvance(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
				intent.putExtra("nl.lordenia.gims.extra.TRACK_INDEX", whichSong);
				startService(intent);
				// Dropping the title view makes updateSeekBar fetch it again and rewrite the title
				// from the service.
				trackTitleView = null;
				if (serviceConnected == false) {
					serviceBinding = true;
					bindService
						(intent, audioConnection,
							BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Text in order of preference: the prepared service's now-playing text (skipped when it is the
	 * no-track string) plus the item URI when asked for; else the playlist's current item; else
	 * "listening to" with the screen title.
	 */
	private Intent createShareIntent()
	{
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				if (!nowPlayingText.equals(getString(R.string.no_track))) {
					nowPlaying = getString
						(R.string.listening_to, nowPlayingText);
				}
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.includeUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlaying = getNowPlayingText(audioItem);
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
				ActionBarUtils.getActivityTitle(this, playerIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Installs the playlist into a new or existing adapter, scrolls to the position stored by
	 * savePlayerState, and, once per pendingScrollRestore, starts track 0 when the service is
	 * idle, or stopped on a different playlist.
	 */
	void refreshListAdapter(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int lastVisibleItem = prefs.getInt("listIndex", 0);
				int lastItemTop = prefs.getInt("listTop", 0);
				getListView()
					.setSelectionFromTop(lastVisibleItem, lastItemTop);
			}

			if (pendingScrollRestore && playlist != null && audioService != null) {
			// Start the first track when the service has nothing of this list going
				boolean serviceTrackMatch = playlist.matches
					(audioService.getPlaylist());
				// && binds tighter than ||, so this reads isIdle() || (isStopped() &&
				// !serviceTrackMatch).
				if (audioService.isIdle() || audioService.isStopped() && !serviceTrackMatch) {
					playTrack(0);
				}
				pendingScrollRestore = false;
			}
		}
	}

	/**
	 * Stores the first visible row and its pixel top so the list can return to the same offset;
	 * for example row 5 scrolled up by 20 px is saved as 5 and -20. Player state and current track
	 * are stored only when there is a playlist.
	 */
	private void savePlayerState()
	{
	// Remember this position and track
		int currentVisibleItem = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int currentItemTop = 0;
		if (topView == null) {
			currentItemTop = 0;
		} else {
			currentItemTop = topView.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", currentVisibleItem);
				editor.putInt("listTop", currentItemTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The mode goes to the service, the local playlist, the indicator and the preferences read by
	 * getRepeatMode; a null or empty toastText, as menu choices pass, shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("nl.lordenia.gims.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Requires mounted external storage; streams are refused, and the ringtone type also needs a
	 * phone, while notification and alarm sounds are allowed without one. SetRingtoneService does
	 * the setting, and its broadcasts go to SetRingtoneReceiver.
	 */
	private void setRingtoneFromItem(int whichTrack, int ringtoneType)
	{
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(whichTrack)) {
					audioItem = playlist.getItem(whichTrack);
				}
				if (audioItem != null) {
					TrackType trackType = audioItem.getType();
					if (trackType.isStream()) {
						String temp = getRingtoneTypeLabel(ringtoneType);
						temp = getString(R.string.unable_to_set_live_stream, temp);
						Toast.makeText(this, temp, Toast.LENGTH_LONG).show();
					} else {
						boolean restricted = true;
						if (isPhoneAvailable() == true || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							restricted = false;
						}
						if (restricted) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
						} else {
							Intent setRingtoneIntent = new Intent
								(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("nl.lordenia.gims.SetRingtoneService.AUDIO_ITEM",
								audioItem);
							setRingtoneIntent.putExtra("nl.lordenia.gims.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
							setRingtoneIntent.putExtra("nl.lordenia.gims.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText
						(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
						.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String temp = getRingtoneTypeLabel(ringtoneType);
			Toast
				.makeText(this, getString(R.string.unable_to_set_no_external_storage, temp),
					Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * The local playlist is reshuffled each time shuffle is turned on; the service's playlist is
	 * reshuffled too unless hasSameOrder reports that it already has the local order. The mode is
	 * stored under "PLAYLIST_MODE" for getShuffleMode.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastText)
	{
		Playlist servicePlaylist = null;
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				boolean shuffled = true;
				if (playlist != null) {
					if (servicePlaylist.hasSameOrder(playlist)) {
						shuffled = false;
					}
				}
				if (shuffled) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("nl.lordenia.gims.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Before the menu exists the request is remembered, and onCreateOptionsMenu shows the spinner
	 * later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView
				(R.layout.actionbar_indeterminate_progress);
			startProgressPending = false;
		} else {
			startProgressPending = true;
		}
	}

	/**
	 * One toast is reused so quick clicks replace its text instead of queueing several toasts.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		/*
		 * The play/pause button indicates the action that can be invoked, not
		 * the current state. I.e. if a track is not playing, show the play
		 * button.
		 */
		boolean playing = false;
		// Pause is shown only when the service is playing this screen's playlist; playback of
		// another list leaves Play visible.
		if (isPlaying == true && isPlayingPlaylist()) {
			playing = true;
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing == true) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing == true) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlaylistMode shuffleMode)
	{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (shuffleMode) {
				case SEQUENTIAL :
					imageView.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					imageView.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					imageView.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Modes outside the three known ones show the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
				case OFF :
					imageView.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					imageView.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					imageView.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default :
					imageView.setImageDrawable
						(getResources().getDrawable
							(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Looks the seek bar up again on each call, since onStop drops it. The bar is disabled unless
	 * the service plays this playlist; for a prepared track its maximum is the duration, a
	 * position or duration of -1 shows "0:00", and while playing progressRunnable is posted one
	 * second later to keep it moving. A new listener is attached on every call.
	 */
	final void updateSeekBar()
	{
		int seekPosition;
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// If the audio service is playing a track from this list, reflect it on the seekbar
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int totalTime = audioService.getDuration();
					seekBar.setMax(totalTime);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTimeTotal(TimeFormatter.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
					// Keep the progress updated while playing
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				// Set play/pause button states
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Gives the service a newly loaded playlist while keeping its current track. When the service
	 * holds a different playlist that does not match the new one, the service is left untouched.
	 * Otherwise the service's index is kept if it still points at the item being played; else the
	 * item is searched in the new list, first as an item, then by URI, and the index is applied
	 * only if valid.
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
				// Keep the track the service is on selected in the new playlist
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
						|| !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
						audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOf(audioItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's playback state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	private void setTimeTotal(String totalTime)
	{
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws, so callers pass
	 * just those.
	 */
	private String getRingtoneTypeLabel(int ringtoneType)
	{
		String label = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE :
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				label = getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Asks the manager to load the saved JSON file with the given age limit; the receiver
	 * registered in onStart handles the manager's answer.
	 */
	private void startPlaylistLoad(long maxAgeMillisecs)
	{
		Intent intent = new Intent
			("nl.lordenia.gims.Audio114192.PlaylistManager.action.LOAD",
				null,
				this,
				Audio114192_PlaylistManager.class);
		intent.putExtra
			("nl.lordenia.gims.PlaylistManager.extra.FILENAME", "Audio114192_playlist.json");
		intent.putExtra("nl.lordenia.gims.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
}
