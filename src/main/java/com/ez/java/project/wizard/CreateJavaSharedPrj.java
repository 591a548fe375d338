/*
 * Creates the local workspace project for a new Java project as part of the shared-project command
 * inherited from CreateSharedPrjCommand, which holds the server host, client, port, project name,
 * project info and local flag. createLocalProject picks the project location in one of two ways.
 * For a local project it uses the path given by the wizard. For a remote one it asks the server
 * stub for its workspace. Either way, Utils.createProject builds the project from that location
 * together with the name, info, server host and port, local flag and dbProperties. getPrjType
 * reports the kind as a Java project.
 */
package com.ez.java.project.wizard;

import com.ez.analysis.db.service.ProjectManager;
import com.ez.java.project.model.JavaProjectInfo;
import com.ez.java.project.utils.Utils;
import com.ez.mu.itf.Client;
import com.ez.workspace.mu.client.commands.CreateSharedPrjCommand;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateJavaSharedPrj extends CreateSharedPrjCommand {
   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
                                          + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                                          + "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

   private static final Logger L = LoggerFactory.getLogger(CreateJavaSharedPrj.class);
   /**
    * In the wizard flow this is null exactly when the project is remote, so it is read only on the
    * local branch.
    */
   private IPath path;

   public CreateJavaSharedPrj(String serverHost, Client client, int rmiRegPort,
                              String prjName, IPath path, boolean isLocal, JavaProjectInfo info) {
      super(serverHost, client, rmiRegPort, prjName, info, isLocal);
      this.path = path;
      this.isLocal = isLocal;
   }

   @Override
   public IProject createLocalProject(IProgressMonitor monitor) throws AccessException, RemoteException, NotBoundException, CoreException {
      IProject proj = null;

      // On this branch path must be non-null, since its string form becomes the project location.
      if (isLocal) {
         proj = Utils.createProject(prjName, info, path.toString(), serverHost, serverPort, isLocal, dbProperties);
      }
      else {
         String serverWksp = null;
         // The server returns a map, and the workspace location is the string stored under the key
         // "server workspace key".
         Map<String, Object> serverWorkspaceInfoMap = getStub().getServerWorkspace(false, null);
         serverWksp = (String) serverWorkspaceInfoMap.get("server workspace key");
         // A missing workspace is only logged, and createProject below still runs with a null
         // location.
         if (serverWksp == null) {
            L.warn("workspace received from server is null");
         }
         proj = Utils.createProject(prjName, info, serverWksp, serverHost, serverPort, isLocal, dbProperties);

      }
      return proj;
   }

   @Override
   public Integer getPrjType() {
      // Tells the shared command framework that this command creates a Java project.
      return ProjectManager.JAVA_PROJECT;
   }

}
