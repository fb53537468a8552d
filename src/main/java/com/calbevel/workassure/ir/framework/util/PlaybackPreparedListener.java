/*
 * Starts playback once asynchronous preparation finishes and stores the player in
 * MediaPlayerUtil.currentPlayer so that a later play call can release it.
 */
package com.calbevel.workassure.ir.framework.util;

import android.media.MediaPlayer;

final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
  @Override
  public final void onPrepared(final MediaPlayer mediaPlayer) {
    MediaPlayerUtil.currentPlayer = mediaPlayer;
    mediaPlayer.start();
  }
}
