package com.ez.java.project.utils;

import com.ez.java.project.internal.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Logging util class. ok, debug and info log only when their option is turned to true.
 *
 */
public class EZJavaProjectLogUtil {
  /** Copyright marker. */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Inc.\n" //$NON-NLS-1$
      + "5737-B16\n" //$NON-NLS-1$
      + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" //$NON-NLS-1$
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
      + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; //$NON-NLS-1$

  /** Debug option. */
  public static boolean DEBUG = false;
  /**
   * OK and INFO gate ok() and info() as DEBUG gates debug(); warn() and err() always log.
   */
  public static boolean OK = false;
  public static boolean INFO = false;

  /**
   * Log - debug, info, etc.
   *
   * @param severity
   *          severity code
   * @param code
   *          code
   * @param message
   *          message
   * @param exception
   *          exception
   */
  public static void log(int severity, int code, String message, Throwable exception) {
    // All entries go under this plugin id, with the code telling the calls apart: 0 ok, 1 debug, 2
    // info, 3 warn, 4 err.
    Activator.log.log(new Status(severity, "com.ez.java.project", code, message, exception)); //$NON-NLS-1$
  }

  /**
   * OK
   *
   * @param message
   *          message
   */
  public static void ok(String message) {
    if (OK) {
      log(IStatus.OK, 0, message, null);
    }
  }

  /**
   * DEBUG
   *
   * @param message
   *          message
   */
  public static void debug(String message) {
    if (DEBUG) {
      // Debug messages are logged at INFO severity; only code 1 sets them apart from info().
      log(IStatus.INFO, 1, message, null);
    }
  }

  /**
   * INFO
   *
   * @param message
   *          message
   */
  public static void info(String message) {
    if (INFO) {
      log(IStatus.INFO, 2, message, null);
    }
  }

  /**
   * WARNING
   *
   * @param message
   *          message
   * @param exception
   *          exception
   */
  public static void warn(String message, Throwable exception) {
    log(IStatus.WARNING, 3, message, exception);
  }

  /**
   * ERROR
   *
   * @param message
   *          message
   * @param exception
   *          exception
   */
  public static void err(String message, Throwable exception) {
    log(IStatus.ERROR, 4, message, exception);
  }

}
