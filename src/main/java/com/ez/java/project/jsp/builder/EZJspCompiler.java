/*
 * Translates a workspace project's JSP pages with an external JSP compiler, in three modes: a full
 * build, a clean, and an incremental make driven by a resource delta. Each public entry point
 * requires initialize first and the INIT state. The private worker then sets RUNNING and loops
 * over the project's source folders. For each folder it opens a database-backed file repository
 * and a compiler, collects JSP resources with a visitor, translates or cleans them, notifies the
 * change manager, refreshes the output folder and tears the compiler down. The state ends at
 * FINISHED, so another run needs a new call to initialize.
 */
package com.ez.java.project.jsp.builder;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.service.AccessPoint;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.java.compiler.compiler.manager.RepositorySettings;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.jsp.compiler.DefaultFileResolver;
import com.ez.jsp.compiler.JspCompiler;
import com.ez.jsp.compiler.dao.ConnectionFactory;
import com.ez.jsp.compiler.dao.FileRepository;
import com.ez.jsp.compiler.dao.FileRepositoryFactory;
import com.ez.workspace.change.EZChangingManager;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.utils.EclipseProjectsUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EZJspCompiler {
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Corp.\n5737-B16\n\ufffd\ufffd Copyright Example Vendor Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";
    
    /**
     * Lifecycle of a run: initialize sets INIT, a do* method sets RUNNING, and that method's
     * finally block sets FINISHED. Nothing in this class assigns STOPPING.
     */
    enum State {INIT, RUNNING, STOPPING, FINISHED}

    private static Logger L = LoggerFactory.getLogger(EZJspCompiler.class);

    public static final String JSP_EXT = "jsp";

    public static final String JAVA_EXT = "java";

    /**
     * This stays null until initialize is called. compile, clean and make throw
     * IllegalStateException while it is null or not INIT.
     */
    private State state = null;

    /**
     * checkCanceled reads this flag before each run and before each page is translated.
     */
    private boolean canceled = false;

    /**
     * initCompiler creates this for one source folder and uninitCompiler clears it, so it is
     * non-null only inside one iteration of a folder loop.
     */
    private JspCompiler jspCompiler = null;
    /**
     * initRepository binds this to the current folder's connection. It is replaced on the next
     * initRepository call.
     */
    private FileRepository fr;
    private EZWorkspace wk;
    private RepositorySettings settings;
    private ConnectionFactory connFactory;
    /**
     * This is opened by initRepository and closed through connFactory in uninitRepository, once
     * per source folder.
     */
    private Connection conn;

    /**
     * wk is required because every run resolves the project model through it. settings is not
     * checked here, but initRepository later needs its driver, database name, URL, user and
     * password.
     */
    public void initialize(EZWorkspace wk, RepositorySettings settings) {
        if (wk == null) {
            throw new IllegalArgumentException("wk");
        }

        this.settings = settings;
        this.wk = wk;
        this.state = State.INIT;
    }

    /**
     * Full build of every JSP page. It throws unless initialize was called and no run has happened
     * since, because a run moves the state out of INIT.
     */
    public void compile(IProject project, IProgressMonitor monitor) {
        if (state == null) {
            throw new IllegalStateException(
                    "Not initialized. Call initialize() please.");
        }

        if (state != State.INIT) {
            throw new IllegalStateException("Not in init state.");
        }

        doBuild(project, monitor);
    }

    /**
     * Deletes generated output for every JSP page in each source folder. It has the same state
     * preconditions as compile.
     */
    public void clean(IProject project, IProgressMonitor monitor) {
        if (state == null) {
            throw new IllegalStateException(
                    "Not initialized. Call initialize() please.");
        }

        if (state != State.INIT) {
            throw new IllegalStateException("Not in init state.");
        }

        doClean(project, monitor);
    }

    /**
     * Incremental build: the delta limits the work to JSP files that were added, changed or
     * removed.
     */
    public void make(IProject project, IResourceDelta delta, IProgressMonitor monitor) {
        if (state == null) {
            throw new IllegalStateException(
                    "Not initialized. Call initialize() please.");
        }

        if (state != State.INIT) {
            throw new IllegalStateException("Not in init state.");
        }

        doMake(project, delta, monitor);
    }
    
    /**
     * Clean specified project.
     * @param project
     * @param monitor
     */
    private void doClean(IProject project, IProgressMonitor monitor) {
        L.info("Cleaning {}", project.getName());

        synchronized (state) {
            state = State.RUNNING;
        }

        try {
            if (!checkCanceled()) {
                // A project with no model returns early with nothing cleaned. The finally block
                // still sets FINISHED.
                JavaProject jp = (JavaProject)wk.getPrjModel(project);
                if (jp == null) {
                    return;
                }
                
                // Each entry is used below as a project-relative source folder name.
                Set<String> sourceFolders = jp.getInfo().getList(10);
                if (sourceFolders.size() > 0) {
                    // Each folder gets 100 progress units. For example, three folders give a total
                    // of 300.
                    SubMonitor sm = SubMonitor.convert(monitor, 100 * sourceFolders.size());

                    try {
                        for (String src : sourceFolders) {
                            L.info("Cleaning folder {}", src);
                            String outputPath = ProjectUtils.getOutputPath(jp, src);
                            
                            // This opens a fresh database connection and compiler for the folder.
                            // The inner finally block closes them even if visiting or cleaning
                            // throws.
                            initCompiler(jp, src);

                            try {
                                // clean all files in this source folder
                                final List<IResource> resources = new LinkedList<IResource>();
                                JspResourceVisitor resVisitor = new JspResourceVisitor(
                                        jp, src) {
                                    @Override
                                    protected void onJspFound(IResource res) {
                                        resources.add(res);
                                    }
                                };
                                // The anonymous visitor collects matches into the local list,
                                // which is then passed to cleanResources.
                                project.accept(resVisitor);
                                L.info(String.format("Found %d files.", resources.size()));

                                // Clean resources.
                                SubMonitor translateMon = sm.newChild(100);
                                try {
                                    // forceCreate is false here, so a missing output folder is not
                                    // created just to clean it.
                                    cleanResources(jp, resources, getAbsoluteOutputPath(jp, outputPath, false), translateMon);
                                } finally {
                                    sm.worked(100);
                                }

                                // After cleaning, the folder is walked again so that every JSP
                                // page in it is reported as cleaned.
                                updateCleanedResourceStatus(jp.getProject(), src);

                                // The refresh makes the workspace see output files the compiler
                                // changed on disk.
                                refreshGeneratedResources(jp.getProject(), outputPath);
                            } finally {
                                uninitCompiler();
                            }
                        }
                    } finally {
                        sm.done();
                    }
                }
            }
        } catch(CoreException e) {
            // A CoreException from visiting is logged and ends the run. Runtime exceptions from
            // the compiler or repository propagate, but the finally block still sets FINISHED.
            L.error("Unexpected exception.", e);
        } finally {
            state = State.FINISHED;
        }
    }

    /**
     * Build a complete project.
     * @param project
     * @param monitor
     */
    private void doBuild(IProject project, IProgressMonitor monitor) {
        L.info("Building {}", project.getName());

        synchronized (state) {
            state = State.RUNNING;
        }

        try {
            if (!checkCanceled()) {
                JavaProject jp = (JavaProject)wk.getPrjModel(project);
                @SuppressWarnings("unchecked")
                Set<String> sourceFolders = jp.getInfo().getList(10);
                // This runs once per build, before the per-folder loop.
                JspResourceManager.getInstance().ensureResourcesInitialized(jp,
                        false);
                if (sourceFolders.size() > 0) {
                    SubMonitor sm = SubMonitor.convert(monitor, 100 * sourceFolders.size());
                    try {
                        for (String src : sourceFolders) {
                            L.info("Building folder {}", src);
                            // The compiler and repository are per folder, so each folder uses its
                            // own connection.
                            initCompiler(jp, src);
                            try {
                                final List<IResource> resources = new LinkedList<IResource>();
                                String outputPath = ProjectUtils.getOutputPath(jp, src);
                                JspResourceVisitor resVisitor = new JspResourceVisitor(
                                        jp, src) {
                                    @Override
                                    protected void onJspFound(IResource res) {
                                        resources.add(res);
                                    }
                                };
                                project.accept(resVisitor);
                                L.info(String.format("Found %d files.", resources.size()));

                                // Build resources.
                                SubMonitor translateMon = sm.newChild(100);
                                try {
                                    // forceCreate is true, so getAbsoluteOutputPath creates a
                                    // missing output folder with mkdirs before translation.
                                    translateResources(project, src, resources, getAbsoluteOutputPath(jp, outputPath, true), translateMon);
                                } finally {
                                    sm.worked(100);
                                }

                                // Save resources status.
                                updateBuildResourceStatus(jp.getProject(), resources);
                                
                                refreshGeneratedResources(jp.getProject(), outputPath);
                            } finally {
                                uninitCompiler();
                            }
                        }
                    } finally {
                        sm.done();
                    }
                }
            }
        } catch (CoreException e) {
            L.error("Unexpected exception.", e);
        } finally {
            state = State.FINISHED;
        }
    }

    /**
     * Make a project.
     * 
     * @param project
     * @param delta
     * @param monitor
     */
    private void doMake(IProject project, IResourceDelta delta,
            IProgressMonitor monitor) {
        L.info("Building {}", project.getName());

        synchronized (state) {
            state = State.RUNNING;
        }

        try {
            if (!checkCanceled()) {
                JavaProject jp = (JavaProject)wk.getPrjModel(project);
                Set<String> sourceFolders = jp.getInfo().getList(10);
                JspResourceManager.getInstance().ensureResourcesInitialized(jp, false);
                if (sourceFolders.size() > 0) {
                    // Each folder's 100 units are split into 50 for translation and 50 for
                    // cleaning. The else branches still report their 50, so the totals come out
                    // the same.
                    SubMonitor sm = SubMonitor.convert(monitor, 100 * sourceFolders.size());
                    try {
                        for (String src : sourceFolders) {
                            L.info("Make folder {}", src);
                            
                            String outputPath = ProjectUtils.getOutputPath(jp, src);

                            initCompiler(jp, src);
                            try {
                                final List<IResource> changed = new LinkedList<IResource>();
                                final List<IResource> removed = new LinkedList<IResource>();
                                // Added and changed files both go into changed because both need
                                // re-translation. Removed files need their generated output
                                // cleaned instead.
                                JspResourceDeltaVisitor resVisitor = new JspResourceDeltaVisitor(
                                        jp, src) {
                                    @Override
                                    protected void onFileAdded(IResourceDelta delta) {
                                        changed.add(delta.getResource());
                                    }

                                    @Override
                                    protected void onFileRemoved(IResourceDelta delta) {
                                        removed.add(delta.getResource());
                                    }

                                    @Override
                                    protected void onFileChanged(IResourceDelta delta) {
                                        changed.add(delta.getResource());
                                    }
                                };
                                // The visitor is rebuilt for each source folder, so each loop
                                // iteration collects its own lists from the same delta.
                                delta.accept(resVisitor);

                                if (changed.size() > 0) {
                                    SubMonitor translateMon = sm.newChild(50);
                                    try {
                                        translateResources(project, src, changed, getAbsoluteOutputPath(jp, outputPath, true), translateMon);
                                    } finally {
                                        sm.worked(50);
                                    }
                                    updateBuildResourceStatus(jp.getProject(), changed);
                                } else {
                                    sm.worked(50);
                                    L.debug("Nothing changed.");
                                }

                                if (removed.size() > 0) {
                                    SubMonitor cleanMon = sm.newChild(50);
                                    try {
                                        cleanResources(jp, removed, getAbsoluteOutputPath(jp, outputPath, false), cleanMon);
                                    } finally {
                                        sm.worked(50);
                                    }
                                    // Unlike doClean, this reports only the removed resources, not
                                    // the whole folder.
                                    updateCleanedResourceStatus(jp.getProject(), removed);
                                } else {
                                    sm.worked(50);
                                    L.debug("Nothing removed.");
                                }
                                // The output folder is refreshed only when something was
                                // translated or cleaned in this folder.
                                if (changed.size() > 0 || removed.size() > 0) {
                                    refreshGeneratedResources(jp.getProject(), outputPath);
                                }
                            } finally {
                                uninitCompiler();
                            }
                        }
                    } finally {
                        sm.done();
                    }
                }
            }
        } catch (CoreException e) {
            L.error("Unexpected exception.", e);
        } finally {
            state = State.FINISHED;
        }
    }

    /**
     * Call JSP compiler.
     * 
     * @param project
     * @param webFolder
     * @param resources
     * @param outputPath
     * @param monitor
     */
    void translateResources(IProject project, String webFolder, List<IResource> resources, String outputPath, IProgressMonitor monitor) {
        // One unit of work is counted per resource.
        monitor.beginTask(Messages.getString(EZJspCompiler.class, "build.jsp.task.name"), resources.size());

        for (IResource r : resources) {
            L.info("Building {}", r.getLocationURI());
            try {
                // Cancellation breaks the loop. The outer finally block still counts the current
                // resource's unit.
                if (checkCanceled()) {
                    break;
                }

                try {
                    URI inputUri = r.getLocationURI();
                    File inputFile = new File(inputUri);
                    // The reader's close below also closes this stream. Closing it again here
                    // covers failures that happen before the reader exists.
                    InputStream is = new BufferedInputStream(new FileInputStream(inputFile), 8192);
                    try {
                        String pageEncoding = jspCompiler.detectPageEncoding(is);
                        Reader inputReader;
                        // The detected page encoding is used both to decode the file and as the
                        // encoding passed to the compiler.
                        if (pageEncoding != null) {
                            inputReader = new InputStreamReader(is, pageEncoding);
                        } else {
                            // The reader and the compiler both fall back to ISO-8859-1, so the
                            // two agree whatever the platform default charset is.
                            pageEncoding = "ISO-8859-1";
                            inputReader = new InputStreamReader(is, pageEncoding);
                        }
                        try {
                            // Example: with project location /ws/app and page
                            // /ws/app/WebContent/a.jsp, the compiler receives WebContent/a.jsp.
                            String relativeInputFile = relativize(project.getLocation().toOSString(), inputUri);                            
                            jspCompiler.compile(relativeInputFile, inputReader, pageEncoding, outputPath);
                        } finally {
                            try {
                                inputReader.close();
                            } catch (Exception ex) {
                                L.error("Can't close.", ex);
                            }
                        }
                    } finally {
                        is.close();
                    }
                } catch (Exception e) {
                    // A failure on one page, including IO and encoding errors, is logged, and the
                    // loop continues with the next resource.
                    handleFatalError(r, e);
                }
            } finally {
                monitor.worked(1);
            }
        }
    }

    /**
     * Clean class files for resources.
     * 
     * @param jPrj
     * @param resources
     * @param outputPath
     * @param monitor
     */
    void cleanResources(JavaProject jPrj, List<IResource> resources, String outputPath, IProgressMonitor monitor) {
        // Ids come from the shared resource manager, and each id is passed to the compiler's clean
        // together with the page path.
        JspResourceManager rm = JspResourceManager.getInstance();
        monitor.beginTask(Messages.getString(EZJspCompiler.class, "clean.class.file.task.name"), resources.size());
        L.info("Clean generated class files...");
        try {
            for (IResource r : resources) {
                L.info("Clean generated class file for {}", r.getLocationURI());
                String classId = rm.getResourceId(jPrj, r);
                // The compiler receives the page id, its project-relative path and the absolute
                // output path.
                jspCompiler.clean(classId, r.getProjectRelativePath().toString(), outputPath);
            }
        } finally {
            monitor.worked(1);
        }
    }
    
    /**
     * Notify that a folder was cleaned.
     * 
     * @param buildProject
     * @param srcFolder
     */
    private void updateCleanedResourceStatus(IProject buildProject, String srcFolder) {
        // The model comes from the workspace singleton rather than from the wk field.
        JavaProject ap = (JavaProject) EZWorkspace.getInstance().getPrjModel(buildProject);
        IFolder f = buildProject.getFolder(srcFolder);
        final List<IResource> resources = new LinkedList<IResource>();
        JspResourceVisitor v = new JspResourceVisitor(ap, srcFolder) {
            @Override
            protected void onJspFound(IResource res) {
                resources.add(res);
            }
        };
        try {
            // Only the source folder is walked, not the whole project. A CoreException here is
            // rethrown unchecked, so it escapes doClean's CoreException catch.
            f.accept(v);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
        EZChangingManager.getManager().notifyCleanedResources(resources);
    }

    /**
     * Refresh the generated resources in the output folder.
     * 
     * @param project
     * @param outputFolder
     */
    private void refreshGeneratedResources(IProject project, String outputFolder) {
        IFolder f = project.getFolder(outputFolder);
            try {
                // A failed refresh is only logged, so the build goes on.
                f.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (CoreException e) {
                L.error("Can't refresh output folder: {}", outputFolder);
            }
    }

    /**
     * Notify that a folder was built.
     * 
     * @param buildProject
     * @param resources
     */
    private void updateBuildResourceStatus(IProject buildProject, List<IResource> resources) {
        EZChangingManager.getManager().notifyBuiltResources(resources);
    }

    /**
     * Notify that a folder was cleaned.
     * 
     * @param buildProject
     * @param resources
     */
    private void updateCleanedResourceStatus(IProject buildProject, List<IResource> resources) {
        EZChangingManager.getManager().notifyCleanedResources(resources);
    }

    private String relativize(String projectPath, URI filePath) {
        File webFolderFile = new File(projectPath);
        // If filePath is not under projectPath, URI.relativize returns it unchanged, so the
        // absolute path is returned.
        return webFolderFile.toURI().relativize(filePath).getPath();
    }
    
    private void handleFatalError(IResource r, Exception ex) {
        L.error("Fatal error compiling {}", r.getLocationURI(), ex);
    }

    private void initCompiler(JavaProject jp, String sourcePath) {
        // After each folder, uninitCompiler clears the compiler, so normally a new compiler and
        // repository are made here for every folder.
        if (jspCompiler == null) {
            String prjPath = jp.getProject().getLocation().toFile().getAbsolutePath();

            jspCompiler = new JspCompiler();
            // forceCreate is true, so a missing database project row is inserted before its id is
            // read.
            Project dbProject = getRepositoryProject(jp.getProject(), true);
            try {
                // The canonical path resolves symbolic links and dot segments, so the repository
                // always gets the same path for a given project.
                initRepository(jp.getLocation().toFile().getCanonicalPath(), dbProject.getId());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            ProjectResourceIdGenerator gen = new ProjectResourceIdGenerator(jp);
            // The resolver works from the project's absolute path and takes resource ids from the
            // generator.
            jspCompiler.initialize(fr, null, new DefaultFileResolver(prjPath, gen));
        }
    }

    private void uninitCompiler() {
        // The connection is closed before the compiler is dropped. fr keeps pointing at the closed
        // connection until the next initRepository replaces it.
        uninitRepository();
        jspCompiler = null;
    }

    private Project getRepositoryProject(IProject p, boolean forceCreate) {
        // The host, port and sid come from project settings. They select the ProjectManager and
        // identify the project row.
        String serverHost = EclipseProjectsUtils.getProjectServer(p);
        int serverPort = EclipseProjectsUtils.getProjectServerPort(p, serverHost);
        ProjectManager pm = null;
        Project dbPrj = null;
        String sid = EclipseProjectsUtils.getProjectSid(p);
        pm = AccessPoint.getProjectManager(p.getName(), serverHost, serverPort);
        try {
            String name = p.getName();
            String path = p.getLocation().toString();
            
            dbPrj = pm.getProject(name, sid, null, ProjectManager.JAVA_PROJECT, false);
            // With forceCreate, a missing project is created and inserted, so dbPrj is non-null
            // when the path is set.
            if (dbPrj == null && forceCreate) {
                L.debug("Project not found, creating...");
                dbPrj = new Project(name, ProjectManager.JAVA_PROJECT, sid);
                pm.insertProject(dbPrj);
            }
            dbPrj.setPath(path);
        } catch (Exception e) {
            // Runtime exceptions are rethrown as they are. Checked exceptions are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }
            throw new RuntimeException(e);
        }
        return dbPrj;
    }

    private void initRepository(String projectPath, int projectId) {
        String driver = settings.getDriver();
        try {
            // The driver class is loaded by name and an instance is registered with DriverManager.
            // Any failure becomes a RuntimeException that names the driver but carries no cause.
            DriverManager.registerDriver((Driver)Class.forName(driver).newInstance());
        } catch (Exception e) {
            throw new RuntimeException("Driver " + driver + " not found");
        }
        
        String catalog = settings.getDBName();
        // Each required setting is checked in turn. The first null one aborts with a message
        // naming the database.
        if (catalog == null) {
            throw new RuntimeException("DB name not specified");
        }
        String url = settings.getJDBCConnectionString();
        if (url == null) {
            throw new RuntimeException("URL not specified for " + catalog + " database");
        }
        String loser = settings.getUser();
        if (loser == null) {
            throw new RuntimeException("Username not specified for " + catalog + " database");
        }
        String password = settings.getPass();
        if (password == null) {
            throw new RuntimeException("Password not specified for " + catalog + " database");
        }
        // The factory keeps the credentials, and uninitRepository later uses it to close conn.
        connFactory = new ConnectionFactory(url, loser, password, catalog);
        try {
            conn = connFactory.create();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        
        // The repository is bound to this connection, the canonical project path and the database
        // project id.
        fr = FileRepositoryFactory.create(conn, projectPath, projectId);
    }
    
    private void uninitRepository() {
        try {
            // A failed close is logged, not thrown, so uninitCompiler still clears the compiler.
            connFactory.close(conn);
        } catch (SQLException e) {
           L.error("Can't close connection.", e);
        }
    }

    /**
     * Besides returning the flag, this sets FINISHED and logs a message on every call made after
     * cancellation.
     */
    private boolean checkCanceled() {
        boolean r = false;
        if (canceled) {
            state = State.FINISHED;
            L.info("Build canceled.");
            r = true;
        }
        return r;
    }

    /**
     * The relative path is resolved under the project through the workspace, then turned into a
     * local file.
     */
    public static String getAbsoluteOutputPath(JavaProject p, String relativeOutputPath, boolean forceCreate) {
        File outputPathFile = p.getProject().getFolder(relativeOutputPath).getLocation().toFile();
        // Because of short-circuiting, mkdirs runs only when forceCreate is true and the folder is
        // missing. The method throws only if mkdirs then returns false.
        if (forceCreate && !outputPathFile.exists() && !outputPathFile.mkdirs()) {
            throw new RuntimeException("Can't create output path: " + outputPathFile);
        }
        return outputPathFile.getAbsolutePath();
    }
}
