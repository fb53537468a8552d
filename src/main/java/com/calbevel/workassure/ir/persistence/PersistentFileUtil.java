package com.calbevel.workassure.ir.persistence;

import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Class for reading and writing a file-byte array in Android.
 */
public final class PersistentFileUtil {
	/** Local class logger instance. */
	private static final Logger log = Logger.getRoot();

	/**
	 * Read file into a byte array.
	 *
	 * @param f
	 *                file to read.
	 * @return byte array.
	 * @throws IOException
	 *                 an I/O error occurred.
	 */
	public static byte[] readFile(final File f) throws IOException {
		BufferedInputStream bis = null;
		try {
			// The buffer is sized from the file length at this moment, cast to int; an empty file
			// gives a zero-length array.
			final byte[] result = new byte[(int) f.length()];
			bis = new BufferedInputStream(new FileInputStream(f));
			bis.read(result, 0, result.length);
			return result;
		} finally {
			// Runs on success and on failure; if opening the file threw, bis is still null and
			// closeInputStream skips it.
			closeInputStream(bis);
		}
	}

	/**
	 * Write byte array to an output stream and close the stream.
	 *
	 * @param os
	 *                Output stream.
	 * @param result
	 *                byte array to write.
	 * @throws IOException
	 *                 an I/O error occurred.
	 */
	public static void writeFile(final OutputStream os, final byte[] result)
			throws IOException {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(os);
			bos.write(result, 0, result.length);
		} finally {
			// Closing the buffered stream flushes its bytes into os first; os is closed again in
			// case wrapping failed and bos is null.
			closeOutputStream(bos);
			closeOutputStream(os);
		}
	}

	/** Serialize the {@code object} to {@code byte[]} */
	public static byte[] serialize(final Object object) throws IOException {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
		} finally {
			// The object stream must be closed before reading the bytes, so that its buffered
			// block data reaches bos.
			closeOutputStream(oos);
			closeOutputStream(bos);
		}
		// Read after the finally so the array holds everything the close flushed; closing a
		// ByteArrayOutputStream keeps its contents.
		return bos.toByteArray();
	}

	/** Deserialize the {@code byte[]} to {@code Object} */
	public static Object deserialize(final byte[] bytes) throws IOException,
			ClassNotFoundException {
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bis = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bis);
			// Only the first object in the array is read; any trailing bytes are left unread.
			return ois.readObject();
		} finally {
			closeInputStream(ois);
			closeInputStream(bis);
		}
	}

	/** Close an {@link OutputStream} safely */
	private static void closeOutputStream(final OutputStream closeable) {
		// Close failures are logged as warnings and swallowed, so they never replace the caller's
		// result or exception.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final Exception ex) {
				ExceptionDetail ed;
				ed = new ExceptionDetail(
						"Exception while closing the OutputStream: "
								+ ex.getMessage(), ex);
				ed.putContext(ContextKind.CLASS_METHOD,
						"PersistentFileUtil/CloseOutputStream()");
				ed.putContext(ContextKind.PARAMETERS, closeable);
				log.warn(ed.toString());
			}
		}
	}

	/** Close an {@link InputStream} safely */
	private static void closeInputStream(final InputStream closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final Exception ex) {
				ExceptionDetail ed;
				ed = new ExceptionDetail(
						"IOException while closing the inputStream: "
								+ ex.getMessage(), ex);
				ed.putContext(ContextKind.CLASS_METHOD,
						"PersistentFileUtil/CloseInputStream()");
				ed.putContext(ContextKind.PARAMETERS, closeable);
				log.warn(ed.toString());
			}
		}
	}
}
