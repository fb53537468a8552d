package com.calbevel.workassure.ir.framework.util;

import com.calbevel.workassure.ir.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class CsvReader {
	/** The default separator to use if none is supplied to the constructor. */
	public static final char SEPARATOR = ',';
	/**
	 * The default quote character to use if none is supplied to the
	 * constructor.
	 */
	public static final char QUOTE = '"';
	public static final String NEWLINE = "\n";
	/** The default line to start reading. */
	public static final int DEFAULT_SKIP_LINES = 0;
	public CsvReader(Reader reader) {
		this(reader,SEPARATOR,QUOTE, DEFAULT_SKIP_LINES);
	}

	/**
	 * Constructor with supplied separator and quote char.
	 *
	 * @param r
	 *            the reader to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quote
	 *            the character to use for quoted elements
	 * @param line
	 *            the line number to skip for start reading
	 */
	private CsvReader(Reader r, char separator, char quote, int line) {
		reader = new BufferedReader(r);

		separatorChar = separator;
		quoteChar = quote;
		skipLines = line;
	}

	private boolean skipped;

	/**
	 * Reads the next line from the buffer and converts to a string array.
	 *
	 * @return a string array with each comma-separated element as a separate
	 *         entry.
	 *
	 * @throws IOException
	 *             if bad things happen during the read
	 */
	public String[] readNext() throws IOException {

		String nextLine = readRawLine();

		return hasMoreLines && nextLine != null ? parseLine(nextLine) : null;
	}

	private boolean hasMoreLines = true;

	private BufferedReader reader;

	private char separatorChar;

	private char quoteChar;

	private int skipLines;

	/**
	 * Reads the next line from the file, skipping the leading lines on the
	 * first call.
	 *
	 * @return the next line from the file without trailing newline
	 * @throws IOException
	 *             if bad things happen during the read
	 */
	private String readRawLine() throws IOException {
		if (!skipped) {
			for (int i = 0; i < skipLines; i++) {
				reader.readLine();
			}
			skipped = true;
		}

		String result = reader.readLine();
		if (result == null) {
			hasMoreLines = false;
		}
		return !hasMoreLines ? null : result;
	}

	/**
	 * Parses an incoming String and returns an array of elements.
	 *
	 * @param nextLine
	 *            the string to parse
	 * @return the comma-tokenized list of elements, or null if nextLine is null
	 * @throws IOException
	 *             if bad things happen during the read
	 */
	private String[] parseLine(String nextLine) throws IOException {
		if (nextLine != null) {
			boolean inQuotes = false;
			List<String> tokensOnThisLine = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			String line = nextLine;
			do {
				if (inQuotes) {
					sb.append(NEWLINE);
					line = readRawLine();
					if (line == null) {
						break;
					}
				}

				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (c == quoteChar) {
						if (inQuotes && line.length() > (i + 1) && line.charAt(i + 1) == quoteChar) {
							sb.append(line.charAt(i + 1));
							i++;
						} else {
							inQuotes = !inQuotes;
							// the tricky case of an embedded quote in the text,
							// not surrounded by separators
							if (i > 2 && line.charAt(i - 1) != separatorChar
									&& line.length() > (i + 1) && line.charAt(i + 1) != separatorChar) {
								sb.append(c);
							}
						}
					} else if (c == separatorChar && !inQuotes) {
						tokensOnThisLine.add(sb.toString());
						sb = new StringBuffer(); // start work on next token
					} else {
						sb.append(c);
					}
				}
			} while (inQuotes);

			tokensOnThisLine.add(sb.toString());
			return tokensOnThisLine.toArray(new String[0]);
		} else {
			return null;
		}
	}

	public void close() {
		try {
			reader.close();
		} catch (Exception e) {
			Logger.getRoot().errorWithCause("Failed to close CSVReader", e);
		}
	}
}
