/*
 * Static helpers that derive a file's base name and its folder path from an Eclipse resource, and
 * split dotted names into package and simple name.
 */
package com.ez.java.project.graphs.rao.faster;

import org.eclipse.core.resources.IResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";
  private final static Logger L = LoggerFactory.getLogger(Utils.class);

  public static String getFileName(IResource resource) {
    String filename = resource.getName();
    filename = com.ez.internal.utils.Utils.removeExtension(filename);
    return filename;
  }

  /**
   * Cuts the project-relative path at the first occurrence of the file name. For "src/a/B.java"
   * with name "B.java" this gives "src/a/". Any exception is logged and null is returned.
   */
  public static String getPathInProject(IResource resource) {
    String result = null;
    try {
      String filename = resource.getName();
      String relPath = resource.getProjectRelativePath().toString();
      result = relPath.substring(0, relPath.indexOf(filename));
    } catch (Exception e) {
      L.error("Cannot get path for resource {}", resource.getName(), e);
    }
    return result;
  }

  /**
   * For "java.util.List" this returns "java.util"; a name with no dot gives null.
   */
  public static String getPackageFromFull(String fullName) {
    int i = fullName.lastIndexOf(".");
    String result = null;
    if (i > -1) {
      result = fullName.substring(0, i);
    }
    return result;
  }

  /**
   * For "java.util.List" this returns "List"; a name with no dot is returned whole.
   */
  public static String getNameFromFull(String fullName) {
    int i = fullName.lastIndexOf(".");
    String result = fullName;
    if (i > -1) {
      result = fullName.substring(i + 1, fullName.length());
    }
    return result;
  }

}
