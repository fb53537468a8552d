/*
 * Expands text templates in three regex passes, each feeding the next. Bracketed terms such as
 * [Key] become a field's display name. Braced terms such as {Key} become either a display name
 * followed by three spaces (replaceLabels) or the record's formatted value (renderTemplate).
 * Angle-bracket tags become newlines when they read br. Each pass writes through
 * Matcher.appendReplacement into a buffer, so later passes also see text that earlier passes
 * inserted. Keys are resolved by a linear scan of a DataItem collection matched on getKey; unknown
 * keys are logged and replaced with an empty string.
 */
package com.calbevel.workassure.ir.ui;

import android.preference.PreferenceActivity;
import android.util.Log;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.ChecksumCipher;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class LabelTemplateRenderer
{
    /**
     * The tag is the simple name of PreferenceActivity, so log messages appear under that name
     * rather than this class's.
     */
    private static final String logTag = PreferenceActivity.class.getSimpleName();

    /**
     * Returns the first element whose getKey equals templateKey, or null when none matches; every
     * element is cast to DataItem.
     */
    private static DataItem findFieldByName(Collection phrasebook, String templateKey)
    {
        for (Iterator it = phrasebook.iterator(); it.hasNext();)
        {
            DataItem field = (DataItem) it.next();

            if (field.getKey().equals(templateKey))
            {
                return field;
            }
        }

        return null;
    }
    private static String getReplacementForLabel(Matcher sourceMatch, Collection fields)
    {
        String term = sourceMatch.group(0);
        // Strips the single delimiter character at each end, e.g. "[Name]" becomes "Name"; every
        // pattern guarantees at least two characters, and "[]" yields an empty key.
        String normalizedTerm = term.substring(1, term.length() - 1);

        // Turn the found item into a template key and use it to look in the collection.
        DataItem field = findFieldByName(fields, normalizedTerm);

        String translatedValue;

        if (field != null)
        {
            // Quoting is required because appendReplacement treats $ and \ as group references and
            // escapes.
            translatedValue = Matcher.quoteReplacement(field.getDisplayName());
        }
        else
        {
            Log.e(logTag, "getReplacementForLabel: Missing: " + normalizedTerm);

            // An unknown key removes the whole bracketed term from the output.
            translatedValue = "";
        }

        return translatedValue;
    }
    /**
     * Performs the same lookup and quoting as getReplacementForLabel; only replaceLabels calls it.
     */
    private static String getReplacementForLabelAlt(Matcher sourceMatch, Collection fields)
    {
        String term = sourceMatch.group(0);
        String normalizedTerm = term.substring(1, term.length() - 1);

        // Turn the found item into a template key and use it to look in the collection.
        DataItem field = findFieldByName(fields, normalizedTerm);

        String translatedValue;

        if (field != null)
        {
            translatedValue = Matcher.quoteReplacement(field.getDisplayName());
        }
        else
        {
            Log.e(logTag, "getReplacementForLabel: Missing: " + normalizedTerm);

            translatedValue = "";
        }

        return translatedValue;
    }

    /**
     * Looks up the field definition and reads the raw value for the same key from sourceRecord. An
     * encrypted, non-empty value is masked. The result is then formatted for the user's culture
     * and quoted for appendReplacement.
     */
    private static String getReplacementForField(Matcher sourceMatch, Collection fields, Lookup sourceRecord, String accountId)
    {
        String term = sourceMatch.group(0);
        String normalizedTerm = term.substring(1, term.length() - 1);

        // We should be able to turn the returned item into a template key, so trim off the
        // block quoting.
        DataItem field = findFieldByName(fields, normalizedTerm);

        String translatedValue;

        if (field != null)
        {
            String labelValue = sourceRecord.getValue(normalizedTerm);

            // Masking runs only for encrypted fields with a non-empty value; empty or null values
            // go straight to formatting.
            boolean primaryKey = (field.isEncrypted() && !StringUtils.isEmpty(labelValue));

            if (primaryKey)
            {
                // The last-characters masking mode is chosen only for the item id
                // "PaymentIDNumber".
                boolean maskAllButLast = field.getItemId().equals("PaymentIDNumber");

                // A null or empty accountId falls back to PhraseHelper.getAccountId() as the
                // masking key.
                labelValue = ChecksumCipher.maskValue(labelValue,
                        StringUtils.isEmpty(accountId) ? PhraseHelper.getAccountId() : accountId, maskAllButLast);
            }

            // Format the value according to the originally specified display format.
            translatedValue = DataFormatter.formatField(field, labelValue, InRService.getUserCulture());

            // Re-quote special string characters now so that they remain treated as literals.
            translatedValue = Matcher.quoteReplacement(translatedValue);
        }
        else
        {
            Log.e(logTag, "getReplacementForLabel: Missing: " + normalizedTerm);

            translatedValue = "";
        }

        return translatedValue;
    }
    private static String getHeaderReplacementForValue(Matcher sourceMatch, Collection fields)
    {
        String term = sourceMatch.group(0);
        String normalizedTerm = term.substring(1, term.length() - 1);

        // Turn the found item into a template key and use it to look in the collection.
        DataItem field = findFieldByName(fields, normalizedTerm);

        String translatedValue;

        if (field != null)
        {
            // The three trailing spaces pad header labels produced by the brace pass of
            // replaceLabels.
            translatedValue = Matcher.quoteReplacement(field.getDisplayName()) + "   ";
        }
        else
        {
            Log.e(logTag, "getHeaderReplacementForValue: Missing: " + normalizedTerm);

            translatedValue = "";
        }

        return translatedValue;
    }
    /**
     * Matching on the tag name is case-insensitive, so "<BR>" becomes "\n". Any other tag, such as
     * "<b>" or "<br/>", is put back unchanged as a literal.
     */
    private static String getLineBreakReplacement(Matcher sourceMatch)
    {
        String term = sourceMatch.group(0);
        String normalizedTerm = term.substring(1, term.length() - 1);

        String translatedValue = "";

        if (normalizedTerm.equalsIgnoreCase("br"))
        {
            translatedValue = "\n";
        }
        else
        {
            translatedValue = Matcher.quoteReplacement(term);
        }

        return translatedValue;
    }
    /**
     * Uses only display names and reads no record values. For example, "[Name]{Name}<br>", with
     * Name displayed as "Full name", becomes "Full nameFull name   " followed by a newline.
     */
    public static String replaceLabels(Collection fields, String templateText)
    {
        // Find phrases and other metadata bounded by square brackets and replace the key
        // with the key's corresponding value.
        Pattern idPattern = Pattern.compile("(\\[[^\\]]*\\])", Pattern.CASE_INSENSITIVE);
        StringBuffer buffer = new StringBuffer();

        // replacePhrases
        Matcher matches = idPattern.matcher(templateText);

        // appendReplacement copies the text between matches plus the replacement, and appendTail
        // then adds whatever follows the last match.
        while (matches.find())
        {
            matches.appendReplacement(buffer, getReplacementForLabelAlt(matches, fields));
        }
        matches.appendTail(buffer);

        String pass1Value = buffer.toString();

        // replaceValues
        Pattern valuePattern = Pattern.compile("(\\{[^\\}]*\\})", Pattern.CASE_INSENSITIVE);
        // A fresh buffer is needed because the previous one already holds the pass-1 text.
        buffer = new StringBuffer();
        matches = valuePattern.matcher(pass1Value);

        while (matches.find())
        {
            matches.appendReplacement(buffer, getHeaderReplacementForValue(matches, fields));
        }
        matches.appendTail(buffer);

        String pass2Value = buffer.toString();

        // replace line breaks
        Pattern linePattern = Pattern.compile("(<[^>]+>)", Pattern.CASE_INSENSITIVE);
        buffer = new StringBuffer();
        matches = linePattern.matcher(pass2Value);

        while (matches.find())
        {
            matches.appendReplacement(buffer, getLineBreakReplacement(matches));
        }
        matches.appendTail(buffer);

        return buffer.toString();
    }
    /**
     * Same three passes as replaceLabels, but braced keys become the record's masked, formatted
     * values. For example, "[Amt]: {Amt}" gives "Amount: " followed by the formatted value of Amt
     * from sourceRecord.
     */
    public static String renderTemplate(Lookup sourceRecord, Collection screenFields, String templateText, String accountId)
    {
        // Find phrases and other metadata bounded by square brackets and replace the key
        // with the key's corresponding value.
        Pattern idPattern = Pattern.compile("(\\[[^\\]]*\\])", Pattern.CASE_INSENSITIVE);
        StringBuffer buffer = new StringBuffer();

        // replacePhrases
        Matcher matches = idPattern.matcher(templateText);

        while (matches.find())
        {
            matches.appendReplacement(buffer, getReplacementForLabel(matches, screenFields));
        }
        matches.appendTail(buffer);

        String pass1Value = buffer.toString();

        // replaceValues
        Pattern valuePattern = Pattern.compile("(\\{[^\\}]*\\})", Pattern.CASE_INSENSITIVE);
        // Clearing is safe here because toString has already copied pass 1 into pass1Value.
        buffer.setLength(0);
        matches = valuePattern.matcher(pass1Value);

        while (matches.find())
        {
            matches.group();

            matches.appendReplacement(buffer, getReplacementForField(matches, screenFields, sourceRecord, accountId));
        }
        matches.appendTail(buffer);

        String pass2Value = buffer.toString();

        // replace line breaks
        Pattern linePattern = Pattern.compile("(<[^>]+>)", Pattern.CASE_INSENSITIVE);
        buffer.setLength(0);
        matches = linePattern.matcher(pass2Value);

        while (matches.find())
        {
            matches.appendReplacement(buffer, getLineBreakReplacement(matches));
        }
        matches.appendTail(buffer);

        return buffer.toString();
    }
}
