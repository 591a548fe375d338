package com.ez.mu.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import com.ez.mu.itf.RequestConstants;
import com.ez.mu.itf.Server;

/**
 * Stand-in for the multi-user server that shared projects and job permissions talk to over RMI. It serves one
 * workspace folder: the shared projects are folders in it, and the server records each (name, kind, owner, session
 * id, repository database settings) in <code>.mu/&lt;name&gt;.properties</code> there, read again on start and on
 * refresh. One analysis at a time runs on a project: the requests of a project wait in the order they came. The
 * registry and the server listen on the loopback address only.
 * <p>
 * Started by the tests (start), or as a program: <code>MUServer [port [workspace folder]]</code> (port 1099, folder
 * <code>mu-workspace</code> of the current folder by default).
 */
public class MUServer implements Server {

	private static final String RECORDS = ".mu"; //$NON-NLS-1$

	private final File workspace;
	private final Map<String, Properties> projects = new HashMap<String, Properties>();
	/** The requests of each project, in order; the first one runs. */
	private final Map<String, LinkedList<Integer>> queues = new HashMap<String, LinkedList<Integer>>();
	/** The project of each request. */
	private final Map<Integer, String> requests = new LinkedHashMap<Integer, String>();
	private int lastRequest;

	private Registry registry;

	private MUServer(File workspace) {
		this.workspace = workspace;
	}

	/**
	 * Starts a server of that workspace folder, with its own registry on the loopback address.
	 */
	public static MUServer start(int port, File workspace) throws IOException, AlreadyBoundException {
		MUServer server = new MUServer(workspace);
		server.read();
		Loopback sockets = new Loopback();
		Thread thread = Thread.currentThread();
		ClassLoader ccl = thread.getContextClassLoader();
		// the server's calls read their arguments with the loader of the server's classes
		thread.setContextClassLoader(MUServer.class.getClassLoader());
		try {
			server.registry = LocateRegistry.createRegistry(port, sockets, sockets);
			server.registry.bind(NAME, UnicastRemoteObject.exportObject(server, 0, sockets, sockets));
		} finally {
			thread.setContextClassLoader(ccl);
		}
		return server;
	}

	/** Stops the server and its registry. */
	public void stop() throws IOException {
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		File wksp = new File(args.length > 1 ? args[1] : "mu-workspace").getAbsoluteFile(); //$NON-NLS-1$
		start(port, wksp);
		System.out.println("multi-user server on 127.0.0.1:" + port + ", workspace " + wksp); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Reads the records of the workspace's projects. */
	private synchronized void read() throws IOException {
		projects.clear();
		File[] files = new File(workspace, RECORDS).listFiles((dir, name) -> name.endsWith(".properties")); //$NON-NLS-1$
		if (files == null) {
			return;
		}
		for (File f : files) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
			projects.put(p.getProperty("name"), p); //$NON-NLS-1$
		}
	}

	@Override
	public Map<String, Object> getServerWorkspace(boolean refresh, String user) throws RemoteException {
		if (refresh) {
			try {
				read();
			} catch (IOException e) {
				throw new RemoteException("cannot read the workspace " + workspace, e); //$NON-NLS-1$
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SERVER_WORKSPACE_KEY, workspace.getPath());
		return map;
	}

	@Override
	public synchronized boolean createProject(String prjName, Integer prjType, Object owner, String sid,
			Properties dbProperties) throws RemoteException {
		if (projects.containsKey(prjName)) {
			return false;
		}
		Properties p = new Properties();
		if (dbProperties != null) {
			p.putAll(dbProperties);
		}
		p.setProperty("name", prjName); //$NON-NLS-1$
		p.setProperty("type", String.valueOf(prjType)); //$NON-NLS-1$
		p.setProperty("owner", String.valueOf(owner)); //$NON-NLS-1$
		p.setProperty("sid", String.valueOf(sid)); //$NON-NLS-1$
		File dir = new File(workspace, RECORDS);
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, prjName + ".properties"))) { //$NON-NLS-1$
			p.store(out, null);
		} catch (IOException e) {
			throw new RemoteException("cannot record the project " + prjName, e); //$NON-NLS-1$
		}
		projects.put(prjName, p);
		return true;
	}

	@Override
	public synchronized Integer requestAnalysis(Object client, String analysisType, Map<String, Object> inputs)
			throws RemoteException {
		Object prjName = inputs == null ? null : inputs.get(RequestConstants.AnalysisRequestKeys.ANALYSIS_KEY_PROJECT_NAME);
		if (prjName == null || !projects.containsKey(prjName)) {
			return null;
		}
		Integer id = Integer.valueOf(++lastRequest);
		requests.put(id, (String) prjName);
		queues.computeIfAbsent((String) prjName, k -> new LinkedList<Integer>()).add(id);
		return id;
	}

	@Override
	public synchronized boolean waitPermission(Integer requestID, long timeout) throws RemoteException {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			String prjName = requests.get(requestID);
			if (prjName == null) {
				throw new RemoteException("no request " + requestID); //$NON-NLS-1$
			}
			if (requestID.equals(queues.get(prjName).getFirst())) {
				return true;
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	@Override
	public synchronized void jobFinished(Integer requestID) throws RemoteException {
		String prjName = requests.remove(requestID);
		if (prjName != null) {
			queues.get(prjName).remove(requestID);
			notifyAll();
		}
	}

	/** Sockets on the loopback address: the server listens there and its clients connect there. */
	private static final class Loopback implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Loopback;
		}

		@Override
		public int hashCode() {
			return Loopback.class.hashCode();
		}
	}
}
