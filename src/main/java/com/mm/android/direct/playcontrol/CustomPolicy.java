package com.mm.android.direct.playcontrol;

/**
 * The window policy the play screens give their PlayWindow: the player's own page and split rules (the cameras that
 * come into view play, those that leave stop). A screen that wants others adds them with PlayWindow.addStrategy, as
 * playback does for maximising and restoring.
 */
public class CustomPolicy {
}
