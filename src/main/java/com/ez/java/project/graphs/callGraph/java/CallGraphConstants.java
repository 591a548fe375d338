package com.ez.java.project.graphs.callGraph.java;

import com.ez.java.project.internal.Messages;

/**
 * A class providing constants for call graph.
 * <p>
 *
 */
public class CallGraphConstants
{
  public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

  /** The Constant Files_Label. */
  public static final String Files_Label = Messages.getString(CallGraphConstants.class, "inventory.files.label"); //$NON-NLS-1$

  /** The Constant Classes_Label. */
  public static final String Classes_Label = Messages.getString(CallGraphConstants.class, "inventory.classes.label"); //$NON-NLS-1$

  /** The Constant MethodDef_Label. */
  public static final String MethodDef_Label = Messages.getString(CallGraphConstants.class, "inventory.methodDefinition.label"); //$NON-NLS-1$

  /** The Constant MethodCall_Label. */
  public static final String MethodCall_Label = Messages.getString(CallGraphConstants.class, "inventory.methodCall.label"); //$NON-NLS-1$

  /** The Constant Interfaces_Label. */
  public static final String Interfaces_Label = Messages.getString(CallGraphConstants.class, "inventory.interfaces.label"); //$NON-NLS-1$

  /** The Constant Resources_Label. */
  public static final String Resources_Label = Messages.getString(CallGraphConstants.class, "inventory.resources.label"); //$NON-NLS-1$

  /** The Constant DataSources_Label. */
  public static final String DataSources_Label = Messages.getString(CallGraphConstants.class, "data.sources.label"); //$NON-NLS-1$

  /** The Constant ThirdParty_Label. */
  public static final String ThirdParty_Label = Messages.getString(CallGraphConstants.class, "third.party.label"); //$NON-NLS-1$

  /** The Constant Enum_Label. */
  public static final String Enum_Label = Messages.getString(CallGraphConstants.class, "inventory.enum.label"); //$NON-NLS-1$

}
