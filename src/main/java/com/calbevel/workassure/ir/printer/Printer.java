package com.calbevel.workassure.ir.printer;

import android.graphics.Bitmap;

import com.calbevel.workassure.ir.businesslogic.records.ExceptionTask;

/**
 * 各種プリンタの印刷処理を行うクラスのインターフェースです。
 * 実際にBluetooth接続のやり取りをするのは各implementerです。
 *
 */
public interface Printer {
    /**
     * implementerのモデルコードを返します。<br>
     * 
     * @see PrinterManager
     */
    public int getModelCode();

    /**
     * バイトデータを送信用バッファに書き込みます。
     * @param aBytes 書き出しを行うバイト情報です。
     */
    public void sendBytes(byte[] aBytes);
    
    /**
     * 文字列を送信用バッファに書き込みます。
     * 
     * @param aText 印刷する文字列
     */
    public void printText(String aText);

    /**
     * 画像を送信用バッファに書き込みます。<br>
     * 
     * @param aBitmap 印刷する画像データ
     */
    public void printBitmap(Bitmap aBitmap);
    
    /**
     * implementerがバッファに書き込んだ情報をまとめて送信します。
     * Bluetoothの接続も行われます。
     * 
     * @param aCallback 送信に失敗した場合に例外を受け取ります。
     */
    public void print(ExceptionTask aCallback);
}
