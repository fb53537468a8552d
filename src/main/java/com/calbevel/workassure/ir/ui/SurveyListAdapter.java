package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.field.DetailMode;
import com.calbevel.workassure.ir.field.FieldModel;
import com.calbevel.workassure.ir.field.ViewMode;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter used to provide data views for the Survey details list.
 */
public class SurveyListAdapter extends RowListAdapter {
	/**
	 * Sorts by this comparator and then reverses, so rows end up in descending order.
	 */
	private Comparator defaultComparator = new com.calbevel.workassure.ir.framework.comparison.OrdinalComparator();
	protected int expectedCount = 0;
	/**
	 * Only sortByOrdinal uses this comparator. It holds a reference back to this adapter.
	 */
	private Comparator ordinalComparator = new OrdinalComparator(this);
	
	/**
	 * Refreshes and sorts the rows being displayed by the adapter.
	 * 
	 * <param name="data">List of rows.</param>
	 * <param name="form">Form associated with the rows.</param>
	 * <param name="sortOrder">Sort specification.</param>
	 */
	@Override
	public final void bind(List data, ScreenDefinition form, String sortOrder) {
		super.bind(data, form, sortOrder);
		// Resets after super.bind so a fresh bind does not inherit an expected update count from
		// an earlier insertChildren.
		expectedCount = 0;
	}
    
	/**
	 * Inserts a list of child items into the master list.
	 * 
	 * <param name="parent">Description of parent items.</param>
	 * <param name="children">List of children to add to the parent.</param>
	 */
	@SuppressWarnings("unchecked")
	public final void insertChildren(FieldModel parent, List children) {
		boolean dirty = false;
		boolean included = false;
		// With an empty list, included stays false, so the parent's existing descendants are still
		// removed below.
		if (children.size() != 0) {
			String searchStr = parent.getValue("Ordinal");
			List check = new ArrayList();
			List names = new ArrayList();
			int index = 0;
			// Splits the parent ordinal into every dotted prefix plus the whole value, e.g.
			// "1.2.3" gives "1", "1.2" and "1.2.3".
			while ((index = searchStr.indexOf(".", index)) != -1) {
				check.add(searchStr.substring(0, index));
				index++;
			}
			check.add(searchStr.substring(0, searchStr.length()));
			// Collects the survey names of the parent and of each ancestor present in rows.
			for (FieldModel row : (List<FieldModel>) rows) {
				if (check.contains(row.getValue("Ordinal"))) {
					names.add(row.getValue("SurveyName"));
				}
			}
			// If any child has the same SurveyName as the parent or one of its ancestors, nothing
			// is inserted or removed.
			for (Lookup child : (List<Lookup>) children) {
				if (names.contains(child.getValue("SurveyName"))) {
					included = true;
					break;
				}
			}
		}
		if (!included) {
			// Old descendants are removed before the insert position is read, so children replace
			// them rather than duplicate them.
			dirty = removeDescendants(parent);
			if (children.size() > 0) {
				int idx = rows.indexOf(parent);
				for (Lookup child : (List<Lookup>) children) {
					FieldModel record = new FieldModel(child);
					if (viewMode == DetailMode.EDIT_ALL) {
						record.setMode(ViewMode.EDIT);
					}
					// Pre-increment places the children in their given order directly after the
					// parent.
					idx++;
					rows.add(idx, record);
					dirty = true;
				}
			}
			if (dirty) {
				// Each later consumeExpectedUpdate call uses up one unit of this count. With 5 rows, the
				// first four calls return true and the fifth returns false.
				expectedCount = rows.size();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Uses up one expected update and reports whether one was still expected. An expected update indicates that a cumulative modification (such
	 * as cloning a record) is the source of the data event.
	 * <returns>True if an update is expected, otherwise false.</returns>
	 */
	public final boolean consumeExpectedUpdate() {
		// Decrements on every call, so calling this has a side effect and a repeated query gives a
		// different answer.
		expectedCount--;
		return (expectedCount > 0);
	}
	
	private boolean removeDescendants(FieldModel row) {
		boolean removed = false;
		Iterator iter = rows.listIterator();
		// The trailing dot means parent "1" removes "1.2" and "1.2.3" but not "10" or the parent
		// itself.
		String key = row.getValue("Ordinal") + ".";
        while (iter.hasNext()) {
        	FieldModel candidate = (FieldModel)iter.next();
        	String child = candidate.getValue("Ordinal");
            if (child.startsWith(key)) {
            	iter.remove();
            	removed = true;
            }
        }
        return removed;
	}
	@SuppressWarnings("unused")
	private boolean hasAncestorIn(List items, FieldModel child) {
		boolean ancestor = false;
		if (items.size() != 0) {
			String searchStr = child.getValue("Ordinal");
			List check = new ArrayList();
			List names = new ArrayList();
			int index = 0;
			while ((index = searchStr.indexOf(".", index)) != -1) {
				check.add(searchStr.substring(0, index));
				index++;
			}
			check.add(searchStr.substring(0, searchStr.length()));
			for (FieldModel item : (List<FieldModel>) rows) {
				if (check.contains(item.getValue("Ordinal"))) {
					names.add(item.getValue("SurveyName"));
				}
			}
			for (Lookup row : (List<Lookup>) items) {
				if (names.contains(row.getValue("SurveyName"))) {
					ancestor = true;
					break;
				}
			}
		}
		return ancestor;
	}
	/**
	 * Unused methods.
	 */
	private static List applySortSpec(String id) {
		List prefixes = new ArrayList();
		int index = 0;
		while ((index = id.indexOf(".", index)) != -1) {
			prefixes.add(id.substring(0, index));
			index++;
		}
		prefixes.add(id.substring(0, id.length()));
		return prefixes;
	}
	@Override
	public final ArrayList getVisibleRows() {
		ArrayList results = null;
		// An empty superclass result is returned as is. Otherwise every row is returned, and rows
		// without unsaved edits get SurveyValue written into their values map first.
		if (super.getVisibleRows().size() == 0) {
			results = super.getVisibleRows();
		}
		else {
			results = new ArrayList();
			for (FieldModel row : (List<FieldModel>) rows) {
				if (!row.isDirty()) {
					row.getValues().put("SurveyValue", row.getValue("SurveyValue"));
				}
				results.add(row);
			}
		}
		return results;
	}
	@Override
	protected final void sortRows(List list) {
		Collections.sort(list, defaultComparator);
		Collections.reverse(list);
	}
	/**
	 * Sorts items based on their ordinals.
	 */
	private void sortByOrdinal(List list) {
		Collections.sort(list, ordinalComparator);
		Collections.reverse(list);
	}
}
