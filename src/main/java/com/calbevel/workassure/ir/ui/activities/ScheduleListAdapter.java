/*
 * Renders each schedule record as a list row and opens the schedule details screen for the tapped
 * row. A row's icon shows whether it has a break. Its secondary line shows either a day-off label
 * or the start and stop times. Its primary line shows the schedule date, formatted with the user's
 * culture and the ScheduleDate field definition looked up once in the constructor. The rows come
 * from the base class's rows list.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.RowListAdapter;

final class ScheduleListAdapter extends RowListAdapter {
    final ScheduleActivity activity;
    private Lookup scheduleDate;

    public ScheduleListAdapter(ScheduleActivity activity) {
        this.scheduleDate = PhraseHelper.findFieldByCode("ScheduleDate");
        this.activity = activity;
    }

    @Override
    public final View getView(int row, View recycledView, ViewGroup rootView) {
        FieldModel schedule = (FieldModel)this.rows.get(row);

        // Any non-null recycled view is reused as is, so it must come from the row_schedule layout
        // for the lookups below to find their views.
        View itemView = recycledView;
        if(recycledView == null) {
            LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
            int rowTemplateID = R.layout.row_schedule;
            itemView = inflater.inflate(rowTemplateID, (ViewGroup) null);
        }

        ImageView rowImg = (ImageView) itemView.findViewById(R.id.row_img);
        TextView primaryTV = (TextView) itemView.findViewById(R.id.text_primary);
        TextView secondaryTV = (TextView) itemView.findViewById(R.id.text_secondary);
        String hasBreak = "1";
        // Only a HasBreak value of exactly "1" counts as a break.
        Boolean hasBreakValue = Boolean.valueOf(schedule.getValue("HasBreak").equals(hasBreak));
        if(hasBreakValue.booleanValue()) {
            rowImg.setImageDrawable(this.activity.linkBreakDrawable);
        } else {
            rowImg.setImageDrawable(this.activity.linkDrawable);
        }

        String atWork = "Y";
        // The flag is true when AtWork is anything but "Y", so "N" or an empty value shows the
        // day-off label.
        Boolean atWorkValue = Boolean.valueOf(!schedule.getValue("AtWork").equals(atWork));
        if(atWorkValue) {
            String dayOff = PhraseHelper.getPhrase("DayOff", "Day off");
            secondaryTV.setText(dayOff);
        } else {
            String startTime = schedule.getValue("StartTime");
            String stopTime = schedule.getValue("StopTime");
            // For example, start "08:00" and stop "16:30" show "08:00 - 16:30".
            String secondaryText = startTime + " - " + stopTime;
            secondaryTV.setText(secondaryText);
        }

        String keyField = "ScheduleDate";
        String date = schedule.getValue(keyField);
        // An empty date clears the primary text.
        if(!StringUtils.isEmpty(date)) {
            String formattedDate = DataFormatter.formatField(this.scheduleDate, date, InRService.getUserCulture());
            primaryTV.setText(formattedDate);
        } else {
            primaryTV.setText("");
        }

        return itemView;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int row, long id) {
        super.onItemClick(adapterView, view, row, id);
        // The base handler runs first. The adapter position is then mapped to a data row; -1 means
        // the tap was not on a data row, so nothing opens.
        row = this.toDataPosition(row);
        if(row != -1) {
            Context context = view.getContext();
            FieldModel schedule = (FieldModel)this.rows.get(row);
            Intent intent = new Intent(context, ScheduleDetailsActivity.class);
            // The details screen receives only the raw ScheduleDate value as its extra.
            intent.putExtra("ScheduleDate", schedule.getValue("ScheduleDate"));
            context.startActivity(intent);
        }

    }
}
