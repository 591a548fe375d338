/*
 * Walks an Eclipse resource delta and sorts changed .java and .xml files under the project's
 * source folders into units to compile and units to remove. visit is called for each delta node
 * and routes files to handleResource, which strips the extension and passes the result to add. add
 * creates one JavaUnit per extension-less project path, clears that file's markers and records
 * which file each unit came from. setMonitor and setJavaProject must run before the walk, the
 * getters return copies of the collected maps afterward, and clean empties them, so both setters
 * are needed again before reuse.
 */
package com.ez.java.project.builder;

import com.ez.java.compiler.compiler.manager.JavaUnit;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.resources.PropertyManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildResourceDelta implements IResourceDeltaVisitor {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private final static Logger log = LoggerFactory.getLogger(BuildResourceDelta.class);

	private final static String XML_EXT="xml";
	private final static String JAVA_EXT="java";
	
	private SubMonitor monitor;
	private JavaProject jp;
	private IProject prj;

	/**
	 * Every unit created during the walk, keyed by the project-relative path without its
	 * extension, so B.java and B.xml in the same folder share one unit.
	 */
	private Map<String,JavaUnit> units= new HashMap<String,JavaUnit>();
	private Map<String, JavaUnit> compile=new HashMap<String, JavaUnit>();
	private Map<String, JavaUnit> remove=new HashMap<String, JavaUnit>();
	/**
	 * Units whose markers were cleared, mapped to the file they were cleared on; filled once per
	 * unit, when it is first created.
	 */
	private Map<JavaUnit,IResource> markers=new HashMap<JavaUnit, IResource>();
	private Map<JavaUnit,IResource> unitsToResources=new HashMap<JavaUnit, IResource>();
	/**
	 * Source folders from the project info; an empty set admits every file.
	 */
	private Set<String> filterFolders;
	
	
	public void setMonitor(IProgressMonitor pmonitor) {
		this.monitor=SubMonitor.convert(pmonitor,100);
		monitor.setTaskName(Messages.getString(BuildResourceDelta.class, "collect.res.task.name"));
	}
	
	public void setJavaProject(JavaProject ap){
		this.jp=ap;
		this.filterFolders=jp.getInfo().getSourceFolders();
	}
		
	/**
	 * Returning true tells the delta walk to descend. Files never descend; folders and the project
	 * do unless the name starts with a dot.
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		boolean goToChildren=false;
		IResource resource = delta.getResource();
		// The project is taken from each visited resource and used by add for the unit's project
		// name.
		prj=resource.getProject();
		monitor.subTask(Messages.getString(BuildResourceDelta.class,"preparingTask.name") + resource.getName());
		try{
			switch (resource.getType()) {
			case IResource.FILE: {
				String fileName=resource.getName();
				if(!fileName.startsWith(".")){
					handleResource((IFile) resource, delta.getKind());
				}
				goToChildren=false;
			}
				break;
			case IResource.FOLDER:
				String folderName=resource.getName();
				if(folderName.startsWith(".")){
					goToChildren=false;
				}else{
					goToChildren=true;
				}
				break;
			case IResource.PROJECT:
				goToChildren=true;
				break;
			default:
				log.error("resource not considered");
				goToChildren=false;
			}
			log.debug("{}",resource);
			
		}catch(Exception e){
			// Any failure while handling a resource is logged and turned into
			// OperationCanceledException, which ends the delta walk.
			e.printStackTrace();
			log.error("error at visiting resources",e);
			throw new OperationCanceledException();
		}
		
		return goToChildren;
	}

	public List<JavaUnit> getToCompile(){
		return new ArrayList<JavaUnit>(compile.values());
	}

	public Map<JavaUnit,IResource> getWithDeletedMarkers(){
		return new HashMap<JavaUnit,IResource>(markers);
	}
	public List<JavaUnit> getToRemove(){
		return new ArrayList<JavaUnit>(remove.values());
	}
	
	public Map<JavaUnit,IResource> getUnitsToResources(){
		return new HashMap<JavaUnit,IResource>(unitsToResources);
	}
	public void clean(){
		units.clear();
		unitsToResources.clear();
		compile.clear();
		remove.clear();
		markers.clear();
		jp=null;
		monitor=null;
	}
	
	private void handleResource(IFile res, int deltaKind) throws Exception{
		String ext=res.getFileExtension();
		if(ext==null||!(ext.equalsIgnoreCase(XML_EXT)||ext.equalsIgnoreCase(JAVA_EXT)))
			return;
		boolean isXML=ext.equalsIgnoreCase(XML_EXT);
		if(!isInValidFolder(res))
			return;
		String path=res.getProjectRelativePath().toString();
		// Example: "src/a/B.java" becomes "src/a/B", and uname below becomes "B".
		path=path.substring(0,path.length()-ext.length()-1);
		String uname=res.getName();
		uname=uname.substring(0,uname.length()-ext.length()-1);
		// The unit type passed to add stays -1 for every unit created here.
		int kind=-1;
		switch(deltaKind){
			case IResourceDelta.ADDED:
				add(compile, res, path, uname, kind, isXML,deltaKind);
				break;
			case IResourceDelta.REMOVED:
				add(remove,  res, path, uname, kind, isXML,deltaKind);
				break;
			// A changed file is queued for both removal and compilation with the same unit object.
			// Delta kinds other than added, removed and changed are ignored.
			case IResourceDelta.CHANGED:
				add(compile, res, path, uname, kind, isXML,deltaKind);
				add(remove,  res, path, uname, kind, isXML,deltaKind);
				break;
			default:
				break;
		}
		
	}
	
	
	private void add(Map<String,JavaUnit> map, IFile res, String path, 	String uname, int kind, boolean isXML,int deltaKind) throws Exception
	{
		JavaUnit unit=null;
		
		// A unit already made for this path, whether by the other extension or by the other map
		// during a changed delta, is reused. Both maps then hold the same object, and its markers
		// are cleared only once.
		if(units.containsKey(path)){
			unit=units.get(path);
		}else{
			unit=new JavaUnit();
			unit.setName(uname);
			unit.setUnitType(kind);
			unit.setProjectName(prj.getName());
			unit.setLinked(res.isLinked(IResource.CHECK_ANCESTORS));
			unit.setIsGenerated(PropertyManager.isDerived(res));
			// The unit URL is built from the raw location URI string. If new URL throws, visit
			// turns the failure into a cancellation.
			String url=res.getRawLocationURI().toString();
			unit.setURL(new URL(url));
			unit.setPathInProject(path);
			units.put(path, unit); 
			jp.deleteMarker(res);
			if(!markers.containsKey(unit)){
				markers.put(unit, res);	
			}
			unitsToResources.put(unit, res);
		}
		// The first unit recorded for a path in this map is kept; repeats are ignored.
		if(unit!=null&&!map.containsKey(path))
			map.put(path,unit);
	}

	private boolean isInValidFolder(IResource res) {
		boolean result=false;
		IPath path=res.getProjectRelativePath();
		String spath=path.toString();
		result=isInSet(spath);
		return result;
	}
	
	/**
	 * A path passes when it starts with any source folder string, a plain text prefix test. For
	 * example, folder "src" admits "src/a/B.java".
	 */
	private boolean isInSet(String path){
		boolean result=false;
		if(!filterFolders.isEmpty()){
			Iterator<String> it=filterFolders.iterator();
			while(it.hasNext()){
				String folder=it.next();
				int i=path.indexOf(folder);
				if(i==0){
					result=true;
					break;
				}
			}
		}else
			result=true;
		return result;
	}
}
