/*
 * Parses a condition such as "a=1 and b=2 or c=3" into a chain of Expression nodes. parse finds
 * the next And or Or keyword outside quotes and fills the current node with the clause before it.
 * It then puts a new AndExpression or ORExpression in front, whose next is that node. The last
 * clause fills the head node that parse returns.
 */
package com.calbevel.workassure.ir.framework.util.expression;

final class ExpressionParser {
	
	private static final String QUOTE  ="'";
	
	private static final int AND_LENGTH = 4;

	private static final int OR_LENGTH = 3;
	
	private static final String UNSUPPORTED_MESSAGE = " Unsupported _Operator Exception";
	
	private static final String[] AND_OPERATORS = new String[] { " And", " and", " AND"};
	
	private static final String[] OR_OPERATORS = new String[] { " OR", " or", " Or"};
	
	private static final String[] COMPARISON_OPERATORS = new String[] { "!=", "="};

	/**
	 * True when there is no quote or the first quote has a later partner; quotes after the second
	 * are not checked. "a='x" is unbalanced, so a keyword found right after it lies inside a
	 * quoted value.
	 */
	private static boolean isQuoteBalanced(String string){
		int quoteIndex = string.indexOf(QUOTE);
		
		if( quoteIndex != -1) {
			
			quoteIndex = string.indexOf(QUOTE, quoteIndex+1);
			
			if( quoteIndex == -1) { // String does not contain closing quote.
				return false;
			}
		}
		
		return true;
	}
	
    private static IndexDetail findOperator( String expression,
            								int startIndex,
            								String[] operators){
		
    	int operatorIndex =-1;
		
		// Variants are tried in array order, and the first with a balanced match wins even if a
		// later variant appears earlier in the text. Because "!=" precedes "=", "a!=b" splits at
		// "!=". No match gives index -1, length 0.
		for(String operator : operators){
			operatorIndex = expression.indexOf(operator, startIndex);
			
			while(operatorIndex!=-1) {
				boolean balanced = isQuoteBalanced(expression.substring(startIndex,operatorIndex));
				
				if( balanced ){
					
					return new IndexDetail(operatorIndex, operator.length());	
				}
				else{
					operatorIndex = expression.indexOf(operator, operatorIndex+1);
				}		
			}
		}
		
		return new IndexDetail(operatorIndex, 0);
	}
	
	public static Expression parse(String expression) {
		int startIndex =0;
		
		Expression currentExpression = new Expression();
		
		try {
			
			for(;;) { // Split off AND and OR clauses until no OR operator remains
				
				IndexDetail indexDetail1 = findOperator(expression, startIndex, AND_OPERATORS );
				
				// An And whose preceding text still contains an Or is left to the Or branch, which
				// splits at that Or first.
				if(indexDetail1.getIndex() != -1){
					
					String partialExpression = expression.substring(startIndex, indexDetail1.getIndex());
					
					IndexDetail indexDetail2 = findOperator(partialExpression, 0, OR_OPERATORS);
					
					if( indexDetail2.getIndex() == -1) {
						currentExpression = applyComparison(currentExpression, partialExpression);
						
						Expression nextExpression = new AndExpression();
						
						nextExpression.setNext(currentExpression);
						
						currentExpression = nextExpression;
						
						// Skips the keyword plus the one character after it, so " and b=2" resumes
						// at b.
						startIndex = indexDetail1.getIndex()+(1+AND_LENGTH);
						
						continue;
					}
				}
				
				IndexDetail indexDetail2 = findOperator(expression, startIndex, OR_OPERATORS);

				if( indexDetail2.getIndex()!= -1) {
					
					String subString = expression.substring(startIndex, indexDetail2.getIndex());

					currentExpression = applyComparison(currentExpression, subString);
					
					Expression orExpression = new ORExpression();
					
					orExpression.setNext(currentExpression);
					
					currentExpression = orExpression;
					
					startIndex = indexDetail2.getIndex()+(1+OR_LENGTH);
				}

				if( indexDetail2.getIndex() == -1) {
					break;
				}
			}

			return applyComparison(currentExpression, expression.substring(startIndex));
		
		} catch (final UnsupportedOperationException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Fills the given node at the first comparison operator and returns that same node. Operands
	 * keep their spaces, trimmed later by ExpressionFilter: "s != 'x'" gives "s ", "!=" and "
	 * 'x'".
	 */
	private static Expression applyComparison(Expression expression, final String operandStr) {
		IndexDetail indexDetail = findOperator(operandStr, 0, COMPARISON_OPERATORS );
		
		if(indexDetail.getIndex() ==-1){
			throw new UnsupportedOperationException( UNSUPPORTED_MESSAGE );
		}
		
		int operatorIndex = indexDetail.getIndex();
		
		int operatorLength =indexDetail.getLength();
		
		String leftOperand = operandStr.substring(0, operatorIndex);

		String rightOperand = operandStr.substring(operatorIndex+operatorLength);

		expression.setLeftOperand(leftOperand);
		
		expression.setRightOperand(rightOperand);

		expression.setOperator(operandStr.substring(operatorIndex, operatorIndex+operatorLength));
		
		return expression;
	}	
}
