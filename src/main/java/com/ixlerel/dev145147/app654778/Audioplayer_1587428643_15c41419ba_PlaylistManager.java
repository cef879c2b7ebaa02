/*
 * Loads, expands and saves audio playlists as an IntentService, running queued intents one at a
 * time on its worker thread and reporting each outcome through local broadcasts. Every step sets a
 * status that is kept in a volatile field and also written to private shared preferences, so the
 * static helpers can query progress from any ContextWrapper. A loaded or expanded playlist becomes
 * the static current playlist, which later expand and save requests read. A cancel intent is
 * caught in onStartCommand, which flags the active loader and expander and stops the service,
 * while onHandleIntent checks those flags after each long step.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587428643_15c41419ba_PlaylistManager extends IntentService {
	private static final String PREFIX = "com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager.";
	// extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String PREFS_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428643_15c41419ba.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * That is 86,400,000 ms. It applies only when a load intent has no max-age extra;
	 * createLoadIntent always puts 0, so its intents accept any age.
	 */
	private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000; // one day
	private LocalBroadcastManager _broadcastManager;

	/**
	 * Static, so it is shared by every instance in the process and outlives a single service run;
	 * expand and save read it, and load and expand replace it.
	 */
	private static Playlist _currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader _loader;
	private volatile Playlist.PlaylistBuilder _expander;
	private volatile boolean _cancelled;
	private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1587428643_15c41419ba_PlaylistManager() {
		super(Audioplayer_1587428643_15c41419ba_PlaylistManager.class.getSimpleName());
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1587428643_15c41419ba_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the load is cancelled, failed, stale, missing or unreadable. In each case
	 * the status says which.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		_loader = new Playlist.PlaylistLoader();
		if (_loader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the
				// request. For example, a playlist stamped 1000 and read at 1500 has age 500, and
				// with a max of 400 it is STALE. A negative age, from a stamp later than now, is
				// also STALE unless the max is 0 or less.
				long tsNow = System.currentTimeMillis();
				_loader.load(this, filename);
				if (!_loader.isCancelled() && !_loader.hasFailed()) {
					long age = tsNow - _loader.timestamp;
					// a non-positive maximum age accepts a playlist of any age
					if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
						// On success the playlist is also handed to AudioService before it is
						// returned.
						playlist = _loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else
						setStatus(PlaylistStatus.STALE);
				} else
					setStatus(_loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Falls back to UNKNOWN when no status was stored. The stored string always comes from name()
	 * in putStatus, so valueOf maps it back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * A null playlist, null filename or empty filename skips saving and falls through to
	 * ERROR_SAVING with an error broadcast. The new loader replaces _loader, and because the
	 * status is SAVING at that point, onDestroy leaves it running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			_loader = new Playlist.PlaylistLoader(playlist);
			if (_loader == null)
				return;
			try {
				_loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before this returns and
				// readStatus sees it at once.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		_status = status;
		putStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		_broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The current status rides along so receivers can tell the cause; the filename and id are
	 * added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS,	_status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME,	filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,	playlistId);
		_broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Gives receivers the prefix of the action and broadcast names; extras use the shorter
	 * EXTRA_PREFIX instead.
	 */
	public static String getPrefix() {
		return PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return _currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		_currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper depends on this being set here, before any intent is handled.
		_broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not cancelled, so a save in progress runs to the end; pending
		// or running loads and expansions are cancelled.
		if (_status != PlaylistStatus.SAVING && _loader != null && (_loader.isPending() || _loader.isRunning()))
			_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (_expander != null && (_expander.isPending() || _expander.isRunning()))
			_expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing max-age extra means one day, not unlimited.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING even if
			// loadPlaylist stored a different status.
			if (_cancelled || _loader != null && _loader.isCancelled() || _expander != null
					&& _expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			} else if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, _status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				_broadcastManager.sendBroadcast(broadcastIntent);
				return;
			} else {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is set before the broadcast, so receivers calling
					// getCurrentPlaylist see the new one.
					_currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,	playlist.id);
					_broadcastManager.sendBroadcast(broadcastIntent);
				}
				return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = _currentPlaylist;
			if (playlist != null) {
				String playlistId = playlist.id;
				// Each resource id defaults to 0 when its extra is absent.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0), titlesId = intent
						.getIntExtra(EXTRA_TITLES_RES_ID, 0), descriptionsId = intent
						.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0), trackTypesId = intent
						.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, because "".equals(null) is false. With the
				// flag set, savePlaylist then rejects the null filename and reports ERROR_SAVING.
				boolean save = !"".equals(filename)		&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist newPlaylist = null;
				if (_cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						_expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
						if (_expander != null) {
							String[] files = res.getStringArray(filesId), titles = res.getStringArray(titlesId), descriptions = res
									.getStringArray(descriptionsId), trackTypes = res.getStringArray(trackTypesId);
							_expander.source = playlist.source;
							_expander.shuffleMode = playlist.shuffleMode;
							_expander.repeatMode = playlist.repeatMode;
							_expander.ownerClassName = playlist.ownerClassName;
							// The four resource arrays are passed as parallel lists of file,
							// title, description and track type.
							newPlaylist = _expander
									.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// As with loading, cancellation takes precedence over a built result.
				if (_expander != null && _expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the new playlist before the broadcast and before the
					// current playlist is swapped.
					AudioService.onPlaylistExpanded(newPlaylist);
					if (newPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						_currentPlaylist = newPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,	newPlaylist.id);
						_broadcastManager.sendBroadcast(broadcastIntent);
					}
					// Saving sets SAVING and then SAVED or ERROR_SAVING, which overwrites EXPANDED
					// in the stored status.
					if (save)
						savePlaylist(newPlaylist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// With no current playlist there is nothing to expand, so the error carries
				// neither a filename nor an id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(_currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as the intent arrives, so it can reach work already running
		// on the worker thread. The cancel intent is still passed on to super and later handled as
		// a no-op. _cancelled stays true for the rest of this instance, so load and expand intents
		// already queued behind it report cancellation.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			_cancelled = true;
			if (_loader != null) {
				_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (_expander != null)
				_expander.cancel();
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * These helpers read the stored status rather than the field, so they work without a service
	 * instance. They report the last status written, which persists after the service stops.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);

		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);

		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}
}
