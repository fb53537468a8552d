/*
 * Collects printer bytes in an in-memory buffer and later sends the whole buffer to a Bluetooth
 * printer over an RFCOMM socket. Callers first append with sendBytes, printText or printBitmap,
 * which only touch the buffer and do no I/O. They then call print, which marks PrinterManager busy
 * and runs connectAndPrint through ApexPrintTask on a new single-thread executor. That worker
 * opens the socket, streams the buffer in flushed chunks, closes everything and clears the busy
 * flag. Failures reach the caller's ExceptionTask, and text and images land in the one buffer in
 * call order.
 */
package com.calbevel.workassure.ir.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.util.Log;

import com.calbevel.workassure.ir.businesslogic.records.ExceptionTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bluetooth接続プリンタApex2用の印刷処理クラスです。<br>
 * コンストラクタでアプリを実行している端末からみて有効なBluetoothデバイス上のアドレスを渡します。<br>
 * 送信処理は非同期処理で実行します。<br>
 * <pre>
 * 1.文字列または画像をバッファに書き込む(sendBytes / printText / printBitmap)
 * 2....X回
 * 3.データの送信(print)
 * </pre>
 *
 * @see PrinterManager
 */
public final class ApexPrinter implements Printer {

    /** プリンタのモデルコード */
    private static final int MODEL_CODE = 38;
    /**
     * Mode byte placed third in every ESC * image header that printBitmapData builds.
     */
    private static final int PRINT_MODE = 0x20;
    /**
     * Rows per image band; at 8 dots per byte this gives the 3 bytes per column that
     * printBitmapData reserves.
     */
    private static final int BAND_HEIGHT = 24;
    /** エラーコード(Bluetooth接続失敗) */
    private static final String CONNECT_FAILED_CODE = "ConnectFailed";
    /** エラーメッセージ(Bluetooth接続失敗) */
    private static final String CONNECT_FAILED_MESSAGE = "Failed to connect the printer : ";
    /** エラーコード(Bluetooth送信失敗) */
    private static final String PRINT_FAILED_CODE = "PrintingFailed";
    /** エラー文字列(Bluetooth送信失敗) */
    private static final String SEND_FAILED_MESSAGE = "Failed to send data to printer : ";
    /**
     * writeBuffer flushes when the byte index is a positive multiple of this (512), so the first
     * chunk is 513 bytes and later ones 512.
     */
    private static final int FLUSH_CHUNK_SIZE = 0x200;
    /** Bluetoothソケット通信のSPP定義 */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Bluetoothリソースに書き込む文字列やデータのバッファ* */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
    /** コンストラクタで受け取るAPEX2のアドレス */
    String address;
    /** Bluetoothアダプター */
    BluetoothAdapter adapter;
    /** Bluetoothデバイスとソケット通信するためのソケット */
    BluetoothSocket socket;
    /** データ送信先Bluetoothデバイス */
    BluetoothDevice device;
    /** プリンタ端末名 */
    String deviceName;
    /** エラーコードの接頭辞 */
    String errorPrefix = "MsgErrPrinter";
    /** ESC/POSコマンドの改行。*/
    private static final int[] FEED_COMMAND = {0x1B, 0x4A, 0x33};
    /** データの前に付加するESCコマンド。*/
    private static final int[] LINE_SPACING_COMMAND = {0x1B, 0x6B, 0x33};

    /**
     * 
     * 
     * @param aAddress プリンタ端末のアドレス
     */
    public ApexPrinter(String aAddress) {
        // Only stores the address; nothing touches Bluetooth until connectAndPrint, so a malformed
        // address shows up later as a callback exception from getRemoteDevice.
        address = aAddress;
    }

    /**
     * プリンタのモデルコードを返します。<br>
     * 
     * @see PrinterManager
     */
    @Override
    public final int getModelCode() {
        return MODEL_CODE;
    }

    /**
     * 
     *
     * @param aBytes 印刷するバイトデータ
     */
    @Override
    public final void sendBytes(byte[] aBytes) {
        // Goes straight to writeData, so each call's bytes are framed by LINE_SPACING_COMMAND
        // before and FEED_COMMAND after; a null array adds nothing.
        writeData(aBytes);
    }

    /**
     * 
     *
     * @param aText 印刷する文字列
     */
    @Override
    public final void printText(String aText) {
        try {
            // ISO-8859-1 gives one byte per char and replaces unmappable characters with '?'; a
            // null text throws inside the try and is caught, leaving the buffer unchanged.
            sendBytes(aText.getBytes("ISO-8859-1"));
        } catch (Exception e) {
        }
    }

    /**
     * 
     *
     * @param aBitmap 印刷する画像データ
     */
    @Override
    public final void printBitmap(Bitmap aBitmap) {
        printBitmapData(aBitmap);
    }

    /**
     * データを別スレッドで送信します。<br>
     */
    @Override
    public final void print(ExceptionTask aExceptionTask) {
        PrinterManager mngr = PrinterManager.getInstance();
        // Raised before the task is queued, so a caller that checks isBusy right after print
        // already sees true; connectAndPrint clears it when finished.
        mngr.setBusy(true);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        ApexPrintTask task = new ApexPrintTask(this, aExceptionTask);
        try {
            // If execute rejects the task, the worker never runs, so the flag is cleared here
            // instead.
            exec.execute(task);
        } catch (Exception exception) {
            mngr.setBusy(false);
        }
        // shutdown does not cancel the submitted task; it only refuses new ones, so the thread
        // ends once this job is done.
        exec.shutdown();
    }

    /**
     * データを送信します。<br>
     * プリンタとの接続を行い、出力ストリームを取得します。<br>
     * 出力ストリームを生成できたらbufferの内容を全て出力します。<br>
     * 失敗した場合は例外をコールバックに渡します。
     */
    void connectAndPrint(ExceptionTask aExceptionTask) {
        // Runs on the executor thread. On failure the exception is handed to the callback and
        // schedule() posts it; on success neither happens here.
        OutputStream os = null;
        try {
            // Looked up once and cached in the field for later print calls.
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
            // getRemoteDevice and getName sit outside the inner catch, so their exceptions reach
            // the outer catch and the callback without being wrapped in PrinterException.
            device = adapter.getRemoteDevice(address);
            deviceName = device.getName();
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                Log.i("Printer", "Connect start...");
                // connection
                adapter.cancelDiscovery();
                // Blocks this worker thread until the link is up or fails; discovery is cancelled
                // just before because an ongoing scan slows connecting.
                socket.connect();
                Log.i("Printer", "Connected.");
            } catch (Exception exception) {
                // Cleanup errors are ignored so that the connect failure is the one reported.
                try {
                    socket.close();
                    adapter.cancelDiscovery();
                } catch (Exception e1) {
                }
                // Example: code "MsgErrPrinterConnectFailed", message "Failed to connect the
                // printer : " plus the device name, cause the connect exception; a null name
                // prints as "null".
                PrinterException ex =
                    new PrinterException(errorPrefix + CONNECT_FAILED_CODE, CONNECT_FAILED_MESSAGE
                        + deviceName, exception);
                ex.getErrors().add(deviceName);
                throw ex;
            }
            os = socket.getOutputStream();
            writeBuffer(os);
        } catch (Exception e) {
            // Any exception, wrapped or not, is stored on the callback and then scheduled; the
            // finally block still runs afterwards.
            aExceptionTask.setException(e);
            aExceptionTask.schedule();
        } finally {
            // Runs on success and failure alike: the socket is closed first and only then is busy
            // cleared, so isBusy stays true until the connection is released.
            closeStream(os);
            PrinterManager.getInstance().setBusy(false);
        }
    }

    /**
     * バッファの内容をストリームに書き出します。
     * 512バイトごとにフラッシュします。
     * 
     * @param aOutputStream 書き出し先ストリーム
     */
    private void writeBuffer(OutputStream aOutputStream) throws PrinterException {
        try {
            // toByteArray copies every byte appended since this object was created.
            byte[] data =  buffer.toByteArray();
            for (int i = 0; i < data.length; i++) {
                aOutputStream.write(data[i]);
                // Bytes go out one at a time; for a 1200-byte buffer, flushes follow indices 512
                // and 1024, then once more after the loop.
                if (i > 0 && i % FLUSH_CHUNK_SIZE == 0) {
                    // 512バイトごとにフラッシュ
                	flushAndPause(aOutputStream);
                }
            }
            // The last flush covers the tail; the extra 100 ms wait then comes before closeStream
            // closes the socket.
            flushAndPause(aOutputStream);
            sleep(100);
        } catch (Exception exception) {
            // Send failures get code "MsgErrPrinterPrintingFailed" and the send-failed message
            // with the device name, and the device name is also added to getErrors.
            PrinterException ex =
                new PrinterException(errorPrefix + PRINT_FAILED_CODE, SEND_FAILED_MESSAGE
                    + deviceName, exception);
            ex.getErrors().add(deviceName);
            throw ex;
        }
    }

    /**
     * ストリームをフラッシュして10ミリ秒待機します。
     *
     * @param aOutputStream フラッシュするストリーム
     */
    private static void flushAndPause(OutputStream aOutputStream) throws IOException {
        aOutputStream.flush();
        // Each flush is followed by a 10 ms wait, which spaces the chunks out on the link.
        sleep(10);
    }

    /**
     * 指定した時間だけ待機します。
     *
     * @param aMilliSeconds 待機時間(ミリ秒)
     */
    private static void sleep(long aMilliSeconds) {
        try {
            Thread.sleep(aMilliSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 出力ストリームとソケットを閉じます。
     *
     * @param aOutputStream 閉じる出力ストリーム
     */
    private void closeStream(OutputStream aOutputStream) {
        try {
            // os is still null when connecting failed, so in that case only the socket is closed.
            if (aOutputStream != null) {
                aOutputStream.flush();
                aOutputStream.close();
            }
            // Any exception from flush or close, including a null socket, is printed and not
            // rethrown, so the caller's finally always reaches setBusy.
            socket.close();
            Log.i("Printer", "***Socket Closed***");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bluetoothデバイスと接続します。
     */
    private void connect() throws PrinterException {
        // Same steps as the connection part of connectAndPrint, but the PrinterException is thrown
        // to the caller instead of going to a callback.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        device = adapter.getRemoteDevice(address);
        deviceName = device.getName();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            Log.i("Printer", "Connect start...");
            // connection
            adapter.cancelDiscovery();
            socket.connect();
            Log.i("Printer", "Connected.");
        } catch (Exception exception) {
            try {
                socket.close();
                adapter.cancelDiscovery();
            } catch (Exception e1) {
            }
            PrinterException ex =
                new PrinterException(errorPrefix + CONNECT_FAILED_CODE, CONNECT_FAILED_MESSAGE
                    + deviceName, exception);
            ex.getErrors().add(deviceName);
            throw ex;
        }
    }

    /**
     * 送信したいバイトデータの前後にコマンドを付けてバッファに書き込みます。<br>
     * @param aBytes バイトデータ
     */
    private void writeData(byte[] aBytes) {
        Log.i("Printer", "SendData: " + Arrays.toString(aBytes));
        if (aBytes != null) {
            // The prefix is written before the payload and FEED_COMMAND after it, so each
            // sendBytes or printText call is framed on its own.
            writeCommand(LINE_SPACING_COMMAND);
            try {
                buffer.write(aBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            writeCommand(FEED_COMMAND);
            Log.i("Printer", "SendData finished.");
        }
    }

    /**
     * 画像を受け取って実際に印刷する形式のバイト配列に変換しバッファに書き込みます。
     * 
     * @param bmp 印刷する画像データ
     */
    private void printBitmapData(Bitmap bmp) {
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();
        Log.i("Printer", "Print bitmap: " + bmp.getWidth());
        // 画像の幅を下位・上位バイトに分割
        int scale = 256;
        // The width is split into low and high bytes for the ESC * header; a 384-dot image gives
        // xL = 128 and xH = 1.
        int xL = imgWidth % scale;
        int xH = imgWidth / scale;
        // ESC *の追加
        int[] escCommand = {27, 42, PRINT_MODE, xL, xH};

        int heightPx = BAND_HEIGHT;
        int offset = 0;
        // Bands advance by 24 rows; a 50-row image gives bands at offsets 0, 24 and 48, the last
        // one reading only 2 rows.
        while (offset < imgHeight) {
            // 24ドットずつ区切ってゆく(画像の高さ分まで)
            int blockHeight = heightPx;
            // 残りの高さが帯の高さを下回っている場合は高さを変更
            if (imgHeight - offset < heightPx) {
                // In a short band, getPixels fills only the first blockHeight entries of bandDot,
                // with stride 1 putting one column's pixels side by side. The rest keep the 0 they
                // were allocated with.
                blockHeight = imgHeight - offset;
            }
            // ビットイメージデータを収める配列作成(1列あたり3バイト)
            int[] line = new int[imgWidth * 3];
            // 1列のドットの色情報(読み込まない部分は0のまま)
            int[] bandDot = new int[heightPx];
            // Every band repeats the same ESC * header, followed by exactly imgWidth * 3 data
            // bytes.
            writeCommand(escCommand);
            // 左端から右端まで1列ずつ処理する
            for (int x = 0; x < imgWidth; x++) {
                // 指定されたx座標、y座標から1列分の色情報を取得
                bmp.getPixels(bandDot, 0, 1, x, offset, 1, blockHeight);
                // 取得した色情報を描画用配列lineに入れる
                line = applyBitmapData(line, x * 3, bandDot);
            }
            // 生成されたビットイメージをバッファに書き込む
            writeCommand(line);
            // 改行コードをバッファに加える
            writeCommand(FEED_COMMAND);
            offset += heightPx;
        }
        // 最後に改行を行う
        writeCommand(FEED_COMMAND);
    }

    /**
     * 1列分のドットの色情報を8ドット単位のビットイメージに変換し、配列に格納して返します。
     * @param aArray 変換結果を格納する配列
     * @param offset 格納を開始する位置
     * @param bandDot 一列のドットの色情報配列
     * @return 変換結果を格納した配列
     */
    private static int[] applyBitmapData(int[] aArray, int offset, int[] bandDot) {
        // Each mask tests bit 7-col of the pixel's low byte, the blue channel of the ARGB ints
        // from getPixels. A black 0xFF000000 tests 0 everywhere and gets every bit set; white
        // 0xFFFFFFFF gets none.
        int[] scale = {128, 64, 32, 16, 8, 4, 2, 1};
        int dots = bandDot.length;
        int width = 8;
        // 列のドット数を8ドット毎に分割した数
        int remain = (dots + width - 1) / width;
        int colDot = 0; // 処理中のドット位置
        for (int jXL = 0; jXL < remain; jXL++) {
            int towerDot = 0;// 8ドット分のドット状態のBit演算結果を保存する
            for (byte col = 0; col < width; col++) {
                // Padding for a column whose length is not a multiple of 8: missing dots get their
                // bit set.
                if (colDot >= dots) {
                    byte gap = (byte) (7 - col);
                    // 余白部分のドットはビットを立てる
                    towerDot |= 0x1 << gap;
                } else {
                    // ドットの色情報とマスクの論理積を調べる
                    int barDigitDot = (bandDot[colDot] & scale[col]);
                    // towerDot starts at 0 and each bit is touched once, so the XOR below acts as
                    // setting the bit.
                    if (barDigitDot == 0x0) {
                        byte gap = (byte) (7 - col);
                        // 論理積が0のドットはビットを立てる
                        towerDot ^= 0x1 << gap;
                    }
                    colDot += 1;
                }
            }
            // 8ドット分のドット状態を保存
            aArray[offset] = towerDot;
            // Moves across this column's 3 output bytes; the caller passes x * 3, so columns never
            // overlap.
            offset++;
        }
        return aArray;
    }

    /**
     * 一括送信する場合先にバッファにコマンドを書き出します.
     * 
     * @param aCommand
     */

    private void writeCommand(int[] aCommand) {
        if (aCommand != null) {
            for (int i = 0; i < aCommand.length; i++) {
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so commands and
                // image values must lie in 0..255 to pass unchanged.
                buffer.write(aCommand[i]);
            }
        }
    }

    /**
     * 一括送信する場合先にバッファにバイト列を書き出します.
     * 
     * @param aBytes
     */

    private void appendBytes(byte[] aBytes) {
        try {
            buffer.write(aBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
