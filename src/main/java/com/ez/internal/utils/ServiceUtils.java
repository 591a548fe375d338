package com.ez.internal.utils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * OSGi service lookup through the bundle context of the bundle that loads this class.
 */
public class ServiceUtils {

	private ServiceUtils() {
	}

	/**
	 * Returns the service registered under the name of the given class (the highest ranked one), or null when there is
	 * none, or when this class is not loaded by an active bundle.
	 */
	public static <T> T getService(Class<T> clazz) {
		// Null when this class is not loaded by a bundle, and the lookup then gives null.
		Bundle bundle = FrameworkUtil.getBundle(ServiceUtils.class);
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null) {
			return null;
		}
		ServiceReference<T> ref = context.getServiceReference(clazz);
		// getService can still give null if the service went away after the reference was found.
		return ref == null ? null : context.getService(ref);
	}
}
