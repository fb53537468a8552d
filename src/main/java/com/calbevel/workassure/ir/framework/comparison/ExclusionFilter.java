package com.calbevel.workassure.ir.framework.comparison;

import com.calbevel.workassure.ir.field.ColumnValue;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Filters lookups by column criteria, keeping the lookups that match rather than removing them.
 */
@SuppressWarnings("unchecked")                              //
public final class ExclusionFilter {
    
    /**
     * Keeps the lookups that match, for every criteria column, at least one
     * of that column's values.
     *
     * @return filtered list
     */
    public static List retainMatches(final List inputLookups, final List exclusionCriteria) {

        // group the criteria with the same columns together
        HashMap excludeCriteriaMap = new HashMap();

        // Values for the same column are ORed, and different columns are ANDed. With no criteria,
        // every lookup is kept.
        Iterator criteriaIter = exclusionCriteria.iterator();
        while (criteriaIter.hasNext()) {

            ColumnValue cv = (ColumnValue) criteriaIter.next(); // ClassCastException
            String column = cv.getColumn();
            // The first criterion seen for a column creates its list, and later ones keep their
            // input order.
            if (!excludeCriteriaMap.keySet().contains(column)) {
                excludeCriteriaMap.put(column, new ArrayList());
            }
            ((List) excludeCriteriaMap.get(column)).add(cv);
        }

        // Builds a new list and leaves inputLookups unchanged. Kept lookups stay in their input
        // order.
        List retval = new ArrayList();
        // here we are going to filter.
        // outer loop goes through all records
        Iterator recIter = inputLookups.iterator();
        while (recIter.hasNext()) {

            Lookup lookup = (Lookup) recIter.next();    // ClassCastException
            boolean okToRetain = true;                  // assume matches all exclusion records until proven otherwise
            
            // loop through all exclusion criteria
            Iterator criteriaIterator = excludeCriteriaMap.keySet().iterator();
            while (criteriaIterator.hasNext()) {
                
                boolean recordMatchesCurrentColumn = false;
                
                String key = (String)criteriaIterator.next();
                List critCols = (List)excludeCriteriaMap.get(key);
                
                criteriaIter = critCols.iterator();
                while (criteriaIter.hasNext()) {
                    ColumnValue cv = (ColumnValue) criteriaIter.next(); // ClassCastException
                    String columnName = cv.getColumn();
                    // target value is value we will check the source against
                    String targetValue = cv.getValue();
                    // source value is the lookup value for a record in the filter
                    String sourceValue = lookup.getValue(columnName);
                    // Exact, case-sensitive match. If getValue returns null for the column, this
                    // throws NullPointerException.
                    recordMatchesCurrentColumn = sourceValue.equals(targetValue);
                    if (recordMatchesCurrentColumn) {
                    	break;
                    }
                }
                
                // 
                // Short circuit logic here. If the non-matching column values
                //  case is encountered, we know that the current record
                //  is not retained.
                //
                if (!recordMatchesCurrentColumn) {
                	okToRetain = false;
                	break;
                }
            }
            
            if (okToRetain) {
            	retval.add(lookup);
            }
        }
        return retval;
    }

}
