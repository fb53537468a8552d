/*
 * Node in a singly linked chain of comparison clauses built by ExpressionParser. Each node holds
 * one clause split into left operand, operator and right operand, and next points to the clause
 * parsed before it. ExpressionFilter picks how a node joins its next by its subclass,
 * AndExpression or ORExpression.
 */
package com.calbevel.workassure.ir.framework.util.expression;

class Expression {

	/**
	 * Null on the node for the first clause; a condition with n clauses yields n nodes.
	 */
	protected Expression next;
	
	protected String leftOperand;

	protected String operator;
	
	protected String rightOperand;
	
	protected boolean orMode = true;
	
	public Expression() {
	}

	public Expression(String lvalue, String operator, String rvalue) {
		this.leftOperand = lvalue;
		this.operator = operator;
		this.rightOperand = rvalue;
	}
	
	private Expression(String lvalue, String operator, String rvalue, Expression object) {
		this.leftOperand = lvalue;
		this.operator = operator;
		this.rightOperand = rvalue;
		this.next = object;
	}
	
	private boolean isOrMode() {
		return orMode;
	}

	public final Expression getNext() {
		return next;
	}

	public final void setNext(Expression object) {
		this.next = object;
	}

	public final String getLeftOperand() {
		return leftOperand;
	}

	public final void setLeftOperand(String lvalue) {
		this.leftOperand = lvalue;
	}

	public final String getOperator() {
		return operator;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}
	
	public final String getRightOperand() {
		return rightOperand;
	}

	public final void setRightOperand(String rvalue) {
		this.rightOperand = rvalue;
	}
	
	@Override
	public String toString() {
		return "Expression [_LValue - " + leftOperand + " _Operator - " + operator
		+ ", _RValue - " + rightOperand + ", " + next + "]";
	}
}
