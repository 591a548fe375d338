/*
 * Makes an analysis available when the inputs contain at least one EZ Java project, counted by the
 * inherited countProjects. Other input kinds are ignored rather than rejected, and a null or empty
 * collection counts zero and gives false.
 */
package com.ez.java.project.filters;

import java.util.Collection;

/**
 * Least One EZ Java Project Filter
 *
 */
public class LeastOneEZJavaProjectFilter extends MultipleEZJavaProjectFilter
{

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

  /* (non-Javadoc)
   * @see com.ez.workspace.analysis.EZInputFilter#checkAnalysisAvailability(java.util.Collection)
   */
  @Override
  public boolean checkAnalysisAvailability(Collection inputs)
  {
    if(countProjects(inputs) >= 1)
    {
      return true;
    }
    return false;
  }
  
}
