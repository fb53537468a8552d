/*
 * Queues itself on the handler of BusinessLogic.getInstance() with no delay when scheduled; run
 * and cancel have empty bodies.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.comm.CommTask;

class PostRunnable extends CommTask {

    final BusinessLogic owner;

    PostRunnable(BusinessLogic businessLogic) {
        this.owner = businessLogic;
    }

    @Override
    public void schedule() {
        BusinessLogic.getInstance().handler.post(this);
    }

    @Override
    public void run() {
    }

    @Override
    public void cancel() {
    }
}
