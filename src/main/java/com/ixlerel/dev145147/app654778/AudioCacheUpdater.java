/*
 * Marks one audio item as downloaded in a cache map kept in a file, and reports the outcome
 * through local broadcasts. onStartCommand runs on the main thread. On Android O and later it puts
 * the service in the foreground, and it handles cancel requests at once. The queued intent then
 * reaches onHandleIntent on the IntentService worker thread. There the map is loaded, the item's
 * path, cached flag and DOWNLOADED state are set, and the map is saved back. The two threads share
 * cacheTask, which is the cancel handle of the load or save in progress, and foregroundActive,
 * which says whether stopForeground is still due.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
	/**
	 * Actions accepted on start intents; the broadcast actions below are sent back to local
	 * receivers.
	 */
	private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev145147.app654778.AudioCacheUpdater.action.SET_DOWNLOADED";
	private static final String ACTION_CANCEL = "com.ixlerel.dev145147.app654778.AudioCacheUpdater.action.CANCEL";

	/**
	 * Each broadcast carries a copy of the start intent's extras, so a receiver can tell which key
	 * the result is for.
	 */
	public static final String ACTION_CANCELLED = "com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.CANCELLED";
	public static final String ACTION_ERROR = "com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.ERROR";
	public static final String ACTION_SAVED = "com.ixlerel.dev145147.app654778.AudioCacheUpdater.broadcast.SAVED";

	/**
	 * KEY names the item in the map, PATH is the file path stored for it, and AUDIO_CACHE_FILENAME
	 * names the map's file.
	 */
	public static final String EXTRA_KEY = "com.ixlerel.dev145147.app654778.extra.KEY";
	public static final String EXTRA_PATH = "com.ixlerel.dev145147.app654778.extra.PATH";
	public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev145147.app654778.extra.AUDIO_CACHE_FILENAME";

	private static String notificationChannelId = "audio_cache";
	/**
	 * Every startForeground call uses this one id, so repeated starts replace a single
	 * notification instead of adding new ones.
	 */
	private static int savingNotificationId = R.id.audio_cache_save_notification;

	/** Flag if service is in foreground (i.e. shows a notification) */
	private boolean foregroundActive;

	private LocalBroadcastManager localBroadcastManager;

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	/**
	 * Set on the worker thread, and read and cancelled from the main thread in onStartCommand and
	 * onDestroy; it is null when no load or save is running.
	 */
	private CacheTask cacheTask;

	private void broadcastCancelled(Intent intent) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_CANCELLED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (null != intent) {
			localIntent.putExtras(intent.getExtras());
		}
		localBroadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastError(Intent intent) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (null != intent) {
			localIntent.putExtras(intent.getExtras());
		}
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * The channel must exist on O and later before onStartCommand posts its foreground
	 * notification under notificationChannelId. It is low importance and secret on the lock
	 * screen, with no badge, lights or vibration.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creates a Notification Channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					notificationChannelId,
					getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(
					Notification.VISIBILITY_SECRET);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels a load or save that is still running, so the worker can stop early when the
		// service is torn down.
		if (null != cacheTask) {
			cacheTask.cancel();
			cacheTask = null;
		}
		if (foregroundActive) {
			stopForeground(true);
			foregroundActive = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_SET_DOWNLOADED.equals(action)) {
				boolean success = false;
				final String cache_filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
				// If any of the three extras is missing or empty, success stays false and the flow
				// falls through to broadcastError.
				if (null != cache_filename && cache_filename.length() > 0) {
					final String key = intent.getStringExtra(EXTRA_KEY);
					if (null != key && key.length() > 0) {
						String path = intent.getStringExtra(EXTRA_PATH);
						if (null != path && path.length() > 0) {
							final AudioCacheMap  item_cache = new AudioCacheMap();
							// The same task goes to a local and to the field: the field lets the
							// main thread cancel it, and the local survives onDestroy setting the
							// field to null.
							CacheTask task = cacheTask = new CacheTask();
							try {
								item_cache.load(this, cache_filename, task);
								// The local is checked because onDestroy may have cleared the field
								// from the main thread.
								if (task.isCancelled()) {
									broadcastCancelled(intent);
									cacheTask = null;
									if (foregroundActive) {
										stopForeground(true);
										foregroundActive = false;
									}
									return;
								}
								cacheTask = null;
							} catch (FileNotFoundException e) {
								// a missing cache file is not an error
							} catch (IOException e) {
								e.printStackTrace();
								broadcastError(intent);
								cacheTask = null;
								if (foregroundActive) {
									stopForeground(true);
									foregroundActive = false;
								}
								return;
							}
							item_cache.setFilePath(key, path);
							item_cache.setCached(key, true);
							item_cache.setStatus(key, CacheItem.CacheState.DOWNLOADED);
							if (null != cache_filename && cache_filename.length() > 0) {
								// The save gets its own task because the load's task has already
								// been released.
								task = cacheTask = new CacheTask();
								try {
									item_cache.save(this, cache_filename, task);
									success = !task.isCancelled(); // cancellation is no failure case
									if (success) {
										cacheTask = null;
									} else {
										broadcastCancelled(intent);
										if (foregroundActive) {
											stopForeground(true);
											foregroundActive = false;
										}
										return;
									}
								} catch (IOException e) {
									e.printStackTrace();
									// An IOException here is left to the final check below, which
									// sends ERROR.
									success = false;
								}
							}
						}
					}
				}
				// This is reached on success, on missing extras or on a failed save. The cancel
				// and load-error paths return earlier.
				if (!success) {
					broadcastError(intent);
				} else {
					Intent localIntent = new Intent();
					localIntent.setAction(ACTION_SAVED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					if (null != intent) {
						localIntent.putExtras(intent.getExtras());
					}
					localBroadcastManager.sendBroadcast(localIntent);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
		// This runs after every intent, including ACTION_CANCEL, so the notification goes away
		// once the queued work is done.
		if (foregroundActive) {
			stopForeground(true);
			foregroundActive = false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			// start as service in Android O, which shows a notification
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Every non-null start on O and later calls startForeground, cancel requests
				// included, before the action is checked.
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
						.setContentTitle(getString(R.string.audio_notification_saving))
						.setContentText("")
						.setCategory(NotificationCompat.CATEGORY_SERVICE)
						.setSmallIcon(R.drawable.ic_save_white_24dp)
						.setShowWhen(false)
						.build();

				// Handle intent as Foreground service
				foregroundActive = true;
				startForeground(savingNotificationId, notification);
			}

			final String action = intent.getAction();
			if (action != null) {
				// Cancel is acted on here on the main thread, because the worker may still be busy
				// with an earlier intent, and a queued cancel would only run after that intent.
				if (action.equals(ACTION_CANCEL)) {
					if (null != cacheTask) {
						cacheTask.cancel();
					}
					stopForeground(true);
					foregroundActive = false;
					// stopSelf ends the service, and onDestroy then cancels the task again and
					// clears the field.
					stopSelf();
				}
			}
		}
		// The superclass queues every intent, cancels too, for onHandleIntent and returns its own
		// start mode.
		return super.onStartCommand(intent, flags, startId);
	}
}
