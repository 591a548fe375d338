/*
 * Makes an analysis available only when the inputs hold exactly one EZ Java project, counted by
 * the inherited countProjects. Extra inputs of other kinds do not change the count, and null or
 * empty inputs give false.
 */
package com.ez.java.project.filters;

import java.util.Collection;

/**
 * Filter for single EZ java projects
 *
 */
public class SingleEZJavaProjectFilter extends MultipleEZJavaProjectFilter
{

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

  /* (non-Javadoc)
   * @see com.ez.workspace.analysis.EZInputFilter#checkAnalysisAvailability(java.util.Collection)
   */
  @Override
  public boolean checkAnalysisAvailability(Collection inputs)
  {
    if(countProjects(inputs) == 1)
    {
      return true;
    }
    return false;
  }
  
}
