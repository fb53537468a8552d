/*
 * Reads public static int fields by name through reflection and returns -1 when the name is empty
 * or the lookup or the read fails.
 */
package com.calbevel.workassure.ir.framework.util;

import android.util.Log;

import java.lang.reflect.Field;

/** helper class to read static int fields of a class by name */
public class FieldIntReader {
  private static final String LOG_TAG = FieldIntReader.class.getSimpleName();

  /**
   * getField finds only public fields; a missing, instance or non-int field throws, is logged and
   * yields -1.
   */
  public static int getStaticInt(Class clazz, String resourceName) {
    int result = -1;
    try {
      if (!StringUtils.isEmpty(resourceName)) {
        Field f = clazz.getField(resourceName);
        if (f != null) {
          result = f.getInt(null);
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, e.toString());
    }
    return result;
  }
  
  private static int getConstantValue(String resourceName) {
	    return FieldIntReader.getStaticInt(com.calbevel.workassure.ir.StringIds.class, resourceName);
  }
}
