/*
 * Wraps one ApexPrinter and its failure callback as a Runnable, so print() can hand the whole
 * connect-and-send job to a single-thread executor instead of blocking the caller.
 */
package com.calbevel.workassure.ir.printer;

import com.calbevel.workassure.ir.businesslogic.records.ExceptionTask;

/**
 * ApexPrinterの送信処理を別スレッドで実行するタスクです。<br>
 * 
 * @see ApexPrinter
 */
final class ApexPrintTask implements Runnable {

    /** タスク上で現在接続しているプリンタの情報を所持する */
    final ApexPrinter owner;
    /** 送信失敗時に例外を受け取るコールバック。*/
    final ExceptionTask callback;

    ApexPrintTask(ApexPrinter aOwner, ExceptionTask aExceptionTask) {
        owner = aOwner;
        callback = aExceptionTask;
    }

    /**
     * タスク実行
     * 
     */
    @Override
    public final void run() {
        owner.connectAndPrint(callback);
    }
}
