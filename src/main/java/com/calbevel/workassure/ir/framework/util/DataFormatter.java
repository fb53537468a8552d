/*
 * Turns stored field values into locale-formatted display text and turns localized numeric input
 * back into plain Java number text. formatField sends encrypted values through unchanged; for all
 * other values, formatByType parses the raw string into a Date or a number and formats it with a
 * java.text DateFormat or NumberFormat. parseLocalizedValue runs the other way, reparsing
 * localized input with the same formatters. Every formatter gets its Locale from parseLocale,
 * which stores each new "language-country" tag in the shared static defaultLocale, so one call's
 * tag also affects later calls whose tag has no country.
 */
package com.calbevel.workassure.ir.framework.util;

import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.Lookup;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public final class DataFormatter {
  /**
   * Style names that parseStyle matches without regard to case.
   */
  private static final String SHORT_STYLE = "SHORT";
  private static final String MEDIUM_STYLE = "MEDIUM";
  private static final String LONG_STYLE = "LONG";
  private static final String FULL_STYLE = "FULL";
  /**
   * A format of NO, in any case, turns formatting off for every data type.
   */
  private static final String NO_FORMAT = "NO";

  /**
   * Data type names are compared case-sensitively with equals, so "date" falls through to the
   * unformatted branch.
   */
  private static final String DATE_TYPE = "Date";
  private static final String TIME_TYPE = "Time";
  private static final String DATE_TIME_TYPE = "DateTime";
  private static final String INTEGER_TYPE = "Integer";
  private static final String LONG_TYPE = "Long";
  private static final String DOUBLE_TYPE = "Double";
  private static final String CURRENCY_TYPE = "Currency";

  /**
   * Starts as the JVM default and is overwritten by parseLocale whenever a tag with a different
   * language and country arrives; it is shared by every caller.
   */
  private static Locale defaultLocale = Locale.getDefault();

  /**
   * A null date gives "". pattern is a style name such as SHORT, not a SimpleDateFormat pattern,
   * and parseStyle turns unknown names into MEDIUM.
   */
  public static String formatDate(Date date, String pattern, String language) {
    String formated = "";
    if (date != null) {
      DateFormat fmt = getDateFormat(pattern, language);
      formated = fmt.format(date);
    }
    return formated;
  }

  /**
   * DateUtils.parseDate does the parsing, and formatDate returns "" when the parse yields null.
   */
  public static String formatDateString(String date, String pattern, String language) {
    String formated = "";
    if (date != null) {
      //get the date
      Date dateObj = DateUtils.parseDate(date);
      formated = formatDate(dateObj, pattern, language);
    }
    return formated;
  }

  public static String formatTime(Date time, String pattern, String language) {
    String formated = "";
    if (time != null) {
      DateFormat fmt = getTimeFormat(pattern, language);
      formated = fmt.format(time);
    }
    return formated;
  }

  /**
   * Works like formatDateString, but with DateUtils.parseTime and a time-only format.
   */
  public static String formatTimeString(String time, String pattern, String language) {
    String formated = "";

    if (time != null) {
      Date timeObj = DateUtils.parseTime(time);
      formated = formatTime(timeObj, pattern, language);
    }
    return formated;
  }

  private static String formatDateTime(Date dateTime, String pattern, String language) {
    String formated = "";
    if (dateTime != null) {
      DateFormat fmt = getDateTimeFormat(pattern, language);
      formated = fmt.format(dateTime);
    }
    return formated;
  }

  private static String formatDateTimeString(String dateTime, String pattern, String language) {
    String formated = "";
    if (dateTime != null) {
      Date dateObj = DateUtils.parseDateTime(dateTime);
      if (dateObj != null) {
        formated = formatDateTime(dateObj, pattern, language);
      }
    }
    return formated;
  }

  private static String formatInteger(int inumber, String language) {
    NumberFormat fmt = getIntegerFormat(language);
    return fmt.format(inumber);
  }

  private static String formatIntegerString(String inumber, String language) {
    String formated = "";
    if (StringUtils.isEmpty(inumber)) {
    } else {
      int number = StringUtils.toIntOrZero(inumber);
      formated = formatInteger(number, language);
    }
    return formated;
  }

  private static String formatLong(long lnumber, String language) {
    NumberFormat fmt = getNumberFormat(language);
    return fmt.format(lnumber);
  }

  private static String formatLongString(String lnumber, String language) {
    String formated = "";
    if (StringUtils.isEmpty(lnumber)) {
    } else {
      long number = StringUtils.toLongOrZero(lnumber);
      formated = formatLong(number, language);
    }
    return formated;
  }

  private static String formatDouble(double dnumber, String language) {
    NumberFormat fmt = getNumberFormat(language);
    return fmt.format(dnumber);
  }

  private static String formatDoubleString(String dnumber, String language) {
    String formated = "";
    if (StringUtils.isEmpty(dnumber)) {
    } else {
      double number = StringUtils.toDoubleOrZero(dnumber);
      formated = formatDouble(number, language);
    }
    return formated;
  }

  private static String formatCurrency(double dnumber, String country) {
    NumberFormat fmt = getCurrencyFormat(country);
    return fmt.format(dnumber);
  }

  private static String formatCurrencyString(String dnumber, String country) {
    String formated = "";
    if (StringUtils.isEmpty(dnumber)) {

    } else {
      double number = StringUtils.toDoubleOrZero(dnumber);
      formated = formatCurrency(number, country);
    }
    return formated;
  }

  /**
   * Empty input returns 0 without parsing. The integer instance parses only the integer part, so
   * "1,234.9" under en-US gives 1234. NumberFormat.parse ignores trailing text, so "12abc" gives
   * 12. A ParseException is logged and 0 is returned.
   */
  private static int parseInt(String number, String locale) {
    int myNumber = 0;
    if (number.equals("")) {
    } else {
      NumberFormat fmt = getIntegerFormat(locale);
      try {
        myNumber = fmt.parse(number).intValue();
      } catch (Exception e) {
        String error = String.format("Failed to convert %s to integer using locale %s", number, locale);
        Logger.getRoot().errorWithCause(error, e);
      }
    }
    return myNumber;
  }

  private static long parseLong(String lnumber, String locale) {
    long myNumber = 0;
    if (lnumber.equals("")) {
    } else {
      NumberFormat fmt = getNumberFormat(locale);
      try {
        myNumber = fmt.parse(lnumber).longValue();
      } catch (Exception e) {
        String error = String.format("Failed to convert %s to long using locale %s", lnumber, locale);
        Logger.getRoot().errorWithCause(error, e);
      }
    }
    return myNumber;
  }

  /**
   * Parses with the locale's number format, so "1.234,5" under de-DE gives 1234.5.
   */
  private static double parseDouble(String dnumber, String locale) {
    double myNumber = 0;
    if (dnumber.equals("")) {
    } else {
      NumberFormat fmt = getNumberFormat(locale);
      try {
        myNumber = fmt.parse(dnumber).doubleValue();
      } catch (Exception e) {
        String error = String.format("Failed to convert %s to float using locale %s", dnumber, locale);
        Logger.getRoot().errorWithCause(error, e);
      }
    }
    return myNumber;
  }

  /**
   * With format NO the value comes back as it is, with null turned into "". Otherwise value must
   * be non-null and "" is returned unchanged. Integer, Long, Double and Currency values are
   * reparsed, so Integer "1.234" under de-DE becomes "1234". Unparseable numbers become "0" or
   * "0.0", and other types are returned unchanged.
   */
  public static String parseLocalizedValue(String type, String pattern, String value, String locale) {
    if (pattern.equalsIgnoreCase(NO_FORMAT)) {
      //if there is no format is specified then return the string as is
      if (value == null) {
        value = "";
      }
    } else {
      //if there is numeric format then we have first convert the string to the right number
      if (value.equals("")) {
      } else {
        if (INTEGER_TYPE.equals(type)) {
          value = Integer.toString(DataFormatter.parseInt(value, locale));
        } else if (LONG_TYPE.equals(type)) {
          value = Long.toString(DataFormatter.parseLong(value, locale));
        } else if (DOUBLE_TYPE.equals(type)) {
          value = Double.toString(DataFormatter.parseDouble(value, locale));
        } else if (CURRENCY_TYPE.equals(type)) {
          value = Double.toString(DataFormatter.parseDouble(value, locale));
        }
      }
    }
    return value;
  }

  
  /**
   * Encrypted values come back untouched, with null as "", so ciphertext is never parsed as a date
   * or number; otherwise the item's data type and format pick the formatter.
   */
  public static String formatField(DataItem di, String value, String locale) {
    String formated;
    if (di.isEncrypted()) {
      formated = nullToEmpty(value);
    } else {
      formated = formatByType(di.getDataType(), di.getDataFormat(), value, locale);
    }
    return formated;
  }

  /**
   * Reads the same settings from the lookup keys IsEncrypted, DataType and DisplayFormat. Only the
   * exact string "1" marks a value as encrypted, and getValue must return non-null for
   * IsEncrypted.
   */
  public static String formatField(Lookup lu, String value, String locale) {
      String formated;
      if (lu.getValue("IsEncrypted").equals("1")) {
          formated = nullToEmpty(value);
      } else {
          formated = formatByType(lu.getValue("DataType"), lu.getValue("DisplayFormat"), value, locale);
      }
      return formated;
  }

  /**
   * dataFormat must not be null. NO is checked first, so it overrides every data type, and unknown
   * types return the value unchanged.
   */
  private static String formatByType(String dataType, String dataFormat, String value, String locale) {
    String formated;
    if (dataFormat.equalsIgnoreCase(NO_FORMAT)) {
    formated = nullToEmpty(value);
    } else if (DATE_TYPE.equals(dataType)) {
    formated = formatDateString(value, dataFormat, locale);
    } else if (TIME_TYPE.equals(dataType)) {
    formated = formatTimeString(value, dataFormat, locale);
    } else if (DATE_TIME_TYPE.equals(dataType)) {
      if (value == null) {
        formated = "";
      } else {
        Date dateTimeObj = DateUtils.parseDateTime(value);
        if (dateTimeObj == null) {
          formated = "";
        } else {
          // The same style is used for both the date part and the time part.
          int style = parseStyle(dataFormat);
          DateFormat fmt = DateFormat.getDateTimeInstance(style, style, parseLocale(locale));
          formated = fmt.format(dateTimeObj);        }
        }

    } else if (INTEGER_TYPE.equals(dataType)) {
    if (StringUtils.isEmpty(value)) {
      formated = "";
    } else {

    // StringUtils converts the string, and the number is then grouped for the locale, so 1234567
    // shows as "1,234,567" under en-US.
    int number = StringUtils.toIntOrZero(value);

    NumberFormat fmt = DataFormatter.getIntegerFormat(locale);
    formated = fmt.format(number);

    }

    } else if (LONG_TYPE.equals(dataType)) {
    if (StringUtils.isEmpty(value)) {
      formated = "";
    } else {
    long number = StringUtils.toLongOrZero(value);

    NumberFormat fmt = DataFormatter.getNumberFormat(locale);
    formated = fmt.format(number);
    }
  } else if (DOUBLE_TYPE.equals(dataType)) {
    if (StringUtils.isEmpty(value)) {
      formated = "";
    } else {
    // getNumberInstance keeps at most three fraction digits, so 1234.5678 shows as "1,234.568"
    // under en-US.
    double number = StringUtils.toDoubleOrZero(value);

    NumberFormat fmt = DataFormatter.getNumberFormat(locale);
    formated = fmt.format(number);
    }

  } else if (CURRENCY_TYPE.equals(dataType)) {
    if (StringUtils.isEmpty(value)) {
      formated = "";
    } else {
    double number = StringUtils.toDoubleOrZero(value);

    // The symbol and the number of decimals come from the locale's country, so 1234.5 under en-US
    // shows as "$1,234.50".
    NumberFormat fmt = DataFormatter.getCurrencyFormat(locale);
    formated = fmt.format(number);
    }

  } else {
    formated = nullToEmpty(value);
  }
    return formated;
  }

  /**
   * Maps a style name to a DateFormat constant; anything unrecognized, including a pattern such as
   * dd/MM, yields MEDIUM.
   */
  private static int parseStyle(String type) {
    int style = DateFormat.MEDIUM;
    if (type.equalsIgnoreCase(FULL_STYLE)) {
      style = DateFormat.FULL;
    } else if (type.equalsIgnoreCase(LONG_STYLE)) {
      style = DateFormat.LONG;
    } else if (type.equalsIgnoreCase(MEDIUM_STYLE)) {
      style = DateFormat.MEDIUM;
    } else if (type.equalsIgnoreCase(SHORT_STYLE)) {
      style = DateFormat.SHORT;
    }
    return style;
  }

  /**
   * locale must be non-null. An empty tag returns whatever locale is currently shared, possibly
   * one set by an earlier call. For "fr-CA" the parts are fr and CA, and a new Locale replaces
   * defaultLocale unless both parts match it. A tag without a hyphen, such as "fr", leaves
   * defaultLocale as it is.
   */
  private static Locale parseLocale(String locale) {
    if (locale.equals("")) {
      return defaultLocale;
    } else {
      String[] sep = locale.split("-");
      if (sep.length > 1) {
        if (sep[0].equalsIgnoreCase(defaultLocale.getLanguage()) && sep[1].equalsIgnoreCase(defaultLocale.getCountry())) {
        } else {
          defaultLocale = new Locale(sep[0], sep[1]);
        }
      }
    }
    return defaultLocale;
  }

  private static DateFormat getDateFormat(String dataFormat, String locale) {
    return DateFormat.getDateInstance(parseStyle(dataFormat), parseLocale(locale));
  }

  private static DateFormat getTimeFormat(String dataFormat, String locale) {
    return DateFormat.getTimeInstance(parseStyle(dataFormat), parseLocale(locale));
  }

  private static DateFormat getDateTimeFormat(String dataFormat, String locale) {
    int style = parseStyle(dataFormat);
    return DateFormat.getDateTimeInstance(style, style, parseLocale(locale));
  }

  private static NumberFormat getIntegerFormat(String locale) {
    return NumberFormat.getIntegerInstance(parseLocale(locale));
  }

  private static NumberFormat getNumberFormat(String locale) {
    return NumberFormat.getNumberInstance(parseLocale(locale));
  }

  private static NumberFormat getCurrencyFormat(String locale) {
    return NumberFormat.getCurrencyInstance(parseLocale(locale));
  }

  private static String nullToEmpty(String s) {
	  return (s == null) ? "" : s;
  }
}
