package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized messages of a plug-in.
 * 
 * The keys of a class live in the <code>messages.properties</code> bundle of the class's package, each key
 * prefixed by the class's simple name: the key <code>task.name</code> of <code>com.x.FileItem</code> is
 * <code>FileItem.task.name</code> in <code>com/x/messages.properties</code>.
 * 
 * Report bundles are files of their own: <code>/msg/reports/&lt;reportName&gt;.properties</code>.
 * 
 * Placeholders <code>{0}</code>, <code>{1}</code>, ... are filled with {@link MessageFormat}. A missing bundle or
 * key gives <code>!key!</code>.
 */
public class ExternalizeMessages {

	/**
	 * Name of the bundle file of a package.
	 */
	public static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

	/**
	 * Loads a bundle by its base name; a plug-in gives its own so that the bundle is found with the plug-in's class
	 * loader.
	 */
	public interface ResourceBundleBuilder {
		ResourceBundle getBundle(String bundlePath);
	}

	protected ExternalizeMessages() {
		// static use only
	}

	/**
	 * Gets the message of a class from its package bundle, placeholders filled with the values passed one by one:
	 * <code>getString(SampleClass.class, "sample.key", "value 1", "value 2")</code>. The bundle is loaded with the
	 * class loader of the resource class.
	 */
	@SuppressWarnings("rawtypes")
	public static String getString(Class resourceClass, String key, Object arg, Object... moreArgs) {
		// E.g. ("a", "b", "c") gives {a, b, c}. A null passed as moreArgs gives just {arg}.
		Object[] args = new Object[moreArgs == null ? 1 : moreArgs.length + 1];
		args[0] = arg;
		if (moreArgs != null) {
			System.arraycopy(moreArgs, 0, args, 1, moreArgs.length);
		}
		// Read here so the bundle is looked up with the resource class's loader rather than this
		// class's.
		final ClassLoader loader = resourceClass.getClassLoader();
		return getString(resourceClass, key, args, new ResourceBundleBuilder() {
			@Override
			public ResourceBundle getBundle(String bundlePath) {
				return ResourceBundle.getBundle(bundlePath, Locale.getDefault(), loader);
			}
		});
	}

	/**
	 * Gets the message of a class from its package bundle, loaded by the builder. A null replacement array gives the
	 * text as it stands.
	 */
	@SuppressWarnings("rawtypes")
	public static String getString(Class resourceClass, String key, Object[] msgReplacements,
			ResourceBundleBuilder builder) {
		// A class in the default package, or one with no package object, uses the bundle
		// "messages" at the root of the class path.
		String pack = resourceClass.getPackage() != null ? resourceClass.getPackage().getName() : ""; //$NON-NLS-1$
		String bundlePath = pack.isEmpty() ? BUNDLE_NAME : pack + "." + BUNDLE_NAME; //$NON-NLS-1$
		// The bundle key carries the simple name, but a miss reports the bare key: "!task.name!",
		// not "!FileItem.task.name!".
		return lookUp(bundlePath, resourceClass.getSimpleName() + "." + key, key, msgReplacements, builder); //$NON-NLS-1$
	}

	/**
	 * Gets a message from the bundle file <code>path + reportName</code> (<code>/msg/reports/</code> and a bare name
	 * give the bundle <code>msg.reports.&lt;reportName&gt;</code>).
	 */
	public static String getStringFromFile(String path, String reportName, String key, Object[] msgReplacements,
			ResourceBundleBuilder builder) {
		// Backslashes become slashes and leading slashes are dropped. So "\msg\reports\" +
		// "scores" and "/msg/reports/" + "scores" both give the base name "msg.reports.scores".
		String bundlePath = (path + reportName).replace('\\', '/');
		while (bundlePath.startsWith("/")) { //$NON-NLS-1$
			bundlePath = bundlePath.substring(1);
		}
		// There is no class prefix here: the key is looked up as given.
		return lookUp(bundlePath.replace('/', '.'), key, key, msgReplacements, builder);
	}

	private static String lookUp(String bundlePath, String bundleKey, String key, Object[] msgReplacements,
			ResourceBundleBuilder builder) {
		String text;
		try {
			text = builder.getBundle(bundlePath).getString(bundleKey);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
		// With no replacements the text is returned unformatted, so quotes and braces stay as
		// written. With replacements, single quotes follow MessageFormat's quoting rules ('' for
		// one quote).
		return msgReplacements == null ? text : MessageFormat.format(text, msgReplacements);
	}
}
