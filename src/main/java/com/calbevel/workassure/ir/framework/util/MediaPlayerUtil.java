/*
 * Plays a raw resource or a file through one shared MediaPlayer, repeated a set number of times.
 * Both play methods store the loop count in remainingLoops, release the previous player, set the
 * data source and call startPlayback, which prepares the player asynchronously.
 * PlaybackPreparedListener then stores the player in currentPlayer and starts it, and
 * LoopCompletionListener restarts or releases it after each completion. Failures are logged
 * through Logger rather than thrown.
 */
package com.calbevel.workassure.ir.framework.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;

import java.io.File;

public final class MediaPlayerUtil 
{
	static MediaPlayer currentPlayer;
	/**
	 * Shared with the listeners and overwritten by each play call; a count of 0 or 1 means the
	 * sound plays once.
	 */
	static int remainingLoops = 1;

	private static final String RESOURCE_URI_FORMAT = "android.resource://com.calbevel.workassure.ir/%s";

	public static void playResource(final int resourceId, final int numberOfLoops) {
		try {

			MediaPlayerUtil.remainingLoops = numberOfLoops;
			ProtocolRegistry.getInstance();
			Context context = ProtocolRegistry.getStatusTracker().getContext();

			if (context == null) 
			{ 
				Log.e("MediaPlayerUtil/PlayAudio() :" , " ExceptionContext is not initialized");
			} 
			else 
			{
				// The resource id becomes the last path segment of an android.resource URI, so id
				// 42 gives a URI ending in /42.
				final Uri uri = Uri.parse(String.format(RESOURCE_URI_FORMAT , (Integer.valueOf(resourceId))));
				// release earlier connection
				releaseCurrent();
				// create new instance.
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(context, uri);
					startPlayback(mediaPlayer);
				} catch (Exception e) {
					// The new player is released before the exception is rethrown, so a failed
					// setup does not keep its native resources; the outer catch logs the error.
					mediaPlayer.release();
					throw e;
				}
			}
		} 
		catch (Exception exception) {
			final ExceptionDetail eDetails = new ExceptionDetail("IOException while Playing Audio: " + exception, exception);

			eDetails.putContext(ContextKind.CLASS_METHOD , "MediaPlayerUtil/PlayAudio()");
			eDetails.putContext(ContextKind.INSTANCE_VARS,"MediaPlayer=" + currentPlayer);
			eDetails.putContext(ContextKind.PARAMETERS,	  "ResourceId=" + resourceId);

			final Logger logger = Logger.getRoot();
			logger.error(eDetails .toString());
		} 
	}

	private static void releaseCurrent() 
	{
		releasePlayer(currentPlayer);
	}

	public static void playFile(final File f , final int numberOfLoops) {
		try 
		{
			// set the loop count and play the file
			if (f == null) {
				Log.e("MediaPlayerUtil/PlayAudio() :", " File is null");
			} 
			else 
			{
				MediaPlayerUtil.remainingLoops = numberOfLoops;
				// release earlier connection
				releaseCurrent();
				// create new instance.
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(f.getAbsolutePath());

					Log.i(" MediaPlayerUtil/PlayAudio() :- File path :", f.getAbsolutePath());
					startPlayback(mediaPlayer);
				} catch (Exception e) {
					mediaPlayer.release();
					throw e;
				}
			}
		} 
		catch (Exception exception) 
		{
			ExceptionDetail eDetails = new ExceptionDetail("IOException while Playing Audio: " + exception, exception);

			eDetails.putContext(ContextKind.CLASS_METHOD , "MediaPlayerUtil/PlayAudio()");
			eDetails.putContext(ContextKind.INSTANCE_VARS,"MediaPlayer=" + currentPlayer);
			eDetails.putContext(ContextKind.PARAMETERS,	  "File=" + f);

			final Logger logger = Logger.getRoot();
			logger.error(eDetails.toString());
		} 
	}

	private static void startPlayback(final MediaPlayer mediaPlayer) 
	{
		mediaPlayer.setOnPreparedListener  ( new PlaybackPreparedListener  ());
		// prepareAsync returns at once, and playback starts in the prepared callback.
		mediaPlayer.prepareAsync           (                               );
		mediaPlayer.setOnCompletionListener( new LoopCompletionListener    ());
	}	

	static void releasePlayer(final MediaPlayer player) 
	{
		// currentPlayer is cleared even when player is null, so this class keeps no reference to a
		// released player.
		if (player != null) {
			player.stop();
			player.release();
		}
		currentPlayer = null;
	}
}
