/*
 * Gives the screens a fixed player type, whatever context they pass.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;

/** The player settings that the screens read when they start. */
public class PodcastPreferences {

    /** The player type; streaming is the only one there is. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
