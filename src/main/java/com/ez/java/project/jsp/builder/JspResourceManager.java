/*
 * Gives each JSP file in a project a numeric id, stored as a persistent property on the file and
 * mirrored in an in-memory cache keyed by full workspace path. A workspace job scans a project: it
 * marks the configured output folder as derived, loads each JSP's persistent properties into the
 * cache, and assigns an id to any JSP still without one, taking the next value of a counter held
 * in the project's info and writing that info back to disk. Once the plugin has started, a change
 * listener assigns ids to added or moved-in JSPs and drops cache entries for removed ones.
 * getResourceId reads the cache first and falls back to the persistent property.
 */
package com.ez.java.project.jsp.builder;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.model.JavaProjectInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A resource manager for jsp files.
 * 
 * 
 */
public class JspResourceManager {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd\ufffd Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	private static Logger L = LoggerFactory.getLogger(JspResourceManager.class);

	/**
	 * Shared instance returned by getInstance and used by ProjectResourceIdGenerator.
	 */
	private static final JspResourceManager INSTANCE = new JspResourceManager();

	private JspResourceChangeListener resourceListener = null;
	
	/**
	 * Cache from full workspace path to the file's properties; every access is synchronized on
	 * this map.
	 */
	private Map<IPath, ResourceInfo> resourceInfo;
	
	/**
	 * Set by notifyPluginStart to block a second start; notifyPluginStop requires that a start has
	 * happened.
	 */
	private boolean started;

	/**
	 * Gets a reference to the unique object of this class.
	 * 
	 * @return a reference to the unique object of this class.
	 */
	public static JspResourceManager getInstance() {
		return INSTANCE;
	}

	public JspResourceManager() {
		super();
		resourceInfo = new HashMap<IPath, ResourceInfo>();
		started = false;
	}
	
	/**
	 * Registers the workspace listener; a second call throws IllegalStateException.
	 */
	public void notifyPluginStart() {
		if (started) {
			throw new IllegalStateException();
		}
		registerResourcesListener();
		started = true;
	}
	
	public void notifyPluginStop() {
		if (!started) {
			throw new IllegalStateException();
		}
		unregisterResourcesListener();
	}
	
	public void ensureResourcesInitialized(final JavaProject jPrj) {
		ensureResourcesInitialized(jPrj, true);
	}
	
	public void ensureResourcesInitialized(final JavaProject jPrj, boolean runInBackground) {
		WorkspaceJob j = new WorkspaceJob(Messages.getString(JspResourceManager.class, "job.name")) {
			
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) {
				
				// Start by identifying and marking the output folder.
				Set<String> genFolders = jPrj.getInfo().getList(20);
				// Only the first entry of the list is used as the output folder; a missing or
				// empty list means no folder is marked.
				final String genFolderPath = (genFolders != null && genFolders.size() > 0) ? genFolders.iterator().next() : null;
				final IFolder genFolder = (genFolderPath != null) ? jPrj.getProject().getFolder(genFolderPath) : null;
				BaseResourceVisitor genSrvVisitor = new BaseResourceVisitor(jPrj) {
					
					@Override
					protected void onFolderFound(IFolder res) {
						if (genFolder != null && res.equals(genFolder)) {
							// A folder that is already derived is left alone; a failure to set the
							// flag is logged and the scan continues.
							if (!res.isDerived()) {
								JspResourceManager.L.info(String.format("Marking output folder %s as derived.", genFolderPath));
								try {
									res.setDerived(true, null);
								} catch (CoreException e) {
									JspResourceManager.L.error("Unexpected error.", e);
								}
							}
						}
					}

				};
				try {
					// A CoreException from either scan ends the job by being rethrown unchecked.
					jPrj.getProject().accept(genSrvVisitor);
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
				
				// The anonymous visitor can capture only effectively final locals, so this mutable
				// holder records whether any JSP received a new id.
				final AtomicBoolean touched = new AtomicBoolean(false);
				IResourceVisitor jspVisitor = new JspResourceVisitor(jPrj) {
					
					@Override
					protected void onJspFound(IResource res) {
						// Loading first puts the stored properties in the cache, so a JSP that
						// already has a persisted id is seen by ensureResourceId and keeps that
						// id.
						JspResourceManager.this.loadProperties(res);
						boolean resTouched = JspResourceManager.this.ensureResourceId(jPrj, res);
						if (resTouched && !touched.get()) {
							touched.set(true);
						}
					}
					
				};
				try {
					IProject iPrj = jPrj.getProject();
					iPrj.accept(jspVisitor);
					// if any jsp was modified (i.e. it was assigned a new id),
					// touch the project 
					if (touched.get()) {
						// The project is touched once, however many JSPs received new ids during
						// the scan.
						iPrj.touch(null);
					}
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
				
				return Status.OK_STATUS;
			}
		};
		// Using the project as the scheduling rule keeps other jobs with conflicting rules on this
		// project from running at the same time as the scan.
		j.setRule(jPrj.getProject());
		if (runInBackground) {
			j.schedule();
		} else {
			// Runs the scan on the caller's thread and returns only after it finishes.
			j.run(new NullProgressMonitor());
		}
	}
	
	public void notifyProjectInitialized(JavaProject jPrj) {
		ensureResourcesInitialized(jPrj);
	}
	
	/**
	 * resourcePath is relative to the project; the file handle is created whether or not the file
	 * exists.
	 */
	public String getResourceId(JavaProject prj, String resourcePath) {
		return getResourceId(prj, prj.getProject().getFile(resourcePath));
	}
	
	public String getResourceId(JavaProject prj, IResource resource) {
		// Uses the same qualified name as ensureResourceId, so both read and write the same
		// property.
		QualifiedName name = new QualifiedName("com.ez.java.project", ResourceConstants.PROP_RESOURCE_ID);
		String val = getProperty(resource, name);
		if (val == null) {
			try {
				// not cached yet (the init job has not run), read the value stored on the resource
				val = resource.getPersistentProperty(name);
			} catch (CoreException e) {
				// resource not accessible, so it has no stored value
				val = null;
			}
		}
		// Null when neither the cache nor the file holds an id.
		return val;
	}

	/**
	 * The hooks take the project model from cachedJavaProject, which was set when the walk entered
	 * the file's project; when it is null, ensureResourceId assigns nothing.
	 */
	private void registerResourcesListener() {
		JspResourceDeltaVisitor v = new JspResourceDeltaVisitor() {
			@Override
			protected void onFileAdded(IResourceDelta delta) {
				IResource res = delta.getResource();
				String ext = res.getFileExtension();
				if (ext != null && ext.equalsIgnoreCase("jsp")) {
					JspResourceManager.this.ensureResourceId(cachedJavaProject, res);
				}
			}

			@Override
			protected void onFileChanged(IResourceDelta delta) {
				IResource res = delta.getResource();
				String ext = res.getFileExtension();
				if (ext != null && ext.equalsIgnoreCase("jsp")) {
					int flags = delta.getFlags();
					// A changed JSP gets an id only when the MOVED_FROM flag is set; plain content
					// edits are ignored.
					if ((flags & IResourceDelta.MOVED_FROM) != 0) {
						JspResourceManager.this.ensureResourceId(cachedJavaProject, res);
					}
				}
			}
			
			@Override
			protected void onFileRemoved(IResourceDelta delta) {
				IResource res = delta.getResource();
				String ext = res.getFileExtension();
				if (ext != null && ext.equalsIgnoreCase("jsp")) {
					// Only the in-memory entry for the removed path is dropped.
					JspResourceManager.this.clearProperties(res);					
				}
			}
		};
		resourceListener = new JspResourceChangeListener(v);
		// Three event types are requested, but the listener acts only on POST_CHANGE.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener,
				IResourceChangeEvent.POST_CHANGE | 
				IResourceChangeEvent.PRE_DELETE | 
				IResourceChangeEvent.POST_BUILD);
	}

	private void unregisterResourcesListener() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
	}
	
	/**
	 * Returns true only when a new id was written. The check consults only the cache, so a JSP
	 * whose properties were never loaded gets a fresh id even if one is already stored on the
	 * file. Example: with no cache entry and the counter returning 7, the file is given "7" and
	 * the updated info is saved.
	 */
	private boolean ensureResourceId(JavaProject prj, IResource res) {
		QualifiedName name = new QualifiedName("com.ez.java.project", ResourceConstants.PROP_RESOURCE_ID);
		boolean touched = false;
		// check to see if we already have this resource id
		String val = getProperty(res, name);
		if (val == null && prj != null) {
			JavaProjectInfo info = prj.getInfo();
			long jspId = info.getAndIncrementJspIdCounter();
			putProperty(res, name, String.valueOf(jspId));
			// the counter is kept with the project's info, so that an id is not given again after a restart
			com.ez.workspace.model.Utils.writeModel(info, prj.getSerializationFile(prj.getProject()));
			touched = true;
			L.debug(String.format("Resource id set to %s for %s.", jspId, res.getLocationURI()));
		}
		else {
			L.debug(String.format("Nothing to do, resource id already set (%s) for %s.", val, res.getLocationURI()));					
		}
		return touched;
	}
	
	/**
	 * Removes the whole cache entry for the path, not just the id.
	 */
	private void clearProperties(IResource res) {
		synchronized (resourceInfo) {
			resourceInfo.remove(res.getFullPath());
		}
	}
	
	private String getProperty(IResource res, QualifiedName name) {
		String val = null;
		IPath path = res.getFullPath();
		synchronized (resourceInfo) {
			// search for the resource info by path
			ResourceInfo ri = resourceInfo.get(path);
			if (ri != null) {
				val = ri.getProperty(name);
			}
		}
		return val;
	}
	
	/**
	 * The persistent property is written before the cache is updated, so if that write fails the
	 * cache stays unchanged.
	 */
	private void putProperty(IResource res, QualifiedName name, String value) {
		synchronized (resourceInfo) {
			IPath path = res.getFullPath();
			// search for the resource info by path
			ResourceInfo ri = resourceInfo.get(path);
			try {
				res.setPersistentProperty(name, value);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
			if (ri == null) {
				ri = new ResourceInfo();
				resourceInfo.put(path, ri);
			}
			ri.putProperty(name, value);
		}
	}
	
	private void clearProperty(IResource res, QualifiedName name) {
		synchronized (resourceInfo) {
			IPath path = res.getFullPath();
			// search for the resource info by path
			ResourceInfo ri = resourceInfo.get(path);
			try {
				res.setPersistentProperty(name, null);
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
			if (ri != null) {
				ri.clearProperty(name);
			}
		}
	}
		
	/**
	 * Replaces the cached map for this path with the file's persistent properties, so cached
	 * values not stored on the file are discarded.
	 */
	private void loadProperties(IResource res) {
		synchronized (resourceInfo) {
			IPath path = res.getFullPath();
			// search for the resource info by path
			ResourceInfo ri = resourceInfo.get(path);
			if (ri == null) {
				ri = new ResourceInfo();
				resourceInfo.put(path, ri);
			}
			Map<QualifiedName, String> props = null;
			try {
				props = res.getPersistentProperties();
			} catch (CoreException e) {
				throw new RuntimeException(e);
			}
			ri.putProperties(props);
		}
	}

	/**
	 * Property map for one path; callers guard it by synchronizing on the outer cache, not on this
	 * object.
	 */
	private static class ResourceInfo {
		
		Map<QualifiedName, String> properties;
		
		private ResourceInfo() {
			properties = new HashMap<QualifiedName, String>();
		}

		public String getProperty(QualifiedName name) {
			return properties.get(name);
		}
		
		public void putProperty(QualifiedName name, String value) {
			properties.put(name, value);
		}
		
		/**
		 * Swaps in the given map by reference rather than merging it into the current one.
		 */
		public void putProperties(Map<QualifiedName, String> properties) {
			this.properties = properties;
		}
		
		public void clearProperty(QualifiedName name) {
			properties.remove(name);
		}
		
	}
	
}
