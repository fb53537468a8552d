/*
 * Chooses a printer implementation from the paired Bluetooth devices and tracks whether a print
 * job is running. selectPrinter turns the adapter on if needed, scans bonded devices and builds a
 * CitizenPrinter or ApexPrinter for the first matching name. The printers call setBusy around
 * their background send, and screens read isBusy. State lives in one lazily created shared
 * instance.
 */
package com.calbevel.workassure.ir.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Iterator;
import java.util.Set;

/**
 * 現在の有効なBluetooth接続プリンタを判別します。<br>
 * 判別したプリンタタイプから各プリンタに対応したPrinterインターフェースを返します。<br>
 * 各Activity画面などはこの返ってきたPrinterインターフェースを使用し、印刷処理を実行できます。<br>
 * ------処理の流れ-------<br>
 * 1.PrinterManager.selectPrinter()にてプリンタの検索と有効なプリンタの判別を行う。<br>
 * 2.有効なプリンタがあった場合呼び出し元に各implementerを返す。
 *
 * @see Printer
 */
public final class PrinterManager {
    
    /** PrinterManagerのインスタンス(シングルトン)* */
    private static PrinterManager instance;
    /** 現在の有効なプリンターインスタンス (プリンター名からプリンターモデルに応じて実装を返す)* */
    private Printer printer;
    /** Bluetoothデバイスのアドレス */
    private String printerAddress;
    /** 有効なプリンター名 */
    private String printerName;
    /** 現在プリンタの印刷処理状態 */
    private volatile boolean busy = false;
    
    /** Citizenプリンタのデバイス名* */
    private static final String CITIZEN_NAME = "CITIZEN SYSTEMS";
    /** Citizenプリンタとして扱うデバイス名 */
    private static final String MOBILE_PRINTER_NAME = "Mobile Printer";
    /** Apex2プリンタのデバイス名* */
    private static final String APEX2_NAME = "APEX2";

    /**
     * PrinterManagerのインスタンスを返します。<br>
     * 
     * @return PrinterManagerのインスタンス
     */
    public static PrinterManager getInstance() {
        // Created on first use and reused afterwards; the printer classes also go through
        // getInstance, so they all share one busy flag.
        if (instance == null) {
            instance = new PrinterManager();
        }
        return instance;
    }

    /**
     * ペアリング済みのデバイスから有効なプリンタを判別し、対応するPrinterを返す。<br>
     * 有効なプリンタがない場合はnullを返す。
     */
    public final Printer selectPrinter() {
        // Cleared first so a match from an earlier call cannot carry over when nothing matches
        // now.
        printerName = "";
        BluetoothAdapter aBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!aBtAdapter.isEnabled()) {
            aBtAdapter.enable();
        }

        Set pairedDevices = aBtAdapter.getBondedDevices();

        if (pairedDevices != null && pairedDevices.size() > 0) {
            Iterator it = pairedDevices.iterator();
            while (it.hasNext()) {
                BluetoothDevice bt = (BluetoothDevice) it.next();
                // The constant is the receiver, so a device whose getName returns null fails both
                // tests. Citizen matches "CITIZEN SYSTEMS" exactly or "Mobile Printer" in any
                // case, and the first match in the set's iteration order wins.
                if (CITIZEN_NAME.equals(bt.getName()) || MOBILE_PRINTER_NAME.equalsIgnoreCase(bt.getName())) {
                    printerAddress = bt.getAddress();
                    printerName = CITIZEN_NAME;
                    break;
                }
                if (APEX2_NAME.equals(bt.getName())) {
                    printerAddress = bt.getAddress();
                    printerName = APEX2_NAME;
                    break;
                }
            }
        }
        // Each call builds a new printer with an empty buffer; with no match it returns null and
        // the printer field keeps its earlier value.
        if (printerName.equals(CITIZEN_NAME)) {
            printer = new CitizenPrinter(printerAddress);
        } else if (printerName.equals(APEX2_NAME)) {
            printer = new ApexPrinter(printerAddress);
        } else {
            return null;
        }
        return printer;
    }

    /**
     * プリンタ印刷処理中か.
     *
     * @return true:プリンタ印刷処理中
     */
    public final boolean isBusy() {
        // busy is volatile, so this read sees the value last written by the executor thread.
        return busy;
    }

    /**
     * プリンタ印刷処理中状態を設定します。
     */
    final void setBusy(boolean x) {
        busy = x;
    }

    /**
     * ペアリング済みのデバイスから有効なプリンタを判別し、そのアドレスと名前を保存する。<br>
     */
    private void findPrinterDevice() {
        // Same scan as selectPrinter, but only the address and name are stored and no printer is
        // built.
        printerName = "";
        BluetoothAdapter aBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!aBtAdapter.isEnabled()) {
            aBtAdapter.enable();
        }

        Set pairedDevices = aBtAdapter.getBondedDevices();

        if (pairedDevices != null && pairedDevices.size() > 0) {
            Iterator it = pairedDevices.iterator();
            while (it.hasNext()) {
                BluetoothDevice bt = (BluetoothDevice) it.next();
                if (bt.getName().equals(CITIZEN_NAME) || bt.getName().equalsIgnoreCase(MOBILE_PRINTER_NAME)) {
                    printerAddress = bt.getAddress();
                    printerName = CITIZEN_NAME;
                    break;
                }
                if (bt.getName().equals(APEX2_NAME)) {
                    printerAddress = bt.getAddress();
                    printerName = APEX2_NAME;
                    break;
                }
            }
        }
    }
}
