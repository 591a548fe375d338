/*
 * Adds this nature's builder to a project's build spec when the nature is configured, and reports
 * the nature and builder ids. The build spec is scanned once: if either id of this builder is
 * present nothing changes, otherwise this builder is appended last, with the Eclipse Java builder
 * inserted just before it when no command has that id.
 */
package com.ez.java.project.builder;

import com.ez.workspace.model.EZProjectNature;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
*  Java project nature
*/
public class EZJavaNature extends EZProjectNature {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(EZJavaNature.class);
	
	public static final String NATURE_ID = "com.ez.java.project.ezjavanature"; //$NON-NLS-1$

	/**
	 * Java source code Builder id
	 */
	public static final String JAVA_BUILDER_ID = "org.eclipse.jdt.core.javabuilder"; //$NON-NLS-1$

	/**
	 * Java class code nature
	 */
	public static final String JAVA_NATURE_ID = "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$


	/**
	 * Check if the builder is already placed/installed or still needs to be installed.  Install the builder
	 * via add it to the descriptor if needed and not yet installed
	 */
	public void configure() throws CoreException {
		L.info("configuring application discovery java nature");
		final IProjectDescription desc = getProject().getDescription();
		final ICommand[] commands = desc.getBuildSpec();
		
		boolean hasJavaBuilder = false;
		for (int i = 0; i < commands.length; ++i) {
			final String builderName = commands[i].getBuilderName();
			if (JAVA_BUILDER_ID.equals(builderName)) {
				hasJavaBuilder = true;
			}
			// Either builder id counts as installed, so the method returns before changing the
			// description, even if the Java builder is absent.
			if (builderName.equals("com.ez.java.project.ezjavabuilder")
					|| builderName.equals("com.ez.java.project.ezjavabuilderNoPropPage")) { //$NON-NLS-1$
				return;
			}
		}

		// One slot for this builder, plus one for the Java builder when no existing command uses
		// its id.
		int buildersNr = 2;
		if (hasJavaBuilder) {
			buildersNr = 1;
		}
		// Existing commands keep their order at the front. For example, 3 commands without the
		// Java builder give length 5, with the Java builder at index 3 and this builder at index
		// 4.
		final ICommand[] newCommands = new ICommand[commands.length + buildersNr];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand command = desc.newCommand();
		if (hasJavaBuilder) {
			command.setBuilderName("com.ez.java.project.ezjavabuilder");
			newCommands[newCommands.length - 1] = command;
		} else {
			ICommand javaBuilder = desc.newCommand();
			javaBuilder.setBuilderName(JAVA_BUILDER_ID);
			newCommands[newCommands.length - 2] = javaBuilder;
			command.setBuilderName("com.ez.java.project.ezjavabuilder");
			newCommands[newCommands.length - 1] = command;
		}
		desc.setBuildSpec(newCommands);
		// FORCE applies the description even if the project description file is out of sync with
		// the file system, and KEEP_HISTORY keeps the previous file in local history.
		getProject().setDescription(desc, IResource.FORCE | IResource.KEEP_HISTORY, new NullProgressMonitor());
	}


	@Override
	public String getNatureID() {
		return NATURE_ID;
	}		


	@Override
	public String getBuilderID() {
		return "com.ez.java.project.ezjavabuilder";
	}
}
