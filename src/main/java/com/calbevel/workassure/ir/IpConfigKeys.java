/*
 * Holds fixed string keys and queue names, plus an IP.INI path assembled during class
 * initialization from the platform's file separator.
 */
package com.calbevel.workassure.ir;

/**
 * Queue names, configuration keys and the location of the IP configuration file
 *
 */
public final class IpConfigKeys
{

  public static final String PRIMARY_DEST_ADDR_KEY = "PrimaryDestAddr";
  public static final String PRIMARY_DEST_PORT_KEY = "PrimaryDestPort";

  public static final String PRIMARY_RETRY_INTERVAL_KEY = "PrimaryRetryInterval";
  public static final String PRIMARY_NAK_TIMEOUT_KEY = "PrimaryNAKTimeOut";
  public static final String PRIMARY_KEEP_ALIVE_INTERVAL_KEY = "PrimaryKeepAliveInterval";

  public static final String FILE_SEPARATOR = System.getProperty("file.separator");
  public static final String VENDOR_DIR = "ACME" + FILE_SEPARATOR;
  /**
   * This path is built at run time, not as a compile-time constant. With separator '/' it is '/' +
   * VENDOR_DIR + 'IP.INI', where VENDOR_DIR already ends in '/'.
   */
  public static final String IP_INI_PATH = FILE_SEPARATOR + VENDOR_DIR + "IP.INI";

  public static final String IN_QUEUE_NAME = "in_queue";
  public static final String OUT_QUEUE_NAME = "out_queue";

}
