/*
 * Extends ExprInfo with a list of MethodCallInfo entries, so one expression node can carry the
 * method calls gathered for it. The list is created on the first add, and getMethodCalls returns
 * null before that.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import java.util.ArrayList;
import java.util.List;

public class EICalls extends ExprInfo
{
	public static final String  COPYRIGHT  = "\n\nLicensed Materials - Property of Sample Vendor\n" +
													"5737-B16\n" +
													"\ufffd\ufffd Copyright Sample Vendor Ltd. 2003, 2016.\n" +
													"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
													"restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";

	private List<MethodCallInfo> methodCalls;

	public EICalls(Integer exprId) 
	{
		super(exprId);
	}

	public List<MethodCallInfo> getMethodCalls() 
	{
		return methodCalls;
	}
	
	/**
	 * Appends in the given order and keeps duplicates; a null argument throws from addAll.
	 */
	public void addMethodCalls(List<MethodCallInfo> toAddMethodCalls)
	{
		if(methodCalls == null)
			methodCalls = new ArrayList<MethodCallInfo>();
		methodCalls.addAll(toAddMethodCalls);
	}
	
	public void addMethodCall(MethodCallInfo mcInfo)
	{
		if(methodCalls == null)
			methodCalls = new ArrayList<MethodCallInfo>();
		methodCalls.add(mcInfo);
	}
}
