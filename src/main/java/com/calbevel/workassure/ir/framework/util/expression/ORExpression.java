/*
 * Chain node whose clause is joined to the rest of the chain by OR. ExpressionFilter treats every
 * non-And node this way.
 */
package com.calbevel.workassure.ir.framework.util.expression;

final class ORExpression extends Expression {
	
	public ORExpression() {
		orMode = true;
	}

	private ORExpression(String lvalue, String operator, String rvalue) {
		super(lvalue, operator, rvalue);
		orMode = true;
	}
	
	@Override
	public final String toString() {
		return "ORExpression [_LValue - " + leftOperand + " _Operator - " + operator
		+ ", _RValue - " + rightOperand + ", " + next + "]";
	}
}
