/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.calbevel.workassure.ir.framework.util;

final class EmptyMarker
{  
}
