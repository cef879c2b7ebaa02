/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught earlier on the main thread in onStartCommand. Each step records
 * a PlaylistStatus twice: in the volatile field, which feeds the broadcast extras, and in private
 * shared preferences, which the static readStatus helpers query. The current playlist lives in a
 * static field, so an expand works on the playlist from an earlier load and a save writes whatever
 * is held. Results and failures go out as local broadcasts that carry the filename or playlist id.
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

/**
 * Loads, expands and saves a Playlist.
 * 
 */
public class Audioplayer_1587427982_1b6a00e3ba_PlaylistManager extends IntentService {

	//
	//	Actions, broadcasts and extras
	//
	
	private static final String ACTION_LOAD = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.action.CANCEL";
	/**
	 * Every broadcast below goes through LocalBroadcastManager with CATEGORY_DEFAULT, so only
	 * receivers in this app process get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys use a shorter prefix than the actions and broadcasts, so receivers must use these
	 * exact strings.
	 */
	private static final String EXTRA_STATUS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * When this extra is absent, a load uses DEFAULT_MAX_AGE.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	//
	//	Private static constants
	//
	
	private static final String PREFS = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager";
	private static final String REF_PREFIX = "com.ixlerel.dev145147.app654778.Audioplayer_1587427982_1b6a00e3ba.PlaylistManager.";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; this fits in int arithmetic before it widens
	 * to long.
	 */
	private static final long DEFAULT_MAX_AGE = ( 24 * 60 * 60 * 1000 );

	//
	//	Private variables
	//
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Holds the loader for the current load or save and is replaced by each one; volatile because
	 * the main thread sets its state from onStartCommand and onDestroy while the worker uses it.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only ever set to true in this class, so once a cancel arrives, every later load or expand
	 * handled by this instance reports cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so the playlist outlives this service instance; it stays null until a load succeeds.
	 */
	private static Playlist loadedPlaylist;
	
	//
	//	Life cycle
	//

	public Audioplayer_1587427982_1b6a00e3ba_PlaylistManager() {
		super( "Audioplayer_1587427982_1b6a00e3ba_PlaylistManager" );
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before onHandleIntent runs, because every broadcast method uses it.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy() {
		// Cancel any loading and expanding
		if( status != PlaylistStatus.SAVING ) {
			// A save in progress is not cancelled, so the file write can finish; a load is stopped
			// only by marking the loader state CANCELLED.
			if( playlistStore != null ) {
				if( playlistStore.isRunning() || playlistStore.isPending() ) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whatever the status is.
		if( playlistExpander != null ) {
			if( playlistExpander.isRunning() || playlistExpander.isPending() ) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while a load or expand is still running on the worker thread.
		if( intent != null ) {			
			String action = intent.getAction();
			if( ACTION_CANCEL.equals( action ) ) {
				cancelled = true;
				// Cancel any loading and expanding
				if( playlistStore != null ) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if( playlistExpander != null ) {
					playlistExpander.cancel();
				}
				// Stopping leads to onDestroy, which cancels the loader and expander again.
				stopSelf();				
			}
		}
		
		// Queues every intent, cancel included, for onHandleIntent; a queued cancel does nothing
		// there.
		return super.onStartCommand( intent, flags, startId );
	}

	//
	//	Public methods 
	//
	
	public static String getPrefix() {
		return REF_PREFIX;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static Intent createLoadIntent( Context ctx, String filename ) {
		Intent i = new Intent( ACTION_LOAD, null, ctx, Audioplayer_1587427982_1b6a00e3ba_PlaylistManager.class );
		i.putExtra( EXTRA_FILENAME, filename );		
		// A zero max age makes loadPlaylist accept a stored playlist of any age, so this intent
		// always reads the file.
		i.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L ); // Re-load always
		return i;
	}

	static void setLoadedPlaylist( Playlist playlist ) {
		loadedPlaylist = playlist;
	}

	/**
	 * Reads the persisted status rather than the field, so callers without this service instance
	 * can query it; returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus( ContextWrapper ctx ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = ctx.getSharedPreferences( PREFS, Context.MODE_PRIVATE );
		if( prefs != null ) {
			if( prefs.contains( PREF_STATUS ) ) {
				status = PlaylistStatus.valueOf( prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
			}
		}
		
		return status;
	}

	static boolean isLoadingOrExpanding( ContextWrapper ctx ) {
		PlaylistStatus status = readStatus( ctx );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding( ContextWrapper ctx ) {
		PlaylistStatus status = readStatus( ctx );
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( ContextWrapper ctx ) {
		PlaylistStatus status = readStatus( ctx );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	//
	//	Action
	//
	
	@Override
	protected void onHandleIntent( Intent i ) {
		if( i != null ) {

			final String action = i.getAction();

			if( ACTION_LOAD.equals( action ) ) {

				// Loading the playlist
				setStatus( PlaylistStatus.LOADING );
				final String filename = i.getStringExtra( EXTRA_FILENAME );
				// When the extra is missing, the one-day default applies.
				long maxAge = i.getLongExtra( EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE );
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if( filename != null && !"".equals( filename ) ) {
					final Playlist playlist = loadPlaylist( filename, maxAge );
					// Any one of the three cancellation sources turns the result into
					// CANCELLED_LOADING, even when loadPlaylist already set FRESH and notified
					// AudioService.
					if( !cancelled && !( playlistStore != null && playlistStore.isCancelled() ) && !( playlistExpander != null && playlistExpander.isCancelled() ) ) {
						if( playlist != null ) {

							if( playlist != null ) {

								// Broadcast that the playlist has been loaded
								final Intent iPlaylistLoaded = new Intent();
								iPlaylistLoaded.setAction( BROADCAST_PLAYLIST_LOADED );
								iPlaylistLoaded.addCategory( Intent.CATEGORY_DEFAULT );
								// The static playlist is set before sending, so receivers that
								// call getLoadedPlaylist see the new playlist.
								setLoadedPlaylist( playlist );
								iPlaylistLoaded.putExtra( EXTRA_FILENAME, filename );
								iPlaylistLoaded.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
								broadcastManager.sendBroadcast( iPlaylistLoaded );

							}

						} else {

							// Playlist has not been loaded so broadcast that the playlist has NOT been loaded yet
							final Intent iPlaylistNotLoaded = new Intent();
							iPlaylistNotLoaded.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							iPlaylistNotLoaded.addCategory( Intent.CATEGORY_DEFAULT );
							// Holds whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
							iPlaylistNotLoaded.putExtra( EXTRA_STATUS, status.name() );
							iPlaylistNotLoaded.putExtra( EXTRA_FILENAME, filename );
							broadcastManager.sendBroadcast( iPlaylistNotLoaded );

						}
					} else {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}

			} else if( ACTION_EXPAND.equals( action ) ) {

				// Expanding the loaded playlist
				setStatus( PlaylistStatus.EXPANDING );
				// Expanding needs a playlist left by an earlier load or expand.
				final Playlist playlist = getLoadedPlaylist();
				if( playlist != null ) {
					final String loadedPlaylistId = playlist.id;
					// Every resource id defaults to 0, which names no resource, so callers must
					// supply all four array ids for getStringArray to succeed.
					final int filesResId = i.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = i.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsResId = i.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = i.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					final String filename = i.getStringExtra( EXTRA_FILENAME );
					final boolean saveAfterExpanding;
					// A save is requested only for a non-empty name; savePlaylist still rejects a
					// null name with ERROR_SAVING.
					if( !"".equals( filename ) ) {
						saveAfterExpanding = i.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					} else {
						saveAfterExpanding = false;
					}
					final Playlist expandedPlaylist;

					// A cancel received before this point stops the expand before any resources
					// are read.
					if( cancelled ) {

						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.id );
						return;

					} else {
						if( playlist != null ) {

							// Get the resources
							Resources res = getResources();
							if( res != null ) {

								// The builder is kept in a field so that onStartCommand and
								// onDestroy can cancel it while addTracks runs.
								playlistExpander = new Playlist.PlaylistBuilder( playlist.id, playlist.name );
								if( playlistExpander != null ) {

									// Set up the expander
									String[] files = res.getStringArray( filesResId );
									String[] titles = res.getStringArray( titlesResId );
									String[] descriptions = res.getStringArray( descriptionsResId );
									String[] trackTypes = res.getStringArray( trackTypesResId );
									// The expanded playlist keeps the loaded playlist's modes,
									// owner and source.
									playlistExpander.source = playlist.source;
									playlistExpander.shuffleMode = playlist.shuffleMode;
									playlistExpander.repeatMode = playlist.repeatMode;
									playlistExpander.ownerClassName = playlist.ownerClassName;
									expandedPlaylist = playlistExpander.addTracks( files, titles, descriptions, trackTypes ).build();

								} else {
									expandedPlaylist = null;
								}
							} else {
								expandedPlaylist = null;
							}

						} else {
							// Force an error
							expandedPlaylist = null;
						}

					}

					// A builder that was cancelled during the build reports CANCELLED_EXPANDING
					// even if it returned a playlist.
					if( !( playlistExpander != null && playlistExpander.isCancelled() ) ) {
						if( expandedPlaylist != null ) {
							setStatus( PlaylistStatus.EXPANDED );

							// Let the AudioService know the loaded playlist has been expanded
							AudioService.onPlaylistExpanded( expandedPlaylist );

							// We have a new track list to work with
							if( expandedPlaylist != null ) {

								// Broadcast that the playlist has been expanded
								final Intent iPlaylistExpanded = new Intent();
								iPlaylistExpanded.setAction( BROADCAST_PLAYLIST_EXPANDED );
								iPlaylistExpanded.addCategory( Intent.CATEGORY_DEFAULT );
								// Replacing the static playlist means a later ACTION_SAVE writes
								// the expanded playlist.
								setLoadedPlaylist( expandedPlaylist );
								iPlaylistExpanded.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );
								broadcastManager.sendBroadcast( iPlaylistExpanded );
							}

							// Save the playlist if required
							if( saveAfterExpanding ) {
								// savePlaylist moves the status on to SAVED or ERROR_SAVING, so
								// EXPANDED does not survive a save.
								savePlaylist( expandedPlaylist, filename );
							}					
						} else {
							setStatus( PlaylistStatus.ERROR_EXPANDING );
							// Uses the id captured before expanding, because no expanded playlist
							// exists here.
							broadcastError( null, loadedPlaylistId );
						}
					} else {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, loadedPlaylistId );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}

			} else if( ACTION_SAVE.equals( action ) ) {

				// SAVING is set before any check, so a missing playlist or filename ends as
				// ERROR_SAVING with an error broadcast.
				setStatus( PlaylistStatus.SAVING );
				final Playlist playlist = getLoadedPlaylist();
				final String filename = i.getStringExtra( EXTRA_FILENAME );
				savePlaylist( playlist, filename );
				return;

			} else if( ACTION_CANCEL.equals( action ) ) {

				// Handled in onStartCommand

			}

		}
	}

	//
	//	Broadcasts
	//
	
	private void broadcastError( String filename, String playlistId ) {
		// Broadcast that we have a problem
		final Intent err = new Intent();
		// EXTRA_STATUS reads the field, so each caller sets the failure status first; filename and
		// id extras are left out when they are null.
		err.setAction( BROADCAST_ERROR );
		err.addCategory( Intent.CATEGORY_DEFAULT );
		err.putExtra( EXTRA_STATUS, status.name() );
		if( filename != null ) {
			err.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null ) {
			err.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast( err );			
	}

	/**
	 * Returns a playlist only with status FRESH; a null result leaves STALE, NOT_FOUND,
	 * CANCELLED_LOADING or ERROR_LOADING.
	 */
	private Playlist loadPlaylist( String filename, long maxAge ) {
		Playlist playlist = null;
		// A fresh loader for each call, stored in the field so that cancels reach the current one.
		playlistStore = new Playlist.PlaylistLoader();
		if( playlistStore != null ) {
			try {

				// Read the playlist
				long now = System.currentTimeMillis();
				// The clock is read before load, so time spent reading the file does not count
				// toward the age.
				playlistStore.load( this, filename );

				// A cancelled or failed read returns null.
				if( !playlistStore.isCancelled() && !playlistStore.hasFailed() ) {
					// For example, with maxAge 86,400,000 an age of 3,600,000 is fresh and
					// 90,000,000 is stale; a timestamp later than now gives a negative age, which
					// is also stale.
					long age = ( now - playlistStore.timestamp );
					// A maxAge of zero or less accepts a playlist of any age
					if( maxAge <= 0 || !( age < 0 || age > maxAge ) ) {
						playlist = playlistStore.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
						AudioService.onPlaylistLoaded( playlist );
					} else {
						setStatus( PlaylistStatus.STALE );
					}
				} else {
					setStatus( playlistStore.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING );
				}

			} catch( FileNotFoundException e ) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own NOT_FOUND status.
				setStatus( PlaylistStatus.NOT_FOUND );			
			} catch( IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist( Playlist playlist, String filename ) {

		if( playlist != null && filename != null && !"".equals( filename ) ) {

			setStatus( PlaylistStatus.SAVING );
			// Replacing playlistStore while the status is SAVING means onDestroy leaves this write
			// running.
			playlistStore = new Playlist.PlaylistLoader( playlist );
			if( playlistStore != null ) {
				try {
	
					playlistStore.save( this, filename );
	
					setStatus( PlaylistStatus.SAVED );
	
					// Broadcast that the playlist has been saved
					broadcastPlaylistSaved( filename );
	
					// Returning here skips the shared error tail below.
					return;
	
				} catch( IOException e ) {
					// After the trace is printed, control reaches the ERROR_SAVING broadcast.
					e.printStackTrace();
					// Fall through!
				}
			}
		}

		// Broadcast that we have a problem
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );			
	}

	//
	//	Status & broadcasting
	//
	
	private void setStatus( PlaylistStatus status ) {
		// The field feeds this instance's broadcasts; the preference feeds readStatus for other
		// callers.
		this.status = status;
		saveStatus( PREF_STATUS, status );
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent iPlaylistSaved = new Intent();
		iPlaylistSaved.setAction( BROADCAST_PLAYLIST_SAVED );
		iPlaylistSaved.addCategory( Intent.CATEGORY_DEFAULT );
		iPlaylistSaved.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( iPlaylistSaved );
	}

	private void saveStatus( String key, PlaylistStatus status ) {
		SharedPreferences.Editor editor;
		SharedPreferences prefs = getSharedPreferences( PREFS, Context.MODE_PRIVATE );
		if( prefs != null ) {
			editor = prefs.edit();
			if( editor != null ) {
				editor.putString( key, status.name() );
				// commit writes synchronously on the worker thread, so readStatus sees the new
				// value once setStatus returns.
				editor.commit();
			}
		}
	}
}
