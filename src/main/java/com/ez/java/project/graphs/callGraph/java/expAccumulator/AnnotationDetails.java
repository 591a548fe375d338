/*
 * Holds one annotation's name, an integer type code and its elements, which are added one at a
 * time through addAnnotationElem; ExprInfo keeps a list of these.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import java.util.TreeMap;

public class AnnotationDetails 
{
	public static final String  COPYRIGHT  = "\n\nLicensed Materials - Property of Sample Vendor\n" +
													"5737-B16\n" +
													"\ufffd\ufffd Copyright Sample Vendor Ltd. 2003, 2016.\n" +
													"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
													"restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";

	private String name;
	/**
	 * Created on the first addAnnotationElem, so getElements returns null until an element is
	 * added. The TreeMap keeps keys sorted, and a repeated key replaces the earlier entry.
	 */
	private TreeMap<String,String> elements;
	private int type;
	
	public AnnotationDetails(String name, int type)
	{
		super();
		this.name = name;
		this.type = type;
	}

	/**
	 * The first argument becomes the map key and the second its value, so two calls with the same
	 * value string leave only the later member.
	 */
	public void addAnnotationElem(String value, String member) 
	{
		if(elements == null)
		{
			elements = new TreeMap<String, String>();
		}
		elements.put(value, member);
	}

	public String getName() 
	{
		return name;
	}
	
	public int getType()
	{
		return type;
	}
	
	public TreeMap<String,String> getElements() 
	{
		return elements;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnnotationDetails [name=");
		builder.append(name);
		builder.append(", elements=");
		builder.append(elements);
		builder.append("]");
		return builder.toString();
	}
	
}
