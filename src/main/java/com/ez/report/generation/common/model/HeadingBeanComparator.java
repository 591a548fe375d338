package com.ez.report.generation.common.model;

import java.util.Comparator;

/**
 * Orders scores by weight, the heaviest first when descending, then by text.
 */
public class HeadingBeanComparator implements Comparator<HeadingBean> {

	private final boolean descending;

	public HeadingBeanComparator(boolean descending) {
		this.descending = descending;
	}

	@Override
	public int compare(HeadingBean b1, HeadingBean b2) {
		int result = b1.getWeight().compareTo(b2.getWeight());
		if (descending) {
			result = -result;
		}
		// Equal weights are ordered by text ascending, whatever the direction. Texts must be
		// non-null.
		return result != 0 ? result : b1.getText().compareTo(b2.getText());
	}
}
