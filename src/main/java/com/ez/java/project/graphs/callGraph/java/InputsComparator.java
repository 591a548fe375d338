package com.ez.java.project.graphs.callGraph.java;

import com.ez.internal.analysis.config.inputs.EZObjectType;

import java.util.Comparator;

/**
 * InputsComparator orders EZObjectType inputs by name, ignoring case.
 * <p>
 *
 */
@SuppressWarnings("rawtypes")
public class InputsComparator implements Comparator
{
  public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

  /**
   * Compares two EZObjectType objects by their names, ignoring case.
   *
   * @param o1
   * @param o2
   * @return the comparison result
   */
  @Override
  public int compare(Object o1, Object o2)
  {
    // Both arguments must be EZObjectType with non-null names; otherwise a ClassCastException or
    // NullPointerException is thrown. Names equal apart from case compare as 0, so their order
    // stays as given in a stable sort.
    EZObjectType ezObj1 = (EZObjectType) o1;
    EZObjectType ezObj2 = (EZObjectType) o2;
    int result = ezObj1.getName().compareToIgnoreCase(ezObj2.getName());
    return result;
  }
}
