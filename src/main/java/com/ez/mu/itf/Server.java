package com.ez.mu.itf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

/**
 * The multi-user server, as its clients reach it through the RMI registry (bound under {@link #NAME}). It keeps the
 * shared projects of its workspace, and lets one analysis at a time run on a shared project: a client asks with
 * requestAnalysis, waits for its turn with waitPermission and tells the server when its job ended (jobFinished).
 */
public interface Server extends Remote {

	/**
	 * The name under which the server is bound in the RMI registry. Clients look it up by the same
	 * string, so it must match on both sides. Requests are ordered per project: a request waits
	 * only for earlier ones on its own project. Each granted request must end with jobFinished, or
	 * later requests on that project keep waiting.
	 */
	String NAME = "com.ez.mu.server"; //$NON-NLS-1$

	/** The key of the server workspace's folder in the map of getServerWorkspace. */
	String SERVER_WORKSPACE_KEY = "server workspace key"; //$NON-NLS-1$

	/**
	 * @param refresh whether the server reads its workspace again
	 * @param user the user asking, or null
	 * @return the server workspace's settings (its folder under {@link #SERVER_WORKSPACE_KEY})
	 */
	Map<String, Object> getServerWorkspace(boolean refresh, String user) throws RemoteException;

	/**
	 * Records a shared project that a client created in the server workspace.
	 * 
	 * @param prjName the project's name
	 * @param prjType its kind (ProjectManager constants)
	 * @param owner the client that created it
	 * @param sid its session id
	 * @param dbProperties its repository database settings (database.* keys, the password encrypted), or null
	 * @return false when the server has a project of that name already
	 */
	boolean createProject(String prjName, Integer prjType, Object owner, String sid, Properties dbProperties)
			throws RemoteException;

	/**
	 * Asks to run an analysis on a shared project.
	 * 
	 * @param client the client asking
	 * @param analysisType the analysis (AnalysisType name)
	 * @param inputs the inputs (RequestConstants.AnalysisRequestKeys), with the project's name
	 * @return the ID of the request, or null when the server refuses it (no such project)
	 */
	Integer requestAnalysis(Object client, String analysisType, Map<String, Object> inputs) throws RemoteException;

	/**
	 * Waits until the request may run: no request made before it on the same project is still running.
	 * 
	 * @return true when the request may run, false when it still waits after timeout milliseconds
	 * @throws RemoteException when the server knows no such request (it ended or was withdrawn)
	 */
	boolean waitPermission(Integer requestID, long timeout) throws RemoteException;

	/** The request's job ended (or the client withdraws the request): the next request of its project may run. */
	void jobFinished(Integer requestID) throws RemoteException;
}
