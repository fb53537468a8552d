/*
 * Job code row that draws its primary text bold when the record is the primary code.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.content.Context;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.ui.views.ListRowView;

final class JobCodeRowView extends ListRowView {
    final JobCodeRowFactory factory;

    JobCodeRowView(JobCodeRowFactory factory, Context activity) {
        super(activity);
        this.factory = factory;
    }

    @Override
    public final void bindRow(FieldModel item, String searchPhrase) {
        super.bindRow(item, searchPhrase);

        // Only a PrimaryCode of exactly "1" is bold; any other value gets the normal style.
        if (item.getValue("PrimaryCode").equals("1")) {
            primaryText.setTextAppearance(getContext(), R.style.TextMedium_Bold);
        } else {
            primaryText.setTextAppearance(getContext(), R.style.TextMedium);
        }

        // setTextAppearance can replace the text colour with the style's own, so the dark colour
        // is set afterwards in both cases.
        primaryText.setTextColor(getResources().getColor(R.color.text_dark));
    }
}
