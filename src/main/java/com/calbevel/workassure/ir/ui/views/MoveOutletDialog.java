/*
 * Collects an outlet move by letting the user choose a source outlet, a target outlet, a move type
 * and an action from four spinners. The constructor inflates the layout, wires save and cancel and
 * sets the phrase labels, while show refills every spinner from the business logic just before
 * displaying. Both outlet lists are ordered by numeric outlet number through outletComparator,
 * which the outlet adapters read from this dialog. MoveOutletSaveListener then reads the four
 * selections and submits them through api.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MoveOutletDialog extends Dialog
{
	/**
	 * Field initializers run before the constructor body, so both listeners exist when the buttons
	 * are wired below.
	 */
	private View.OnClickListener saveListener = new MoveOutletSaveListener(this);
	private View.OnClickListener cancelListener = new MoveOutletCancelListener(this);

	/**
	 * The outlet adapters read this while they are constructed, so it must be set before show
	 * builds them.
	 */
	Comparator outletComparator = new OutletNumComparator(this);
	/**
	 * Reset from BusinessLogic.getInstance on each show; MoveOutletSaveListener submits the move
	 * through it.
	 */
	DataSource api;

	/**
	 * Inflated without a parent and attached in onCreate; MoveOutletSaveListener uses its context
	 * when submitting.
	 */
	View rootView;
	Spinner sourceSpinner;
	Spinner targetSpinner;
	Spinner typeSpinner;
	Spinner actionSpinner;
	
	public MoveOutletDialog(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		api = BusinessLogic.getInstance();
		
		//Inflate and set the layout for the dialog
		//Pass null as the parent view because its going in the dialog layout
		rootView = inflater.inflate(R.layout.move, null);
		// Labels are looked up here and kept in fields declared further down the class.
		lbl_title = (TextView)rootView.findViewById(R.id.lbl_title);
		lbl_source = (TextView)rootView.findViewById(R.id.lbl_source);
		lbl_target = (TextView)rootView.findViewById(R.id.lbl_target);
		lbl_type = (TextView)rootView.findViewById(R.id.lbl_type);
		lbl_action = (TextView)rootView.findViewById(R.id.lbl_action);
		sourceSpinner = (Spinner)rootView.findViewById(R.id.source);
		targetSpinner = (Spinner)rootView.findViewById(R.id.target);
		typeSpinner = (Spinner)rootView.findViewById(R.id.type);
		actionSpinner = (Spinner)rootView.findViewById(R.id.action);
		save_button = (Button)rootView.findViewById(R.id.save);
		save_button.setOnClickListener(saveListener);
		cancel_button = (Button)rootView.findViewById(R.id.cancel);
		cancel_button.setOnClickListener(cancelListener);

		lbl_title.setText(PhraseHelper.getPhrase("ScreenOutletMoveTitle", "Move Outlet"));
		lbl_source.setText(PhraseHelper.getPhrase("OutletSource", "Source") + ":");
		lbl_target.setText(PhraseHelper.getPhrase("OutletTarget", "Target Outlet") + ":");
		lbl_type.setText(PhraseHelper.getPhrase("Type", "Type") + ":");
		lbl_action.setText(PhraseHelper.getPhrase("Action", "Action") + ":");
		save_button.setText(PhraseHelper.getPhrase("ActionSave", "Save"));
		cancel_button.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Touches outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
	}


	private TextView lbl_title;

	private TextView lbl_source;

	private TextView lbl_target;

	private TextView lbl_type;

	private TextView lbl_action;

	private Button save_button;

	private Button cancel_button;
	
	private void refreshLabels()
	{
		lbl_title.setText(PhraseHelper.getPhrase("ScreenOutletMoveTitle", "Move Outlet"));
		lbl_source.setText(PhraseHelper.getPhrase("OutletSource", "Source") + ":");
		lbl_target.setText(PhraseHelper.getPhrase("OutletTarget", "Target Outlet") + ":");
		lbl_type.setText(PhraseHelper.getPhrase("Type", "Type") + ":");
		lbl_action.setText(PhraseHelper.getPhrase("Action", "Action") + ":");
		save_button.setText(PhraseHelper.getPhrase("ActionSave", "Save"));
		cancel_button.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
	}
	
	private void loadSpinners()
	{
		api = BusinessLogic.getInstance();
		List sourceOutletList = PhraseHelper.queryRecords(api, "Outlet");
		List fields = new ArrayList();
		fields.add("OutletNum");
		DataItem item = new DataItem("", "OutletNum", "", true, 100, "", "", "OutletNum", null, fields, "", "", "", "", "", false);
		SourceOutletAdapter sourceAdapter = new SourceOutletAdapter(this, sourceOutletList, item);
		sourceSpinner.setAdapter(sourceAdapter);
		sourceSpinner.setOnItemSelectedListener(sourceAdapter);
		
		List targetOutletList = PhraseHelper.queryRecords(api, "Outlet");
		TargetOutletAdapter targetAdapter = new TargetOutletAdapter(this, targetOutletList, item);
		targetSpinner.setAdapter(targetAdapter);
		targetSpinner.setOnItemSelectedListener(targetAdapter);
		
		List typeList = PhraseHelper.queryRecords(api, "OutletMoveTypeList");
		fields = new ArrayList();
		fields.add("Desc");
		item = new DataItem("", "", "", true, 0, "", "", "Code", "", fields, "", "", "", "", "", false);
		SortedItemAdapter typeAdapter = new SortedItemAdapter(typeList, item, false);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(typeAdapter);
		
		List actionList = PhraseHelper.queryRecords(api, "OutletMoveActionList");
		SortedItemAdapter actionAdapter = new SortedItemAdapter(actionList, item, false);
		actionSpinner.setAdapter(actionAdapter);
		actionSpinner.setOnItemSelectedListener(actionAdapter);
	}

	@Override
	public final void show() {
		
		// Everything is rebuilt on each show, so records changed since the last opening appear in
		// the spinners.
		api = BusinessLogic.getInstance();
		List sourceOutletList = PhraseHelper.queryRecords(api, "Outlet");
		List fields = new ArrayList();
		fields.add("OutletNum");
		// One DataItem naming OutletNum is shared by the source and target adapters, which order
		// their items by numeric outlet number.
		DataItem item = new DataItem("", "OutletNum", "", true, 100, "", "", "OutletNum", null, fields, "", "", "", "", "", false);
		SourceOutletAdapter sourceAdapter = new SourceOutletAdapter(this, sourceOutletList, item);
		sourceSpinner.setAdapter(sourceAdapter);
		sourceSpinner.setOnItemSelectedListener(sourceAdapter);
		
		// The target spinner gets its own query of Outlet records rather than the source list.
		List targetOutletList = PhraseHelper.queryRecords(api, "Outlet");
		TargetOutletAdapter targetAdapter = new TargetOutletAdapter(this, targetOutletList, item);
		targetSpinner.setAdapter(targetAdapter);
		targetSpinner.setOnItemSelectedListener(targetAdapter);
		
		List typeList = PhraseHelper.queryRecords(api, "OutletMoveTypeList");
		fields = new ArrayList();
		fields.add("Desc");
		// A second DataItem, naming Code and Desc, is shared by the type and action adapters;
		// MoveOutletSaveListener reads Code from both selections.
		item = new DataItem("", "", "", true, 0, "", "", "Code", "", fields, "", "", "", "", "", false);
		SortedItemAdapter typeAdapter = new SortedItemAdapter(typeList, item, false);
		typeSpinner.setAdapter(typeAdapter);
		// Each adapter also serves as its spinner's selection listener.
		typeSpinner.setOnItemSelectedListener(typeAdapter);
		
		List actionList = PhraseHelper.queryRecords(api, "OutletMoveActionList");
		SortedItemAdapter actionAdapter = new SortedItemAdapter(actionList, item, false);
		actionSpinner.setAdapter(actionAdapter);
		actionSpinner.setOnItemSelectedListener(actionAdapter);
		
		// The adapters are set before super.show, so the dialog appears with the lists just
		// queried.
		super.show();
	}
}
