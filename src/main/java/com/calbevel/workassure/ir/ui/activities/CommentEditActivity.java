/*
 * Edits a comment and, when the comment type changes, caps the comment text at the maximum length
 * read from that type's record.
 */
package com.calbevel.workassure.ir.ui.activities;

import android.os.Bundle;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.ui.FieldChangeListener;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.util.List;

public class CommentEditActivity extends BaseEditActivity {

	String lastCommentType = "";
	private FieldChangeListener fieldChangeListener = new CommentEditListener(this);
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);		
	}

	@Override
	protected final void onRefresh() {
		// The base refresh runs first so the adapter exists. Then alternateAccess is set and the
		// listener is installed as the adapter's selection listener.
		super.onRefresh();
		alternateAccess = true;
		adapter.setSelectionListener(fieldChangeListener);
	}
	
	void onCommentTypeChanged(String value) {
		// Repeated values are ignored, so the limit is reread only on a real change. Because
		// lastCommentType starts as "", a first call with "" also does nothing.
		if (!lastCommentType.equals(value)) {
			lastCommentType = value;
			// find max text size
			List items = adapter.getRows();
			Lookup data = PhraseHelper.findItemByName(items, "CommentTypeList").getModel();
			if (data != null) {
				// The commentmaxlen value from the CommentTypeList row's model, converted by
				// StringUtils.toIntOrZero, becomes the text field's length override. Nothing
				// changes when that model is null.
				PhraseHelper.findItemByName(items, "CommentText")
						.setLengthOverride(StringUtils.toIntOrZero(data.getValue("commentmaxlen")));
			}
		}

	}

}
