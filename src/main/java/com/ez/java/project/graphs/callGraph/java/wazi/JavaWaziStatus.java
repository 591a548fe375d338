/*
 * Hypercube load states; a status reply's value string must match one of these names exactly.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

public enum JavaWaziStatus {
	LOADED,
	UNLOADED,
	UNAVAILABLE,
	UNKNOWN;
}
