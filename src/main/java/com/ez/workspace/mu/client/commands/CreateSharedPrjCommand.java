package com.ez.workspace.mu.client.commands;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

import com.ez.internal.utils.Utils;
import com.ez.mu.itf.Client;
import com.ez.mu.itf.Server;
import com.ez.workspace.model.EZProjectInfo;
import com.ez.workspace.mu.client.ClientAdapter;
import com.ez.workspace.utils.EclipseProjectsUtils;

/**
 * Creates a new project: a local one in this workspace, or a shared one in the workspace of a multi-user server.
 * The plug-in of the project's kind creates the Eclipse project (createLocalProject).
 */
public abstract class CreateSharedPrjCommand {

	protected String serverHost;
	protected int serverPort;
	protected Client client;
	protected String prjName;
	protected EZProjectInfo info;
	protected boolean isLocal;

	/** The repository database settings of the project (database.* keys), or null for the workspace repository. */
	protected Properties dbProperties;

	/**
	 * The port is the third parameter, after the client.
	 */
	public CreateSharedPrjCommand(String serverHost, Client client, int rmiRegPort, String prjName, EZProjectInfo info,
			boolean isLocal) {
		this.serverHost = serverHost;
		this.client = client;
		this.serverPort = rmiRegPort;
		this.prjName = prjName;
		this.info = info;
		this.isLocal = isLocal;
	}

	/**
	 * Creates the Eclipse project, with its nature, folders and settings.
	 * 
	 * @return the project, or null when it could not be created
	 */
	public abstract IProject createLocalProject(IProgressMonitor monitor)
			throws AccessException, RemoteException, NotBoundException, CoreException;

	/** The kind of the project on the server (ProjectManager constants). */
	public abstract Integer getPrjType();

	public void setDbProperties(Properties dbProperties) {
		this.dbProperties = dbProperties;
	}

	/**
	 * The multi-user server, looked up in the RMI registry of serverHost:serverPort.
	 */
	protected Server getStub() throws AccessException, RemoteException, NotBoundException {
		return (Server) LocateRegistry.getRegistry(serverHost, serverPort).lookup(Server.NAME);
	}

	/**
	 * Creates the project. A shared project is then recorded by the server (name, kind, owner, session id and
	 * repository database settings, as the project's persistent properties hold them); where the server does not
	 * record it, it is taken out of this workspace again (its files stay).
	 * 
	 * @return the new project, open
	 * @throws CoreException when the project was not created
	 * @throws RemoteException when a shared project's server cannot be reached
	 * @throws NotBoundException when no multi-user server is bound in the server's registry
	 */
	public IProject execute(IProgressMonitor monitor) throws CoreException, RemoteException, NotBoundException {
		IProject project = createLocalProject(monitor);
		// A project that exists but is closed also counts as not created.
		if (project == null || !project.isOpen()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ez.workspace", "project " + prjName + " was not created")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (!isLocal) {
			// A client given to the command wins; otherwise the workspace signs in.
			Client owner = client != null ? client : ClientAdapter.getClient().signIn();
			boolean recorded = false;
			try {
				// The session id and the database settings are read from properties that
				// createLocalProject set, so this runs only after the project exists.
				recorded = getStub().createProject(prjName, getPrjType(), owner.getClientStub(),
						EclipseProjectsUtils.getProjectSid(project), dbSettings(project));
			} finally {
				// This also runs when the lookup or the remote call throws. The project leaves the
				// workspace and the exception propagates.
				if (!recorded) {
					// NEVER_DELETE_PROJECT_CONTENT keeps the files on disk; FORCE deletes even
					// when the workspace is out of sync with them.
					project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, monitor);
				}
			}
			// The server answering false is reported as the name being taken there.
			if (!recorded) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ez.workspace", "the server has a project " + prjName)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return project;
	}

	/** The repository database settings of the project (database.* keys, the password encrypted), or null. */
	private static Properties dbSettings(IProject project) {
		// keys and names are parallel arrays, paired by index, so a new setting needs an entry in
		// both.
		String[] keys = { "database.server.type", "database.name", "database.server.ip", "database.server.instance", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"database.server.port", "database.user", "database.pass" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String n = project.getName();
		QualifiedName[] names = { Utils.buildProjectDBServer(n), Utils.buildProjectDB(n), Utils.buildProjectSQLHost(n),
				Utils.buildProjectSQLInstance(n), Utils.buildProjectSQLPort(n), Utils.buildProjectSQLUser(n),
				Utils.buildProjectSQLPassw(n) };
		Properties p = new Properties();
		for (int i = 0; i < keys.length; i++) {
			// Unset properties are left out.
			String value = Utils.property(project, names[i]);
			if (value != null) {
				p.setProperty(keys[i], value);
			}
		}
		// With no settings this gives null, as dbProperties does for the workspace repository.
		return p.isEmpty() ? null : p;
	}
}
