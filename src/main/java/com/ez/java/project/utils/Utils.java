/*
 * Helpers for creating and configuring EZ Java projects in the Eclipse workspace. createProject
 * makes and opens the project and calls addEZJavaNature to add the JDT and EZ Java natures plus
 * dependent annotation natures. It then stores sharing, session and database settings as
 * persistent properties. Finally it calls setElementsForProjectProperties, which merges .classpath
 * entries read by ReadJDTClasspath into the project model and creates one folder per listed path.
 * The other methods read serialized JavaProjectInfo files with retries, check natures, collect the
 * files of a folder tree, and build classpath strings from the project model.
 */
package com.ez.java.project.utils;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.PasswUtil;
import com.ez.internal.utils.ResourceUtils;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.model.JavaProjectInfo;
import com.ez.java.project.utils.generator.EZObjectTypeGeneratorForJava;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZProjectInfo;
import com.ez.workspace.model.EZProjectInstantiator;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNatureDescriptor;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utils class contains different stuff.
 */
public class Utils
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n" +
			"\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private final static Logger L = LoggerFactory.getLogger( Utils.class );

	/**
	 * Reads a serialized object from the given file, retrying a few times on I/O errors.
	 * @return the deserialized object, or null if the file does not exist
	 * @param fileName
	 */
	private static Object readModel( File fileName ) throws IOException, ClassNotFoundException
	{
		FileInputStream fis = null;
		ObjectInputStream in = null;
		Object obj = null;
		IOException e = null;
		
		try
		{
			if( fileName.exists() )
			{
				// Up to four attempts are made, since i runs from 0 to nr inclusive, with a 200 ms
				// pause after each IOException. A later success clears the stored exception, while
				// four failures rethrow the last one. A missing file skips the loop and returns
				// null.
				boolean locked = true;
				int nr = 3; // retry nr. times
				int i = 0;
				while ( locked && i <= nr ){
					try{
						fis = new FileInputStream( fileName );
						in = new ObjectInputStream( fis );
						obj = in.readObject();
						in.close();
						fis.close();
						fis = null;
						L.trace( "project properties file read!" );
						locked = false;
						e = null;
					}catch(IOException exception){
						e = exception;
						L.error( "readModel()", exception );
						locked = true;
						i++;
						try {
							Thread.sleep( 200 );
						} catch (InterruptedException e1) {
						}
					}
				}
			}
			else
			{
				L.warn( "file {} not found for read!", fileName );
			}
		}
		catch( ClassNotFoundException ex )
		{
			// ClassNotFoundException is not retried; it is logged and passed straight to the
			// caller.
			L.error( "read model error for file {}", fileName, ex );
			throw ex;
		}
		
		if (e != null)
			throw e;
		
		return obj;
	}
	
	public static JavaProjectInfo readProjectInfo( File fileName )
	{
		JavaProjectInfo model = null;
		
		try
		{
			// Every failure below is logged or ignored and ends with null, as does a missing file,
			// so callers must handle a null result.
			model = (JavaProjectInfo)readModel( fileName );
		}
		catch( IOException ex )
		{
			// InvalidClassException signals a serialized form that no longer matches the class,
			// and it is reported to the user as outdated properties.
			if( ex instanceof InvalidClassException )
			{
				L.error("You have an old version of project properties. Please set again abap properties for you project.", ex);
				EZJavaProjectLogUtil.err( Messages.getString( Utils.class, "oldProperties.error" ), ex );
			}
			else
			{
				// A missing file is not reported at all.
				if ( !(ex instanceof FileNotFoundException) )
				{
					L.error( "IOException at reading file {}", fileName, ex );
					EZJavaProjectLogUtil.err( Messages.getString( Utils.class, "ioexception.error", 
							new String[]{ fileName.getAbsolutePath() } ), ex );
				}
			}
		}
		catch( ClassNotFoundException ex )
		{
			// The exception message is read as the missing class name. If it equals
			// JavaProjectInfo's name, the file is reported as outdated properties; any other name
			// is only logged as a different nature.
			String oldEZNature = ex.getMessage();
			if( oldEZNature.equalsIgnoreCase( JavaProjectInfo.class.getCanonicalName() ) )
			{
				L.error("You have an old version of project properties. Please set again abap properties for you project.", ex);
				EZJavaProjectLogUtil.err( Messages.getString( Utils.class, "oldProperties.error" ), ex );
			}
			else
			{
				L.warn("project had another EZ nature: {}", oldEZNature);
			}
		}
		
		return model;
	}

	/**
	 * Reasonable check if currentProject contains the desired current nature id (treats project exceptions). <br>
	 * @return boolean
	 * @param natureID
	 */
	public static boolean hasNature
		( 	IProject project, 
			String natureID	)
	{
		try
		{
			// A closed project is reported as lacking the nature, as is one whose check throws
			// CoreException; both paths log and return false.
			if (project.isOpen())
				return project.hasNature(natureID);
		}
		catch( CoreException e ) 
		{
			L.error( "exception dealing with nature", e );
		}
		
		L.info("Project {} does not have {}!!", project.getName(), natureID);
		return false;
	}

	/**
	 * Create object model which encapsulate the proxy needed by the given type.
	 * @return EZObjectType
	 * @param proxyType
	 */
	public static EZObjectType createApplicableInputType( final int proxyType )
	{
		EZObjectType inputType = null;
		// Only proxy types 1, 4, 11, 12, 13 and 18 get an instance from the Java generator; any
		// other value returns null.
		switch( proxyType )
		{
			case 1:
			case 4:
			case 11:
			case 12:
			case 13:
			case 18:
				inputType = (EZObjectType)EZObjectTypeGeneratorForJava.getInstanceGenerator()
																				.createInstance( proxyType );
			break;

			default:
				//do nothing
			break;
		}
		return inputType;
	}

	
	public static Set getAllFiles(IFolder parentFold, Set files){
		IResource child;
		try {
			// A null set is replaced by a new HashSet, and the same set is passed down the
			// recursion and returned, so files from every subfolder accumulate in it.
			if (files == null)
				files = new HashSet();
			if (parentFold.members() != null) {
				for(int i = 0; i<parentFold.members().length; i++) {
					child = parentFold.members()[i];
					// Files are added, and every other child is cast to IFolder and searched
					// depth-first. A CoreException stops the walk of that folder and returns what
					// was collected so far.
					if (child.getType() == IResource.FILE) {
						files.add(child);
					}
					else
					{
						files = getAllFiles((IFolder)child, files);
					}
				}
			}
		} catch (CoreException e) {
			L.error("error at getting file children of resource: {}", parentFold, e);
		}
		
		return files;
	}

	/**
	 * @param prjName
	 * @param info
	 * @return
	 */
    public static IProject createProject( 
    		final String prjName, 
    		final EZProjectInfo info, 
    		final String serverWksp,
    		final String serverIP,
    		final int serverPort, 
    		final boolean local,
    		final Properties dbProperties)
    {
        IProgressMonitor monitor = new NullProgressMonitor();
        monitor.beginTask( Messages.getString( Utils.class, "monitor.task.creatingProject" ), 50 ); //$NON-NLS-1$
        IProject project = null;
        try
        {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            monitor.subTask( Messages.getString( Utils.class, "monitor.subtask.creatingFolders" ) ); //$NON-NLS-1$
            project = root.getProject( prjName );
            IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription( project.getName() );
            // a local project uses the given path unless it is the workspace location; a shared one gets a subfolder of the server workspace
            if ( local ) 
            {
            	IPath path = new Path( serverWksp );
            	// Leaving the location unset when serverWksp is the workspace location keeps the
            	// project in its default place under the workspace.
            	if ( !Platform.getLocation().equals(path) ) 
            		description.setLocation( path );
            }
            else
            {
            	IPath path = new Path( serverWksp );
            	// For example, serverWksp "ws" and prjName "p" give the location "ws/p".
            	IPath prjLoc = path.append( prjName );
            	description.setLocation( prjLoc );
            }
            // The project is created with no natures and no builders; natures are added afterwards
            // by addEZJavaNature.
            description.setNatureIds(new String [0]);
            description.setBuildSpec(new ICommand [0]);
            project.create( description, monitor );
            monitor.worked( 10 );
            project.open( monitor );
            
            // If the EZ Java nature reports as enabled after opening, the description is saved
            // once with no natures before addEZJavaNature rebuilds the list.
            if ( project.isNatureEnabled( "com.ez.java.project.ezjavanature" ) )
            {
            	description.setNatureIds( new String[0] );
            	project.setDescription( description, null );
            }
            
            // Builders of the opened project are copied into the description so the setDescription
            // call inside addEZJavaNature does not replace them with the empty build spec set
            // earlier.
            ICommand[] builders = project.getDescription().getBuildSpec();
            if( builders != null && builders.length > 0 )
            	description.setBuildSpec( builders );
            else
            	description.setBuildSpec( new ICommand[0] );
            
            addEZJavaNature( project, description );
                
            // populate project properties
            QualifiedName qName = com.ez.workspace.mu.client.Utils.buildProjectSharedPropertyName(prjName);
            // The shared flag is the inverse of local, stored as "true" or "false".
            project.setPersistentProperty(qName, Boolean.toString( !local ));
            L.debug("isShared: {}", project.getPersistentProperty(qName));

            qName = com.ez.workspace.mu.client.Utils.buildProjectSidPropertyName(prjName);
            // Each created project gets a new random UUID under its sid property.
            String sid = UUID.randomUUID().toString();
            project.setPersistentProperty(qName, sid);
            
			if ( !local ) 
			{
				// Server IP and owner flag are written only for shared projects; a null serverIP
				// is logged, but the owner flag is still set to true.
				qName = com.ez.workspace.mu.client.Utils.buildServerIDPropertyName(prjName);
				if ( serverIP != null )
				{
					project.setPersistentProperty( qName, serverIP );
					L.debug("server IP: {}", project.getPersistentProperty(qName));
				}
				else
					L.warn("you want to create a shared project without serverIP???");
				qName = com.ez.workspace.mu.client.Utils.buildOwnerPropertyName(prjName);
				project.setPersistentProperty( qName, Boolean.toString( true ) );
			}
			
			if( dbProperties != null )
			{
				// Each database setting is copied from dbProperties under its own per-project
				// property name; a missing key stores null.
				qName = com.ez.internal.utils.Utils.buildProjectDBServer( prjName );
	            project.setPersistentProperty( qName, dbProperties.getProperty( "database.server.type" ) );
	            
	            qName = com.ez.internal.utils.Utils.buildProjectDB( prjName );
	            project.setPersistentProperty( qName, dbProperties.getProperty( "database.name" ) );
	            
	            qName = com.ez.internal.utils.Utils.buildProjectSQLHost( prjName );
	            project.setPersistentProperty( qName, dbProperties.getProperty( "database.server.ip" ) );
	            
	            qName = com.ez.internal.utils.Utils.buildProjectSQLInstance( prjName );
	            project.setPersistentProperty( qName, dbProperties.getProperty( "database.server.instance" ) );
	            
	            qName = com.ez.internal.utils.Utils.buildProjectSQLPassw( prjName );
	            String pass = dbProperties.getProperty( "database.pass" );
				PasswUtil pu = new PasswUtil( new SecretKeySpec( PasswUtil.KDBDEF, "DES" ) );
				// The password is stored encrypted through PasswUtil with a DES key spec; a null
				// or empty password is stored as an empty string.
				pass = (pass!=null && !pass.isEmpty())?pu.encrypt( pass ):"";
	            project.setPersistentProperty( qName, pass );
	            
	            qName = com.ez.internal.utils.Utils.buildProjectSQLPort( prjName );
	            project.setPersistentProperty( qName, dbProperties.getProperty( "database.server.port" ) );
	            
	            qName = com.ez.internal.utils.Utils.buildProjectSQLUser( prjName );
				project.setPersistentProperty( qName, dbProperties.getProperty( "database.user" ) );
			}

            monitor.worked( 10 );
            // Folder creation and saving the model with a build come last, after the natures are
            // in place.
            setElementsForProjectProperties( project, info, monitor, true );
            
            L.debug("project created!");
        }
        catch( CoreException x )
        {
        	// On CoreException the error is only logged and the project handle is still returned,
        	// so callers may get a project that was not fully set up.
        	L.error("could not create project", x);
        }
        finally
        {
            monitor.done();
        }
        return project;
    }
    
	/**
	 * @param desc
	 * @return
	 */
	public static boolean dependsOnEZJavaNature(IProjectNatureDescriptor desc) {
		// Returns true when the descriptor lists the EZ Java nature among its required natures.
		String[] required = desc.getRequiredNatureIds();
		for(int k = 0; k < required.length; k ++) {
			if("com.ez.java.project.ezjavanature".equals(required[k])) {
				return true;
			}
		}
		
		return false;
	}
    
	public static void addEZJavaNature(IProject project, IProjectDescription description) throws CoreException {
    	
		int naturesSize;
		String[] newNatures;
		int natNr = 2;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectNatureDescriptor[] descriptors = workspace.getNatureDescriptors();
		Set idsToAdd = new HashSet();
		for (int i = 0; i < descriptors.length; i++) {
			IProjectNatureDescriptor desc = descriptors[i];
			String id = desc.getNatureId();
			// Collects every installed nature whose id starts with com.ez.annotations, other than
			// the EZ Java nature itself, that requires the EZ Java nature; the others are only
			// logged.
			if(id.startsWith("com.ez.annotations")
					&&
					!id.equalsIgnoreCase("com.ez.java.project.ezjavanature")) {
				if(dependsOnEZJavaNature(desc)) idsToAdd.add(id);
				else L.info("EzLegacy nature <{}> not depending by ezjava nature", id );
			}
		}
       	
		String[] natures = description.getNatureIds();
    	IProjectDescription descr = project.getDescription();
    	// When the passed description has no natures, the project's current natures are used
    	// instead.
    	if (descr != null && natures.length == 0)
			natures = descr.getNatureIds();
    	
		naturesSize = natures.length;
		boolean hasJavaNature = false;
		
		L.trace("natures size: {}", naturesSize);
       	IProjectNatureDescriptor jdtDesc = workspace.getNatureDescriptor("org.eclipse.jdt.core.javanature");
       	boolean existsJdtNature = (null != jdtDesc);
       	// natNr is the number of slots added before the annotation natures. It is 2 for JDT plus
       	// EZ Java, or 1 for EZ Java alone when JDT is already present or not installed.
       	if(!existsJdtNature) {
       		hasJavaNature = true;
       		L.info("JDT nature not exists");
       		natNr = 1;
    	} else if(naturesSize >= 1) {
    		for(int i = 0; i < naturesSize; i ++) {
    			if("org.eclipse.jdt.core.javanature".equals(natures[i])) {
    				hasJavaNature = true;
					natNr = 1;
    				break;
    			}
    		}
    	}
       		
       	// Example: natures {"a"}, with JDT installed but absent and one annotation nature, give a
       	// size of 1+2+1=4. The result is "a", JDT, EZ Java, then the annotation id. Annotation ids
       	// follow HashSet iteration order.
       	newNatures = new String[naturesSize + natNr + idsToAdd.size()];
       	System.arraycopy(natures, 0, newNatures, 0, natures.length);
       	if(hasJavaNature) {
       		newNatures[naturesSize] = "com.ez.java.project.ezjavanature";
       	} else {
			newNatures[naturesSize] = "org.eclipse.jdt.core.javanature";
			newNatures[naturesSize+1] = "com.ez.java.project.ezjavanature";
       	}
       	int next = naturesSize + natNr;
       	Iterator iter = idsToAdd.iterator();
       	while(iter.hasNext()) {
       		String nature = (String) iter.next();
       		newNatures[next++] = nature;
       	}
    	description.setNatureIds(newNatures);
   	
    	NullProgressMonitor monitor = new NullProgressMonitor();
    	// The flag value 3 combines IResource.FORCE and IResource.KEEP_HISTORY.
    	project.setDescription(description, 3, monitor);
	}	
    /**
	 * @param project
	 * @param monitor
	 * @throws CoreException
	 */
	public static void setElementsForProjectProperties(IProject project, EZProjectInfo info, IProgressMonitor monitor, boolean makeBuild) throws CoreException
	{
		ReadJDTClasspath.ClassPathModel cpm = null;
		boolean hasClassPath = false;
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
        //-----
		EZProjectInstantiator instantiator = EZWorkspace.getInstance().getInstantiator(project);
		// The project is registered with the EZ workspace first so that getPrjModel returns its
		// JavaProject model.
		EZWorkspace.getInstance().registerProject( project, false, instantiator );
        JavaProject prjModel = (JavaProject) EZWorkspace.getInstance().getPrjModel( project );
        JavaProjectInfo inf = prjModel.getInfo();
        File classPathFile = (project.getLocation().append( ".classpath" )).toFile();
        if ( classPathFile.exists() )
        {
        	new ReadJDTClasspath();
			// Reads .classpath at the project location; without that file both element lists stay
			// empty.
			cpm = ReadJDTClasspath.readModel( classPathFile );
            hasClassPath = true;
        }
		
        List srcElems = new ArrayList();
		List libElems = new ArrayList();
		if ( hasClassPath ) 
		{
			srcElems = cpm.getSources();
			List<String> results = cpm.getLibs();
			for ( String result : results )
			{
				// Library entries ending in .jar are dropped, so only folder paths remain: libs
				// "lib" and "lib/a.jar" yield just "lib".
				if ( !result.endsWith( ".jar" ) ) 
					libElems.add( result );
			}
		}
        
        IPath projectPath = project.getFullPath();
        
		// With non-empty info, each non-empty list is taken over, kind 4 also receiving the
		// .classpath source paths and kind 5 the library folders. info must then be a
		// JavaProjectInfo for its classpath string to be copied. Without info, kinds 4 and 5 are
		// built only from .classpath, each only when non-empty.
		if ( info != null && !info.isEmpty() )
		{
			for ( Iterator iter = info.getAllLists().keySet().iterator(); iter.hasNext(); )
			{
				Integer kind = (Integer) iter.next();
				
				Set newSet = info.getList( kind );
				if ( newSet != null && !newSet.isEmpty() ) 
				{
					if ( kind.intValue() == 4 && hasClassPath ) 
						newSet.addAll( srcElems );
					else if ( kind.intValue() == 5 && hasClassPath )
						newSet.addAll( libElems );
					
					inf.setListWithKind( newSet, kind );
				}
			}
			inf.setClassPath( ( (JavaProjectInfo) info ).getClasspath() );
		}
		else if ( hasClassPath ) 
		{
			Set newSet = new HashSet();
			if ( !srcElems.isEmpty() )
			{
				newSet.addAll( srcElems );
				inf.setListWithKind( newSet, 4 );
			}
			if ( !libElems.isEmpty() )
			{
				newSet = new HashSet();
				newSet.addAll( libElems );
				inf.setListWithKind( newSet, 5 );
			}
		}
		
        Set newSet;
        // Every path in every list of the model gets a folder under the project; for example,
        // element "src" in project "/p" creates "/p/src".
        for ( Iterator iter = inf.getAllLists().keySet().iterator(); iter.hasNext(); )
        {
            Integer kind = (Integer) iter.next();
            newSet = inf.getList( kind );
            // create the target asset folders
            for ( Iterator iterator = newSet.iterator(); iterator.hasNext(); )
            {
                String element = (String) iterator.next();
                IPath progPath = projectPath.append( element );
                IFolder programsFolder = root.getFolder( progPath );
                ResourceUtils.createFolderHelper( programsFolder, monitor, false );
            }
        }
        // The model is saved with makeBuild passed on, then the project is refreshed one level
        // deep.
        prjModel.saveInfo( makeBuild );
        //-----
        project.refreshLocal( IResource.DEPTH_ONE, null );
	}
	
	/**
	 * Creates the list of external library jars of a java project into a classpath string.
	 * @param prj
	 * @return classpath string
	 */
	@SuppressWarnings("unchecked")
	public static String getLibClasspath(IProject prj)
	{
        EZProject ezPrj = EZWorkspace.getInstance().getPrjModel( prj );
        if (ezPrj != null && ezPrj instanceof JavaProject)
        {
        	JavaProject jPrj = (JavaProject)ezPrj;
        	List<String> extensions = new ArrayList<String>();
        	extensions.add("jar");
        	// Only kind 5 resources with the extension jar are joined.
        	Set<IResource> jars = jPrj.getResources(Integer.valueOf(5), extensions);
        	
    		IResource iRes;
    		StringBuilder classpathBuilder = new StringBuilder();
    		String libFolderJars = "";
    		boolean first = true;
    		for ( Iterator iterator = jars.iterator(); iterator.hasNext(); )
    		{
    			iRes = (IResource) iterator.next();
    			if (first)
    			{
    				first = false;
    			}
    			else
    			{
        			// Locations are separated by ";", for example "/x/a.jar;/x/b.jar", in the
        			// set's iteration order. No jars give an empty string, and a project without a
        			// JavaProject model gives null.
        			classpathBuilder.append(";");
    			}
    			classpathBuilder.append(iRes.getLocation());
    		}
    		
    		libFolderJars = classpathBuilder.toString();
    		
    		return libFolderJars;
        }
        else
        {
        	L.warn("project {} is not a valid EZJava project", prj);
        }
        return null;
	}
	
	
	public static String getExternalClasspath(IProject prj)
	{
		// Looks up the project's ID, takes its project segment and returns the classpath string
		// stored in its JavaProjectInfo.
		EZEntityID prjID = EZWorkspace.getInstance().getProjID( prj );
		EZProjectIDSg prjSg = (EZProjectIDSg) prjID.getSegment(EZProjectIDSg.class);

    	String externalClasspath = ((JavaProjectInfo)prjSg.getEzProject().getInfo()).getClasspath();
    	
    	return externalClasspath;
	}
	
	/**
	 * 
	 * @param prjName
	 * @param analysisName
	 * @return
	 */
	public static String databaseNotReachedMeesage( String prjName, String analysisName )
	{
		// Fills the localized message with the project name and the analysis name.
		String msg = Messages.getString( Utils.class, "databaseNotreached.error.message", 
				new String[]{prjName, analysisName});
		return msg;
	}
}
