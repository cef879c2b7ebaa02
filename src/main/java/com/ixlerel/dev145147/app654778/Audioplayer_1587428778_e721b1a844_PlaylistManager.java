/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action. A successful load stores its result in the static current playlist, which later expand
 * and save requests work from; a successful expand replaces it. Every step records a status both
 * in a volatile field and in private shared preferences, so other components can poll it through
 * readStatus and the is… helpers. A cancel intent is caught in onStartCommand on the main thread,
 * which flags the loader and builder that the worker thread checks.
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

public class Audioplayer_1587428778_e721b1a844_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;		
	}
	
	// valid actions for this service
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// extra parameters
	public static final String EXTRA_PREFIX = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.";
	public final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * A value of zero or less turns the age check in loadPlaylist off. When the extra is missing,
	 * the one-day default applies.
	 */
	public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * These four string-array resource ids are read with a default of 0 and passed straight to
	 * getStringArray, so an EXPAND request must supply all of them.
	 */
	public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * Carries the PlaylistStatus constant's name as a string, not the enum itself.
	 */
	public final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// broadcast information
	public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";	
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// default values for parameters (one day)
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	// shared preference keys
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428778_e721b1a844.PlaylistManager";
	/**
	 * Stores PlaylistStatus.name(), which readStatus turns back into a constant with valueOf.
	 */
	private static final String STATUS_KEY = "STATUS";
	
	// this is the currently loaded playlist
	private static Playlist currentPlaylist = null;
	
	// Broadcaster to report playlist status
	private LocalBroadcastManager localBroadcaster;
	
	public Audioplayer_1587428778_e721b1a844_PlaylistManager() {
		// The name given to super labels the worker thread that runs onHandleIntent.
		super("Audioplayer_1587428778_e721b1a844_PlaylistManager");
	}
	
	/** 
	 * Creates an intent that loads the given playlist file regardless of its age.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent serviceIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587428778_e721b1a844_PlaylistManager.class);
		serviceIntent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist skip its staleness check, so the file loads however
		// old it is.
		serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return serviceIntent;
	}	
	
	/**
	 * Loads a playlist file; returns null if it is missing, stale, cancelled or unreadable.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {

		Playlist playlist = null;
		
		// Kept in a field rather than a local so that onStartCommand and onDestroy on the main
		// thread can cancel this load while it runs.
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		try {
			
			long now;
			
			// The time is taken before the load, so the age is measured from when loading started.
			now = System.currentTimeMillis();			
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			
			long playlistAge = now - loader.timestamp;
			// The file is stale when it is older than the limit or its timestamp lies in the
			// future. Example: with the one-day limit of 86400000 and a timestamp written two days
			// earlier, the age is 172800000, which exceeds the limit, so the status becomes STALE.
			// With a limit of 0 the check is skipped.
			if (maxAgeInMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeInMilliSecs)) {
				// playlist is no longer usable
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			
			// append loaded playlist tracks to the audio service
			AudioService.onPlaylistLoaded(playlist);

		} catch (FileNotFoundException fnfe) {
			// This catch has to stay before the IOException one, because FileNotFoundException is
			// a subclass; in that order, a missing file reports NOT_FOUND instead of
			// ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/** 
	 * Reads the last stored status from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY))
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		
		return playlistStatus;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		// The playlist is static, so it outlives this service instance, which stops once its queue
		// is empty. Loads and expands on later instances keep working from it.
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	// for all loading-related tasks 
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING);
	}
	
	// for all saving-related tasks
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * These fields are written on the worker thread and read on the main thread in onStartCommand
	 * and onDestroy, so they are volatile.
	 */
	private volatile boolean cancelled;	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;	
	private volatile Playlist.PlaylistBuilder builder;
	
	@Override
	public void onDestroy() {

		// see if we may cancel the loader
		if (status != PlaylistStatus.SAVING 	// saving needs to be done
				&& loader != null 
				&& (loader.isPending() || loader.isRunning())) {
			// The loader is left alone while saving, because savePlaylist also writes through a
			// loader and cancelling it would cut the save short.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// see if we may cancel the builder
		if (builder != null 
				&& (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null)
			return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before any work, so isLoadingOrExpanding reports true for the
			// whole request.
			setStatus(PlaylistStatus.LOADING);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				
			} else {
				Playlist playlist = loadPlaylist(fileName, maxAgeInMilliSecs);

				// This check runs after the load, so a cancel that arrived through onStartCommand
				// mid-load overrides whatever status loadPlaylist left. The error broadcast then
				// carries CANCELLED_LOADING.
				if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
					
					// cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					
				} else if (playlist == null) {
					
					// cancelled or stale or loading error
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	
					// This is the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, fileName); // what we tried to load
	
					localBroadcaster.sendBroadcast(broadcast);
					
				} else {
					
					// playlist loaded
					if (playlist != null) {
						// fresh
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						// The current playlist is replaced only on success, so a failed or stale
						// load keeps the previous one.
						currentPlaylist = playlist;
						
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id); 
		
						localBroadcaster.sendBroadcast(broadcast);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// the playlist that is current when the request is handled
			Playlist sourcePlaylist = currentPlaylist;
			// Expanding needs an earlier successful load, or expand, that set the current
			// playlist.
			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
	    		String playlistId = sourcePlaylist.id;
	    		
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	    		String expandedFileName = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name disables saving. A null name passes this test, and
				// savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(expandedFileName) && 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;

				// The cancelled flag stays set for the rest of this service instance, so later
				// EXPAND intents it handles also end here.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				} else {
					
					// expand the current playlist
					if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so a cancel on the main thread can reach the
							// builder while it adds tracks.
							builder = new Playlist.PlaylistBuilder(
									sourcePlaylist.id,
									sourcePlaylist.name);
							if (builder != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// These copies let the expanded playlist keep the source's
								// source, modes and owner.
								builder.source = sourcePlaylist.source;
								builder.shuffleMode = sourcePlaylist.shuffleMode;
								builder.repeatMode = sourcePlaylist.repeatMode;
								builder.ownerClassName = sourcePlaylist.ownerClassName;
								
								// The four arrays go to addTracks as parallel lists.
								expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
					
				// A cancelled builder wins over any result it produced.
				if (builder != null && builder.isCancelled()) {
					// aborted
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// hand the playlist over to the audio service
						// note: the addition of non-expanded playlists
						//       is done by 'loadPlaylist()'
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// From here on, a SAVE request writes the expanded playlist, not the
							// loaded one.
							currentPlaylist = expandedPlaylist;
							
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id); 
			
							localBroadcaster.sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							// Saving happens after the EXPANDED broadcast, so listeners see the
							// status move from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, expandedFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A null current playlist or a missing file name ends as ERROR_SAVING with an error
			// broadcast.
			savePlaylist(currentPlaylist, fileName);			
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand()
		}
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {

			final String action = intent.getAction();

			// onStartCommand runs on the main thread when the intent arrives, so cancellation
			// takes effect at once; in onHandleIntent it would only be seen after the current work
			// finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		
		// super still queues the cancel intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Saves the playlist to the given file and reports the result.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {		

		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Saving runs through a loader wrapping the playlist. Storing it in the field together
			// with the SAVING status lets onDestroy see a save in progress and leave it running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}
	
	/**
	 * Remembers the status and stores it in the shared preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The field is set first so broadcasts built right after can read it. The same value is
		// also persisted for readStatus callers in other components.
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * @param fileName name of the saved playlist file
	 */
	private void broadcastSaved(String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_FILENAME, fileName); // what we successfully saved

		localBroadcaster.sendBroadcast(broadcast);
	}	
	
	/** 
	 * @param key preference key
	 * @param status status to store
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
			    edit.putString(key, status.name());
			    // commit writes synchronously on the worker thread, so the status is stored before
			    // the broadcasts that follow.
			    edit.commit();
		    }
		}
	}	

	/** 
	 * @param fileName filename of playlist file
	 * @param playlistId id of playlist
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// The status sent is whatever setStatus stored last, so every caller sets the failure
		// status before calling this method.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcaster.sendBroadcast(broadcast);
	}	
	
}
