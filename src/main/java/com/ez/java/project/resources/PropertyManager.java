package com.ez.java.project.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * Helper for Eclipse resource properties.
 */
public class PropertyManager
{
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Example Corp. 2003, 2016." + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp." + "\n\n";

	/**
	 * check if a resource if derived or have a parent folder which is derived too.
	 * 
	 * @param res resource to be tested
	 * @return true if the resource is derived or it is in a derived folder
	 */
	public static boolean isDerived(final IResource res)
	{
		boolean r = false;
		if (res.isDerived() == false)
		{
			IContainer c = res.getParent();
			while (c != null)
			{
				if (c.isDerived() == true)
				{
					r = true;
					break;
				}
				c = c.getParent();
			}
		}
		else
		{
			r = true;
		}
		return r;
	}
}
