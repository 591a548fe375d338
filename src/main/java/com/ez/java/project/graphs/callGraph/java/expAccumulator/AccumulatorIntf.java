/*
 * Declares one callback per kind of expression (binary, unary, method call, cast, string literal,
 * allocation, type invocation, variables, fields, array access and initializers, conditional,
 * instanceof), plus a factory for ExprInfo nodes keyed by expression id. Each callback takes the
 * ExprInfo for the expression itself first, followed by ExprInfo values for its parts. The call
 * and type-invocation callbacks also carry an owner, descriptor strings, variable ids and the
 * FileType of the source.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.java.compiler.api.files.FileType;

import java.util.List;

public interface AccumulatorIntf 
{
	public ExprInfo newExprInfo(Integer exprId);

	public void binary(ExprInfo expr, ExprInfo l, ExprInfo r, int op);
	public void methodCall(ExprInfo expr, String owner, String name, Integer variableId, ExprInfo returnType, List<ExprInfo> args, Integer exprId, String descr, int[] variables, String desc, FileType fo);
	public void cast(ExprInfo expr, ExprInfo otype);
	public void stringLiteral(ExprInfo expr, ExprInfo literalExpr, String literal);
	public void allocation(ExprInfo expr, ExprInfo typeInfo, ExprInfo argsInfo, ExprInfo eBody);
	public void typeInvocation(ExprInfo expr, String id, Integer scopeId, Integer scopekind, List<ExprInfo> argsId, String owner, int[] variables, String desc, FileType fo);
	public void variable(ExprInfo expr, ExprInfo initExp);
	public void formalParam(ExprInfo expr);
	public void localVariable(ExprInfo expr);
	public void field(ExprInfo expr);
	public void extension(ExprInfo expr, ExprInfo left);
	public void unary(ExprInfo expr, ExprInfo left, int op);
	public void arrayAccess(ExprInfo expr, ExprInfo access, ExprInfo index);
	public void arrayInitializer(ExprInfo expr, ExprInfo inits);
	public void conditional(ExprInfo expr, ExprInfo cond, ExprInfo th, ExprInfo eh);
	public void instanceofExpr(ExprInfo expr, ExprInfo iof);
	
}
