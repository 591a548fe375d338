/*
 * Integer codes for the kinds of project elements, such as folders, the project itself, Java
 * files, jars and web files, plus fixed page names and localized folder labels. The codes are the
 * keys that PluginImageDescriptorsStore registers icons under and that PluginImages.getDescriptor
 * looks up.
 */
package com.ez.java.project.utils;

import com.ez.java.project.internal.Messages;

/**
 * Java project mapping constants.
 *
 */
public class MappingConstants {
  /** Copyright marker. */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Inc.\n" //$NON-NLS-1$
      + "5737-B16\n" //$NON-NLS-1$
      + "\ufffd Copyright Example Vendor Inc. 2003, 2021.\n" //$NON-NLS-1$
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
      + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; //$NON-NLS-1$

  /**
   * NONE marks folders and is the fallback key when a kind has no icon of its own.
   */
  public final static int NONE = -1;
  public final static int PROJECT = 0;
  public final static int JAVA_FILE = 1;
  public final static int JAR = 2;
  public final static int JAVA_CLASS = 3;
  public final static int JAVA_SOURCE = 4;
  public final static int JAVA_THIRD_PARTY_LIBRARIES = 5;
  public final static int NW_APPLICATION = 6;
  public final static int NW_COMPONENT = 7;
  public final static int NW_CONTROLLER = 8;
  public final static int NW_MODELCLASS = 9;
  public final static int JAVA_WEB_SOURCE = 10;
  public final static int JSP_FILE = 11;
  public final static int JS_FILE = 12;
  public final static int HTML_FILE = 13;
  public final static int CSS_FILE = 14;
  public final static int ASP_FILE = 15;
  public static final int JPG_FILE = 16;
  public static final int BMP_FILE = 17;
  /**
   * XHTML_FILE and CICS_TRANSACTION below both hold 18, so an int comparison cannot tell them
   * apart.
   */
  public static final int XHTML_FILE = 18;

  public static final String JAVA_METHODS_SELECTION_NAME = "Java classes and methods selection"; //$NON-NLS-1$
  public static final String JAVA_CLASSES_PAGE_NAME = "Classes from java"; //$NON-NLS-1$
  public static final String PROJECTS_PAGE_NAME = "Projects available for CallGraph"; //$NON-NLS-1$
  public static final String CICS_METHODS_PAGE_NAME = "Methods to compute CICS Transaction"; //$NON-NLS-1$
  public static final String INHERITANCE_PAGE_OPTIONS = "Options available for ImportsAnalysis"; //$NON-NLS-1$
  public static final String JAVA_WAZI_CALL_GRAPH_PAGE_OPTIONS = "Options available for JavaWaziCallGraphAnalysis"; //$NON-NLS-1$

  /**
   * These codes sit outside the range used for file and folder kinds and have no icon registered
   * in PluginImageDescriptorsStore.
   */
  public final static int CICS_TRANSACTION = 18; // CICS
  public final static int WEB_SERVICE = 19;
  /**
   * 180 and 181 are not contiguous with the other codes.
   */
  public final static int IMS_TRANSACTION = 180; // IMS
  public final static int MQQueue = 181; // IBM MQ

  /**
   * 20 follows WEB_SERVICE at 19.
   */
  public final static int JSP_GENERATED_JAVA_SOURCE = 20; //JSP

  /**
   * Labels are resolved through Messages once, when the class is initialized, and keep that value
   * afterwards.
   */
  public static final String SOURCE_FOLDERS = Messages.getString(MappingConstants.class, "src.folder.lbl"); //$NON-NLS-1$
  public static final String THIRD_PARTY_LIBRARIES = Messages.getString(MappingConstants.class,
      "third.party.lib.folder.lbl"); //$NON-NLS-1$
  public static final String WEB_FOLDERS = Messages.getString(MappingConstants.class, "web.folder.lbl");
  public static final String JSP_GENERATED_JAVA_SOURCE_FOLDERS = Messages.getString(MappingConstants.class,
      "jsp.folder.lbl");

}
