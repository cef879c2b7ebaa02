/*
 * Activity that shows a playlist built from this app's track resources, drives playback through a
 * bound AudioService, and offers per-track actions: track info, sharing, setting a ringtone,
 * notification or alarm sound, and cache downloads. onStart binds the playback and cache services
 * and registers three local broadcast receivers, and onStop undoes all of that, so the receivers
 * only run between those two calls. The playlist is either built directly from resource arrays in
 * onCreate or comes back from the PlaylistManager service. Its LOADED or EXPANDED broadcasts
 * replace the local playlist and pass it to AudioService. Playback commands go out as startService
 * intents, and AudioService's local broadcasts update the seek bar, play/pause buttons, title and
 * the blinking time text.
 */
package com.ixlerel.dev145147.app654778;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1587428696_1b9cd96783 extends AndromoActivity
		implements View.OnClickListener, AudioListAdapter.RowClickListener, AudioListAdapter.TrackMenuListener {

	/**
	 * Preferences file for the shuffle and repeat modes only. The list scroll position and player
	 * state go to the activity's own getPreferences file instead.
	 */
	private static final String PREF_GROUP = "com.ixlerel.dev145147.app654778.AudioActivity";
	private static final String PREF_NAME_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_NAME_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * File name handed to the PlaylistManager service for every load, save and expand request this
	 * activity makes.
	 */
	private static final String PLAYLIST_FILE = "Audioplayer_1587428696_1b9cd96783_playlist.json";
	/**
	 * When the cache service connects, CACHE_FILE becomes its current file, and the entries of
	 * LEGACY_CACHE_FILE are merged into it before that file is deleted.
	 */
	private static final String CACHE_FILE = "audio_cache.dat";
	private static final String LEGACY_CACHE_FILE = "Audioplayer_1587428696_1b9cd96783_cache.dat";
	/**
	 * Id given to every playlist this activity builds, both from resources in onCreate and for
	 * expansion in expandPlaylist.
	 */
	private static final String PLAYLIST_KEY = "Audioplayer_1587428696_1b9cd96783/playlist_8";

	private static boolean enabled = true;
	private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

	private int toolbarColor;
	/**
	 * Last text put into the track title. It is kept even when the view is missing, saved across
	 * recreation, and compared with the no_track string to tell whether a real title is showing.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * True from cache-service connection until onStop unbinds or the service disconnects. onStart
	 * binds only while it is false.
	 */
	private boolean audioCacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Reconciles cache entries with the playlist after the cache service connects. It is cancelled
	 * in onStop.
	 */
	private Audioplayer_1587428696_1b9cd96783.CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Saved vertical scroll of the info dialog's description. onSaveInstanceState captures it and
	 * onPrepareDialog restores it after layout.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while the progress dialog (id 3) shows. A non-null value
	 * restored in onCreate is treated as info still being shown.
	 */
	AudioItem trackInfoItem;
	/**
	 * Background fetch that feeds loadTrackInfo. It is cancelled when the progress dialog is
	 * cancelled or the activity is destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI of the last stream whose info fetch reported a bad reply or not found. Later requests
	 * for that URI skip the fetch. It is volatile so a write from the task's listener is seen by
	 * later reads.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources must be expanded through PlaylistManager rather than built
	 * directly. It is saved across recreation and decides the work done in onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the first track is played once both the playlist and the service are present.
	 * onServiceConnected and refreshPlaylistView each clear it after acting.
	 */
	private boolean pendingAutoPlay;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action item, non-null only while needRefreshAction held when the menu was built. It
	 * expands into a progress view during a playlist refresh.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it, and
	 * it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item entirely.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * The activity's playlist. After onServiceConnected it can be the very object the service
	 * holds, so changes to one show in the other.
	 */
	private Playlist playlist;
	private CacheBinderState cacheBinderState;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 until onCreate resolves the app name resource. The share actions use it for their
	 * fallback text.
	 */
	int appNameResId = -1;
	/**
	 * -1 means no permission flow is pending.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Track position that goes with pendingRequestCode. Both return to -1 whenever the set-sound
	 * flow ends, whether it succeeds, is refused or is cancelled.
	 */
	private int pendingPosition = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused by showToast, with its text replaced on each call.
	 */
	private Toast toast = null;
	/**
	 * Tint colors for the player controls. applyThemeColors replaces them from the toolbar theme
	 * or the swatch text color.
	 */
	private int normalColor = 0xDFFFFFFF;
	private int accentColor = 0xDFFFFFFF;
	/**
	 * serviceBinding is set when bindService is called, and serviceBound once the connection
	 * arrives. onStart binds only if both are false, and onStop unbinds if either is true, so a
	 * bind still in flight is also released.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareOption = true;
	private boolean showShareAction = true;
	private boolean titleVisible = false;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the AutoPlayTrack intent extra, -1 when there is none. Whichever of
	 * onServiceConnected and refreshPlaylistView first has both playlist and service plays it and
	 * resets it.
	 */
	private int pendingTrackIndex = -1;
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updatePlayerControls();
			// A service that is paused on this playlist makes the time text blink, as the Paused
			// broadcast does.
			if (audioService != null && isCurrentPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startTitleBlink();
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty playlist equivalent to this one, the
				// activity adopts the service's instance so both share the current index and
				// state. A service with no playlist or an empty one receives the activity's
				// playlist instead.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.startPosition = 0;
						audioService.setAutoResume(false);
						AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setAutoResume(false);
				}

				// Unlike refreshPlaylistView, this path plays the pending track without checking
				// whether the service is stopped or paused.
				if (pendingTrackIndex >= 0) {
					playTrackAt(pendingTrackIndex);
					pendingTrackIndex = -1;
					pendingAutoPlay = false;
				} else if (pendingAutoPlay) {
					playTrackAt(0);
					pendingAutoPlay = false;
				}
			}
			// The icons are refreshed after binding because the playlist may have just been
			// replaced by the service's instance.
			updateModeIcons();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};
	private ServiceConnection audioCacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			audioCacheBound = true;
			// These calls come before the sync task starts. The task is handed the activity
			// through its field, since it has no constructor taking it.
			audioCacheService.setCurrentFile(CACHE_FILE);
			audioCacheService.mergeAndDeleteFile(LEGACY_CACHE_FILE);
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1587428696_1b9cd96783.this;
			cacheSyncTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			audioCacheBound = false;
			cacheBinderState = null;
		}
	};
	/**
	 * Each tick toggles the visibility of the current-time view, which makes it blink while
	 * playback is paused. stopTitleBlink makes the view visible again.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});
	/**
	 * Reads the service position once and reposts itself every 1000 ms only while the service is
	 * playing, so the loop ends by itself when playback stops. A position of -1 shows the time as
	 * 0:00.
	 */
	private Runnable seekBarUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					String time;
					if (position != -1) {
						seekBar.setProgress(position);
						time = TimeFormatter.format(position);
					} else {
						seekBar.setProgress(position);
						time = "0:00";
					}
					setCurrentTimeText(time);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds the share text from the title plus whichever of artist, album and year are present.
	 * Example: title "Song", artist "A", year "1999" gives "Song (A, 1999)". Remote items add a
	 * space and their URI. With no title, the URI alone is used. A non-empty result is wrapped in
	 * the listening_to string; an empty one stays empty, so that the callers fall back to the app
	 * name.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String message = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean isArtist = artist != null && artist.length() > 0;
				boolean isAlbum = album != null && album.length() > 0;
				boolean isYear = year != null && year.length() > 0;
				// Another case: with only album "B" and year "2001", the title "Song" becomes
				// "Song (B, 2001)", and with only the year it becomes "Song (2001)".
				if (isArtist || isAlbum || isYear) {
					String text = title + " (";
					if (isArtist) {
						text += artist;
						if (isAlbum) {
							text += ", " + album;
						}
						if (isYear) {
							text += ", " + year;
						}
					} else if (isAlbum) {
						text += album;
						if (isYear) {
							text += ", " + year;
						}
					} else if (isYear) {
						text += year;
					}
					title = text + ")";
				}
				if (item.isRemote()) {
					message = (title.length() > 0 ? title + " " : title) + item.uri;
				} else {
					message = title;
				}
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					message = item.uri;
				}
			}
		}
		return message.length() > 0 ? getString(R.string.listening_to, message) : "";
	}

	/**
	 * Storage step of the set-sound flow, reached once write-settings access is in place. With
	 * storage write permission it calls setTrackAsSound at once. Without it, it shows a rationale
	 * dialog or requests the permission directly, and onRequestPermissionsResult finishes using
	 * the pending fields. requestCode 1, 2 and 3 select ringtone, notification and alarm.
	 */
	private void requestStorageAndSetAudio(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;

		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog keeps the pending fields for the request its OK button makes.
			// Cancel, back or touching outside clears them.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Audioplayer_1587428696_1b9cd96783.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											pendingRequestCode);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingRequestCode = -1;
									pendingPosition = -1;
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingPosition = -1;
							}
						});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			return;
		}

		// The permission is already held, so no result callback will follow. The sound is set here
		// and the pending state is cleared.
		switch (requestCode) {
		case 1:
			setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Asks PlaylistManager to load the saved playlist file with the given maximum age in
	 * milliseconds. PlaylistManagerReceiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and NOT_LOADED falls back to expandPlaylist.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent(
				"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.action.LOAD", null,
				this, Audioplayer_1587428696_1b9cd96783_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Last step of a track info fetch. It clears the pending fetch state at once, then on the
	 * activity's handler swaps the progress dialog (id 3) for the info dialog (id 2).
	 */
	void loadTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);
					fillTrackInfo(item, info);
					// Resetting the scroll makes the description of a newly fetched item start at
					// the top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isDifferentFromLastHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Fills the info dialog fields from the item and, when real stream info is given, from the
	 * stream. Artist, album and year are always cleared here.
	 */
	private void fillTrackInfo(AudioItem item, StreamInfo info) {
		String status;
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Radio" and stream song "Tune" give "Radio", a blank line, then
			// "Tune". An empty song title leaves just "Radio". A non-zero status selects the
			// online text, followed by listener, peak, max and bitrate lines.
			trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getSongTitle()
					: item.title;
			status = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ lineSeparator
					+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
					+ lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners)
					+ lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners)
					+ lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
		} else {
			trackInfoTitle = item.title;
			status = "";
		}
		trackInfoShoutcast = status;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * SHUFFLE tints the icon with normalColor. SEQUENTIAL and any other mode restore the plain
	 * shuffle drawable tinted with accentColor.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				shuffleView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				shuffleView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * The local list is shuffled first. The service's list is shuffled separately only when
	 * hasSameOrder reports a difference, so a list shared with the service is not shuffled twice.
	 * The choice is committed synchronously to preferences.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(shuffleMode);

		SharedPreferences sp = getAudioPrefs();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(PREF_NAME_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * OFF uses the plain repeat drawable in accentColor. ONE_TRACK switches to the repeat-one
	 * drawable and ALL_TRACKS to the plain one, both ending in normalColor.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				repeatView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				repeatView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, each only if present. It then
	 * updates the icon and commits the mode to preferences, where resolveRepeatMode reads it first
	 * from then on. Menu selections pass a null message and so show no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIcon(mode);

		SharedPreferences sp = getAudioPrefs();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(PREF_NAME_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument. Back or an
	 * outside touch goes to the cancel listener.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Pause shows only while the service is playing this activity's playlist; in every other case
	 * play shows. The buttons are looked up on first use if they are not yet cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean shouldPause = isPlaying && isCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (shouldPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (shouldPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Checks that a cached file exists on disk for the given cache path.
	private boolean isCachedFileOnDisk(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * True for a non-null URI that is not the last stream URI known to fail. onPrepareDialog uses
	 * it to skip a fetch for such a stream.
	 */
	private boolean isDifferentFromLastHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * On Android M and later, setting a system sound needs write-settings access granted on the
	 * system settings screen. OK opens that screen with request code 50, and onActivityResult then
	 * continues into requestStorageAndSetAudio with the saved pending fields. Cancel or dismissal
	 * clears them.
	 */
	private void requestWriteSettingsPermission(int requestCode, int position) {
		pendingRequestCode = requestCode;
		pendingPosition = position;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							settingsIntent.setData(Uri.parse("package:" + "com.ixlerel.dev145147.app654778"));
							startActivityForResult(settingsIntent, 50);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingPosition = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingPosition = -1;
					}
				});
	}

	// Hands the given playlist to the service, keeping the service's current track where possible.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// If the service's playlist equals the activity's current one, no index remapping
				// is needed.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A service holding an unrelated playlist keeps it. The new list is not
						// handed over in this case.
						return;
					}
					// The service's current index is trusted only if the item there matches the
					// service's current item. Otherwise the item is looked up in the new list,
					// first as an item and then by URI. Example: a service on URI u, with u at
					// index 4 of the new list, gives index 4.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index that fails isValidIndex, such as -1 when nothing is playing or
					// nothing matched, leaves the new list's current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state so it reflects playing or
				// paused.
				newPlaylist.playerState = audioService.getState();
			}
			// Also reached when the service had no playlist at all. In that case the new list is
			// handed over as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * A textColor of -1 means there is no swatch text color. normalColor then comes from the
	 * toolbar theme's primary text color, or keeps its previous value when no toolbar theme is
	 * set.
	 */
	private void applyThemeColors(int textColor) {
		if (textColor == -1) {
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				normalColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
			}
		} else {
			normalColor = textColor;
		}
		// accentColor equals normalColor unless a toolbar theme supplies a secondary text color,
		// which is derived with normalColor passed along. Shuffle and repeat get accentColor here,
		// and the mode icon methods later override it per mode.
		accentColor = normalColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme), normalColor);
		}

		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}

		TextView currentTime = (TextView) findViewById(R.id.track_title);
		if (currentTime != null) {
			currentTime.setTextColor(normalColor);
		}

		currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(normalColor);
		}

		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(normalColor);
		}
	}

	/**
	 * Checks before handing the item to SetRingtoneService. External storage must be mounted, a
	 * playlist and an item at position must exist, live streams are refused, and ringtones are
	 * refused without telephony. Each refusal shows a long toast and returns. The position may be
	 * the pending -1, and isValidIndex screens it out.
	 */
	private void setTrackAsSound(int position, int soundType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					intent.putExtra("com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
				Toast.LENGTH_LONG).show();
	}

	private void setTotalTimeText(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	/**
	 * Marks position as current, passes the playlist to the service and sends a play intent
	 * carrying TRACK_INDEX. Nothing happens unless the adapter has an item at position and a
	 * service reference exists. recyclerView must already be set by onCreate.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		if ((adapter != null ? adapter.getItem(position) : null) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes the next updatePlayerControls replace the title
			// with the service's now-playing text.
			trackTitleView = null;
			// When the service is not bound, it is bound with the same intent, and the connection
			// callback refreshes the controls. Otherwise they are refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlayerControls();
		}
	}

	private void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * Always returns "audio_event", since the constant is already lower case apart from its first
	 * letter.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException, so callers pass only the ringtone, notification and alarm types.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * statusText is updated even when the view is missing, so saved state and the no_track checks
	 * see the latest text.
	 */
	private void setTrackTitleText(String s) {
		statusText = s;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	/**
	 * Rebuilds the playlist from the resource arrays through PlaylistManager's EXPAND action and
	 * asks for a save once it is done. The refresh spinner runs until PLAYLIST_EXPANDED arrives,
	 * an ERROR broadcast carries ERROR_EXPANDING, or onStop collapses it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1587428696_1b9cd96783_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.playlistId = PLAYLIST_KEY;
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = resolveShuffleMode();
		builder.repeatMode = resolveRepeatMode();
		builder.ownerClassName = getClass().getName();
		// A playlist carrying this activity's id, source, resolved modes and owner class is set as
		// PlaylistManager's current playlist before the intent is sent.
		Audioplayer_1587428696_1b9cd96783_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1587428696_1b9cd96783_track_files);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1587428696_1b9cd96783_track_titles);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1587428696_1b9cd96783_track_descriptions);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1587428696_1b9cd96783_track_types);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Creates the list adapter on the first call and later just swaps in the current playlist,
	 * then restores the saved scroll position. Pending autoplay runs only when the service is
	 * stopped, or paused on a different playlist. A track paused on this same playlist is
	 * therefore not restarted.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1587428696_1b9cd96783));
		} else {
			AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			// pendingTrackIndex is cleared whether or not it played. With nothing pending, the
			// method returns before pendingAutoPlay is touched.
			if (pendingTrackIndex >= 0) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrackAt(pendingTrackIndex);
				}
				pendingTrackIndex = -1;
			} else if (pendingAutoPlay) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrackAt(0);
				}
			} else {
				return;
			}
			pendingAutoPlay = false;
		}
	}

	/**
	 * Shuffle and repeat modes live here, under PREF_GROUP, not in the activity's own preferences.
	 */
	private SharedPreferences getAudioPrefs() {
		return getSharedPreferences(PREF_GROUP, Context.MODE_PRIVATE);
	}

	/**
	 * The preference wins. loadSavedRepeatMode already supplies OFF as a default whenever
	 * preferences exist, so the playlist and service fallbacks are reached only if
	 * getSharedPreferences returns null.
	 */
	private Playlist.RepeatMode resolveRepeatMode() {
		Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order as resolveRepeatMode: the preference with its SEQUENTIAL default, then the
	 * playlist, then the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode resolveShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * valueOf throws IllegalArgumentException if the stored string names no RepeatMode constant.
	 * setRepeatMode always writes it with name().
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences prefs = getAudioPrefs();
		return prefs != null
				? Playlist.RepeatMode.valueOf(prefs.getString(PREF_NAME_REPEAT_MODE, Playlist.RepeatMode.OFF.name()))
				: null;
	}

	/**
	 * The stored value is written by setShuffleMode with name(). Any other string makes valueOf
	 * throw.
	 */
	private Playlist.ShuffleMode loadSavedShuffleMode() {
		SharedPreferences prefs = getAudioPrefs();
		return prefs != null
				? Playlist.ShuffleMode.valueOf(
						prefs.getString(PREF_NAME_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()))
				: null;
	}

	/**
	 * Reads the activity's own preferences, not PREF_GROUP. The index is 0 when it has never been
	 * saved.
	 */
	private void restoreListPosition() {
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			int index = sp.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when no row is fully visible and -1 comes back. It
	 * also stores the playlist's player state and current index. It runs from onPause and before a
	 * refresh, and commits synchronously.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Equivalence by isSamePlaylist, not identity. When it is false, service broadcasts are
	 * ignored and the seek bar is disabled.
	 */
	private boolean isCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Below Android M there is no runtime write-settings grant, so the check reports true.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as telephony present. A phone type of PHONE_TYPE_NONE means
	 * no voice radio, and then the ringtone option is hidden and refused.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void startTitleBlink() {
		if (titleBlinker != null) {
			titleBlinker.start();
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * If the menu is not built yet, the request is deferred in startProgressWhenReady and replayed
	 * by onCreateOptionsMenu.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Rebuilds the control bar from the service. When this playlist is the service's, the seek bar
	 * is enabled, sized to the duration and positioned, and the times are set. The one-second
	 * updater starts if playing. Otherwise everything resets to 0:00 and no_track, the blink stops
	 * and the list is redrawn.
	 */
	private void updatePlayerControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when no view is cached, no text was set yet, or
					// it still reads no_track, so an error message or restored text stays.
					if (trackTitleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitleText(audioService.getNowPlayingText());
					}
					String time;
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						time = TimeFormatter.format(position);
					} else {
						seekBar.setProgress(0);
						time = "0:00";
					}
					setCurrentTimeText(time);
					int duration = audioService.getDuration();
					setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is installed again on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar bar, int progressValue, boolean fromUser) {
						// Only user drags seek, and only when this playlist is the service's. The
						// time label follows the thumb either way.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylist()) {
								audioService.seekTo(progressValue);
							}
							setCurrentTimeText(TimeFormatter.format(progressValue));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar bar) {
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTimeText("0:00");
			setTotalTimeText("0:00");
			setTrackTitleText(getString(R.string.no_track));
			stopTitleBlink();

			// recyclerView is assumed set by onCreate here.
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Makes the current playlist PlaylistManager's current one, then asks it to write
	 * PLAYLIST_FILE.
	 */
	private void savePlaylistFile() {
		Intent intent = new Intent(
				"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.action.SAVE", null,
				this, Audioplayer_1587428696_1b9cd96783_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audioplayer_1587428696_1b9cd96783_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void updateModeIcons() {
		updateShuffleIcon(resolveShuffleMode());
		updateRepeatIcon(resolveRepeatMode());
	}

	/**
	 * Does nothing until the time view has been looked up. The blinker toggles only that view, so
	 * nothing else needs restoring.
	 */
	private void stopTitleBlink() {
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onRowClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each item's id carries the row position and its group id carries the action: 6 info, 1
	 * ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected decodes them the same way.
	 * With no item at the position, the header falls back to a generic title and the info entry is
	 * left out.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with a phone radio, matching the
			// refusal in setTrackAsSound.
			if (showRingtoneOption && hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationOption) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1587428696_1b9cd96783_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.matches(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Request 50 comes back from the write-settings screen. The result code is not used.
	 * canWriteSettings is checked again, and with access granted the saved request moves on to the
	 * storage permission step; otherwise the pending state is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingPosition != -1) {
					requestStorageAndSetAudio(pendingRequestCode, pendingPosition);
				}
			} else {
				pendingRequestCode = -1;
				pendingPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				// Play sends the activity's playlist again, so the service plays this list from
				// its current index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			// When the service is playing another playlist, prev and next only move this list's
			// current index and redraw the rows, without starting playback.
			case R.id.prev:
				if (isCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// The toggle reads the stored mode, so the preference, not the icon, decides the next
			// state.
			case R.id.indicator_shuffle:
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
				// with its own toast.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The item id is the row position and the group id is the action. An id of -1 and any unknown
	 * group go to the superclass. Every group handled here returns true even when nothing was
	 * done.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		// Remembers the item and shows the progress dialog. onPrepareDialog for id 3 then starts
		// the fetch.
		case 6:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(position);
				if (playlistItem != null) {
					trackInfoItem = playlistItem;
					showDialog(3);
				}
			}
			break;
		// The sound actions first secure write-settings access and then storage permission. Both
		// steps keep the request code and position in the pending fields.
		case 1:
			if (showRingtoneOption) {
				if (canWriteSettings()) {
					requestStorageAndSetAudio(1, position);
				} else {
					requestWriteSettingsPermission(1, position);
				}
			}
			break;
		case 2:
			if (showNotificationOption) {
				if (canWriteSettings()) {
					requestStorageAndSetAudio(2, position);
				} else {
					requestWriteSettingsPermission(2, position);
				}
			}
			break;
		case 3:
			if (showAlarmOption) {
				if (canWriteSettings()) {
					requestStorageAndSetAudio(3, position);
				} else {
					requestWriteSettingsPermission(3, position);
				}
			}
			break;
		case 4:
			if (showShareOption) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null) {
						String message = buildNowPlayingText(playlistItem);
						// Example: an item with no title and no URI gives an empty text, so the
						// share falls back to listening_to with the app name.
						if (message.length() == 0) {
							message = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		// Download then play. A PendingIntent that plays this row through AudioService, carrying a
		// second PendingIntent that reloads the saved playlist, goes to the cache service. Live
		// streams and items that are not cacheable are skipped.
		case 11:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(position);
				if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.type.isLiveStream()) {
					// Android treats PendingIntents whose intents differ only in extras as the
					// same one, so each is created with its own request code from
					// IdGenerator.next().
					int requestCode = IdGenerator.next();
					String title = playlistItem.title;
					Intent playIntent = new Intent("com.ixlerel.dev145147.app654778.audio.action.PLAY", null, this,
							AudioService.class);
					playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TRACK_INDEX", position);
					playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
					if (playlist != null) {
						playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_ID",
								playlist.id);
					}
					playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1587428696_1b9cd96783_PlaylistManager.getActionPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.TITLE", title);
					}
					Intent loadIntent = Audioplayer_1587428696_1b9cd96783_PlaylistManager.createLoadIntent(this,
							PLAYLIST_FILE);
					playIntent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
					PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (autoPlayIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.enqueueDownload(playlistItem.uri, false, true, autoPlayIntent);
						} else {
							// Without a bound cache service, the same download is requested by
							// starting the service with a DOWNLOAD intent.
							Intent downloadIntent = new Intent(
									"com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI",
									playlistItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY_INTENT",
									autoPlayIntent);
							startService(downloadIntent);
						}
						getEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Download only, without autoplay. It uses the bound service if present, otherwise a
		// DOWNLOAD intent.
		case 12:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(position);
				if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.type.isLiveStream()) {
					if (audioCacheService == null) {
						Intent intent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", playlistItem.uri);
						intent.putExtra("com.ixlerel.dev145147.app654778.extra.AUTOPLAY", false);
						startService(intent);
					} else {
						audioCacheService.startDownload(playlistItem.uri);
					}
				}
			}
			break;
		// Cancelling works only while the cache service is bound. Unlike download and delete,
		// there is no intent fallback.
		case 13:
			if (playlist != null && audioCacheService != null) {
				AudioItem playlistItem = playlist.getItem(position);
				if (playlistItem != null) {
					audioCacheService.cancelDownload(playlistItem.uri);
				}
			}
			break;
		// Both groups just play the row, the same as a row click.
		case 14:
		case 15:
			playTrackAt(position);
			getEventName();
			getActivityTitleForAnalytics();
			break;
		// Pause and stop act only when the row is the current track of the playlist the service is
		// playing.
		case 16:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.startPosition = 0;
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.startPosition = 0;
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// Restart from the beginning. For the row now playing, the service seeks to 0. For any
		// row, the cache service's stored progress for its URI is reset to 0 if that service is
		// bound. The list is redrawn only when one of these happened.
		case 18:
			if (audioService != null && playlist != null) {
				boolean refresh = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.startPosition = 0;
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
					}
					refresh = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(position), 0);
					refresh = true;
				}
				if (refresh) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Deletes the cached file, through the bound service or through a DELETE intent.
		case 19:
			if (playlist != null) {
				AudioItem playlistItem = playlist.getItem(position);
				if (playlistItem != null) {
					if (audioCacheService == null) {
						Intent intent = new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", playlistItem.uri);
						startService(intent);
					} else {
						audioCacheService.deleteCachedFile(playlistItem.uri);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets up the views and listeners, restores saved dialog and refresh state, reads the autoplay
	 * track from the launching intent, and then gets a playlist. It builds one directly, asks
	 * PlaylistManager to load one, or waits for a load already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1587428696_1b9cd96783_activity_title);
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id of the inflated layout's root rather than replacing it with a new
			// one.
			musicControlsStub.setInflatedId(ViewStub.NO_ID);
			View v = musicControlsStub.inflate();
			if (v == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		// The list view is required: later code uses recyclerView without null checks.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appNameResId == -1) {
			appNameResId = AppIdentity.getNameResId(this);
		}
		boolean showingInfo;
		// Restores the dialog and spinner state. A restored fetch in progress counts as info
		// showing, which changes the load age limit below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingInfo = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showingInfo = true;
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
				setTrackTitleText(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingInfo = false;
		}
		Intent intent = getIntent();
		if (intent != null) {
			pendingTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Any pending autoplay from an earlier instance is dropped; only pendingTrackIndex from
		// the intent carries over.
		pendingAutoPlay = false;
		// When PlaylistManager is idle, an expandable playlist is loaded from its saved file, and
		// any other playlist is built directly from the four resource arrays and shown at once.
		if (!Audioplayer_1587428696_1b9cd96783_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1587428696_1b9cd96783_track_types,
					R.array.Audioplayer_1587428696_1b9cd96783_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 86,400,000 ms (one day) normally, and 0 while track info is
				// showing or being fetched.
				startPlaylistLoad(!showingTrackInfo && !showingInfo ? 86400000L : 0L);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.playlistId = PLAYLIST_KEY;
				builder = builder.fromResources(this, R.array.Audioplayer_1587428696_1b9cd96783_track_files,
						R.array.Audioplayer_1587428696_1b9cd96783_track_titles,
						R.array.Audioplayer_1587428696_1b9cd96783_track_descriptions,
						R.array.Audioplayer_1587428696_1b9cd96783_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = resolveShuffleMode();
				builder.repeatMode = resolveRepeatMode();
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshPlaylistView();
			}
		} else {
			// A load or expansion already running will broadcast its result. Only the refresh
			// flags are set up here. Expandability is worked out again only on a fresh start,
			// since restored state already holds it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1587428696_1b9cd96783_track_types,
						R.array.Audioplayer_1587428696_1b9cd96783_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown only for an expansion, not for a plain load.
			if (Audioplayer_1587428696_1b9cd96783_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		// First tint from the toolbar theme. onToolbarSwatchReady may apply it again with a swatch
		// text color.
		applyThemeColors(-1);
	}

	/**
	 * Id 2 is the track info dialog and id 3 the indeterminate progress dialog shown during a
	 * fetch. Their content is filled in onPrepareDialog each time, not here. Closing the info
	 * dialog either way clears showingTrackInfo.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialogInterface, int which) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialogInterface) {
							showingTrackInfo = false;
						}
					}).create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialogInterface) {
					// Cancelling during a fetch stops the task and removes the dialog, so the next
					// request builds a fresh one.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share is pinned to the toolbar when enabled. refreshMenuItem is kept only when a refresh
	 * action is needed, and a spinner request made before the menu existed starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem miShare = menu.findItem(R.id.share);
			if (miShare != null) {
				miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (miShare != null) {
					miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					miShare.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(mi, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handled items set success. Those that leave it false, such as the shuffle choices, also
	 * reach the superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			success = true;
			break;
		// The scroll position is saved before the list is replaced by the expanded playlist.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			success = true;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				success = true;
			}
			break;
		case R.id.share: {
			// With a prepared service, the text is its now-playing text inside listening_to,
			// followed by the current URI for a remote item. Example: "Song" playing from remote
			// URI u gives the listening_to text for "Song", a space, then u.
			String message = "";
			if (audioService != null && audioService.isPrepared()) {
				String s = audioService.getNowPlayingText();
				if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
					message = getString(R.string.listening_to, s);
				}
				AudioItem current = audioService.getCurrentItem();
				if (current != null && current.isRemote()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += current.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				message = buildNowPlayingText(playlist.getCurrentItem());
			}
			// Nothing to describe, such as no service and no current track, gives listening_to
			// with the app name.
			if (message.length() == 0) {
				message = getString(R.string.listening_to, AppIdentity.getName(this, appNameResId));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(intent);
			success = true;
			break;
		}
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			success = true;
			break;
		default:
			break;
		}
		return success || super.onOptionsItemSelected(item);
	}

	/**
	 * Saving the list position on every pause keeps it ready for restoreListPosition when the
	 * playlist view is rebuilt.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For id 2, each section (artist, album, year, stream status, description) is shown when its
	 * text is non-empty and hidden with its heading and divider otherwise. A missing title shows
	 * track_has_no_title. For id 3, it starts the fetch that suits the item's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView scView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (scHeading != null) {
						scHeading.setVisibility(View.VISIBLE);
					}
					if (scLine != null) {
						scLine.setVisibility(View.VISIBLE);
					}
					if (scView != null) {
						scView.setText(trackInfoShoutcast);
						scView.setVisibility(View.VISIBLE);
					}
				} else {
					if (scHeading != null) {
						scHeading.setVisibility(View.GONE);
					}
					if (scLine != null) {
						scLine.setVisibility(View.GONE);
					}
					if (scView != null) {
						scView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after layout and restores the position
						// saved in onSaveInstanceState.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams fetch stream info unless this URI already failed. In that case the
				// info dialog opens at once with only the item's own fields.
				if (item.type.isLiveStream()) {
					if (isDifferentFromLastHtml(item.uri)) {
						trackInfoItem = item;
						StreamInfoTask.PlaybackListener listener = new StreamInfoTask.PlaybackListener() {
							@Override
							public void onStreamInfo(StreamInfo streamInfo) {
								loadTrackInfo(item, streamInfo);
							}

							@Override
							public void onStatus(String streamUri, int code) {
								// Remembering the failed URI stops repeated fetches for the same
								// stream. A failure that may pass (STATUS_IO_ERROR) is not remembered.
								if (code == StreamInfoTask.STATUS_BAD_REPLY || code == StreamInfoTask.STATUS_NOT_FOUND) {
									lastBadHtml = streamUri;
								}
							}
						};
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.uri);
						return;
					}
					loadTrackInfo(item, StreamInfo.empty());
					return;
				}
				// Other items go to the item-details callback. Asset files are opened from the
				// app's assets, and anything else is fetched by its URI.
				trackInfoItem = item;
				InfoCallback listener = new Audioplayer_1587428696_1b9cd96783_ItemDetailsCallback(this, item);
				if (item.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(listener);
					trackInfoTask = task;
					try {
						String uri = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						// The playlist folder prefixes the asset path when set. Example: folder
						// "music" and uri "a.mp3" give "music/a.mp3", while a null or empty folder
						// leaves "a.mp3".
						String filePath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						task.execute(getAssets().openFd(filePath));
						return;
					} catch (IOException e) {
						// If the asset cannot be opened, the info dialog still opens, without
						// stream info, through a handler post.
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadTrackInfo(item, StreamInfo.empty());
								}
							});
						}
						return;
					}
				}
				RemoteInfoTask task = new RemoteInfoTask(listener);
				trackInfoTask = task;
				task.execute(item.uri);
				return;
			}
			// With no item to fetch, the progress dialog is removed on a later handler turn rather
			// than inside this callback.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	/**
	 * Each time the menu opens, the submenu items matching the resolved modes are checked. Any
	 * repeat mode other than ONE_TRACK and ALL_TRACKS checks the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu sm = shuffleMode.getSubMenu();
			if (sm != null) {
				MenuItem mi = sm.findItem(resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu sm = repeatMode.getSubMenu();
			if (sm != null) {
				Playlist.RepeatMode mode = resolveRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (mode) {
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}
				MenuItem mi = sm.findItem(resId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Last step of the set-sound flow after the system storage permission prompt. The request
	 * codes are the same 1, 2 and 3 that requestStorageAndSetAudio uses.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// pendingPosition carries the track position saved before the request. An empty
		// grantResults array, as happens when the request is interrupted, counts as a refusal. The
		// pending fields are cleared on every outcome.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setTrackAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingRequestCode = -1;
		pendingPosition = -1;
	}

	/**
	 * Coming back to a stopped activity with an expandable playlist: an EXPANDED status expands
	 * the list again, and SAVED reloads the saved file with a one-day maximum age. Any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audioplayer_1587428696_1b9cd96783_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Flags that the instance is being retained across a configuration change. onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate restores, under the same keys, including the spelling of
	 * LastBad7Html, which must match on both sides.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the live view only while the info dialog shows. Otherwise the
		// key is left out and onCreate's default of 0 applies.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService with a START action and binds AudioCacheService, registers the three
	 * local receivers, then refreshes the controls. Each step is guarded by a flag or a null
	 * check, so onStart running again before onStop neither binds nor registers twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.ixlerel.dev145147.app654778.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheBound) {
			bindService(new Intent("com.ixlerel.dev145147.app654778.AudioCache.action.START", null, this,
					AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev145147.app654778.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Uses whatever service reference is held now. onServiceConnected refreshes again when a
		// binding completes.
		updatePlayerControls();
	}

	/**
	 * Mirrors onStart. It saves an expandable playlist, cancels the cache sync, unbinds both
	 * services, unregisters the receivers and collapses the spinner.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// A save is skipped while PlaylistManager is already saving or expanding.
		if (playlistExpandable && !Audioplayer_1587428696_1b9cd96783_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// onServiceConnected starts the blink again if the service is still paused.
		stopTitleBlink();
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached title and seek bar views are dropped, so the next use looks them up again.
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		// -1 marks a swatch without a background color, and the controls background is then left
		// unchanged.
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev145147.app654778.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev145147.app654778.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Handles PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
	 * playlist with the resolved modes, sync it to the service and refresh the list. LOADED also
	 * saves the file and refreshes the controls and blink, while EXPANDED stops the spinner.
	 * NOT_LOADED falls back to expanding from resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean updateService = true;
			if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// The check runs before playlist is replaced, so it compares the service's list
				// with the old local one. The new list is passed directly only when a service
				// exists and holds no playlist or an equivalent one.
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				// The modes are resolved before the swap, so the stored preferences override
				// whatever the loaded file carried.
				Playlist loaded = Audioplayer_1587428696_1b9cd96783_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIcons();
					// The loaded list is saved back at once, with the modes just applied.
					savePlaylistFile();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updatePlayerControls();
					if (audioService != null && isCurrentPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startTitleBlink();
					}
				}
				return;
			}
			if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
				return;
			}
			if ("com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				Playlist expanded = Audioplayer_1587428696_1b9cd96783_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIcons();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				stopRefreshProgress();
				return;
			}
			// Only the ERROR action gets past this test, and PLAYLIST_SAVED needs no handling.
			if (!"com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.ixlerel.dev145147.app654778.Audioplayer_1587428696_1b9cd96783.PlaylistManager.broadcast.ERROR"
							.equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev145147.app654778.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
					// Only ERROR_EXPANDING is acted on.
					if (PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
						stopRefreshProgress();
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Ignores every broadcast while the service is playing a different playlist. STATE_CHANGED
	 * updates the controls for the new state and redraws the rows, POSITION_CHANGED moves the seek
	 * bar, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isCurrentPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev145147.app654778.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.PLAYER_TYPE", 0);
				// A missing STATE extra, or a name that is not a PlaybackState, makes valueOf
				// throw.
				switch (AudioService.PlaybackState.valueOf(state)) {
				case Preparing:
					if (audioService != null) {
						setTrackTitleText(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopTitleBlink();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				// The title is blanked unless it already reads no_track.
				case Stopped:
					resetSeekBar();
					updatePlayPauseButtons(false);
					stopTitleBlink();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitleText("");
					}
					break;
				case Playing:
					updatePlayerControls();
					updatePlayPauseButtons(true);
					stopTitleBlink();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					startTitleBlink();
					break;
				default:
					break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if ("com.ixlerel.dev145147.app654778.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev145147.app654778.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				return;
			}
			// Empty or missing text shows no_track.
			if ("com.ixlerel.dev145147.app654778.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// While stopped, new text is replaced by an empty string unless the title
					// still reads no_track, so a stopped player keeps a blank title.
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = getString(R.string.no_track);
				}
				setTrackTitleText(text);
				return;
			}
			// Only ERROR reaches the body. TRACK_CHANGED is accepted by the filter but needs no
			// handling here.
			if (!"com.ixlerel.dev145147.app654778.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev145147.app654778.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitleText(error);
				}
			}
		}
	}

	/**
	 * Brings each playlist item's cache entry in line with the disk and the playback service. It
	 * marks files present on disk, unmarks or resets entries whose file is gone, restarts queued
	 * downloads, and sets the current item's playing state. It returns true if any entry changed,
	 * and onPostExecute then redraws the list unless cancelled.
	 */
	final class CacheSyncTask extends AsyncTask {

		/**
		 * Set by the cache connection before execute. Every step reads the activity's fields
		 * through it.
		 */
		Audioplayer_1587428696_1b9cd96783 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean result = false;
			// Nothing is checked without a playlist or a bound cache service, and the result stays
			// false.
			if (currentPlaylist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isStorageAvailable();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// For another playlist the current item is AudioItem.empty(). isCurrent is
					// only ever used together with isSamePlaylist.
					AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);
							if (activity.audioCacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
								// A marked entry loses its mark when storage is unavailable or its
								// file is missing. An unmarked DOWNLOADED entry is marked when the
								// file exists and reset to NONE when not.
								if (cacheItem.marked) {
									if (!(cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName))) {
										activity.audioCacheService.setMarked(uri, false);
										result = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
										activity.audioCacheService.setMarked(uri, true);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
									result = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// With automatic downloading, queued entries for cacheable,
								// non-live tracks are started again here.
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										activity.audioCacheService.startDownload(item.uri);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING
										|| cacheState == CacheItem.CacheState.STREAMING)
										&& (!isSamePlaylist || !isCurrent)) {
									// A PLAYING or STREAMING entry that is not the service's
									// current item is set to STOPPED.
									activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
									result = true;
								}
							}
							// The current item's entry follows the service: STREAMING or PLAYING
							// while playing, PAUSED when paused. Other service states leave it
							// unchanged.
							if (isSamePlaylist && isCurrent) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
									}
									result = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
									result = true;
								}
							}
						}
					}
				} else {
					// Without the playback service only the disk-marking pass runs, with no queue
					// restarts or playback states.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.audioCacheService.isDownloaded(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
								// A marked entry whose file is still present is skipped. Otherwise
								// the mark is cleared and result is set.
								if (cacheItem.marked) {
									if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setMarked(uri, false);
								} else {
									// Unmarked entries in any state other than DOWNLOADED are
									// skipped. A DOWNLOADED one is marked or reset to NONE as in
									// the first pass.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
										activity.audioCacheService.setMarked(uri, true);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								result = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return Boolean.valueOf(result);
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * doInBackground always returns a Boolean, so the unboxing below cannot meet null.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// A task cancelled in onStop does not touch the list, even if its background work
			// finished.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
