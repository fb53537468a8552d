/*
 * Carries a printer failure as an error code plus a readable message, with the cause chained to
 * the framework exception and an extra list of details.
 */
package com.calbevel.workassure.ir.printer;

import com.calbevel.workassure.ir.framework.FrameworkException;

import java.util.ArrayList;
import java.util.List;

/**
 * プリンタへの各処理で発生した例外をまとめるクラスです。<br>
 * コンストラクタでエラーコードとエラーメッセージを格納します。<br>
 */
public final class PrinterException extends FrameworkException {
    private static final long serialVersionUID = 1L;

    /** エラーコード */
    private String errorCode = "";

    /** エラーメッセージ */
    private String errorMessage = "";
    private List errors;

    private PrinterException(String aMessage) {
        super(aMessage);
    }

    public PrinterException(String aErrorCode, String aErrorMessage, Throwable aCause) {
        // The code, not the message, is passed to the superclass as its message.
        super(aErrorCode, aCause);
        errorCode = aErrorCode;
        errorMessage = aErrorMessage;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 付加情報のリストを返します。未生成の場合は生成します。
     */
    public final List getErrors() {
        // Created on the first call and then reused, so earlier additions stay visible.
        if (errors == null) {
            errors = new ArrayList();
        }
        return errors;
    }
}
