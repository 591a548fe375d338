/*
 * Turns a JSON call-graph reply into a JavaWaziGraph of method nodes and the edges between them.
 * obtainNodesFromJson reads the data.javaGraph object and builds the node map from its nodes
 * object first. It then resolves each entry of its edges array against that map, so the two
 * private steps must run in that order. Nodes are keyed by their JSON key wrapped in double
 * quotes, which is the form the edge lookups use.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaWaziQueryUtils {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd Copyright IBM Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$
	private static final Logger L = LoggerFactory.getLogger(JavaWaziQueryUtils.class);

	/**
	 * Builds one edge per array entry, looking up source and target by JsonString.toString(),
	 * which yields the quoted JSON text, such as "m1" with its quotes. An end with no matching
	 * node, for example one whose node had no metadata, is left unset, but the edge is still
	 * added.
	 */
	private List<JavaWaziEdge> processEdges(JsonArray edgesArray, Map<String, JavaWaziNode> nodes) {
		List<JavaWaziEdge> result = new ArrayList<JavaWaziEdge>();

		L.debug("Process edges and match then with nodes.");
		for (JsonValue value : edgesArray) {
			JavaWaziEdge edge = new JavaWaziEdge();
			JsonObject object = (JsonObject) value;

			JsonString sourceName = object.getJsonString("source");
			JavaWaziNode sourceNode = nodes.get(sourceName.toString());
			if (sourceNode != null) {
				edge.setFrom(sourceNode);
			} else {
				L.debug("Failed to match node " + sourceName);
			}

			JsonString targetName = object.getJsonString("target");
			JavaWaziNode targetNode = nodes.get(targetName.toString());
			if (targetNode != null) {
				edge.setTo(targetNode);
			} else {
				L.debug("Failed to match node " + targetName);
			}
			result.add(edge);
		}
		return result;
	}

	private Map<String, JavaWaziNode> processNodes(JsonObject nodesobj) {
		Map<String, JavaWaziNode> result = new HashMap<String, JavaWaziNode>();
		Set<Map.Entry<String, JsonValue>> setOfContent = nodesobj.entrySet();
		Iterator<Map.Entry<String, JsonValue>> itr = setOfContent.iterator();
		while (itr.hasNext()) {
			Map.Entry<String, JsonValue> entry = itr.next();
			JsonObject value = (JsonObject) entry.getValue();

			// Quotes are added so the key equals JsonString.toString() of an edge's source or
			// target: node key m1 is stored as "m1" with the quote characters included.
			String key = "\"" + entry.getKey() + "\"";
			JsonString methodName = value.getJsonString("label");
			JsonObject metadata = value.getJsonObject("metadata");
			// Entries without metadata produce no node, so edges that point at them stay
			// unmatched.
			if (metadata != null) {
				JsonString className = metadata.getJsonString("class");
				JsonString packageName = metadata.getJsonString("package");
				JsonString signature = metadata.getJsonString("signature");

				JavaWaziNode itpNode = new JavaWaziNode();
				itpNode.setClassName(className.getString());
				itpNode.setMethodName(methodName.getString());
				itpNode.setPackageName(packageName.getString());
				itpNode.setMethodSignature(signature.getString());

				L.debug("Created node with Key  = " + key);
				L.debug("Class = " + className + " Method: " + methodName);
				result.put(key, itpNode);
			}
		}
		return result;
	}

	public JavaWaziGraph obtainNodesFromJson(String json) throws IOException {
		JavaWaziGraph jwGraph = new JavaWaziGraph();

		// try-with-resources closes the reader and the byte stream even when parsing fails or a
		// missing member throws.
		try (InputStream is = new ByteArrayInputStream(json.getBytes()); JsonReader rdr = Json.createReader(is);) {

			JsonObject obj = rdr.readObject();

			JsonObject graph = obj.getJsonObject("data").getJsonObject("javaGraph");

			// Process Nodes
			JsonObject nodesobj = graph.getJsonObject("nodes");
			jwGraph.setNodes(processNodes(nodesobj));

			// Process Edges
			JsonArray edgesArray = graph.getJsonArray("edges");
			jwGraph.setEdges(processEdges(edgesArray, jwGraph.getNodes()));
		}

		return jwGraph;
	}
}
