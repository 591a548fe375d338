package com.ez.java.project.graphs.callGraph.java;

import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Factory for call graph items.
 */
public class CallGraphItemFactory
{
  public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

  /**
   * Walks the given transaction ids; the returned list is currently always empty.
   *
   * @param tIDs
   *          - list of transaction ids
   * @return List
   */
  static public List getTransactionItems(List tIDs)
  {
    List items = new ArrayList();
    Iterator trIt = tIDs.iterator();
    // Each entry must be an EZEntityID or a ClassCastException is thrown; the looked-up segment is
    // not used, so the result is empty for any input, and an empty list for an empty input.
    while (trIt.hasNext())
    {
      EZEntityID id = (EZEntityID) trIt.next();
      EZProxyIDSg segment = (EZProxyIDSg) id.getSegment(EZProxyIDSg.class);
    }
    return items;
  }
}
