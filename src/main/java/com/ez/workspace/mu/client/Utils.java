package com.ez.workspace.mu.client;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;

/**
 * Shared (multi-user) projects: whether a project is shared with a server, by whom, and its session id, kept as the
 * project's persistent properties.
 */
public class Utils {

	/**
	 * The qualifier of the shared-project properties and of the server preferences.
	 */
	private static final String QUALIFIER = "com.ez.workspace.mu"; //$NON-NLS-1$

	private Utils() {
	}

	public static QualifiedName buildProjectSharedPropertyName(String prjName) {
		// The local name starts with the project's name, e.g. "Pay.shared" for project "Pay".
		return new QualifiedName(QUALIFIER, prjName + ".shared"); //$NON-NLS-1$
	}

	public static QualifiedName buildProjectSidPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".sid"); //$NON-NLS-1$
	}

	public static QualifiedName buildServerIDPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".server"); //$NON-NLS-1$
	}

	public static QualifiedName buildOwnerPropertyName(String prjName) {
		return new QualifiedName(QUALIFIER, prjName + ".owner"); //$NON-NLS-1$
	}

	public static boolean isProjectShared(IProject project) {
		// A missing property parses as false; only "true", in any case, counts.
		return Boolean.parseBoolean(com.ez.internal.utils.Utils.property(project, buildProjectSharedPropertyName(project.getName())));
	}

	/** True when this workspace created the shared project. */
	public static boolean isOwner(IProject project) {
		return Boolean.parseBoolean(com.ez.internal.utils.Utils.property(project, buildOwnerPropertyName(project.getName())));
	}

	/** The host of the multi-user server that new shared projects use (preference serverHost). */
	public static String getDefaultServerHost() {
		// With null contexts the default lookup order is used; localhost applies when nothing is
		// set.
		return Platform.getPreferencesService().getString(QUALIFIER, "serverHost", "localhost", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Its port (preference serverPort). */
	public static int getDefaultServerPort() {
		// 1099 is the standard RMI registry port.
		return Platform.getPreferencesService().getInt(QUALIFIER, "serverPort", 1099, null); //$NON-NLS-1$
	}

	/**
	 * True when a project of the inputs (entity IDs or input types) is shared.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean scopeShared(List inputs) {
		// Null or empty inputs give false. An input that is neither an entity ID nor an input type
		// is skipped.
		if (inputs != null) {
			for (Object o : inputs) {
				IProject p = projectOf(o);
				if (p != null && isProjectShared(p)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when every selected element is a resource of a platform project. */
	@SuppressWarnings("rawtypes")
	public static boolean readyToAnalyse(List selection) {
		// An empty selection is not ready.
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		for (Object o : selection) {
			IProject p = o instanceof IResource ? ((IResource) o).getProject() : null;
			// getPrjModel may register the project as it is asked.
			if (p == null || EZWorkspace.getInstance().getPrjModel(p) == null) {
				return false;
			}
		}
		return true;
	}

	/** As readyToAnalyse, and all of one project. */
	@SuppressWarnings("rawtypes")
	public static boolean readyToAnalyseOneProj(List selection) {
		if (!readyToAnalyse(selection)) {
			return false;
		}
		// readyToAnalyse has already proved every element an IResource with a project, so these
		// casts hold.
		IProject first = ((IResource) selection.get(0)).getProject();
		for (Object o : selection) {
			if (!first.equals(((IResource) o).getProject())) {
				return false;
			}
		}
		return true;
	}

	private static IProject projectOf(Object input) {
		EZEntityID id = input instanceof EZObjectType ? ((EZObjectType) input).getEntID()
				: input instanceof EZEntityID ? (EZEntityID) input : null;
		EZProjectIDSg sg = id == null ? null : id.getSegment(EZProjectIDSg.class);
		// A segment whose transient project is null, as after deserialization, counts as having no
		// project.
		return sg == null || sg.getEzProject() == null ? null : sg.getEzProject().getProject();
	}
}
