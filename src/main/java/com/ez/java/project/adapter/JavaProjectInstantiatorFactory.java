/*
 * Adapts an EZProjectAdapter to a project instantiator for projects with the Java nature.
 * getAdapter unwraps the adapter's IProject and hands back one JavaProjectInstantiator only when
 * the project is accessible, has the ezjavanature nature and the requested type is one of the two
 * types listed by getAdapterList. The instantiator is created on first use and reused afterward;
 * every other request gets null.
 */
package com.ez.java.project.adapter;

import com.ez.java.project.builder.EZJavaCompileManager;
import com.ez.workspace.model.EZProjectAdapter;
import com.ez.workspace.model.EZProjectInstantiator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaProjectInstantiatorFactory implements IAdapterFactory {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	private static Logger log = LoggerFactory.getLogger(EZJavaCompileManager.class);
	/**
	 * Created lazily by getAdapter and shared by every later matching request to this factory
	 * instance.
	 */
	JavaProjectInstantiator instantiator = null;

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		log.info("JavaProjectInstantiatorFactory:getAdapter():{} with {}" , adaptableObject, adapterType);

		if (adaptableObject instanceof EZProjectAdapter) {
			EZProjectAdapter pa = (EZProjectAdapter) adaptableObject;
			IProject prj = pa.prj;
			try {
				if (prj.isAccessible()) {
					if (prj.hasNature("com.ez.java.project.ezjavanature")) {
						if (JavaProjectInstantiator.class.equals(adapterType)
								|| EZProjectInstantiator.class.equals(adapterType)) {
							if (instantiator == null)
								instantiator = new JavaProjectInstantiator();
							return instantiator;
						}
					}
				}
			} catch (CoreException ex) {
				// A CoreException from the accessibility or nature check is logged, and the method
				// falls through to return null.
				log.error("problems handling nature", ex.getCause());
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
		return new Class[] { EZProjectInstantiator.class, JavaProjectInstantiator.class };
	}
}
