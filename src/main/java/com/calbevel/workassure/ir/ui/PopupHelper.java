/*
 * Wraps a PopupWindow anchored to a view. The constructor installs OutsideTouchListener as the
 * touch interceptor so outside taps dismiss the popup, and it keeps the WindowManager for the
 * display width. setAnchor and setContentView must be called before showAtAnchor. show() only
 * configures the window and sets showing; the public display path is showAtAnchor, which calls
 * show() before placing the popup. dismiss and markDismissed clear showing.
 */
package com.calbevel.workassure.ir.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Shows a content view in a popup window positioned relative to an anchor view. The popup is
 * dismissed when a touch occurs outside of it.
 * 
 */
public class PopupHelper
{
    protected final PopupWindow popup;
    protected final WindowManager windowManager;
    /**
     * Must be set before getContext, setContentViewFromLayout or any show method, all of which
     * dereference it.
     */
    protected View anchor;

    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * When null, show() substitutes an empty BitmapDrawable.
     */
    private Drawable background = null;

    private View contentView;
    /**
     * A Boolean that stays null until the first show or dismissal, so getShowing can return null.
     */
    Boolean showing;

    public PopupHelper(Context context)
    {
        popup = new PopupWindow(context);
        // Routes ACTION_OUTSIDE touches to markDismissed and dismiss on this helper.
        popup.setTouchInterceptor(new OutsideTouchListener(this));

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private Context getContext()
    {
        return anchor.getContext();
    }
    public final void setAnchor(View anchor)
    {
        this.anchor = anchor;
    }

    public final Boolean getShowing()
    {
        return showing;
    }

    public final void markDismissed()
    {
        showing = false;
    }

    private static void placeholderInit()
    {

    }

    private static void placeholderRelease()
    {

    }

    protected final void show()
    {
        if (null == contentView)
        {
            // Checked first, so nothing is configured when content is missing.
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        if (background == null)
        {
            popup.setBackgroundDrawable(new BitmapDrawable());
        }
        else
        {
            popup.setBackgroundDrawable(background);
        }

        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setTouchable(true);
        popup.setFocusable(true);
        // Together with focusable, this lets the interceptor receive outside touches.
        popup.setOutsideTouchable(true);

        popup.setContentView(contentView);

        // The window is not yet visible here; callers display it with showAtLocation or
        // showAsDropDown right after.
        showing = true;
    }

    private void setWidth(int width)
    {
        this.width = width;
    }

    private void setBackground(Drawable background)
    {
        this.background = background;
    }

    public final void setContentView(View contentView)
    {
        this.contentView = contentView;

        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring now gives showAtAnchor the measured width and height it positions with.
        this.contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setContentView(contentView);
    }
    private void setContentViewFromLayout(int layoutResID)
    {
        LayoutInflater inflator = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflator.inflate(layoutResID, null);

        setContentView(parent);
    }
    public final void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        popup.setOnDismissListener(listener);
    }
    private void showBelowAnchor()
    {
        show();
        popup.showAsDropDown(anchor, 0, 0);
    }
    private void showBelowAnchorDefault()
    {
        show();
        popup.showAsDropDown(anchor, 0, 0);
    }
    public final void showAtAnchor()
    {
        show();

        int[] location = new int[2];

        // Locate top left corner of anchor view
        anchor.getLocationOnScreen(location);
        // The anchor's bounds in screen coordinates.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        // Center horizontally
        int popupX = (windowManager.getDefaultDisplay().getWidth() - width) / 2 + 0;
        // Example: on a 1080-wide display, with 400x300 content and the anchor top at 800, popupX
        // is 340 and popupY is 500.
        int popupY = anchorRect.top - height + 0; // Default position is above it

        // With the anchor top at 200, 300 > 200, so the popup moves to the anchor's bottom edge.
        if (height > anchorRect.top) // Nothing fits above, revert to below anchor view
        {
            popupY = anchorRect.bottom + 0;
        }

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
    }
    private void showAtAnchorRetry()
    {
        show();

        int[] location = new int[2];

        // Locate top left corner of anchor view
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        // Center horizontally
        int popupX = (windowManager.getDefaultDisplay().getWidth() - width) / 2 + 0;
        int popupY = anchorRect.top - height + 0; // Default position is above it

        if (height > anchorRect.top) // Nothing fits above, revert to below
        {
            popupY = anchorRect.bottom + 0;
        }

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
    }
    public final void dismiss()
    {
        // Cleared before dismissing, matching what markDismissed does on the outside-touch path.
        showing = false;
        popup.dismiss();
    }
}
