package com.ez.workspace.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The serializable properties of a platform project: per kind (4 source folders, 5 libraries, 10 web folders, ...)
 * the project-relative folders of that kind.
 */
public abstract class EZProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;

	/**
	 * Keys are the folder kinds. The concrete HashMap and HashSet types keep the info
	 * serializable.
	 */
	protected HashMap<Integer, HashSet<String>> allLists = new HashMap<Integer, HashSet<String>>();

	public Map<Integer, HashSet<String>> getAllLists() {
		return allLists;
	}

	public HashSet<String> getList(int kind) {
		// Null when no folder of that kind was ever added. The live set is returned, so changes to
		// it write through.
		return allLists.get(kind);
	}

	public void addFolder(String folder, int kind) {
		// The first folder of a kind creates its set; a duplicate folder is ignored.
		allLists.computeIfAbsent(kind, k -> new HashSet<String>()).add(folder);
	}

	public void addAll(Collection<String> folders, int kind) {
		allLists.computeIfAbsent(kind, k -> new HashSet<String>()).addAll(folders);
	}

	public void setListWithKind(Set<String> folders, int kind) {
		// The folders are copied, so later changes to the argument do not reach the info.
		allLists.put(kind, new HashSet<String>(folders));
	}

	/** Removes the folders of every kind. */
	public void clean() {
		allLists.clear();
	}

	/** True when no kind has a folder. */
	public boolean isEmpty() {
		for (HashSet<String> l : allLists.values()) {
			// A kind with an empty set, as left by setListWithKind with no folders, still counts
			// as empty.
			if (l != null && !l.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
