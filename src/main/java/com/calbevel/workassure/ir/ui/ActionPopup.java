package com.calbevel.workassure.ir.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;

import java.util.ArrayList;

/**
 * Popup listing RowViewModel actions next to an anchor view, with an arrow pointing at the anchor.
 */
final public class ActionPopup extends PopupHelper
{
    protected final static int ANIM_GROW_FROM_LEFT = 1;
    protected final static int ANIM_GROW_FROM_RIGHT = 2;
    protected final static int ANIM_GROW_FROM_CENTER = 3;
    protected final static int ANIM_REFLECT = 4;
    protected final static int ANIM_AUTO = 5;
	
    private final LayoutInflater inflater;

	private final ImageView arrowDown;
	private final ImageView arrowUp;
	private ScrollView scrollView;
	
	private ViewGroup trackContainer;
	private ArrayList actionItems = new ArrayList();
	private final Context context;
	private final View popupView;
	
	public ActionPopup(Context context) 
	{
		super(context);
		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = (ViewGroup) inflater.inflate(R.layout.popup, null);

		arrowDown = (ImageView) popupView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) popupView.findViewById(R.id.arrow_up);
		
		setContentView(popupView);
		
		trackContainer = (ViewGroup) popupView.findViewById(R.id.tracks);
		scrollView = (ScrollView) popupView.findViewById(R.id.scroller);
	}
	
	/**
	 * Rows already shown stay until the next positionAndShow rebuilds them.
	 */
	final public void clearActions()
	{
		actionItems.clear();
	}
	
	final public void addAction(RowViewModel item)
	{
		actionItems.add(item);
	}
	
	/**
	 * Rows are populated before measuring so the measured size includes them.
	 */
	final public void positionAndShow()
	{
        super.show();

        //// Get anchor view's position on screen      
        final int[] anchorScreenLoc = new int[2];
        
        anchor.getLocationOnScreen(anchorScreenLoc);

        final Rect tempAnchorRect = new Rect(
        		anchorScreenLoc[0],
        		anchorScreenLoc[1],
        		anchorScreenLoc[0] + anchor.getWidth(),
        		anchorScreenLoc[1] + anchor.getHeight());
        
        populateActions();

        final ViewGroup.LayoutParams params = popupView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupView.setLayoutParams(params);
        
        //// Calculate the popup's size
        final int maxWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int maxHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        popupView.measure(maxWidth, maxHeight);
        
        final int menuTallness = popupView.getMeasuredHeight(); 
        final int menuWideness = popupView.getMeasuredWidth();

        //// Determine whether to put popup above or below the anchor view

        final int screenWidth = windowManager.getDefaultDisplay().getWidth ();
        final int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Start at the anchor's left edge...
        int cX = tempAnchorRect.left;
        
        // With screen 1080, anchor left 900 and width 100, and popup 300: 900+300 exceeds 1080. So
        // cX = 900-(300-100) = 700, aligning the popup's right edge with the anchor's.
        if (cX + menuWideness > screenWidth)
        {
        	// ...but keep the popup from running off the right edge
        	cX = tempAnchorRect.left - (menuWideness - anchor.getWidth());
        }
        else
        {
        	// Center over an anchor that is wider than the popup
        	if (anchor.getWidth() > menuWideness)
        		cX = tempAnchorRect.centerX() - (menuWideness / 2);
        }
        
        // Find out how much room there is above and below the anchor
        final int rightDistance = tempAnchorRect.top;  // distance to north
        final int leftDistance = screenHeight - tempAnchorRect.bottom;  // distance to south
        // Goes above only with strictly more room above; a tie places it below.
        final boolean placeOnTop = (rightDistance > leftDistance);
        int cY;
        
        if (placeOnTop)
        {
        	// Shrink the list when it does not fit above the anchor
        	if (menuTallness > rightDistance)
        	{
        		// A popup too tall for the space above is pinned near the top at y 15, with its
        		// list shortened to scroll.
        		scrollView.getLayoutParams().height = rightDistance - anchor.getHeight();

        		cY = 15;
        	}
        	else
        	{
        		cY = tempAnchorRect.top - menuTallness;
        	}
        }
        else
        {
        	// Below the anchor, the popup's top meets the anchor's bottom edge.
        	cY = tempAnchorRect.bottom;

        	// Shrink the list when it does not fit below the anchor
        	if (menuTallness > leftDistance)
        	{
        		scrollView.getLayoutParams().height = leftDistance;
        	}
        }

        //// Let's get a few things ready for the arrowhead
        final int arrowId = (placeOnTop ? R.id.arrow_down : R.id.arrow_up);
        // Continuing the example: anchor center 950 minus cX 700 gives 250.
        final int arrowX = tempAnchorRect.centerX() - cX;  // anchor's center relative to the popup's left edge

        // Arrow selection
        final View showArrow = (arrowId == R.id.arrow_up) ? arrowUp : arrowDown;
        final View hideArrow = (arrowId == R.id.arrow_up) ? arrowDown : arrowUp;

        // Half the arrow's width, so its tip points at the anchor's center
        final int posXPadding = arrowUp.getMeasuredWidth() / 2;

        // Lineup arrow with anchor
        showArrow.setVisibility(View.VISIBLE);
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        param.leftMargin = arrowX - posXPadding;

        // Hide the other arrow
        hideArrow.setVisibility(View.INVISIBLE);

        // With NO_GRAVITY, cX and cY are offsets from the window's top-left.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, cX, cY);
	}
	
	private void positionArrow(int id, int targetX)
	{
        final View showArrow = (id == R.id.arrow_up) ? arrowUp : arrowDown;
        final View hideArrow = (id == R.id.arrow_up) ? arrowDown : arrowUp;

        // Half the arrow's width, so its tip points at the target
        final int posXPadding = arrowUp.getMeasuredWidth() / 2;

        // Lineup arrow with anchor
        showArrow.setVisibility(View.VISIBLE);
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        param.leftMargin = targetX - posXPadding;

        // Hide the other arrow
        hideArrow.setVisibility(View.INVISIBLE);
	}
	
	// Inflates and adds view using the specified view info items
	private void populateActions()
	{
		trackContainer.removeAllViews();
		
		for (int i = 0; i < actionItems.size(); i++)
		{
			String title = ((RowViewModel) actionItems.get(i)).getLabel();
			
			Drawable icon = ((RowViewModel) actionItems.get(i)).getIcon();
			View.OnClickListener listener = ((RowViewModel) actionItems.get(i)).getClickListener();
			
			boolean isSelected = ((RowViewModel) actionItems.get(i)).isSelected();
			
			LinearLayout track = (LinearLayout) inflater.inflate(R.layout.action_item, null);
			TextView caption = (TextView) track.findViewById(R.id.title);
			// Caption starts as the "Chart" phrase and is replaced only when the item has a title.
			caption.setText(PhraseHelper.getPhrase("Chart", "Chart"));
			
            if (isSelected)
            	track.setBackgroundResource(R.drawable.action_item_hilight);
			
			ImageView iconView = (ImageView) track.findViewById(R.id.icon);
			// The separate icon view stays hidden; the icon is drawn left of the title text
			// instead.
			iconView.setVisibility(View.GONE);
			
			if ((title != null))
			{
				TextView tv = (TextView) track.findViewById(R.id.title);
				tv.setText(title);
				tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
			
			if (listener != null)
				track.setOnClickListener(listener);
			
			track.setFocusable(true);
			track.setClickable(true);
			
			trackContainer.addView(track);
		}
	}
	
	// Inflates a single action view without adding it
	private View createActionView(String title, Drawable icon, boolean isSelected, View.OnClickListener listener)
	{
		LinearLayout track = (LinearLayout) inflater.inflate(R.layout.action_item, null);
		TextView caption = (TextView) track.findViewById(R.id.title);
		caption.setText(PhraseHelper.getPhrase("Chart", "Chart"));
		
		if (isSelected)
			track.setBackgroundResource(R.drawable.action_item_hilight);
		
		ImageView iconView = (ImageView) track.findViewById(R.id.icon);
		iconView.setVisibility(View.GONE);
		
		if ((title != null))
		{
			TextView tv = (TextView) track.findViewById(R.id.title);
			tv.setText(title);
			tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
		
		if (listener != null)
			track.setOnClickListener(listener);
		
		return track;
	}
}
