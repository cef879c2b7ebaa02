/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A LOAD reads a playlist file and makes it the
 * static current playlist. An EXPAND builds a new playlist from that current one plus tracks named
 * by string-array resources, and can then save it. A SAVE writes the current playlist to a file.
 * Each step records a PlaylistStatus both in a field and in private SharedPreferences, so the
 * static helpers can query progress from any Context, and a CANCEL intent is caught in
 * onStartCommand before it is queued so it can flag work already running.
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

public class Audioplayer_1587428311_a7f0837ada_PlaylistManager extends IntentService
{
  private LocalBroadcastManager broadcaster;
  /**
   * Shared by every instance and by the static accessors; LOAD and EXPAND replace it only on
   * success, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Set on the main thread in onStartCommand and read by the worker; once true it stays true for
   * this instance, so later LOAD and EXPAND intents it handles end as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because the worker assigns these while onStartCommand and onDestroy read them on the
   * main thread.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Mirrors the last value passed to setStatus; broadcasts read this copy, not the stored one.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1587428311_a7f0837ada_PlaylistManager()
  {
    super("Audioplayer_1587428311_a7f0837ada_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.action.LOAD", null, context, Audioplayer_1587428311_a7f0837ada_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the playlist only when it loaded, wasn't cancelled and is fresh; every other outcome
   * returns null and leaves the reason in status.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.playlistStore = new Playlist.PlaylistLoader();
    Playlist loadedPlaylist = null;
    if (this.playlistStore != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        // The time is taken before loading, so age is measured from when the request began.
        long now = System.currentTimeMillis();
        this.playlistStore.load(this, fileName);
        if ((!this.playlistStore.isCancelled()) && (!this.playlistStore.hasFailed()))
        {
          long age = now - this.playlistStore.timestamp;
          // Only a positive limit is checked. With maxAgeMillis 86400000 (24 hours) and a
          // timestamp 90000000 ms before now, age exceeds the limit and the result is STALE; a
          // timestamp after now gives a negative age and is also STALE.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return loadedPlaylist;
          }
          loadedPlaylist = this.playlistStore.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told only about fresh loads.
          AudioService.onPlaylistLoaded(loadedPlaylist);
        }
        else
        {
          setStatus(this.playlistStore.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
      }
      catch (FileNotFoundException notFound)
      {
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return loadedPlaylist;
  }
  
  /**
   * Reads the file storeStatus writes, so it works from any ContextWrapper without a running
   * service. With no STATUS key it gives UNKNOWN; valueOf throws IllegalArgumentException if the
   * stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager", Context.MODE_PRIVATE);
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  /**
   * Each action and broadcast action string used here begins with this text; the extra keys do
   * not.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist or a null or empty name skips the save and falls through to ERROR_SAVING, as
   * does an IOException after its stack trace is printed. Success ends with SAVED and a
   * PLAYLIST_SAVED broadcast.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistStore = new Playlist.PlaylistLoader(playlist);
      if (this.playlistStore == null) {
        return;
      }
      try
      {
        this.playlistStore.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * storeStatus uses commit, which writes synchronously, so once this returns readStatus sees the
   * new value.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    storeStatus("STATUS", newStatus);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These helpers read only the stored status, never the instance field.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus storedStatus = readStatus(wrapper);
    return (storedStatus == PlaylistStatus.LOADING) || (storedStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus storedStatus = readStatus(wrapper);
    return (storedStatus == PlaylistStatus.SAVING) || (storedStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A pending or running loader is marked cancelled only when the status isn't SAVING; a loader
    // in use during a save is left untouched.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null) && ((this.playlistStore.isPending()) || (this.playlistStore.isRunning())))
    {
      this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME");
      // A missing extra defaults to 86400000 ms (24 hours); intents from createLoadIntent carry 0
      // instead.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
      // A loader cancelled mid-load lands here rather than in the NOT_LOADED branch, so receivers
      // get an ERROR broadcast carrying CANCELLED_LOADING.
      if ((this.cancelled) || ((this.playlistStore != null) && (this.playlistStore.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (loadedPlaylist != null)
      {
        if (loadedPlaylist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The current playlist changes just before listeners hear the new id.
          currentPlaylist = loadedPlaylist;
          loadedIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
          this.broadcaster.sendBroadcast(loadedIntent);
        }
        return;
      }
      // Reached for STALE, NOT_FOUND and ERROR_LOADING; the status name tells receivers which.
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      notLoadedIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", fileName);
      this.broadcaster.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion always starts from the static current playlist, so a LOAD or setCurrentPlaylist
      // must come first.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      boolean saveAfterExpanding = false;
      // Each ID must name a string-array resource; getStringArray throws
      // Resources.NotFoundException otherwise, and 0, the default, names no resource.
      int filesResId = intent.getIntExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME");
      // A missing name is null, which is not "", so with the flag set saveAfterExpanding is still
      // true and the later save ends in ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The builder keeps the source's id and name, copies its source, shuffle, repeat and
          // owner settings, then receives the four arrays through addTracks.
          this.expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.name);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.expander.source = sourcePlaylist.source;
            this.expander.shuffleMode = sourcePlaylist.shuffleMode;
            this.expander.repeatMode = sourcePlaylist.repeatMode;
            this.expander.ownerClassName = sourcePlaylist.ownerClassName;
            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        else
        {
          expandedPlaylist = null;
        }
      }
      else
      {
        expandedPlaylist = null;
      }
      // The builder can be cancelled from onStartCommand or onDestroy while build runs; that
      // outcome wins over a built playlist.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService is told before currentPlaylist changes and before the broadcast goes out.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcaster.sendBroadcast(expandedIntent);
        }
        if (saveAfterExpanding)
        {
          // The save uses the FILENAME extra of this EXPAND intent and sends its own SAVED or
          // ERROR broadcast.
          savePlaylist(expandedPlaylist, fileName);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME"));
      return;
    }
    // Cancellation is handled in onStartCommand.
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread before the intent is queued, so it reaches a load or expansion
    // already running on the worker. super still queues the CANCEL intent, which onHandleIntent
    // matches to no action and ignores.
    if ((intent != null) && ("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistStore != null) {
        this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.broadcast.PLAYLIST_SAVED");
    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    savedIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", fileName);
    this.broadcaster.sendBroadcast(savedIntent);
  }
  
  private void storeStatus(String key, PlaylistStatus newStatus)
  {
    // This file name must match the one in readStatus.
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, newStatus.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Receivers always get the status name; FILENAME and PLAYLIST_ID are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.ixlerel.dev145147.app654778.Audioplayer_1587428311_a7f0837ada.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      errorIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(errorIntent);
  }
}
