package com.ez.internal.id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Identifies an entity of the platform (a project, a resource of a project, an analysis, ...) by the segments that
 * lead to it, outermost first.
 */
public class EZEntityID implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private final List<EZIDSegment> segments = new ArrayList<EZIDSegment>();

	public void addSegment(EZIDSegment segment) {
		segments.add(segment);
	}

	/** Appends every segment of another ID, e.g. the project's segments before a proxy segment. */
	public void addEntitySegments(EZEntityID id) {
		if (id != null) {
			// The segment objects of the other ID are shared, not copied.
			segments.addAll(id.segments);
		}
	}

	/** The first segment of that class (or of a subclass), or null. */
	public <T extends EZIDSegment> T getSegment(Class<T> segmentClass) {
		for (EZIDSegment s : segments) {
			if (segmentClass.isInstance(s)) {
				return segmentClass.cast(s);
			}
		}
		return null;
	}

	public List<EZIDSegment> getSegments() {
		// The live list: changing it changes this ID and its hash code.
		return segments;
	}

	/** A new ID with the same segments. */
	@Override
	public EZEntityID clone() throws CloneNotSupportedException {
		// Shallow copy: only the list is new, and the copy shares the segment objects.
		EZEntityID copy = new EZEntityID();
		copy.segments.addAll(segments);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the segments are equal in the same order, so segments need a matching
		// equals.
		return obj instanceof EZEntityID && segments.equals(((EZEntityID) obj).segments);
	}

	@Override
	public int hashCode() {
		return segments.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (EZIDSegment s : segments) {
			b.append('/').append(s.getName());
		}
		return b.toString();
	}
}
