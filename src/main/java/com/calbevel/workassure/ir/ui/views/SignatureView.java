/*
 * Records a signature drawn by touch or trackball into an off-screen bitmap and exports it as
 * Base64-encoded JPEG. onSizeChanged grows the bitmap and its canvas but never shrinks them, and
 * it keeps what was already drawn. Input events draw only after setSigningEnabled(true), and they
 * all go through drawStroke, which draws a segment from the previous point and invalidates only
 * that area. onDraw copies the bitmap to the screen. hasContent reports whether any stroke was
 * drawn since creation or the last clear.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Control to render signature on touch event and export these data as jpeg.
 */
public class SignatureView extends View {

	public SignatureView(Context context) {
		super(context);
		initPaint();
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		setFocusable(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		// The one Paint is shared: clear and onSizeChanged turn it white, so drawStroke sets its
		// colour again before every line.
		paint.setARGB(255, 0, 0, 0);
	}

	private Paint paint;

	public final void clear() {
		// With no canvas yet, only the content flag is reset.
		if (canvas != null) {
			paint.setARGB(255, 255, 255, 255);
			canvas.drawPaint(paint);
			invalidate(); // Force a redraw
		}
		hasContent = false;
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth,
			int oldHeight) {

		int curWidth = bitmap != null ? bitmap.getWidth() : 0;
		int curHeight = bitmap != null ? bitmap.getHeight() : 0;
		// Size changes that fit inside the bitmap keep it unchanged. Otherwise each side grows to
		// the larger value, so a 480x300 bitmap resized to 400x600 becomes 480x600.
		if (curWidth >= newWidth && curHeight >= newHeight) {
			return;
		}

		if (curWidth < newWidth)
			curWidth = newWidth;
		if (curHeight < newHeight)
			curHeight = newHeight;

		// RGB_565 has no alpha, so the white fill below is the background of the exported image.
		Bitmap newBitmap = Bitmap.createBitmap(curWidth, curHeight,
				Bitmap.Config.RGB_565);
		Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);
		// Fill with white and copy the old bitmap back
		paint.setARGB(255, 255, 255, 255);
		newCanvas.drawPaint(paint);
		if (bitmap != null) {
			newCanvas.drawBitmap(bitmap, 0, 0, null);
		}
		bitmap = newBitmap;
		canvas = newCanvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	private Canvas canvas;
	private Bitmap bitmap;

	private float currentX;
	private float currentY;

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		// Trackball positions are relative moves, so they are added to the last point after
		// scaling by 10 times the device precision. The radius of 16 only widens the invalidated
		// area, because drawStroke always draws with a width of 4.
		if (isSigningEnabled()) {
			final int historySize = event.getHistorySize();
			float delta = 1;

			float scaleX = 10 * event.getXPrecision();
			float scaleY = 10 * event.getYPrecision();
			for (int i = 0; i < historySize; i++) {
				currentX += (event.getHistoricalX(i) * scaleX);
				currentY += (event.getHistoricalY(i) * scaleY);
				drawStroke(currentX, currentY, (delta + 15));
			}
			currentX += (event.getX() * scaleX);
			currentY += (event.getY() * scaleY);

			drawStroke(currentX, currentY, (delta + 15));
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		// Every event is consumed; UP and CANCEL events, and any event while signing is disabled,
		// draw nothing.
		if (!isSigningEnabled() || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL)
			return true;

		final int historySize = event.getHistorySize();
		final int pointerCount = event.getPointerCount();
		// Batched historical points are drawn before the current ones, so each segment follows the
		// order in which the points were sampled.
		for (int historicalIndex = 0; historicalIndex < historySize; historicalIndex++) {
			for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
				currentX = event.getHistoricalX(pointerIndex, historicalIndex);
				currentY = event.getHistoricalY(pointerIndex, historicalIndex);

				final float pressure = event.getHistoricalPressure(pointerIndex,historicalIndex);
				drawStroke(currentX, currentY, defaultRadius);
			}
		}
		for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
			currentX = event.getX(pointerIndex);
			currentY = event.getY(pointerIndex);

			final float pressure = event.getPressure(pointerIndex);
			drawStroke(currentX, currentY, defaultRadius);
		}

		return true;
	}

	private long lastTimeMillis = 0;
	private float prevX = -1;
	private float prevY = -1;

	private final Rect dirtyRect = new Rect();

	private void drawStroke(float eventX, float eventY, float radius) {
		// The radius only sizes the invalidated rectangle and is kept at least 1.
		if (radius < 1)
			radius = 1;

		if (bitmap == null)
			return;

		final long currentTime = new Date().getTime();

		// If the time between last paint and now is too long (> 100ms), we
		// assume that this is a new stroke, and will not draw a line from the
		// last position.
		if (currentTime - lastTimeMillis > 100) {
			prevX = eventX;
			prevY = eventY;
		}

		final float halfSize = radius / 2;

		paint.setARGB(200, 0, 0, 0);
		paint.setStrokeWidth(4);
		canvas.drawLine(prevX, prevY, eventX, eventY, paint);

		// Covers the segment plus half the radius and a 2 px margin. For prev (10,20), point
		// (30,25) and radius 10, the half size is 5 and the rectangle is (3,13)-(37,32).
		dirtyRect.set(
		// Start
				(int) (Math.min(prevX, eventX) - halfSize - 2),
				(int) (Math.min(prevY, eventY) - halfSize - 2),
				// End
				(int) (Math.max(prevX, eventX) + halfSize + 2),
				(int) (Math.max(prevY, eventY) + halfSize + 2));

		invalidate(dirtyRect);

		// New values will be old values in next loop
		lastTimeMillis = currentTime;
		prevX = eventX;
		prevY = eventY;
		
		hasContent = true;
	}

	private static final int defaultRadius = 10;

	private byte[] toJpegBytes() {
		if (bitmap == null)
			return null;

		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		// Quality 5 on the 0 to 100 scale gives a small, very lossy image.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 5, ostream);
		byte[] rawImage = ostream.toByteArray();
		return rawImage;
	}

	public final String toBase64String() {
		byte[] rawDataObject = toJpegBytes();
		String requiredValue = "";
		if (rawDataObject != null) {
			// Base64.DEFAULT wraps lines. With no bitmap, the result is "".
			requiredValue = Base64.encodeToString(rawDataObject, Base64.DEFAULT);
		}
		return requiredValue;
	}
	/**
	 * Starts false, so touch and trackball events are consumed but draw nothing until it is
	 * enabled.
	 */
	private boolean signingEnabled = false;
	public final void setSigningEnabled(boolean signingEnabled) {
		this.signingEnabled = signingEnabled;
	}
	private boolean isSigningEnabled() {
		return signingEnabled;
	}

	private boolean hasContent = false;
	public final boolean hasContent() {
		return hasContent;
	}

}
