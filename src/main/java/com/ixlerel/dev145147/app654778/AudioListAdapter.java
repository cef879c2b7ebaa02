/*
 * Binds a Playlist to RecyclerView rows. Each bind reads the playlist's current index and
 * playerState, which AudioService writes, and the shared cache map in AudioCacheService. A change
 * in either is therefore shown only when the screen rebinds the rows, for example through
 * setPlaylist. Taps and long presses reach the screen's listeners with the adapter position, and a
 * long press adds the row's own menu items after the screen's.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a screen's track list. A row shows the track's title and description, and whether it is playing,
 * paused or saved for offline use. A tap plays it; a long press opens its context menu, where the screen adds its
 * own items (groups 1 to 6) and the row adds the playback and download items (groups 11 to 19) that fit its state.
 * Each item's id is the row's position.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {
    /** The cache file that every screen makes the cache service's current one. */
    private static final String CACHE_FILE = "audio_cache.dat";

    public interface RowClickListener {
        void onRowClick(int position);
    }

    public interface TrackMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final RowClickListener clickListener;
    private final TrackMenuListener menuListener;
    private final int rowLayout;
    /**
     * This is not final because setPlaylist swaps it, and null shows an empty list.
     */
    private Playlist playlist;

    public AudioListAdapter(Context context, RowClickListener clickListener, TrackMenuListener menuListener,
                            Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        // A missing or empty title shows the placeholder string.
        boolean hasTitle = item != null && item.title != null && !item.title.isEmpty();
        holder.title.setText(hasTitle ? item.title : context.getString(R.string.track_has_no_title));
        holder.description.setText(item != null ? item.description : "");
        int status = 0;
        // The checks run in priority order, so the current track's playback state outranks its
        // cache state. For example, a saved track that is paused shows paused while it is current,
        // and shows saved once it is not.
        if (playlist.isCurrentIndex(position) && playlist.playerState == AudioService.PlaybackState.Playing) {
            status = R.string.row_status_playing;
        } else if (playlist.isCurrentIndex(position) && playlist.playerState == AudioService.PlaybackState.Paused) {
            status = R.string.row_status_paused;
        } else if (item != null && isSaved(item.uri)) {
            status = R.string.row_status_saved;
        } else if (item != null && isDownloading(item.uri)) {
            status = R.string.row_status_downloading;
        }
        // Zero means no status; the view is then gone, so the row leaves no space for it.
        holder.status.setText(status != 0 ? context.getString(status) : "");
        holder.status.setVisibility(status != 0 ? View.VISIBLE : View.GONE);
    }

    private static CacheItem.CacheState getCacheState(String uri) {
        AudioCacheMap map = AudioCacheService.getCacheMap(CACHE_FILE);
        // A cache file that is not loaded, or a uri that is not in it, reads as NONE.
        return map != null && map.hasItem(uri) ? map.getStatus(uri) : CacheItem.CacheState.NONE;
    }

    private static boolean isSaved(String uri) {
        AudioCacheMap map = AudioCacheService.getCacheMap(CACHE_FILE);
        return map != null && map.isCached(uri);
    }

    private static boolean isDownloading(String uri) {
        CacheItem.CacheState state = getCacheState(uri);
        // Both a waiting and an active download count, so the menu offers cancel for either.
        return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
    }

    /** Adds the row's own items: play, pause, stop and rewind by its playback state, and the download items. */
    private void addRowItems(ContextMenu menu, int position) {
        AudioItem item = getItem(position);
        if (item == null) {
            return;
        }
        boolean current = playlist.isCurrentIndex(position);
        AudioService.PlaybackState state = playlist.playerState;
        // Exactly one of pause, resume or play is added. Play is used for every other track, and
        // also for the current one while it is Preparing or Stopped.
        if (current && state == AudioService.PlaybackState.Playing) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
        } else if (current && state == AudioService.PlaybackState.Paused) {
            menu.add(15, position, 0, R.string.audio_context_menu_resume);
        } else {
            menu.add(14, position, 0, R.string.audio_context_menu_play);
        }
        // Stop is added only for the current track while it is Playing or Paused.
        if (current && (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Paused)) {
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
        }
        if (!item.type.isLiveStream()) {
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
        }
        // The group id names the action for the screen's selection handler, and the item id is the
        // row position. For example, downloading row 4 gives group 12 and id 4.
        if (item.isCacheable() && !item.type.isLiveStream()) {
            if (isSaved(item.uri)) {
                menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
            } else if (isDownloading(item.uri)) {
                menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            } else {
                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(12, position, 0, R.string.audio_context_menu_download);
            }
        }
    }

    final class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView status;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            status = (TextView) row.findViewById(R.id.row_status);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the data is changing, and the
            // listener receives it unchanged.
            clickListener.onRowClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            // The screen's items are added first; since all use order 0, they come before the
            // row's.
            menuListener.onCreateTrackContextMenu(menu, position);
            addRowItems(menu, position);
        }
    }
}
