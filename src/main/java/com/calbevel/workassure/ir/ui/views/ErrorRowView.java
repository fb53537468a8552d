/*
 * Draws one business-rule row for BusinessRulesDialog, with an icon, text and a fix button. bind
 * stores the DataValue and shows its text, and setCallback keeps the MenuManager through a weak
 * reference. ErrorFixClickListener reads item, owner and callbackRef when the fix button is
 * pressed.
 */
package com.calbevel.workassure.ir.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.lang.ref.WeakReference;

final class ErrorRowView extends RelativeLayout {

	final BusinessRulesDialog owner;

	/**
	 * DataValue item to display
	 */
	protected DataValue item;

	/**
	 * Row icon view
	 */
	protected ImageView icon;
	/**
	 * Text view
	 */
	protected TextView text;
	/**
	 * Row view
	 */
	protected View rowView;

	/**
	 * Fix Button
	 */
	protected Button fixButton;
	/**
	 * Built as a field initializer, which runs after super(context) and before bindViews, so the
	 * button always receives a non-null listener.
	 */
	private OnClickListener fixClickListener = new ErrorFixClickListener(this);

	/**
	 * Callback to the menu manager
	 */
	WeakReference callbackRef;

	public ErrorRowView(
		BusinessRulesDialog owner,
		Context context)
	{
		super(context);
		this.owner = owner;

		bindViews(context);
	}

	private ErrorRowView(
		BusinessRulesDialog owner,
		Context context,
		AttributeSet attrs)
	{
		super(context, attrs);
		this.owner = owner;

		bindViews(context);
	}

	private void bindViews(
		Context context)
	{
		// Load layout
		rowView = LayoutInflater.from(context).inflate(R.layout.row_err, this);

		// Reference components
		icon = (ImageView)rowView.findViewById(R.id.row_img);
		text = (TextView)rowView.findViewById(R.id.text);
		fixButton = (Button)rowView.findViewById(R.id.button);
		fixButton.setOnClickListener(fixClickListener);
		fixButton.setText(PhraseHelper.getPhrase("ActionFix", "Fix"));
	}

	public final void setCallback(
		MenuManager callback)
	{
		// Held weakly so the row does not keep the MenuManager alive; ErrorFixClickListener skips
		// the action once it has been collected.
		callbackRef = new WeakReference(callback);
	}

	public final void bind(
		DataValue item)
	{
		this.item = item;

		// Update text label
		text.setText(item.getText());

		// Fix shows only for an item that is not enabled and has a non-empty description, which
		// ErrorFixClickListener uses as the screen id; INVISIBLE rather than GONE keeps the
		// button's layout space.
		boolean fixEnabled = !item.isEnabled() && !StringUtils.isEmpty(item.getDescription()).booleanValue();
		fixButton.setVisibility(fixEnabled ? View.VISIBLE : View.INVISIBLE);
	}
}
