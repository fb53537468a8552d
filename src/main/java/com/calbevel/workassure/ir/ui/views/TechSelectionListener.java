/*
 * Reacts to a status choice in StatusPopupDialog2 by showing or hiding its technician row. When
 * the row is shown, it queries the technician user list and installs a fresh SortedItemAdapter as
 * both the spinner's adapter and its selection listener.
 */
package com.calbevel.workassure.ir.ui.views;

import android.view.View;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.ui.PhraseHelper;
import com.calbevel.workassure.ir.ui.SelectionListener;

import java.util.ArrayList;
import java.util.List;

final class TechSelectionListener
  implements SelectionListener
{
  final StatusPopupDialog2 owner;

  TechSelectionListener(StatusPopupDialog2 dialog)
  {
    this.owner = dialog;
  }

  @Override
  public final void onSelected(Lookup lookup)
  {
    // Only an exact Reference value of "2" shows the row. Any other value hides it, although the
    // earlier techAdapter stays in the owner.
    if (lookup.getValue("Reference").equals("2"))
    {
      	this.owner.techLayout.setVisibility(View.VISIBLE);
		List userList = PhraseHelper.queryRecords(this.owner.apiClient, "TechAssistUserList");
		List displayColumns = new ArrayList();
		displayColumns.add("LastName");
		displayColumns.add("FirstName");
		displayColumns.add("LoginID");
		DataItem displayField = new DataItem("", "LastName", "", true, 100, "", "", "LoginID", null, displayColumns, "", "", "", "", "", false);
		// The adapter is built anew on each qualifying selection, so a technician picked earlier
		// is lost.
		this.owner.techAdapter = new SortedItemAdapter(userList, displayField);
		this.owner.techSpinner.setAdapter(this.owner.techAdapter);
		this.owner.techSpinner.setOnItemSelectedListener(this.owner.techAdapter);
    }
    else
    {
      this.owner.techLayout.setVisibility(View.GONE);
    }
  }
}
