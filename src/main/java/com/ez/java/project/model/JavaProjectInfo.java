package com.ez.java.project.model;

import com.ez.internal.utils.Utils;
import com.ez.workspace.model.EZProjectInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class is used for initializing different fields for EZProject. This
 * class is serializable.
 */
public class JavaProjectInfo extends EZProjectInfo implements Serializable {
	/**
	 * Copyright info
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd\ufffd Copyright IBM Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private static final long serialVersionUID = 323422343343L;

	private String classPath;
	/**
	 * Counter for keeping unique ids for JSP resources.
	 */
	private long jspIdCounter;

	/**
	 * The constructor sets the name and then calls init(), so every kind list exists before any
	 * add or get call.
	 */
	public JavaProjectInfo(String name) {
		this.name = name;
		init();
	}

	public void addSrc(String src) {
		// Kind 4 is the source folder list that getSourceFolders reads.
		addFolder(src, 4);
	}

	public void addLib(String lib) {
		// Kind 5 is the third party library list that getThirdPartyLibraries reads.
		addFolder(lib, 5);
	}

	public HashSet<String> getSourceFolders() {
		// This returns the live set held in allLists, so changes made by the caller change this
		// project info.
		return allLists.get(4);
	}

	public void setSourceFolders(HashSet<String> src) {
		// This stores the set under kind 4, the same key that addSrc and getSourceFolders use.
		setListWithKind(src, 4);
	}

	public void setThirdPartyLibraries(HashSet<String> lib) {
		setListWithKind(lib, 5);
	}

	public HashSet<String> getThirdPartyLibraries() {
		return allLists.get(5);
	}

	// kinds: 4 source folders, 5 third party libraries, 10 and 20 further file lists
	private void init() {
		// init() replaces any existing map, so calling it again drops every folder added so far.
		allLists = new HashMap<Integer, HashSet<String>>();
		allLists.put(4, new HashSet<String>());
		allLists.put(5, new HashSet<String>());
		allLists.put(10, new HashSet<String>());
		allLists.put(20, new HashSet<String>());
	}

	/**
	 * @return the jspIdCounter
	 */
	public long getJspIdCounter() {
		return jspIdCounter;
	}

	/**
	 * Increments {@link #jspIdCounter} by 1 and returns it.
	 * 
	 * @return the incremented value of jspIdCounter
	 */
	public long getAndIncrementJspIdCounter() {
		// This is a pre-increment, so the first call on a new object returns 1, then 2.
		return ++jspIdCounter;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Info for "); //$NON-NLS-1$
		buffer.append(name).append(Utils.SYSTEM_FILE_SEPARATOR_PROPERTY);

		// The null check lets toString run even when allLists has not been set.
		if (allLists != null) {
			buffer.append("java sources: [ ").append(allLists.get(4)).append(" ]"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("third party: [ ").append(allLists.get(5)).append(" ]"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return buffer.toString();
	}

	public void setClassPath(String text) {
		classPath = text;
	}

	/**
	 * The getter is spelled getClasspath but reads the same field that setClassPath writes.
	 */
	public String getClasspath() {
		return classPath;
	}

}
