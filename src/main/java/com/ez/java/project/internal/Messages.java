package com.ez.java.project.internal;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

/**
 * Locale-specific data centralization.
 */
public class Messages extends ExternalizeMessages {
	/**
	 * Kept as a constant so the notice is carried in the class; the class does not read it.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Corp.\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";
	
	private Messages() {
		// do not instantiate
	}

	/**
	 * ResourceBundle.getBundle is called here, inside this bundle, so bundle lookup uses this
	 * class's loader. Every getString variant passes this builder.
	 */
	static ResourceBundleBuilder builder = new ResourceBundleBuilder() {
		@Override
		public ResourceBundle getBundle(String bundlePath) {
			return ResourceBundle.getBundle(bundlePath);
		}
	};
	
	/**
	 * Gets the message from resource bundle using the string resource as key
	 * and returns the content that it was substituted with the key string.
	 */
	@SuppressWarnings("rawtypes")
	public static String getString(Class resourceClass, String key) {
		// A null replacement array means the message text is returned without placeholder
		// substitution.
		return ExternalizeMessages.getString(resourceClass, key, (Object[])null, builder);
	}

	/**
	 * Gets the message from resource bundle using the string resource as key
	 * and returns the content that it was substituted with the key string.
	 * 
	 * Common use:
	 * <code>
	 * Messages.getString(SampleClass.class, "sample.key", new Object[]{"value 1", "value 2"});
	 * </code>
	 * 
	 * Where sample.key=this is a {0} and {1}.value
	 * 
	 * the result is: this is a value 1 and value 2.
	 */
	@SuppressWarnings("rawtypes")
	public static String getString(Class resourceClass, String key, Object[] msgReplacements) {
		return ExternalizeMessages.getString(resourceClass, key, msgReplacements, builder);
	}

	/* ************************************************************** */
	/* following methods are report related 
	/* ************************************************************** */
	/**
	 * Reads a messages from a properties file stored in externalized
	 * resource directory, known as msg.reports.<reportName>.
	 */
	public static String getString4Report(String reportName/*no path*/, String key) {
		// Report bundles are looked up by file under this folder; reportName is a bare name
		// without a path.
		final String REPORT_PATH = "/msg/reports/";
		return ExternalizeMessages.getStringFromFile(
				REPORT_PATH, reportName, key, (Object[])null, builder);
	}

	
}
