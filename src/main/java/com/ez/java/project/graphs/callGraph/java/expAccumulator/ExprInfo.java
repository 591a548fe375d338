/*
 * Per-expression record passed through the accumulator callbacks. It holds the expression id, a
 * type name kept in the field name (reached through getExpType and setExpType), a reference id,
 * extern and null flags, an array dimension and a list of annotations. Annotations can be attached
 * one at a time, appended as a copied batch, or replaced wholesale.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import java.util.ArrayList;
import java.util.List;

public class ExprInfo
{
	public static final String  COPYRIGHT  = "\n\nLicensed Materials - Property of Sample Vendor\n" +
													"5737-B16\n" +
													"\ufffd\ufffd Copyright Sample Vendor Ltd. 2003, 2016.\n" +
													"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
													"restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";

	private String name;
	private Integer refId;
	private boolean isExtern = false;
	private boolean isNull = false; 
	private List<AnnotationDetails> annotations;
	/**
	 * Starts at zero, so a node whose dimension was never set reads as 0 rather than null.
	 */
	private Integer dimension = new Integer(0);
	private Integer exprId = null;

	
	public ExprInfo(Integer exprId)
	{
		super();
		this.exprId = exprId;
	}

	public String getExpType() 
	{
		return name;
	}

	public void setExpType(String eType) 
	{
		this.name = eType;
	}

	public Integer getRefId() 
	{
		return refId;
	}

	public void setRefId(Integer refId) 
	{
		this.refId = refId;
	}

	public boolean isNull() 
	{
		return isNull;
	}

	public void setNull(boolean isNull) 
	{
		this.isNull = isNull;
	}

	public boolean isExtern() 
	{
		return isExtern;
	}

	public void setExtern(boolean isExtern) 
	{
		this.isExtern = isExtern;
	}

	public void addAnnotation(AnnotationDetails ad)
	{
		if(this.annotations == null)
		{
			this.annotations = new ArrayList<AnnotationDetails>();
		}
		annotations.add(ad);
	}
	
	public List<AnnotationDetails> getAnnotations()
	{
		return annotations;
	}

	/**
	 * Stores the given list reference itself, so later addAnnotation calls write into the caller's
	 * list; passing null returns the field to its lazily created state.
	 */
	public void setAnnotations(List<AnnotationDetails> annotationList) 
	{
		this.annotations = annotationList;
	}

	/**
	 * Unlike setAnnotations, this copies the entries and always leaves a non-null list, even when
	 * annotationList is null.
	 */
	public void addAnnotations(List<AnnotationDetails> annotationList) 
	{
		if(this.annotations == null)
		{
			annotations = new ArrayList<AnnotationDetails>();
		}
		if(annotationList != null) 
		{
			this.annotations.addAll(annotationList);
		}
	}

	public Integer getDimension()
	{
		return dimension;
	}

	public void setDimension(Integer dimension) 
	{
		this.dimension = dimension;
	}
	
	public Integer getExprId()
	{
		return exprId;
	}
	
}
