/*
 * Orders Lookup rows for a SortedRowListAdapter. The parent's current sortComparator decides
 * first, and only on a tie is a second comparison used, chosen by the parent's sort field.
 */
package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.comparison.PaddedJobIdComparator;

import java.util.Comparator;

/** Compares rows by the adapter's sort comparator; ties are broken by job id or the fallback comparator.
*/
final class JobSortComparator implements Comparator
{
	final SortedRowListAdapter parent;
	final Comparator fallbackComparator;
	
	JobSortComparator(SortedRowListAdapter aParent, Comparator aFallbackComparator)
	{	parent = aParent;
		fallbackComparator = aFallbackComparator;
	}
	
	public final int compare(Object o0, Object o1)
	{	Lookup record0 = (Lookup) o0;
		Lookup record1 = (Lookup) o1;
		return compareRows(record0, record1);
	}
	
	private int compareRows(Lookup record0, Lookup record1)
	{	int comparison = parent.sortComparator.compare(record0, record1);
		if (comparison == 0)
		{	if (parent.sortField.getItemId().equals("JobID"))
				comparison = new PaddedJobIdComparator().comparePaddedIds(record0, record1);
			else
				comparison = fallbackComparator.compare(record0, record1);		
			// Only the tie-break result is flipped for descending order. The primary result is
			// returned exactly as the parent's comparator gives it.
			if (!parent.sortAscending && comparison != 0)
				comparison *= -1;
		}
		return comparison;
	}
}
