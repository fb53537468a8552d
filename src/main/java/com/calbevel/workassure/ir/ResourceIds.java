/*
 * A final class whose body declares no fields or methods.
 */
package com.calbevel.workassure.ir;

public final class ResourceIds
{
}
