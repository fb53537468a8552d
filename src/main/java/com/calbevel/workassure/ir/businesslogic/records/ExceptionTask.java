/*
 * Holds an exception given through setException and, when run, passes it to the business logic's
 * showPrintError and then clears the field, so one run reports it once.
 */
package com.calbevel.workassure.ir.businesslogic.records;

public final class ExceptionTask extends PostRunnable {
    private Exception exception;
    final BusinessLogic owner7;

    public ExceptionTask(BusinessLogic businessLogic) {
        super(businessLogic);
        owner7 = businessLogic;
    }

    private Exception getException() { return exception; }

    public final void setException(Exception exception) { this.exception = exception; }

    @Override
    public final void run() {
        BusinessLogic.getInstance().showPrintError(this.exception);
        this.exception = null;
    }
}
