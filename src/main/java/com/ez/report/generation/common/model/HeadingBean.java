package com.ez.report.generation.common.model;

/**
 * An entry of a report's scores page: a heading (its level, text and anchor), the anchor of its score and its
 * weight, the number of rows it counts.
 */
public class HeadingBean {

	/**
	 * Levels for headingType. The constructor takes any int and does not check it against these.
	 */
	public static final int HEADING_ONE = 1;
	public static final int HEADING_TWO = 2;
	public static final int HEADING_THREE = 3;

	private final int headingType;
	private final String text;
	private final String reference;
	private final String scoreReference;
	/**
	 * May be null; the constructor passes it through as given.
	 */
	private Integer pageIndex;
	/**
	 * Never null, since the constructor and setWeight both box an int. HeadingBeanComparator
	 * relies on this when it compares weights.
	 */
	private Integer weight;

	public HeadingBean(int headingType, String text, String reference, String scoreReference, Integer pageIndex,
			int weight) {
		this.headingType = headingType;
		this.text = text;
		this.reference = reference;
		this.scoreReference = scoreReference;
		this.pageIndex = pageIndex;
		this.weight = Integer.valueOf(weight);
	}

	public int getHeadingType() {
		return headingType;
	}

	public String getText() {
		return text;
	}

	public String getReference() {
		return reference;
	}

	public String getScoreReference() {
		return scoreReference;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = Integer.valueOf(weight);
	}
}
