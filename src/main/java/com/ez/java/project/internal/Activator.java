/*
 * Starts and stops the plug-in. On start it stores the bundle context and log in static fields and
 * registers a facade service. It starts that facade at once if the proxy service is already
 * registered, or later, when a listener sees it register. It then tells the JSP resource manager
 * that the plug-in started. Stop runs in reverse: it notifies the resource manager, shuts down the
 * facade found through the service registry, and clears the static fields before the superclass
 * stop.
 */
package com.ez.java.project.internal;

import com.ez.eclient.service.configuration.waziproxy.IWaziProxyService;
import com.ez.java.project.graphs.callGraph.java.wazi.IWaziProxyServiceFacade;
import com.ez.java.project.graphs.callGraph.java.wazi.WaziProxyServiceFacadeImpl;
import com.ez.java.project.jsp.builder.JspResourceManager;
import com.ez.java.project.utils.EZJavaProjectLogUtil;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Corp.\n5737-B16\n\ufffd Copyright Example Vendor Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ez.java.project"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * This plug-in's log. It is set in start and cleared in stop, so it is null outside that
	 * window.
	 */
	public static ILog log = null;

	/** The bundle context. */
	private static BundleContext context;

	/** Bundle context gets. */
	public static BundleContext getContext() {
		// This returns null before start and after stop, because both of those methods assign the
		// static field.
		return context;
	}

	/**
	 * The constructor
	 */
	public Activator() {
		// The framework creates the instance, and this assignment lets getDefault return it even
		// before start runs.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The constructor already set plugin to this instance, so getLog is called on the plug-in
		// being started.
		log = plugin.getLog();
		Activator.context = context;
		// The facade is registered before its start runs, so other bundles can look it up while it
		// waits for the proxy service.
		final IWaziProxyServiceFacade waziProxyService = new WaziProxyServiceFacadeImpl();
	    context.registerService(IWaziProxyServiceFacade.class.getName(),
	    		waziProxyService, null);
	    // A null reference means no proxy service is registered yet, so starting the facade is
	    // left to the listener below.
	    ServiceReference ss = context.getServiceReference(IWaziProxyService.class);
	    if (ss != null) {
	      EZJavaProjectLogUtil.debug("ccsreader is registered; facade can start");
	      waziProxyService.start();
	    } else {
		  // This filter restricts listener events to services registered under the proxy service
		  // interface name.
		  String filter = "(objectClass=" + IWaziProxyService.class.getName() + ")";
		  context.addServiceListener(new ServiceListener() {
          @Override
          public void serviceChanged(ServiceEvent event) {
            // Only REGISTERED events start the facade. MODIFIED and UNREGISTERING events are
            // ignored.
            if (ServiceEvent.REGISTERED == event.getType()) {
              EZJavaProjectLogUtil.debug("ccsreader (" + event.getSource()
                  + ") registered; facade can start now");
              waziProxyService.start();
            }
          }
          }, filter);
	    }
	    EZJavaProjectLogUtil.debug("registering service:  "
	        + IWaziProxyServiceFacade.class.getName());
		// The manager is notified after the service setup. Stop notifies it first, which mirrors
		// this order.
		JspResourceManager.getInstance().notifyPluginStart();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		JspResourceManager.getInstance().notifyPluginStop();
	    // The facade is found through the service registry, not a kept field. It is cast to the
	    // concrete class to reach shutdown.
	    ServiceReference serviceReference = context.getServiceReference(IWaziProxyServiceFacade.class.getName());
	    if (serviceReference != null) {
	      WaziProxyServiceFacadeImpl service = (WaziProxyServiceFacadeImpl)context.getService(serviceReference);
	      service.shutdown();
	      EZJavaProjectLogUtil.debug("unregistering service: "
	          + WaziProxyServiceFacadeImpl.class.getName());
	      context.ungetService(serviceReference);
	    }
	    // These are cleared before super.stop, so the static getters return null once the plug-in
	    // has stopped.
	    context = null;
	    plugin = null;
	    log = null;
	    super.stop(bundleContext);
	}

	  /**
	   * Returns the shared instance
	   * 
	   * @return the shared instance
	   */
	  public static Activator getDefault() {
	    // This is null until the constructor runs and again after stop.
	    return plugin;
	  }

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside this plug-in's own bundle, which is identified by PLUGIN_ID.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
