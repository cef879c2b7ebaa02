/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, reporting each outcome
 * as a local broadcast. Each stage's PlaylistStatus is also stored in private shared preferences,
 * so other components can query it through the static helpers. onHandleIntent dispatches on the
 * action: LOAD reads a file through a PlaylistLoader and checks its age, EXPAND builds a new
 * playlist from the static currentPlaylist plus string-array resources, and SAVE writes
 * currentPlaylist to a file. A loaded or expanded playlist becomes currentPlaylist, which later
 * EXPAND and SAVE requests read, so one of those must come first. CANCEL is acted on in
 * onStartCommand, which runs on the main thread, so it can flag the loader or builder while the
 * worker thread is still busy.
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

public class Audioplayer_1587428030_9f73b5edfd_PlaylistManager extends IntentService {

	// IntentService can perform...
	private static final String ACTION_LOAD = "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.SAVE";
	/**
	 * When a CANCEL intent later reaches onHandleIntent from the queue, it does nothing there.
	 */
	private static final String ACTION_CANCEL = "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.action.CANCEL";

	// ...broadcast...
	private static final String BROADCAST_PREFIX = "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	/**
	 * Error broadcasts carry EXTRA_STATUS with the current status name and, when known, the
	 * filename or the playlist id.
	 */
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// ...and can provide extra info in intent
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * These four extras name string-array resources that EXPAND reads side by side; a missing
	 * extra gives resource id 0.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * An empty EXTRA_FILENAME turns saving off, but a null one does not, and savePlaylist then
	 * ends in ERROR_SAVING.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME";
	// Return some extra info for broadcast messages
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Holds PlaylistStatus.name(), which PlaylistStatus.valueOf turns back into the enum.
	 */
	private static final String EXTRA_STATUS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS";

	// Store last status value we have set
	private static final String PREFS_NAME = "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager";
	/**
	 * Written by setStatus under the PREFS_NAME file and read by getStatus.
	 */
	private static final String PREFS_STATUS = "STATUS";
	
	// Playlist last loaded or expanded, held statically so other
	// components can get at it through the static methods.
	private static Playlist currentPlaylist;
	
	// Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Sends the broadcast messages of this service
	private LocalBroadcastManager broadcastManager;
	
	// Playlist loader and expander
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	// Set by a cancel request in onStartCommand(Intent, int, int)
	private volatile boolean cancelled;

	/**
	 * A max age of 0 switches off the freshness check in loadPlaylist, which tests only values
	 * above 0; a LOAD intent without this extra gets 24 hours instead.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587428030_9f73b5edfd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// Reads the last status stored in the shared preferences
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Returns UNKNOWN when nothing is stored; a stored name that is not a PlaylistStatus
		// constant makes valueOf throw IllegalArgumentException.
		return prefs != null && prefs.contains(PREFS_STATUS)
				? PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
	}

	/**
	 * Matches the leading part of the action and broadcast names, but not the extra names, which
	 * use a shorter prefix.
	 */
	public static String getNamePrefix() {
		return "com.ixlerel.dev145147.app654778.Audioplayer_1587428030_9f73b5edfd.PlaylistManager.";
	}

	/**
	 * EXPAND and SAVE read this shared field, so a playlist must be set here or by a LOAD first.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, not the instance field, so they work without a
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING with no exception
	 * to print; an IOException is printed and ends the same way. Only success returns early, after
	 * the SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		IOException exception = null;
		if (playlist != null && filename != null && !"".equals(filename)) {
			// While the status is SAVING, onDestroy leaves playlistLoader alone, so this save is
			// allowed to finish.
			setStatus(PlaylistStatus.SAVING);
			
			// Create playlist loader for saving
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			// Save, and broadcast message if successful
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// broadcast message
					sendPlaylistSavedBroadcast(filename);
					
					return;
				} catch (IOException e) {
					exception = e;
				}
			} else {
				return;
			}
		}
		
		if (exception != null) {
			exception.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * Reads the status field, so callers set the failure status first to report it.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
	}
	
	private void sendPlaylistSavedBroadcast(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
	 * or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		// Status after this call is FRESH, STALE, CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND.
		Playlist playlist = null;
		
		// Create playlist loader, and load
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
		        // Taken before the load, so the time spent loading does not count toward the
		        // file's age.
		        long now = System.currentTimeMillis();
		        playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
			        boolean fresh = true;
			        if (maxAgeMilliseconds > 0) {
			        	// With a max age of 86,400,000, a timestamp two hours old gives a diff of
			        	// 7,200,000 and counts as fresh; a timestamp later than now gives a
			        	// negative diff and counts as stale.
			        	long diff = now - playlistLoader.timestamp;
			        	fresh = (diff >= 0 && diff <= maxAgeMilliseconds);
			        }
			        if (fresh) {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// If playlist loaded without error, placed it in AudioService
						AudioService.onPlaylistLoaded(playlist);	
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					// A loader flagged by onStartCommand or onDestroy during load ends here as
					// CANCELLED_LOADING.
					setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		// We need an Editor object, MODE_PRIVATE
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor preferencesEditor = prefs.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(key, status.name());
				// commit writes synchronously, so the new status can be read before any broadcast
				// that follows it.
				preferencesEditor.commit();
			}	
		}
	}
	
	/**
	 * The field feeds the broadcast extras, and the stored copy feeds the static queries; both
	 * change together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_STATUS, status);		
	}
	
	public Audioplayer_1587428030_9f73b5edfd_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1587428030_9f73b5edfd_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method depends on this manager, so it must be set here before any intent
		// is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop any unfinished loading or expanding, but let saving complete
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
			// The loader is cancelled by setting its state directly, while the builder is
			// cancelled through cancel().
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
	        // The cancelled flag is never cleared, so later LOAD and EXPAND requests handled by
	        // this same instance also end as cancelled.
	        if (ACTION_CANCEL.equals(action)) {
	        	// Set cancelled flag to true
	        	cancelled = true;
	        	if (playlistLoader != null) {
	        		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	        	if (playlistExpander != null) {
	        		playlistExpander.cancel();
	        	}
	        	// stopSelf ends the service, and onDestroy then cancels whatever is still running.
	        	stopSelf();
			}
		}
	    // The intent is still queued, so CANCEL also reaches onHandleIntent, where it is ignored.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the filename check, so an empty filename moves from LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L /* milliseconds in 24 hours */);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Keep going unless cancelled or the loader or expander was cancelled
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
									&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
				            Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				                // Set before sending, so receivers of PLAYLIST_LOADED can fetch it
				                // through getCurrentPlaylist.
				                currentPlaylist = playlist;
				                broadcast.putExtra(EXTRA_FILENAME, filename);
				                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				                broadcastManager.sendBroadcast(broadcast);			
							}	
						} else {
				            Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			                // Status here is STALE, NOT_FOUND or ERROR_LOADING.
			                broadcast.putExtra(EXTRA_STATUS, status.name());
			                broadcast.putExtra(EXTRA_FILENAME, filename);
			                broadcastManager.sendBroadcast(broadcast);
						}	
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				boolean save = false;
				String[] files, titles, descriptions, trackTypes;
				int filesResId, titlesResId, descriptionsResId, trackTypesResId;
				String filename = null;
				Playlist playlist = null;
				String playlistId = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so that a concurrent setCurrentPlaylist cannot swap the source
				// during the build.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.id;
					
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						save = true;
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder keeps the source's id and name, so the expanded playlist
							// replaces the source under the same id.
							playlistExpander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.name);
							if (playlistExpander != null) {
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes = res.getStringArray(trackTypesResId);
								// Playback settings carry over from the source; the tracks come
								// from the four parallel resource arrays.
								playlistExpander.source = sourcePlaylist.source;
								playlistExpander.shuffleMode = sourcePlaylist.shuffleMode;
								playlistExpander.repeatMode = sourcePlaylist.repeatMode;
								playlistExpander.ownerClassName = sourcePlaylist.ownerClassName;
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}	
					}
					// A builder cancelled during addTracks or build ends as CANCELLED_EXPANDING
					// even if a playlist was returned.
					if (playlistExpander == null || !playlistExpander.isCancelled()) {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// If playlist expanded without error, placed it in AudioService
							AudioService.onPlaylistExpanded(playlist);
							
							if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcast);			
							}	
							// Saving runs after the EXPANDED broadcast, so the status moves from
							// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							if (save) {
								// Save the expanded playlist as requested
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					// With no current playlist, EXPAND fails at once, and playlistId is still null
					// in the broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or a missing filename ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Already processed by onStartCommand(Intent, int, int) method
			}
		}
	}

} // class PlaylistManager
