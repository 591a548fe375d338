/*
 * Holds the nodes of a call graph in one map per kind, keyed by an id string, together with a list
 * of start nodes and a single lazily created end node. Every add or connect numbers nodes whose id
 * is -1 from a running counter, and once any listener is registered, the add methods tell the
 * listeners for that node kind. When partition marking is on, connected nodes are kept in shared
 * id sets. cleanOtherPartitions can then drop every node that is not connected to a chosen set of
 * class nodes. Marking should be switched on before nodes are added or connected, because nodes
 * numbered earlier get no partition until they are connected.
 */
package com.ez.java.project.graphs.callGraph.java;

import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.DSourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EndCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store and manage the CallGraph, or at least, the initials nodes.
 */
public class CallGraph {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5737-B16\n"
			+ "\uFFFD\uFFFD Copyright Examplesoft 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

	/**
	 * Kinds under which listeners are registered and notified; METHOD_CALL is notified but has no
	 * map of its own.
	 */
	public enum NODE_KIND {
		FILE, CLASS, METHOD, ITF, RESOURCE, DATASOURCE, METHOD_CALL, ENUM
	}

	public interface NodeListener {

		void add(NODE_KIND kind, CallNode node);
	}

	private static final Logger L = LoggerFactory.getLogger(CallGraph.class);

	/**
	 * Keys are the decimal string of the caller-supplied database id, so getFileNode(7) finds the
	 * node added with id 7. Data source nodes are keyed by their data source name instead.
	 */
	private Map<String, CallNode> fileNodes;
	private Map<String, CallNode> classNodes;
	private Map<String, CallNode> methodDefNodes;
	private Map<String, CallNode> intfNodes;
	private Map<String, CallNode> enumNodes;
	private Map<String, CallNode> resourceNodes;
	private Map<String, CallNode> dataSourceNodes;

	/**
	 * Created on the first getEndNode call and dropped by a full clear, so a later call creates a
	 * fresh one.
	 */
	private CallNode endNode;

	@SuppressWarnings("unchecked")
	private List<CallNode> startNodes = new LinkedList();

	@SuppressWarnings("unchecked")
	private Map<NODE_KIND, List<NodeListener>> listeners = new HashMap();
	/**
	 * Set by the first registration and never reset, so notifyAdd still runs after every listener
	 * has been unregistered and just finds empty lists.
	 */
	boolean useListeners = false;
	/**
	 * When true, handleNode and connectNodes maintain the partitions map.
	 */
	boolean markPartitions = false;

	public CallNode getEndNode() {
		if (endNode == null)
			endNode = new EndCallNode(); // one end node per call graph
		return endNode;
	}

	/**
	 * Listeners are kept per kind in registration order, and the same listener can be added twice
	 * and is then notified twice.
	 */
	public void registerListener(NODE_KIND kind, NodeListener listener) {
		List<NodeListener> lst = listeners.get(kind);
		if (lst == null) {
			lst = new ArrayList<NodeListener>();
			listeners.put(kind, lst);
		}
		lst.add(listener);
		useListeners = true;
	}

	public void unregisterListener(NODE_KIND kind, NodeListener listener) {
		List<NodeListener> lst = listeners.get(kind);
		if (lst != null)
			lst.remove(listener);
	}

	private void notifyAdd(CallGraph.NODE_KIND kind, CallNode node) {
		List<NodeListener> lst = listeners.get(kind);
		if (lst != null) {
			for (NodeListener listener : lst)
				listener.add(kind, node);
		}
	}

	@SuppressWarnings("unchecked")
	public CallGraph() {
		fileNodes = new HashMap<String, CallNode>();
		classNodes = new HashMap<String, CallNode>();
		methodDefNodes = new HashMap<String, CallNode>();
		intfNodes = new HashMap<String, CallNode>();
		enumNodes = new HashMap<String, CallNode>();
		resourceNodes = new HashMap<String, CallNode>();
		dataSourceNodes = new HashMap<String, CallNode>();
		startNodes = new LinkedList<CallNode>();
	}

	/**
	 * Ignores null and any node already in the list according to equals, so start nodes stay
	 * unique.
	 */
	public void addStartNode(CallNode node) {

		if (node != null && !startNodes.contains(node))
			startNodes.add(node);
	}

	/**
	 * Returns a copy, so callers can change the list without affecting the graph.
	 */
	public List getStartNodes() {
		List<CallNode> ret = new ArrayList<CallNode>();
		ret.addAll(startNodes);
		return ret;
	}

	/**
	 * Only nodes still carrying id -1 are numbered: the first gets 0, the next 1, and so on. With
	 * marking on, each one starts in a partition of its own.
	 */
	private void handleNode(CallNode node) {
		if (node.getId().intValue() == -1) {
			node.setId(newNodeId());
			if (markPartitions)
				addToPartition(newPartition(), node.getId());
		}
	}

	/**
	 * With true, only the start list is emptied and all nodes stay. Neither mode resets the
	 * partitions or the id and partition counters, so later ids continue from the last value.
	 */
	public void clearCallGraph(boolean clearOnlyStartNodes) {
		if (!clearOnlyStartNodes) {
			fileNodes.clear();
			classNodes.clear();
			methodDefNodes.clear();
			intfNodes.clear();
			enumNodes.clear();
			dataSourceNodes.clear();
			resourceNodes.clear();
			endNode = null;
		}
		startNodes.clear();
	}

	/**
	 * Removes the partition's id set and then every node with one of those ids from every map and
	 * the start list. An unknown pid yields null, and nothing is removed.
	 */
	public void clearPartition(Integer pid) {
		Set<Integer> ids = partitions.remove(pid);
		removeFrom(fileNodes,ids);
		removeFrom(classNodes,ids);
		removeFrom(methodDefNodes,ids);
		removeFrom(intfNodes,ids);
		removeFrom(dataSourceNodes,ids);
		removeFrom(resourceNodes,ids);
		removeFrom(startNodes,ids);
		removeFrom(enumNodes,ids);
	}

	/**
	 * Removes through the iterator, so the list can shrink during the scan without a
	 * ConcurrentModificationException.
	 */
	final private void removeFrom(List<CallNode> nodes,Set<Integer> toRemove) 
	{
		if (toRemove == null || toRemove.isEmpty()) return;
		Iterator<CallNode> it = nodes.iterator();
		while (it.hasNext()) {
			CallNode cn = it.next();
			if (toRemove.contains(cn.getId()))
				it.remove();
		}
	}

	/**
	 * Removing through the values view's iterator also deletes the matching key from the map.
	 */
	final private void removeFrom(Map<String,CallNode> map,Set<Integer> toRemove) 
	{
		if (toRemove == null || toRemove.isEmpty()) return;
		Iterator<CallNode> it = map.values().iterator();
		while (it.hasNext()) {
			CallNode cn = it.next();
			if (toRemove.contains(cn.getId()))
				it.remove();
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("CG{");
		buf.append("fileNodes=").append(fileNodes);
		buf.append(", classNodes=").append(classNodes);
		buf.append(", intfNodes=").append(intfNodes);
		buf.append(", enumNodes=").append(enumNodes);
		buf.append(", methDefNodes=").append(methodDefNodes);
		buf.append("}");
		return buf.toString();
	}

	/**
	 * Collects file, class, method definition, interface, data source and enum nodes into a new
	 * list; resource nodes and start nodes are not added.
	 */
	public List<CallNode> getAllNodes() {
		List<CallNode> all = new ArrayList<CallNode>();

		all.addAll(fileNodes.values());
		all.addAll(classNodes.values());
		all.addAll(methodDefNodes.values());
		all.addAll(intfNodes.values());
		all.addAll(dataSourceNodes.values());
		all.addAll(enumNodes.values());

		return all;
	}

	/**
	 * A null id becomes the key "null", which finds nothing unless such a key was stored.
	 */
	public MethodDefNode getMethodDefNode(Integer methId) {
		String key = String.valueOf(methId);
		return (MethodDefNode) methodDefNodes.get(key);
	}

	/**
	 * Storing under an existing id replaces the earlier node in the map. The new node is still
	 * numbered and announced.
	 */
	public void addMethodDefNode(MethodDefNode node, Integer methId) {
		String key = methId.toString();
		L.debug("@@##addMethodDefNode:" + key);
		methodDefNodes.put(key, node);
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.METHOD, (CallNode) node);
	}

	/**
	 * Method call nodes are not kept in any map: they are only numbered and announced to
	 * METHOD_CALL listeners.
	 */
	public void addMethodCallNode(MethodCallNode node) {
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.METHOD_CALL, (CallNode) node);
	}

	public ClassNode getClassNode(int classID) {
		String key = String.valueOf(classID);
		return (ClassNode) classNodes.get(key);
	}

	public void addClassNode(int classID, CallNode node) {
		String key = String.valueOf(classID);
		L.debug("@@##addClassNode:" + key);
		classNodes.put(key, node);
		handleNode(node);

		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.CLASS, node);
	}

	public FileNode getFileNode(Integer fileID) {
		Object key = String.valueOf(fileID);
		return (FileNode) fileNodes.get(key);
	}

	public void addFileNode(FileNode node, int id) {
		String key = String.valueOf(id);
		L.debug("@@##addFileNode:" + key);
		fileNodes.put(key, node);
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.FILE, node);
	}

	public InterfaceNode getInterfaceNode(int id) {
		String key = String.valueOf(id);
		return (InterfaceNode) intfNodes.get(key);
	}

	public void addInterfaceNode(int id, InterfaceNode node) {
		String key = String.valueOf(id);
		L.debug("@@##addIntfNode:" + key);
		intfNodes.put(key, node);
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.ITF, node);
	}

	public EnumNode getEnumNode(int id) {
		String key = String.valueOf(id);
		return (EnumNode) enumNodes.get(key);
	}

	public void addEnumNode(int id, EnumNode node) {
		String key = String.valueOf(id);
		L.debug("@@##addEnumNode:" + key);
		enumNodes.put(key, node);
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.ENUM, node);
	}

	/**
	 * Looks up by the data source name itself, with no conversion of the key.
	 */
	public DSourceNode getDSourceNode(String jtaDS) {
		return (DSourceNode) dataSourceNodes.get(jtaDS);
	}

	public void addDSourceNode(String jtaDS, DSourceNode node) {
		L.debug("@@##addDSNode:" + jtaDS);
		dataSourceNodes.put(jtaDS, node);
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.DATASOURCE, node);
	}

	/**
	 * Resource nodes share the file id space with file nodes but live in their own map, so the
	 * same id can name both.
	 */
	public ResourceNode getResourceNode(Integer fileID) {
		Object key = String.valueOf(fileID);
		return (ResourceNode) resourceNodes.get(key);
	}

	public void addResourceNode(ResourceNode node, int id) {
		String key = String.valueOf(id);
		L.debug("@@##addResourceNode:" + key);
		resourceNodes.put(key, node);
		handleNode(node);
		if (useListeners)
			notifyAdd(CallGraph.NODE_KIND.RESOURCE, node);
	}

	/**
	 * Numbers both ends first, so the partition lookups below work with real ids, then records the
	 * edge in both directions.
	 */
	public void connectNodes(CallNode node, CallNode caller) {
		handleNode(node);
		handleNode(caller);
		node.addIncomming(caller);
		caller.addOutgoing(node);

		// If neither node has a partition, both join a new one. If only one has a partition, the
		// other joins it. If they differ, the caller's set is merged into the node's; for example,
		// with the node in partition 2 and the caller in 5, partition 5's ids move to 2 and 5 is
		// removed.
		if (markPartitions) {
			Integer p1 = getPartition(node.getId());
			Integer p2 = getPartition(caller.getId());
			if (p1 == null && p2 == null) {
				p1 = newPartition();
				addToPartition(p1, node.getId());
				addToPartition(p1, caller.getId());
			} else if (p1 == null) {
				addToPartition(p2, node.getId());
			} else if (p2 == null) {
				addToPartition(p1, caller.getId());
			} else if (!p1.equals(p2)) {
				Set<Integer> ids1 = partitions.get(p1);
				Set<Integer> ids2 = partitions.remove(p2);
				ids1.addAll(ids2);
			}
		}
	}

	/**
	 * Maps a partition id to the node ids in it. Because merges remove the absorbed set, connected
	 * nodes end up under one partition id.
	 */
	private Map<Integer, Set<Integer>> partitions = new HashMap<Integer, Set<Integer>>();

	final private void addToPartition(Integer pid, Integer nid) {
		Set<Integer> ids = partitions.get(pid);
		if (ids == null) {
			ids = new HashSet<Integer>();
			partitions.put(pid, ids);
		}
		ids.add(nid);
	}

	/**
	 * Scans every partition, so the cost grows with their number. Returns null for a node that is
	 * in no partition.
	 */
	final private Integer getPartition(Integer nodeid) {
		for (Integer pid : partitions.keySet()) {
			Set<Integer> ids = partitions.get(pid);
			if (ids != null)
				if (ids.contains(nodeid))
					return pid;
		}
		return null;
	}

	/**
	 * Plain counters starting at 0 that only grow; a full clear does not reset them.
	 */
	private int newnodeid = 0;
	private int newpartition = 0;

	final private Integer newNodeId() {
		return newnodeid++;
	}

	final private Integer newPartition() {
		return newpartition++;
	}

	/**
	 * Does nothing unless marking is on. A class node in no partition adds null to the keepers,
	 * which matches no partition id.
	 */
	public void cleanOtherPartitions(Set<ClassNode> nodes) {
		if (markPartitions) {
			Set<Integer> keepers = new HashSet<Integer>();
			for (ClassNode cn : nodes) {
				Integer nid = cn.getId();
				keepers.add(getPartition(nid));
			}
			// Works on a copy of the keys, because clearPartition removes entries from partitions
			// while this loop runs.
			Set<Integer> toRemove = new HashSet<Integer>(partitions.keySet());
			toRemove.removeAll(keepers);
			for (Integer pid : toRemove) {
				clearPartition(pid);
			}
		}
	}

	/**
	 * Affects only nodes numbered and edges added after the call.
	 */
	public void setMarkPartitions(boolean markPartitions) {
		this.markPartitions = markPartitions;
	}

}
