/*
 * Chain node whose clause is joined to the rest of the chain by AND. ExpressionFilter recognises
 * it by its type.
 */
package com.calbevel.workassure.ir.framework.util.expression;

final class AndExpression extends Expression {

	public AndExpression() {
		orMode = false;
	}

	private AndExpression(String lvalue, String operator, String rvalue) {
		super(lvalue, operator, rvalue);
		
		orMode = false;
	}
	
	@Override
	public final String toString() {
		return "AndExpression [_LValue - " + leftOperand + " _Operator - " + operator
		+ ", _RValue - " + rightOperand + ", " + next + "]";
	}
}
