/*
 * With a single constant, any comparison on the value always sees STREAM.
 */
package com.ixlerel.dev145147.app654778;

/** How the player reaches its audio. The screens keep the value; streaming is the only kind. */
public enum PlayerType {
    STREAM
}
