package com.calbevel.workassure.ir.framework.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The LogFormatter is used to format the text that gets written to a log entry.
 * The Formatter accepts null input and fields and still prints meaningful
 * output without throwing any NullPointerException.
 */
final class LogFormatter {

    public static final String NULL_VALUE = "-";

    private static final char SPACE = ' ';

    private static final char OPEN_BRACKET = '[';

    private static final char CLOSE_BRACKET = ']';

    private static final char COLON = ':';

    private static final int INITIAL_CAPACITY = 256;

    /**
     * Reused and cleared on every call, as is the SimpleDateFormat, so format() must not run on
     * two threads at once.
     */
    StringBuffer buffer = new StringBuffer( INITIAL_CAPACITY );

    private String separator;

    private SimpleDateFormat dateFormat;

    public LogFormatter() {
        // The same "-" as NULL_VALUE, placed before the message and before the throwable.
        separator = NULL_VALUE;
        // No date part. SS pads to at least two digits: 5 ms prints as 14:03:07:05 and 123 ms as
        // 14:03:07:123.
        dateFormat = new SimpleDateFormat( "HH:mm:ss:SS" );
    }

    // ------------------------------------------------------------------------------------------------------
    // Visibility Level: Public
    // ------------------------------------------------------------------------------------------------------

    public final String format(String loggerName, String level, Object message,
                               Throwable e) {

        if (buffer.length() > 0) {
            buffer.delete( 0, buffer.length() );
        }

        // A null name, as on the root logger, drops both the name and its trailing space.
        if (loggerName != null) {
            buffer.append( loggerName );
            buffer.append( SPACE );
        }

        // Append Thread Name in the format [<thread-name>]
        buffer.append( OPEN_BRACKET );
        buffer.append( Thread.currentThread().getName() );
        buffer.append( CLOSE_BRACKET );
        buffer.append( SPACE );

        buffer.append( dateFormat.format( new Date() ) );
        buffer.append( COLON );

        // Log level in the format [<level>]
        if (level != null) {
            buffer.append( OPEN_BRACKET );
            buffer.append( level );
            buffer.append( CLOSE_BRACKET );
        }

        // debug message
        if (message != null) {
            buffer.append( separator );
            buffer.append( message );
        }

        // exception nested in log.
        if (e != null) {
            buffer.append( separator );
            buffer.append( e );
        }

        // For example "Net [main] 14:03:07:123:[INFO]-hello", with "-" and the throwable's
        // toString() appended when one is given.
        return buffer.toString();
    }
}
