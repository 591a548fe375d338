/*
 * Collects, for every expression node, the method calls that occur inside it by merging the call
 * lists of its subexpressions into the new expression's EICalls. Composite callbacks (binary,
 * cast, unary, allocation, array access, conditional and others) only copy child calls into the
 * parent in argument order. methodCall and typeInvocation build a MethodCallInfo, hand it to
 * fillMethodCall, and append it after the calls already gathered from receiver and arguments. Each
 * parent ExprInfo is cast to EICalls, which newExprInfo guarantees for the infos this class
 * creates.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.java.compiler.api.files.FileType;

import java.util.List;

public class MethodCallAccumulator implements AccumulatorIntf {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	/** {@inheritDoc} */
	@Override
	public ExprInfo newExprInfo(Integer exprId) {
		return new EICalls(exprId);
	}

	/**
	 * Null children and empty call lists are skipped, so leaves add nothing. Both arguments are
	 * cast to EICalls, so a different ExprInfo subtype here fails with ClassCastException.
	 */
	private void addMethodCalls(ExprInfo exprInfo, ExprInfo toAddExprInfo) {
		if (toAddExprInfo == null)
			return;

		List<MethodCallInfo> toAddMethodCalls = ((EICalls) toAddExprInfo).getMethodCalls();
		if (toAddMethodCalls == null || toAddMethodCalls.isEmpty())
			return;

		((EICalls) exprInfo).addMethodCalls(toAddMethodCalls);
	}

	/** {@inheritDoc} */
	@Override
	public void binary(ExprInfo newExprInfo, ExprInfo leftExprInfo, ExprInfo rightExprInfo, int operator) {

		// The left operand's calls come before the right operand's, keeping source order in the
		// parent's list.
		addMethodCalls(newExprInfo, leftExprInfo);
		addMethodCalls(newExprInfo, rightExprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void methodCall(ExprInfo newExprInfo, String methName, String retType, Integer methodDefId, ExprInfo receiverExprInfo,
	    List<ExprInfo> argsExprList, Integer clsId, String fileName, int[] bounds, String fullFileName, FileType fileType) {
		MethodCallInfo mcInfo = new MethodCallInfo();
		mcInfo.setRetType(retType);
		mcInfo.setExprId(newExprInfo.getExprId());
		// Without a receiver the MethodCallInfo keeps a null target. With one, the receiver's
		// nested calls are merged first, so for a.b().c(x()) the list reads b, x, c.
		if (receiverExprInfo != null) {
			addMethodCalls(newExprInfo, receiverExprInfo);
			// The target is a fresh EICalls sharing the call's expression id. It takes the
			// receiver's type and annotations but clsId as its ref id and the call expression's
			// extern flag, not the receiver's.
			ExprInfo targetInfo = newExprInfo(newExprInfo.getExprId());
			targetInfo.setExpType(receiverExprInfo.getExpType());
			targetInfo.setRefId(clsId);
			targetInfo.setAnnotations(receiverExprInfo.getAnnotations());
			targetInfo.setExtern(newExprInfo.isExtern());

			mcInfo.setTargetInfo(targetInfo);
		}

		fillMethodCall(mcInfo, newExprInfo, methName, clsId, methodDefId, argsExprList, fileName, bounds, fullFileName, fileType);
	}

	@Override
	public void typeInvocation(ExprInfo newExprInfo, String methName, Integer clsId, Integer methodDefId, List<ExprInfo> argsExprList,
	    String fileName, int[] bounds, String fullFileName, FileType fileType) {
		MethodCallInfo mcInfo = new MethodCallInfo();
		mcInfo.setExprId(newExprInfo.getExprId());

		ExprInfo targetInfo = newExprInfo(newExprInfo.getExprId());
		String tName = newExprInfo.getExpType();
		// An empty or null expression type falls back to the invoked name. For example, type ""
		// with methName "Foo" gives "Foo", which also becomes the return type.
		String type = (tName != null && tName.length() != 0) ? tName : methName;
		targetInfo.setExpType(type);
		targetInfo.setRefId(clsId);
		mcInfo.setTargetInfo(targetInfo);
		targetInfo.setExtern(newExprInfo.isExtern());

		mcInfo.setRetType(type);

		fillMethodCall(mcInfo, newExprInfo, methName, clsId, methodDefId, argsExprList, fileName, bounds, fullFileName, fileType);
	}

	/**
	 * This method fills the given MethodCallInfo with the given parameters
	 * All these parameters are common to {@link #methodCall(ExprInfo, String, String, Integer, ExprInfo, List, Integer, String, int[], String, FileType)}
	 * and {@link #typeInvocation(ExprInfo, String, Integer, Integer, List, String, int[], String, FileType)} 
	 *
	 */
	private void fillMethodCall(MethodCallInfo mcInfo,  ExprInfo newExprInfo, String methName, Integer clsId, Integer methodDefId, List<ExprInfo> argsExprList,
	    String fileName, int[] bounds, String fullFileName, FileType fileType) {
		mcInfo.setMethodCallName(methName);
		mcInfo.setMethodId(methodDefId);
		mcInfo.setFileName(fileName);
		mcInfo.setBounds(bounds);
		mcInfo.setFullFileName(fullFileName);
		mcInfo.setFileType(fileType);
		if (argsExprList != null) {
			int i = 0;
			for (ExprInfo ei : argsExprList) {				
				// Positions are zero-based argument indexes and paramId is always null here. A
				// null argument still gets a Parameter, so the count matches the argument list,
				// but its class name and id stay null.
				Parameter param = new Parameter(i, null);
				if (ei != null) {
					// Calls inside each argument join the parent before the call itself is
					// appended below, so nested calls precede the enclosing one.
					addMethodCalls(newExprInfo, ei);
					param.setClassName(ei.getExpType());
					param.setClassId(ei.getRefId());
				}
				mcInfo.addParameter(param);
				i++;
			}
		}

		((EICalls) newExprInfo).addMethodCall(mcInfo);

	}

	/** {@inheritDoc} */
	@Override
	public void cast(ExprInfo newExprInfo, ExprInfo castExprInfo) {
		addMethodCalls(newExprInfo, castExprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void stringLiteral(ExprInfo newExprInfo, ExprInfo typeInfo, String value) {
		// The type, ref id and extern flag are copied from typeInfo first. A null value, or the
		// text "null", then overwrites the type with that value and flags the expression as null.
		if (typeInfo != null) {
			newExprInfo.setExpType(typeInfo.getExpType());
			newExprInfo.setRefId(typeInfo.getRefId());
			newExprInfo.setExtern(typeInfo.isExtern());
		}
		if (value == null || value.equals("null")) {
			newExprInfo.setExpType(value);
			newExprInfo.setNull(true);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void allocation(ExprInfo newExprInfo, ExprInfo receiverExprInfo, ExprInfo referenceExprInfo, ExprInfo initializerExprInfo) {
		// Calls are merged in the order receiver, reference, then initializer.
		addMethodCalls(newExprInfo, receiverExprInfo);
		addMethodCalls(newExprInfo, referenceExprInfo);
		addMethodCalls(newExprInfo, initializerExprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void variable(ExprInfo newExprInfo, ExprInfo ei) {}

	/** {@inheritDoc} */
	@Override
	public void formalParam(ExprInfo newExprInfo) {}

	/** {@inheritDoc} */
	@Override
	public void field(ExprInfo newExprInfo) {}

	/** {@inheritDoc} */
	@Override
	public void localVariable(ExprInfo newExprInfo) {}

	/** {@inheritDoc} */
	@Override
	public void extension(ExprInfo newExprInfo, ExprInfo extendExprInfo) {
		addMethodCalls(newExprInfo, extendExprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void unary(ExprInfo newExprInfo, ExprInfo theExprInfo, int operator) {
		addMethodCalls(newExprInfo, theExprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void arrayAccess(ExprInfo newExprInfo, ExprInfo receiverExprInfo, ExprInfo dimExprInfo) {
		// Calls in the receiver are gathered before those in the index expression.
		addMethodCalls(newExprInfo, receiverExprInfo);
		addMethodCalls(newExprInfo, dimExprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void arrayInitializer(ExprInfo newExprInfo, ExprInfo exprInfo) {
		addMethodCalls(newExprInfo, exprInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void conditional(ExprInfo newExprInfo, ExprInfo conditionInfo, ExprInfo trueInfo, ExprInfo falseInfo) {
		addMethodCalls(newExprInfo, conditionInfo);
		addMethodCalls(newExprInfo, trueInfo);
		addMethodCalls(newExprInfo, falseInfo);

		// trueInfo and falseInfo are dereferenced without a check, so both must be non-null. The
		// true branch's type wins when set, otherwise the false branch's, and if neither has a
		// type the existing one stays.
		if (trueInfo.getExpType() != null) {
			newExprInfo.setExpType(trueInfo.getExpType());
			newExprInfo.setRefId(trueInfo.getRefId());
		}
		else if (falseInfo.getExpType() != null) {
			newExprInfo.setExpType(falseInfo.getExpType());
			newExprInfo.setRefId(falseInfo.getRefId());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void instanceofExpr(ExprInfo newExprInfo, ExprInfo theExpressionInfo) {
		addMethodCalls(newExprInfo, theExpressionInfo);
	}
}
