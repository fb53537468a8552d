/*
 * Static helpers for filling %name% templates, parsing numbers with a zero fallback, pulling
 * digits out of a byte buffer and joining strings. Both template fillers get placeholder names
 * from splitPlaceholders, then replace each %name% token in turn.
 */
package com.calbevel.workassure.ir.framework.util;

import com.calbevel.workassure.ir.framework.model.Lookup;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

	public static Boolean isEmpty(final String string){
		return string ==null || "".equals(string)  ? true: false;
	}
	
	/**
	 * Each %name% is replaced by lookup.getValue(name). String.replace swaps every occurrence, so
	 * "%n%-%n%" with n giving "7" becomes "7-7".
	 */
	public static String fillTemplateFromRecord(final String template, final Lookup lookup){
		String filledTemplate = template;
		
		final List<String> attributeList = splitPlaceholders(template);
		
		for(int index=0; index < attributeList.size(); index++){
			final String attribute = attributeList.get(index);
			
			filledTemplate = filledTemplate.replace(String.format("%%%s%%", attribute), lookup.getValue(attribute));
		}
		
		return filledTemplate;
	}	
	
	public static String fillTemplate(final String template, final String... values){
		String filledTemplate = template;
		
		final List<String> attributeList = splitPlaceholders(template);
		
		// Values are matched to placeholders by position, and the loop stops at the shorter of the
		// two. With "%a% %a%", the first value fills both tokens and the second finds nothing left
		// to replace.
		for(int index=0; index < attributeList.size() && index < values .length; index++){
			final String attribute = attributeList.get(index);
			
			filledTemplate = filledTemplate.replace(String.format("%%%s%%", attribute), values[index]);
		}
		
		return filledTemplate;
	}
		
	public static int parseDigits(final byte[] inArray, final int length) {
		
		final StringBuilder stringBuffer = new StringBuilder();
		
		// Only the first length-1 bytes are scanned, and non-digits are dropped. Bytes "12a3;"
		// with length 5 give 123; no digits gives 0.
		for( int index=0; index < length-1; index++){
			
			if( Character.isDigit((char)inArray[index]) ){
				stringBuffer.append((char)inArray[index]);
			}		
		}
		
		return toIntOrZero(stringBuffer.toString());
	}				
	
	/**
	 * Null, empty, non-numeric or out-of-range input yields 0 through the caught
	 * NumberFormatException.
	 */
	public static int toIntOrZero(final String value) {
		
		int returValue =0;
		
		try{
			if(!"".equals(value)) {
				returValue = Integer.parseInt(value);
			}	
		} 	catch (final NumberFormatException numberFormatException){
			// Do Nothing.
		}		
		
		return returValue;
	}
	
	public static long toLongOrZero(final String value){
		
		long returnValue=0;
		
		try {			
			if(!"".equals(value)) {
				returnValue = Long.parseLong(value);
			}
		} 	catch (final NumberFormatException NumberFormatException){
			// Do Nothing.
		}
		
		return returnValue;
	}
	
	/**
	 * Empty or non-numeric text yields 0.0.
	 */
	public static double toDoubleOrZero(final String value) {
				
		double returValue=0.0;
		
		try {
			if(!"".equals(value)) {
				returValue = Double.parseDouble(value);
			}	
		} 	catch (final NumberFormatException numberFormatException) {
			// Do Nothing.
		}
		
		return returValue;
	}
	
	public static String join(final String[] inputArr, final String delim){
		
		// A null or empty array gives "". Otherwise delim goes only between elements, so {"a","b"}
		// with "," gives "a,b".
		if( inputArr == null || inputArr.length == 0){
			return "";
		}
		
		final StringBuilder stringBuffer = new StringBuilder();		
	
		for(int index =0; index < inputArr.length; index++){
			
			if( index > 0 ){
				stringBuffer.append( delim );	
			}
			
			stringBuffer.append( inputArr[index] );	
		}

		return stringBuffer.toString();
	}
	
	private static List<String> splitPlaceholders(String template){
		
		boolean placeholderDetected = false;
		
		int startIndex=0;
		
		List<String> segmentList = new ArrayList<String>();
		
		// Percent signs pair up from the left, and the text inside each pair is a name. An empty
		// pair still closes but adds nothing, so "a%x%b%%c%y%" gives [x, y].
		for(int charIndex =0; charIndex < template.length(); charIndex++){
			
			if( template.charAt(charIndex) == '%'){
				
				if(!placeholderDetected){
					
					placeholderDetected = true;
					
					startIndex = charIndex+1;
				}
				else {
					placeholderDetected = false;
					
					if( (charIndex - startIndex) > 0 ){
						
						segmentList.add( template.substring(startIndex, charIndex));
					}
				}
			}
		}
		
		return segmentList;	
	}
}
