/*
 * Mirrors ids from R.raw as public static final ints with the same names, so callers reach raw
 * resources, including twenty numbered ringtone ids, through this class.
 */
package com.calbevel.workassure.ir;

/**
 * Identifiers for resources in the 'raw' folder
 */
public final class RawIds
{
	/**
	 * ringtone01 through ringtone20 are independent fields with two-digit names. Nothing here maps
	 * a number to a field, so code needing the nth one must name it or keep its own table.
	 */
	public static final int ringtone01 = R.raw.ringtone01;
	public static final int ringtone02 = R.raw.ringtone02;
	public static final int ringtone03 = R.raw.ringtone03;
	public static final int ringtone04 = R.raw.ringtone04;
	public static final int ringtone05 = R.raw.ringtone05;
	public static final int ringtone06 = R.raw.ringtone06;
	public static final int ringtone07 = R.raw.ringtone07;
	public static final int ringtone08 = R.raw.ringtone08;
	public static final int ringtone09 = R.raw.ringtone09;
	public static final int ringtone10 = R.raw.ringtone10;
	public static final int ringtone11 = R.raw.ringtone11;
	public static final int ringtone12 = R.raw.ringtone12;
	public static final int ringtone13 = R.raw.ringtone13;
	public static final int ringtone14 = R.raw.ringtone14;
	public static final int ringtone15 = R.raw.ringtone15;
	public static final int ringtone16 = R.raw.ringtone16;
	public static final int ringtone17 = R.raw.ringtone17;
	public static final int ringtone18 = R.raw.ringtone18;
	public static final int ringtone19 = R.raw.ringtone19;
	public static final int ringtone20 = R.raw.ringtone20;
	public static final int microlog = R.raw.microlog;
	/**
	 * icon also exists in DrawableIds and ViewIds, each read from a different nested class of R,
	 * so the three values are unrelated.
	 */
	public static final int icon = R.raw.icon;
  public static final int trans_dict = R.raw.trans_dict;
  public static final int beep = R.raw.beep;
  public static final int inbeep = R.raw.inbeep;
  public static final int outbeep = R.raw.outbeep;
}
