/*
 * Declares a final class whose body declares no members.
 */
package com.calbevel.workassure.ir;

public final class AttrIds
{
}
