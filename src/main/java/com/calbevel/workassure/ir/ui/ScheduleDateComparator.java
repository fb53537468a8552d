package com.calbevel.workassure.ir.ui;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.Comparator;

/*  This class implements a Comparator that compares two Lookup objects by the date associated with them via the
 	'ScheduleDate' column value.
*/
final class ScheduleDateComparator implements Comparator
{
	final SortedRowListAdapter parent;
	
	/** Construct a ScheduleDateComparator object.
	*/
	ScheduleDateComparator(SortedRowListAdapter aParent)
	{	parent = aParent;
	}
	
	/** Compare two 'Job' records for sorting by Schedule Date.
	*/
	public final int compare(Object o0, Object o1)
	{	Lookup record0 = (Lookup) o0;
		Lookup record1 = (Lookup) o1;
		return compareByScheduleDate(record0, record1);
	}
	
	/** Compare two 'Job' records for sorting by Schedule Date.
	*/
	private static int compareByScheduleDate(Lookup record0, Lookup record1)
	{	int comparison = 0;

		// For lexicographic comparison of the schedule dates we just need to make sure the times don't get compared,
		// so only the part before the first space is used.
		
		String date0_str = record0.getValue("ScheduleDate");
		String date1_str = record1.getValue("ScheduleDate");
		
		// If either ScheduleDate is null the records compare as equal, so undated rows are not
		// ordered against dated ones.
		if (date0_str != null && date1_str != null)
		{	String[] parts;
					
			// Only the text before the first space is kept, so "2011-05-03 14:00" becomes
			// "2011-05-03"; a value with no space is used whole.
			parts = date0_str.split(" ");
			date0_str = parts[0];
			parts = date1_str.split(" ");
			date1_str = parts[0];
		
			// This is plain string order, which matches date order only when the date part has
			// fixed-width fields with the largest unit first.
			comparison = date0_str.compareTo(date1_str);
		}
		return comparison;
	}
}
