/*
 * Filters and sorts lists of Lookup records. filter parses a text condition into a chain of
 * clauses with ExpressionParser and keeps each record that matchesExpression finds true. sort
 * builds a ComparatorChain from "field mode" strings. Both return new lists and wrap any failure
 * in ExpressionException.
 */
package com.calbevel.workassure.ir.framework.util.expression;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.comparison.ComparatorChain;
import com.calbevel.workassure.ir.framework.comparison.NumericComparator;
import com.calbevel.workassure.ir.framework.comparison.TextComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ExpressionFilter {
	
	private static final String EQUALS_OPERATOR = "=";
	
	private static final String NOT_EQUALS_OPERATOR = "!=";
	
	private static final String QUOTE = "'";

	private static final String PIPE_PATTERN = "\\|";
	
	private static final String SPACE = " ";

	private static final String FILTER_ERROR_MESSAGE = " Exception while filtering ";
	
	private static final String SORT_ERROR_MESSAGE = " Exception while sorting ";
	
	private static final String UNSUPPORTED_OPERATOR_MESSAGE = " Unsupported _Operator: ";
	
	/**
	 * Every element must be a Lookup. A cast failure, parse error or unsupported operator surfaces
	 * as ExpressionException with the original as its cause.
	 */
	public static List filter(final List list, final String expression) throws ExpressionException {

		try {
			Expression predicate = ExpressionParser.parse(expression);

			List filteredList = new ArrayList();

			for (Object object : list) { 
				Lookup lookup = (Lookup) object;

				if (matchesExpression(lookup, predicate)) {
					filteredList.add(lookup);
				}
			}

			return filteredList;
			
		} catch (final Exception e ) {
			throw new ExpressionException(FILTER_ERROR_MESSAGE, e);
		}
	}

	public static List sort(List list, String... sortFields) throws ExpressionException {
		ComparatorChain comparator = new ComparatorChain();

		try {
			for (String field : sortFields) {
				if (field != null) {
					// Each entry reads "name mode", split on a space; a missing mode becomes
					// ExpressionException. num_asc, num_desc and str_desc choose the comparator,
					// with true passed for the desc modes. Any other mode sorts as ascending text.
					String[] args = field.split(SPACE);

					String attribute = args[1];

					if ("num_asc".equals(attribute)) {
						comparator.addComparator(new NumericComparator(args[0]),false);						
					}
					else if ("num_desc".equals(attribute)) {
						comparator.addComparator(new NumericComparator(args[0]),true);						
					}
					else if("str_desc".equals(attribute)){
						comparator.addComparator(new TextComparator(args[0]), true);
					}
					else {
						comparator.addComparator(new TextComparator(args[0]), false);
					}
				}
			}

			// Sorting a copy leaves the caller's list in its original order.
			ArrayList cloned = new ArrayList(list);

			Collections.sort(cloned, comparator);

			return cloned;
		} catch (final Exception e) {
			throw new ExpressionException(SORT_ERROR_MESSAGE, e);
		}
	}

	private static List filterByExpression(List list, Expression predicate) {

		List filteredList = new ArrayList();

		for (Object object : list) {
			Lookup lookup = (Lookup) object;

			if (matchesExpression(lookup, predicate)) {
				filteredList.add(lookup);
			}
		}

		return filteredList;
	}

	private static boolean matches(final Lookup lookup, final Expression predicate ) {

		String lvalue = predicate.getLeftOperand();
		
		if (lvalue == null){
			return false;
		}

		String actualValue = lookup.getValue(lvalue.trim());
		
		String rvalue = predicate.getRightOperand();
		
		String operator = predicate.getOperator().trim();

		// A record value may hold several "|"-separated entries. With = the clause holds when any
		// expected entry is among them; with != it holds when none is. So "A|B" passes = 'B|C' and
		// fails != 'B|C'.
		List actualValueCollection = Arrays.asList(actualValue.split(PIPE_PATTERN));
		
		if (rvalue != null) {
			
			String sanitizedValue = rvalue.trim();
					
			// The first and last characters are stripped, so 'open' becomes open.
			if (sanitizedValue.contains(QUOTE)) {
				sanitizedValue = sanitizedValue.substring(1,sanitizedValue.length() - 1);
			}
			
			// A bare pipe becomes empty text, which then matches an empty record value.
			if (sanitizedValue.equals(PIPE_PATTERN.replace("\\", ""))) {
				sanitizedValue = "";
			}
				
			for (String expectedValue : sanitizedValue.split(PIPE_PATTERN)) {
				
				if(EQUALS_OPERATOR.equals(operator)){
					
					if (actualValueCollection.contains(expectedValue)) {
						return true;		
					}
				}
				else if ( NOT_EQUALS_OPERATOR.equals(operator)) {
					
					return Collections.disjoint(actualValueCollection, Arrays.asList(sanitizedValue.split(PIPE_PATTERN)));
				}
				else {
					throw new UnsupportedOperationException(UNSUPPORTED_OPERATOR_MESSAGE + operator);	
				}				
			}
			
			return false;
			
		} else if (actualValueCollection.contains(rvalue)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Evaluates right to left: each node's clause is joined, by its type, to the result for the
	 * rest of the chain, and every clause is evaluated. "a=1 and b=2 or c=3" means c=3 or (b=2 and
	 * a=1).
	 */
	private static boolean matchesExpression(final Lookup lookup, final Expression predicate) {

		if (predicate.getNext() == null) {
			return matches(lookup, predicate);
		} 
		else {
			boolean matches = matches(lookup, predicate);
			
			if(predicate instanceof AndExpression){
				return matchesExpression(lookup, predicate.getNext()) && matches;
			}
			else {
				return matchesExpression(lookup, predicate.getNext()) || matches;
			}
		}
	}	
}
