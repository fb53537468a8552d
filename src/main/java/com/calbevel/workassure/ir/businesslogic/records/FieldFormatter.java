/*
 * Turns one field spec into display text for a line of fixed character width. parse splits a spec
 * shaped key:label=length,align,empty into the fields, and the format methods then read them.
 * formatPadded pads or cuts labeled text to a percentage of the line, or wraps it with newlines,
 * and formatWrapped wraps with spaces. parse should run before any format call, since label and
 * emptyValue stay null until then.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.util.StringUtils;

final class FieldFormatter {
    private String key;
    private String label;
    private int length;
    private boolean rightAligned;
    private String emptyValue;
    private int width;

    /**
     * Breaks text into lines of at most wrapWidth characters at the last space or tab since the
     * previous break, cutting mid-word when there is none. At width 4, "ab cd ef" becomes "ab",
     * "cd", "ef" with the break spaces dropped, and "abcdefgh" becomes "abcd" and "efgh".
     * wrapWidth must be positive, or the modulo throws ArithmeticException.
     */
    private static String wrapText(String text, int wrapWidth, boolean useSpaces) {
        StringBuilder wrappedText = new StringBuilder(text.length());
        int lastSpaceIdx = -1;
        int lineLength = 0;
        int lastBreakIdx = 0;
        int charIdx = 0;
        while (charIdx < text.length()) {
            char c = text.charAt(charIdx);
            if (c == '\n') {
                lineLength = 0;
            } else if ((c == ' ') || (c == '\t')) {
                lastSpaceIdx = charIdx;
            }
            if ((lineLength > 0) && (lineLength % wrapWidth == 0)) {
                boolean hasSpace = lastSpaceIdx >= lastBreakIdx;
                wrappedText.append(text.substring(lastBreakIdx, hasSpace ? lastSpaceIdx : charIdx));
                if (!useSpaces) {
                    wrappedText.append('\n');
                } else {
                    wrappedText.append(' ');
                }
                lineLength = hasSpace ? charIdx - lastSpaceIdx : 0;
                lastBreakIdx = hasSpace ? lastSpaceIdx + 1 : charIdx;
            }
            charIdx++;
            lineLength++;
        }
        if (lastBreakIdx < charIdx) {
            wrappedText.append(text.substring(lastBreakIdx));
        }
        return wrappedText.toString();
    }

    public FieldFormatter(int width) {
        this.width = width;
    }

    public final void parse(String format) {
        this.emptyValue = "";
        this.label = "";
        this.key = "";
        this.length = 0;
        this.rightAligned = false;
        // "Name:Cust=40,R,-" yields key Name, label Cust, length 40, right alignment and "-" for
        // empty input; absent parts keep the defaults set just above.
        if (!format.equals("")) {
            String[] parts = format.split(":");
            this.key = parts[0];
            if (parts.length >= 2) {
                String[] labelParts = parts[1].split("=");
                this.label = labelParts[0];
                if (labelParts.length >= 2) {
                    String[] parts2 = labelParts[1].split(",");
                    this.length = StringUtils.toIntOrZero(parts2[0]);
                    if ((parts2.length >= 2) && (parts2[1].startsWith("R"))) {
                        this.rightAligned = true;
                    }
                    if (parts2.length >= 3) {
                        this.emptyValue = parts2[2];
                    }
                }
            }
        }
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getLength() {
        return this.length;
    }

    public final String format(String value) {
        return formatPadded(value, false);
    }

    /**
     * Breaks become spaces, so the text stays on one line; at width 4, "abcdefgh" becomes "abcd
     * efgh".
     */
    public final String formatWrapped(String text) {
        if (text.equals("")) {
            return this.emptyValue;
        }
        return wrapText(text, this.width, true);
    }

    public final String formatPadded(String text, boolean breakLine) {
        // Empty text becomes emptyValue as it is, with no padding or wrapping.
        if (text.equals("")) {
            text = this.emptyValue;
        } else if ((this.length != 0) && (!breakLine)) {
            // Only labeled fields are sized. With length 40 and width 32 the field is 12 wide:
            // "ABC" gets 9 spaces, and text of 12 or more characters is cut to 11.
            if (!this.label.equals("")) {
                // length is a percentage of the line width
                int fieldWidth = (this.length * this.width) / 100;
                int appendLen = fieldWidth - text.length();
                if (appendLen <= 0) {
                    text = text.substring(0, fieldWidth - 1);
                } else {
                    String pad = JobUtil.spaces(appendLen);
                    if (this.rightAligned) {
                        text = pad + text;
                    } else {
                        text = text + pad;
                    }
                }
            }
        } else if (breakLine) {
            // Reached when breakLine is set, whatever the length; with length 0 and no breakLine,
            // text comes back unchanged.
            text = wrapText(text, this.width, false);
        }
        return text;
    }
}
