/*
 * Runnable that carries a CitizenPrinter and its failure callback to the executor started by
 * print(); running it does the connect, the transfer and the busy reset on that thread.
 */
package com.calbevel.workassure.ir.printer;

import com.calbevel.workassure.ir.businesslogic.records.ExceptionTask;

/**
 * CitizenPrinterの送信処理を別スレッドで実行するタスクです。<br>
 * 
 * @see CitizenPrinter
 */
final class CitizenPrintTask implements Runnable {

    /** タスク上で使用するCitizenPrinter */
    final CitizenPrinter owner;
    final ExceptionTask callback;

    CitizenPrintTask(CitizenPrinter aCitizenPrinter, ExceptionTask aExceptionTask) {
        this.owner = aCitizenPrinter;
        this.callback = aExceptionTask;
    }

    @Override
    public final void run() {
        owner.connectAndPrint(callback);
    }
}
