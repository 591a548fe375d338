/*
 * Models an Eclipse project that has the Java nature as an EZProject. Its JavaProjectInfo maps
 * integer kinds (4 source folders, 5 third-party libraries, 10 web folders, 20 JSP-generated Java
 * source folders) to sets of project-relative folder names. getResourceType classifies a resource
 * by which of those folder lists contains its path. getModelID builds EZEntityIDs that carry proxy
 * segments and caches some of them in proxiesMap. saveInfo writes the info to disk and compares it
 * with the previously saved copy, so files under newly listed folders are touched and newly
 * unlisted folders are dropped from the model. The clean methods empty the compiled and properties
 * folders straight on the file system.
 */
package com.ez.java.project.model;

import com.ez.analysis.db.model.ModelConstants;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.FilterConstants;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.jsp.builder.JspResourceManager;
import com.ez.java.project.model.proxy.CSSFileProxy;
import com.ez.java.project.model.proxy.HtmlFileProxy;
import com.ez.java.project.model.proxy.JSFileProxy;
import com.ez.java.project.model.proxy.JSPFileProxy;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.java.project.model.proxy.JavaPackageProxy;
import com.ez.java.project.model.proxy.XHtmlFileProxy;
import com.ez.java.project.properties.JavaPropertyContributor;
import com.ez.java.project.utils.MappingConstants;
import com.ez.java.project.utils.PluginImages;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZProjectInfo;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaProject  extends EZProject {
	public static final String COPYRIGHT = 		"\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" +
	"\ufffd\ufffd Copyright Example Corp. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger LOGGER = LoggerFactory.getLogger(JavaProject.class);
	public static final String COMPILED_DIR = ".compiled"; // folder where model fragments are stored
	/**
	 * Looked up as a project member name by getPropertiesFile, which marks the file as derived.
	 */
	public static final String PROPERTIES_FILE = ".prop";
	/**
	 * Looked up as a project member name by getPropertiesDir, and cleanProperties empties its
	 * contents.
	 */
	public static final String PROPERTIES_DIR = ".xml";
	public static final String JAVA_PROJECT_TYPE = "AD JAVA PROJECT";
	/**
	 * Set by init or setInfo; readInfo may yield null, and init then replaces it with a fresh
	 * info.
	 */
	protected JavaProjectInfo info; // models of properties + objects;

	/**
	 * Lazily resolved caches; each getter retries the lookup on every call while the member is
	 * still not found.
	 */
	private IResource compiledDir;
	private IResource unmarshallDir;
	private IFile propFile;

	protected List<IResource> allResources;
	
	/**
	 * When createInfo is false, info stays null until init or setInfo runs, and methods such as
	 * getResources and getImage4Navigator dereference it.
	 */
	public JavaProject(IProject project, boolean createInfo){
		this.project = project;
		if(createInfo){
			init();
		}
	}
	
	public boolean isJavaNWProject(){
		return false;
	}
	
	/**
	 * Loads the serialized info, or creates an empty one named after the project when none can be
	 * read.
	 */
	public void init(){
		info = readInfo(project);
		// set name of project !!!
		if(info == null){
			info = new JavaProjectInfo(getName());
		}else{
			// Forces the stored name to match the current Eclipse project name, whatever the
			// serialized file held.
			if(info.name == null || !info.name.equals(project.getName())){
				info.name = project.getName();
			}
		}
		// initialize resource checker
		initResourceChecker();		
	}

	@Override
	public JavaProjectInfo getInfo(){
		return info;
	}
	
	public void setInfo(JavaProjectInfo info){
		this.info = info;
	}

	/**
	 * Passing null info makes the three-argument version fall back to the current info.
	 */
	public int getResourceType(IResource res, boolean deepSearch){
		return getResourceType(res, null, deepSearch);
	}

	/**
	 * Does nothing in this class; being protected it can be overridden.
	 */
	protected void removeResource(IResource res, boolean removed){
	}

	protected void renameFile(IResource res, IPath newPath){
	}

	/**
	 * Resources of other projects return true. Inside this project only files with the exact,
	 * case-sensitive extension "java" that do not start with "." are built. For example,
	 * src/a/B.java gives true, while the folder src and the file .x.java give false.
	 */
	public boolean toBuild(IResource res){
		boolean result = true;

		if (getProject().equals(res.getProject())){
			// a project itself is not built
			if (res.getType() == IResource.PROJECT ) {
				return false;
			}
			
			if (res.getType() == IResource.FILE && res.getName().startsWith(".")) {
				result = false;
			}
			
			// Folders have a null extension, so every folder of this project also ends up false
			// here.
			String extension = res.getFileExtension();
			if (!"java".equals(extension)) {
				result = false;
			}
		}
		
		return result;
	}

	public boolean toUnmarshall(IResource res){
		return false;
	}

	/**
	 * Returns the cached ID for the resource path, or creates a new one around newProxy without
	 * storing it in proxiesMap. It then makes sure the ID carries a proxy segment. A missing
	 * segment is added with newProxy, an empty segment gets newProxy, and an existing proxy is
	 * kept, so newProxy is discarded in that case.
	 */
	public EZEntityID getModelID(IResource resource, EZProxy newProxy){
		IPath path = resource.getProjectRelativePath();
		EZEntityID modelID = getFromMap(path);
		
		EZProxy proxy = null;
		if(modelID == null){
			proxy = newProxy;
			modelID = newPartID(proxy, resource.getName());
		}

		// see if proxy exist
		EZProxyIDSg proxySg = (EZProxyIDSg)modelID.getSegment(EZProxyIDSg.class);

		if (proxySg == null) {
			proxy = newProxy;
			proxySg = new EZProxyIDSg(proxy, resource.getName());
			modelID.addSegment(proxySg);
		} else if (proxySg.getProxy() == null) {
			proxy = newProxy;
			proxySg.setProxy(proxy);
		} else {
			proxy = proxySg.getProxy();
			if(proxy == null){
				LOGGER.warn("JAVA Project : proxy is null");
			}
		}
		// Reached when newProxy itself was null and no earlier proxy existed.
		if(proxy == null){
			LOGGER.warn("JAVA Project : proxy is null");
		}

		return modelID;
	}

	/**
	 * Method used for creating proxies and modelIDs for resources.<br>
	 * If resource is a file, the method will call {@link #getModelID(IResource, EZProxy)} to create/get proxy for this file.<br>
	 * If resource is a source folder, method will create a JavaPackageProxy for it.<br>
	 * If resource does not match any proxies, a warning is logged and the returned modelId value will be null
	 *  
	 */
	@Override
	public EZEntityID getModelID(IResource resource){
		EZEntityID modelID = null;
		if(resource != null){
			if (resource.getType() == IResource.FILE){
				// Files without an extension get no ID and return null.
				if (resource.getFileExtension() != null){
					String extension = resource.getFileExtension();
					// Extensions are matched case-insensitively here, unlike in toBuild.
					if ("java".equalsIgnoreCase(extension)){
						modelID = getModelID(resource, new JavaFileProxy(resource));
					} else if ("js".equalsIgnoreCase(extension)) {
						modelID = getModelID(resource, new JSFileProxy(resource));
					} else if ("jsp".equalsIgnoreCase(extension)) {
						modelID = getModelID(resource, new JSPFileProxy(resource));
					} else if ("html".equalsIgnoreCase(extension)) {
						modelID = getModelID(resource, new HtmlFileProxy(resource));
					} else if ("css".equalsIgnoreCase(extension)) {
						modelID = getModelID(resource, new CSSFileProxy(resource));
					} else if("xhtml".equalsIgnoreCase(extension)) {
						modelID = getModelID(resource, new XHtmlFileProxy(resource));
					} else {
						LOGGER.warn("trying to make a javaproxy for a unknown file type: {}", extension);
					}
				}
			} else if (resource.getType() == IResource.FOLDER && getResourceType(resource, null, true) == 4){
				IPath path = resource.getProjectRelativePath();
				modelID = getFromMap(path);

				EZProxy proxy = null;
				if(modelID == null){
					// Folder IDs are cached under their plain project-relative path, unlike file
					// IDs, which getModelID(IResource, EZProxy) does not store.
					proxy = new JavaPackageProxy(resource);
					modelID = newPartID(proxy, resource.getName());
					proxiesMap.put(path, modelID);
				}
			}
		}
		return modelID;
	}

	/**
	 * Tries the exact path first; a hit on a path with an extension is returned with a warning.
	 * Otherwise the lookup is repeated with the extension removed, so src/a/B.java falls back to
	 * the key src/a/B.
	 */
	protected EZEntityID getFromMap(IPath path) {
		EZEntityID partID = (EZEntityID)proxiesMap.get(path);
		if(partID != null && path.getFileExtension() != null){
			LOGGER.warn("EZEntityID identifyed by path+extension {}", path);
		}else{
			// try without extension !!!
			path = Utils.removeExtension(path);
			partID = (EZEntityID)proxiesMap.get(path);
		}
		return partID;
	}


	/**
	 * The ID starts with the segments of the project's own workspace ID, then adds one proxy
	 * segment named by proxy.getResourceName(). With a null proxy the ID holds only the project
	 * segments.
	 */
	protected EZEntityID newPartID(EZProxy proxy, String fileName){
		// create the id;
		EZEntityID partID = new EZEntityID();

		// make segment for containing project
		EZWorkspace wk = EZWorkspace.getInstance();
		EZEntityID projID = wk.getProjID(project);
		partID.addEntitySegments(projID);

		//put proxy id !!!
		if(proxy != null){
			// add segment to it
			EZProxyIDSg proxySG = new EZProxyIDSg(proxy, proxy.getResourceName());
			partID.addSegment(proxySG);
		}
		return partID;
	}

	/**
	 * Same result as getModelID; no lighter variant is built.
	 */
	public EZEntityID getLightModelID(IResource res) {
		return getModelID(res);
	}

	/**
	 * Must return info object read from the project's serialization file or null if the project does not have the java nature.
	 * @param project
	 * @return
	 */
	@Override
	public JavaProjectInfo readInfo(IProject project) {
		// Without the nature the caller gets null, which init turns into a fresh info.
		if (com.ez.java.project.utils.Utils.hasNature(project, "com.ez.java.project.ezjavanature")) {
			File file = getSerializationFile(project);
			return (JavaProjectInfo) com.ez.java.project.utils.Utils.readProjectInfo(file);
		} else {
			return null;
		}

	}

	/**
	 * Removes the project's Java problem markers, including subtypes, from the resource and all
	 * its descendants. Missing resources are skipped, and a CoreException is only logged.
	 */
	public void deleteMarker(IResource res){
		if(res != null && res.exists()) {
			try {
				res.deleteMarkers("com.ez.java.project.javaProblem", true, IResource.DEPTH_INFINITE);
			} catch (CoreException e) {
				LOGGER.error("error at deleting of abap compiler markers", e);
			}
		}
	}

	/**
	 * @param name The could be the file fullPath, the PackageName(if the type is a Folder) or fileName
	 * @param type - could be package,resource, connection...
	 */
	@Override
	public IResource getResource(String name, int type){
		// Type -1 searches the project's top-level members. Otherwise the type is mapped to a
		// folder kind, and the folder names listed for that kind replace name as the set of
		// folders to search. If that kind has no list, the search runs in a resource named by name
		// itself.
		IResource[] searchIn = null; // null means search in all project;
		String[] resNames = null;
		try{
			resNames = new String[]{name};
			if(type == -1){ // search in all project
				searchIn = getProject().members();
			}else{ // search only in specified folder !
				int t = getFolderType(type);
				if(t != -1){
					Set lst = info.getList(t);
					if(lst != null){
						resNames = new String[lst.size()];
						resNames = (String[]) lst.toArray(resNames);
					}
				}
			}
			// search in einzeln specified resources AND SOURCE FOLDERS AND THIRD PARTY JARS
			if(searchIn == null && resNames != null){
				// getResources(String[]) resolves names to resources, and an entry can be null
				// when a name is not found.
				searchIn = getResources(resNames);
			}

			// a qualified class name is searched starting with the sub-folders of the searched folders
			if(type == 4 || type == 3){
				// Decides whether a qualified class is meant: com.x.A.java splits into 4 parts
				// (more than 2) and com.x.A into 3 (more than 1), so both qualify. A.java and A do
				// not, and go to findResource.
				if((name.endsWith(".java") && name.split("\\.").length > 2) ||
						(!name.endsWith(".java") && name.split("\\.").length > 1)){ // a class is searched !!
					List<IResource> packages = new ArrayList<IResource>(); // there are all folder names;
					IResource f = null;
					for (int i = 0; i < searchIn.length; i++) {
						f = searchIn[i];
						if(f != null){
							// Only the direct non-hidden subfolders become the starting points, so
							// the first name segment is matched against top-level package folders.
							IResource[] r = ((IFolder)f).members();
							for (int j = 0; j < r.length; j++) {
								if(r[j].getType() == IResource.FOLDER && !r[j].getName().startsWith(".")){
									packages.add(r[j]);
								}
							}
						}else{
							// The index i lines up with resNames because searchIn was resolved
							// from that same array.
							if(resNames != null && resNames.length > i){
								LOGGER.warn("folder with name {} was not found in project {}", resNames[i], getName());
							}else{
								LOGGER.warn("folder not found in project {}", getName());
							}
						}
					}
					return findClass(name, (IResource[])packages.toArray(new IResource[0]));
				}
			}
			if(searchIn == null){
				return null;
			}
			return findResource(name, searchIn);
		}catch(CoreException e){
			// The exception is the last array element beyond the two placeholders, so SLF4J logs
			// it as a throwable.
			LOGGER.error("error at getting resource <{}> from project: {}", new Object[]{name, getName(), e});
			return null;
		}

	}

	/**
	 * Resolves a dotted class name one segment at a time. Folders are compared to the segment and
	 * files to the segment plus ".java". A matching folder triggers a recursive search for the
	 * rest of the name among its members. Example: a.b.C finds folder a, then b inside it, then
	 * file C.java. Each level that finds nothing logs its own warning.
	 */
	private IResource findClass(String name, IResource[] searchIn) throws CoreException {
		IResource ret = null;
		LOGGER.debug("finding class: {}", name);
		if(name.endsWith(".java")){
			name = com.ez.internal.utils.Utils.removeExtension(name);
		}
		String[] packPart = name.split("\\.");
		String n = packPart[0];
		for (int i = 0; i < searchIn.length; i++) {
			IResource r = searchIn[i];
			if(r.getType() == IResource.FILE){
				// n is changed only for file candidates, which is why it is restored at the end of
				// every iteration.
				n = n + ".java";
			}
			if(n.equals(r.getName())){
				if(r.getType() == IResource.FILE){
					return r;
				}
				// look deeper !!!
				String newName = name.substring(packPart[0].length()+1); // +1 because first is a '.' character !!!
				IResource res = findClass(newName, ((IFolder)r).members());
				if(res != null){
					return res;
				}
			}
			n = packPart[0]; // restore value !!!
		}	
		LOGGER.warn("class {} not found", name);
		return ret;
	}

	/**
	 * Maps a resource type to the folder kind that holds it: 1 (Java file) goes to 4 (source
	 * folders), and 11, 12, 13 and 18 (JSP, JS, HTML, XHTML) go to 10 (web folders). Every other
	 * value, including the kinds 4 and 10, passes through unchanged, so 12 becomes 10 and 5 stays
	 * 5.
	 */
	private int getFolderType(int fileType) {
		int type = -1;
		switch (fileType) {
		case 1 : 
			type = 4;
			break;
		case 4:
		case 10:
			type = fileType;
			break;
		case 11 :
		case 12 :
		case 13 :
		case 18 :
			type = 10;
			break;
		default:
			type = fileType;
			break;
		}
		return type;
	}

	/**
	 * Null is ignored. The key has its extension removed, so deleting src/a/B.java removes the
	 * entry src/a/B.
	 */
	public void deleteFromModel(IResource resource){
		//if extension remove extension 
		if(resource == null){
			return;
		}
		IPath path = resource.getProjectRelativePath();
		IPath key = Utils.removeExtension(path);
		removeFromMap(key);
	}

	/**
	 * Marks graphs dirty before the entry is dropped from proxiesMap.
	 */
	private EZEntityID removeFromMap(IPath path){
		markGraphsAsDirty();
		EZEntityID partID = null;
		// clean project model
		proxiesMap.remove(path);
		return partID;
	} 

	private void deleteFile(IPath pathFile, IResource resDir){
		IPath dir = resDir.getProjectRelativePath();
		IPath fullpath = project.getLocation().append(dir).append(pathFile);
		File file = fullpath.toFile();
		if(file != null && file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Returns null while the .compiled folder is absent.
	 */
	public IResource getCompiledDir(){
		if(compiledDir == null){
			compiledDir = project.findMember(COMPILED_DIR);
		}
		return compiledDir;
	}
	
	public IResource getPropertiesDir(){
		if(unmarshallDir == null){
			unmarshallDir = project.findMember(PROPERTIES_DIR);
		}
		return unmarshallDir;
	}
	
	/**
	 * Sets the derived flag on every call, not only on the first lookup. A CoreException from that
	 * is logged and the cached file is still returned.
	 */
	public IFile getPropertiesFile(){
		try{
			if(propFile == null){
				propFile = (IFile)project.findMember(PROPERTIES_FILE);
			}
			if(propFile == null){
				LOGGER.warn("project {} does not have properties file", getName());
			}else{
				propFile.setDerived(true);
			}
		}catch(CoreException e){
			LOGGER.warn(" errors occured while getting properties file for project {}", getName());
		}
		return propFile;
	}

	private void markGraphsAsDirty() {
	}

	/**
	 * Deletes every child of the compiled folder recursively but keeps the folder itself. It works
	 * on java.io files and does not refresh the workspace.
	 */
	public void cleanCodeModel(){
		IPath compDir = getCompiledDir().getProjectRelativePath();
		IPath fullpath = project.getLocation().append(compDir);
		File compFile = fullpath.toFile();
		if(compFile.exists() && compFile.isDirectory()){
			// erase all files found !!!
			File [] listFiles = compFile.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File child = listFiles[i];
				boolean ret = deleteFolder(child);
				if(!ret){
					LOGGER.warn("cannot delete: {}", child);
				}else{
					LOGGER.debug("folder deleted: {}", child);
				}
			}
		}
		// set model dirty
		markGraphsAsDirty();
	}
	
	/**
	 * Same deletion as cleanCodeModel, applied to the .xml folder, and it does not mark graphs
	 * dirty.
	 */
	public void cleanProperties(){
		IPath compDir = getPropertiesDir().getProjectRelativePath(); //TODO should we deal with .properties file also?
		IPath fullpath = project.getLocation().append(compDir);
		File compFile = fullpath.toFile();
		if(compFile.exists() && compFile.isDirectory()){
			// erase all files found !!!
			File [] listFiles = compFile.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File child = listFiles[i];
				boolean ret = deleteFolder(child);
				if(!ret){
					LOGGER.warn("cannot delete: {}", child);
				}else{
					LOGGER.debug("folder deleted: {}", child);
				}
			}
		}
	
	}


	/**
	 * Deletes depth-first, because java.io.File.delete fails on a non-empty directory. Results for
	 * children are ignored, so the returned flag reflects only toDelete, which stays in place if
	 * any child survived.
	 */
	private boolean deleteFolder(File toDelete) {
		// if toDelete is directory, delete all files under it !!!
		if (toDelete.isDirectory()) {
			File childrens[] = toDelete.listFiles();
			for (int i = 0; i < childrens.length; i++) {
				File child = childrens[i];
				deleteFolder(child);
			}
		}
		// delete the file
		return toDelete.delete();
	}

	/**
	 * Each call creates a new SWT Image, which the caller owns and must dispose.
	 */
	public Image getImage4Navigator(IResource res) {
		ImageDescriptor imageDescriptor = null;
		Image img = null;
		if (res.getType() == IResource.PROJECT) { // project
			if (((IProject)res).isOpen()) { // project is open
				boolean hasNatureId = EZWorkspace.hasNature((IProject)res, "com.ez.java.project.ezjavanature");
				if(hasNatureId){ // is java nature project 
					IPath path = null;
					if(hasNatureId){
						path = new Path("/icons/project_java.png");
					}
					// A missing icon URL leaves img null, and that null is returned.
					URL url = FileLocator.find(Activator.getDefault().getBundle(),
							path, null);
					
					if(url!=null){
						imageDescriptor = ImageDescriptor.createFromURL(url);
						img = imageDescriptor.createImage();
					}
				}else{ // is not java nature projec so it is attached to java project
					LOGGER.warn("java project {} looking for image of non-java project {}", getName(), res.getName());
					img = getDefaultImage(res);
				}
			} else { // project is not open
				img = getDefaultImage(res);
			}
		} else {
			// Non-project resources are drawn by their type from getResourceType; unknown ones get
			// the default image.
			Integer type = getResourceType(res, info, true);
			if (type.intValue() != -1 ) {
				img = PluginImages.getDescriptor(type.intValue(), res).createImage();
			} else {
				img = getDefaultImage(res);
			}
		}
		return img;
	}
	
	public String getLabel4Navigator(IResource res) {
		return res.getName();
	}

	public static EZObjectType createApplicableInputType(int resourceType) {
		return com.ez.java.project.utils.Utils.createApplicableInputType(resourceType);
	}

	@Override
	public Set<IResource> getResources(Integer resType, List<String> acceptedExtensions) {
		return getResources(resType, acceptedExtensions, null);
	}
	
	/**
	 * <br><b>TODO:</b>Don't use this method because it will return files that are inside folders named with 'filters':<i>"bin",</i>
	 * <i>"build",</i>
	 * <i>"distribution",</i>
	 * <i>"targets"</i>
	 */
	public Set<IResource> getResources(Integer resType, List<String> acceptedExtensions, HashSet<String> ignoredNames){
		if(acceptedExtensions == null || acceptedExtensions.isEmpty()){
			LOGGER.warn("you didn't specified a list with accepted extensions. all files will be included into list!");
		}
		Set<IResource> result = new HashSet<IResource>();
		try{
			IResource[] prg = project.members();
			// when a type is given, search only in the folders mapped for it
			if(resType != null){
				int folderType = getFolderType(resType);
				Set resrs = getInfo().getList(folderType);
				if(resrs != null && !resrs.isEmpty()){
					prg = new IResource[resrs.size()];
					int i=0;
					for(Iterator iterator = resrs.iterator(); iterator.hasNext();i++){
						String rName = (String) iterator.next();
						// getFolder returns a handle even for a folder that does not exist;
						// members() then throws a CoreException, which getFiles catches and logs.
						prg[i] = project.getFolder(rName);
					}
				}
				else {
					prg = new IResource[0];
				}
			}
			for (int i = 0; i < prg.length; i++) {
				IResource r = prg[i];
				if(r.getType() == IResource.FOLDER){
					IFolder folder = (IFolder) r;
					getFiles(acceptedExtensions, result, folder, ignoredNames);
				}
			}
			return result;
		}catch(CoreException e){
			LOGGER.error("javaProject::getResources()", e);
		}
		return result;
	}

	protected void getFiles(List<String> acceptedExtensions, Set<IResource> result, IFolder folder){
		this.getFiles(acceptedExtensions, result, folder, null);
	}
	
	/**
	 * A null or empty ignore set gets package-info.java added, which also changes an empty set
	 * passed in by the caller. Extensions are compared case-sensitively through List.contains.
	 * Files that fail the filter are not collected, and only folders are recursed into.
	 */
	protected void getFiles(List<String> acceptedExtensions, Set<IResource> result, IFolder folder, HashSet<String> ignoredNames){
		if(ignoredNames == null){
			ignoredNames = new HashSet<String>();
		}
		if(ignoredNames.isEmpty()){
			ignoredNames.add("package-info.java");
		}
		IResource[] resrs;
		try {
			resrs = folder.members();
			for (int j = 0; j < resrs.length; j++) {
				IResource res = resrs[j];
				if(res.getType() == IResource.FILE && 
						(acceptedExtensions == null || acceptedExtensions.isEmpty() || acceptedExtensions.contains(res.getFileExtension())) && 
						(ignoredNames == null || ignoredNames.isEmpty() || !ignoredNames.contains(res.getName())) 
				){
					result.add(res);
				}else{
					if(res.getType() == IResource.FOLDER){
						getFiles(acceptedExtensions, result, (IFolder)res, ignoredNames);
					}
				}
			}
		} catch (CoreException e) {
			LOGGER.error("javaProject::getFiles()", e);
		}
	}

	public void saveInfo(boolean makeBuild){
		// save @ first
		IProject eclipsePrj = getProject();
		// Projects without the nature, or without info, are neither saved nor diffed.
		boolean isEzProject = EZWorkspace.hasNature(eclipsePrj, "com.ez.java.project.ezjavanature");
		if(!isEzProject || getInfo() == null){
			return;
		}
		JavaProjectInfo oldInfo = null;
		JavaProjectInfo newInfo = getInfo();
		JavaProjectInfo addedInfo = null; 
		JavaProjectInfo removedInfo = null;
		if(makeBuild){
			// The old info must be read before writeModel below overwrites the file, or the diff
			// would compare the new info with itself.
			oldInfo = readInfo(eclipsePrj);
			addedInfo = getAdded(oldInfo, newInfo);
			removedInfo = getRemoved(oldInfo, newInfo);
		}
		File file = getSerializationFile(eclipsePrj);
		Utils.writeModel(newInfo, file);
		try {
			// Depth one makes the workspace notice the rewritten serialization file at the project
			// root.
			project.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e1) {
			LOGGER.error("setDerived() for project properties file after save of info", e1);
		}
		LOGGER.debug("----------- saved info: {}", newInfo);
		
		if(addedInfo != null)
		try {
			Set toTouch = new HashSet();
			IResource prg = null;
			Set addedPrg = null;
			for (Iterator iterat = addedInfo.getAllLists().values().iterator(); iterat.hasNext();) {
				addedPrg = (Set) iterat.next();
				if(addedPrg != null && !addedPrg.isEmpty()){
					for (Iterator iter = addedPrg.iterator(); iter.hasNext();) {
						String element = (String) iter.next();
						prg = eclipsePrj.findMember(new Path(element));
						if(prg != null){
							// Collects every file under each newly listed folder so that touching
							// marks them as changed for later processing.
							com.ez.java.project.utils.Utils.getAllFiles((IFolder)prg, toTouch);
						}
					}
				}
				for (Iterator iterator = toTouch.iterator(); iterator.hasNext();) {
					IResource child = (IResource) iterator.next();
					child.touch(null);
				}
			} 
		} catch (CoreException e) {
			LOGGER.error("project.touch after save of info", e);
		}
		if(removedInfo != null){
			Set removedPrg = null;
			for (Iterator iterat = removedInfo.getAllLists().values().iterator(); iterat.hasNext();) {
				removedPrg = (Set) iterat.next();
				if(removedPrg != null && !removedPrg.isEmpty()){
					for (Iterator iter = removedPrg.iterator(); iter.hasNext();) {
						String element = (String) iter.next();
						IResource prg = eclipsePrj.findMember(new Path(element));
						// Folders that no longer exist give null from findMember, and
						// deleteFromModel ignores null.
						deleteFromModel(prg);
					}
				}
			} 
		}
	}

	/**
	 * A null oldInfo, for example on a first save, makes all of newInfo count as added. Otherwise
	 * each kind keeps the names missing from its old set, and kinds absent from oldInfo are copied
	 * whole. Example: old kind 4 {src} and new kind 4 {src, gen} give added kind 4 {gen}.
	 */
	private JavaProjectInfo getAdded(JavaProjectInfo oldInfo, JavaProjectInfo newInfo) {
		JavaProjectInfo ret = null;
		if(oldInfo == null){
			return newInfo;
		}
		if(newInfo != null){
			ret = new JavaProjectInfo(newInfo.name);
			for (Iterator iter = newInfo.getAllLists().keySet().iterator(); iter.hasNext();) {
				Integer kind = (Integer) iter.next();
				Set newSet = newInfo.getList(kind);
				if(newSet != null){
					Set oldSet = oldInfo.getList(kind);
					if(oldSet != null){
						for (Iterator iterator = newSet.iterator(); iterator.hasNext();) {
							String element = (String) iterator.next();
							if(!oldSet.contains(element)){
								// new added !!!!
								ret.addFolder(element, kind);
							}
						}
					}else{
						ret.addAll(newSet, kind.intValue());
					}
				}
				// else, removed !!!
			} 
			return ret;
		}
		return ret;
	}

	/**
	 * A null newInfo makes all of oldInfo count as removed. Kinds are taken from the keys of
	 * newInfo, and for each one the names of the old set that are missing from the new set are
	 * kept. Example: old kind 4 {src, gen} and new kind 4 {src} give removed kind 4 {gen}.
	 */
	private JavaProjectInfo getRemoved(JavaProjectInfo oldInfo, JavaProjectInfo newInfo) {
		JavaProjectInfo ret = null;
		if(newInfo == null){
			return oldInfo;
		}
		if(oldInfo != null){
			ret = new JavaProjectInfo(oldInfo.name);
			for (Iterator iter = newInfo.getAllLists().keySet().iterator(); iter.hasNext();) {
				Integer kind = (Integer) iter.next();
				Set newSet = newInfo.getList(kind);
				Set oldSet = oldInfo.getList(kind);
				if(oldSet != null){ // old has something, else nothing is possible to be removed !!!
					if(newSet != null){
						for (Iterator iterator = oldSet.iterator(); iterator.hasNext();) {
							String element = (String) iterator.next();
							if(!newSet.contains(element)){
								// removed !!!!
								ret.addFolder(element, kind);
							}
						}
					}else{ // nothing new
						// A kind present as a key but with a null new set counts all of its old
						// folders as removed.
						ret.addAll(oldSet, kind.intValue());
					}
				}
			} 
			return ret;
		}
		return ret;
	}

	/**
	 * Maps a kind to its name: project, source folders, third party libraries, web folders or JSP generated java source folders.
	 * @param kind
	 * @return the name of the kind or null if the kind is unknown
	 */
	public String getStringTypeByKind(Integer kind) {
		String result = null;
		switch (kind) {
		case 0 :
			result = JavaProject.JAVA_PROJECT_TYPE;
			break;
		case 4 :
			result = MappingConstants.SOURCE_FOLDERS;
			break;	
		case 5 :
			result = MappingConstants.THIRD_PARTY_LIBRARIES;
			break;
		case 10 :
			result = MappingConstants.WEB_FOLDERS;
			break;
		case 20 :
			result = MappingConstants.JSP_GENERATED_JAVA_SOURCE_FOLDERS;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public int getResourceType(IResource res,EZProjectInfo clonedInfo, boolean deepSearch){
		// resources of other projects have no type here
		if(res.getProject().equals(project)) {
			if (res.getType() ==  IResource.PROJECT) {
				return 0;
			}
		}
		else return -1;
		if(clonedInfo == null){
			clonedInfo = (JavaProjectInfo) info;
		}
		JavaProjectInfo abapClonedInfo = (JavaProjectInfo) clonedInfo;
		// Both the supplied info and the current info were null, so the kind cannot be determined.
		if(clonedInfo == null){ // if info is not defined
			// no params to determine if it's folder or file
			return -1; //what is it ???
		}	
		Map mp = clonedInfo.getAllLists();
		if(mp == null || mp.isEmpty()){
			return -1;
		}
		boolean has = false;
		Integer kind = null;
		for (Iterator iter = mp.keySet().iterator(); iter.hasNext();) {
			kind = (Integer) iter.next();
			has = hasKind(res, kind, abapClonedInfo, deepSearch);
			if(has){
				if (res instanceof IFile){
					if (kind.intValue() == 4) {
						return 1;
					} else if(kind.intValue() == 5) {
						return 2;
					}
					else if(kind.intValue() == 10) {
						return getWebResourceType ((IFile) res);
					}
				}
				return kind.intValue();
			}
		}

		return -1; // unknown
	}

	/**
	 * Matches case-insensitively; WebContent/index.jsp gives 11 and a web file such as logo.png
	 * gives -1.
	 */
	private int getWebResourceType(IFile file) {
		if ("jsp".equalsIgnoreCase(file.getFileExtension())){
			return 11;
		} else if ("js".equalsIgnoreCase(file.getFileExtension())) {
			return 12;
		} else if ("html".equalsIgnoreCase(file.getFileExtension())) {
			return 13;
		} else if("css".equalsIgnoreCase(file.getFileExtension())) {
			return 14;
		} else if("asp".equalsIgnoreCase(file.getFileExtension())) {
			return 15;
		} else if("jpg".equalsIgnoreCase(file.getFileExtension())) {
			return 16;
		} else if("bmp".equalsIgnoreCase(file.getFileExtension())) {
			return 17;
		} else if("xhtml".equalsIgnoreCase(file.getFileExtension())){
			return 18;
		} else {
			return -1;
		}
	}

	/**
	 * Relies on listContainsPath, which gets deepSearch, to test the resource path against the
	 * folder names stored for the kind.
	 */
	private boolean hasKind(IResource res, int kind, JavaProjectInfo clonedInfo, boolean deepSearch) {
		if(clonedInfo == null){ // if info is not defined
			clonedInfo = (JavaProjectInfo) info;
		}
		if(res instanceof IResource){
			Set st = clonedInfo.getList(kind);	
			return listContainsPath(st, res.getProjectRelativePath(), deepSearch);	
		}
		return false;
	}

	/**
	 * Covers only direct children of the project whose names start with ".", and ignores deeper
	 * dot-named entries.
	 */
	public List getHiddenResources() {
		List hidden = new ArrayList();
		try {
			if(project.members()!=null){ 
				for(int i = 0;i<project.members().length;i++) {
					IResource child = project.members()[i];
					if(((child.getType() == IResource.FILE)||(child.getType() == IResource.FOLDER)) && child.getName().startsWith(".")) { 
						hidden.add(child);
					}
				}
			}
		} catch (CoreException e) {
			LOGGER.error("error at getting hidden resources for project: {}", getProject().getName(), e);
		}
		return hidden;
	}

	/**
	 * Returns null when PluginImages has no descriptor; otherwise the caller owns and must dispose
	 * the new Image.
	 */
	public Image getImage4Type(int type){
		Image result = null;
		ImageDescriptor descriptor = PluginImages.getDescriptor(type, null);
		if(descriptor != null){
			result = descriptor.createImage();
		}
		return result;
	}

	public int getDefaultKind(){
		return -1;
	}
	
	/**
	 * A null resType is computed with deep search. Only type 1, a file in a source folder, maps to
	 * a database type; every other value gives null.
	 */
	public Integer getDBType(IResource resource, Integer resType) {
		Integer result = null;
		if(resType == null){
			resType = getResourceType(resource, null, true);
		}
		switch (resType) {
		case 1:
			result = ModelConstants.RESOURCE_JAVA_FILE;
			break;

		default:
			break;
		}
		return result;
	}
	
	/**
	 * Classifies the file through the model of its own project from the workspace, which can
	 * differ from this one. The file needs kind 1 and a java extension, so src/A.java gives true
	 * and src/readme.txt gives false.
	 */
	public boolean areAnnotationsAvailable(IResource resource){
		if(resource.getType() != IResource.FILE){
			return false;
		}
		EZProject prj = EZWorkspace.getInstance().getPrjModel(resource.getProject());
		if (prj != null) {
			int kind = prj.getResourceType(resource, null, true);
			if (1 != kind) {
				return false;
			} else {
				if("java".equalsIgnoreCase(resource.getFileExtension())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Types 1 (Java file) and 4 (source folder) share the Java file filter; any other type gives
	 * null.
	 */
	public String getFilterStringForProxy(int proxyType) {
		String result = null;
		switch (proxyType) {
		case 1:
		case 4:
			result = FilterConstants.JAVA_FILE;
			break;

		default:
			break;
		}
		return result;
	}
	
	/**
	 * Two java projects are equal when they wrap the same eclipse project.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj != null && obj instanceof JavaProject && this.project.equals(((JavaProject) obj).project)){
			return true;
		}
		return false;
	}

	public boolean acceptAnnotation() {		
		return true;
	}

	public void cleanProxies() {
	}

	/**
	 * Throws ClassCastException for info that is not a JavaProjectInfo.
	 */
	public void setInfo(EZProjectInfo info) {
		this.info = (JavaProjectInfo)info;
	}

	/**
	 * Both arguments are ignored and the same contributor instance is always returned.
	 */
	public Object getPropertiesContributor(Object adaptableObject, Class adapterType){
		return JavaPropertyContributor.getInstance();
	}

	/**
	 * Builds a proxy with no resource for the given type. resType must be non-null because the
	 * switch unboxes it, and unlisted types such as 14 give null.
	 */
	public EZProxy buildProxy(Integer resType) {
		EZProxy proxy = null;
		switch (resType) {
			case 1:
				proxy = new JavaFileProxy(null);
				break;
			case 4:
				proxy = new JavaPackageProxy(null);
				break;
			case 11:
				proxy = new JSPFileProxy(null);
				break;
			case 12:
				proxy = new JSFileProxy(null);
				break;
			case 13:
				proxy = new HtmlFileProxy(null);
				break;
			case 18:
				proxy = new XHtmlFileProxy(null);
				break;				
			default:
				break;
		}
		
		return proxy;
	}
	
	public boolean isVisibleResource(IResource resource) {
		return true;
	}
	
	/**
	 * Maps an extension case-insensitively to a proxy class; files without an extension and other
	 * extensions give null.
	 */
	public Class getProxyClass(IFile res){
		Class proxy = null;
		if(res != null && res.getType() == IResource.FILE && res.getFileExtension() != null){
			String extension = res.getFileExtension();
			if(extension.equalsIgnoreCase("jsp")) {
				proxy = JSPFileProxy.class;
			} else if (extension.equalsIgnoreCase("js")) {
				proxy = JSFileProxy.class;
			} else if (extension.equalsIgnoreCase("html")) {
				proxy = HtmlFileProxy.class;
			} else if (extension.equalsIgnoreCase("css")) {
				proxy = CSSFileProxy.class;
			} else if (extension.equalsIgnoreCase("java")) {
				proxy = JavaFileProxy.class;
			}
		}
		return proxy;
	}

	private void initResourceChecker() {
		JspResourceManager.getInstance().notifyProjectInitialized(this);
	}

	
	/**
	 * Creates a new input-type object on each call.
	 */
	public EZProjectInputType getProjectInputTypeInstance() {
		return new EZJavaProject();
	}
}
