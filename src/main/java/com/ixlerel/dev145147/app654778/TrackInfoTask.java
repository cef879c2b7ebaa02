package com.ixlerel.dev145147.app654778;

import android.os.AsyncTask;

/**
 * The base of the track-info fetches (StreamInfoTask, AssetInfoTask, RemoteInfoTask). A screen keeps the one that
 * runs in a field of this type, so that it can cancel it; a cancelled task calls its listener no more.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
