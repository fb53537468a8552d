/*
 * Restarts the finished player until MediaPlayerUtil.remainingLoops reaches one, then releases it,
 * so a count of 3 plays three times.
 */
package com.calbevel.workassure.ir.framework.util;

import android.media.MediaPlayer;

final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
  @Override
  public final void onCompletion(final MediaPlayer currentPlayer) {
    if (MediaPlayerUtil.remainingLoops <= 1) {
      MediaPlayerUtil.releasePlayer(currentPlayer);
    } else {
      MediaPlayerUtil.remainingLoops -= 1;
      currentPlayer.start();
    }
  }
}
