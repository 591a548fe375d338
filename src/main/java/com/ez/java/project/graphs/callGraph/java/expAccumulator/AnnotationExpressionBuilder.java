/*
 * Specializes ExpressionBuilder for annotation expressions by overriding how reference and literal
 * expressions become ExprInfo nodes. Each override queries rows for one expression id over the
 * connection from builder.getDBConnection(), keeps only a name or a literal's text as the
 * expression type, and closes its statement in finally. Errors are logged rather than thrown, so
 * callers get a null or partly filled result instead of an exception.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.project.graphs.callGraph.java.CallGraphBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationExpressionBuilder extends ExpressionBuilder
{
	public static final String  COPYRIGHT  = "\n\nLicensed Materials - Property of Sample Vendor\n" +
													"5737-B16\n" +
													"\ufffd\ufffd Copyright Sample Vendor Ltd. 2003, 2016.\n" +
													"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
													"restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";

    private final static Logger L = LoggerFactory.getLogger(AnnotationExpressionBuilder.class);
	
	
	public AnnotationExpressionBuilder(AccumulatorIntf accumulator, CallGraphBuilder builder) 
	{
		super(accumulator, builder);
	}
	
	/**
	 * Returns an ExprInfo typed by the reference's simple name only when its context is a type
	 * invocation or a function call. Any other context, a missing reference row, or a query error
	 * yields null.
	 */
	@Override
	protected ExprInfo processReferenceExpression(int refExpId)
	{
		ExprInfo newExprInfo = null;
		PreparedStatement stmt = null;
		
		try
		{
			Connection conn = builder.getDBConnection();
			
			// The outer join to refarguments can produce one row per argument, and although many
			// columns are selected, only sname and context are read below.
			stmt = conn
					.prepareStatement("SELECT  refnames.sname, refnames.sequence, referrences.receiverid, referrences.context, referrences.dimension, "
								      + "                      referrences.isclass, referrences.isqualifiedthis, referrences.scopeid, referrences.scopekind, referrences.line, "
	                                  + "                      packages.qname, referrences.referableid, refarguments.argumentid, refarguments.sequence AS Expr1, expressions.metadataid, "
	                                  + "                      expressions.fileid, referables.referablekind FROM " 
	                                  + "        refnames RIGHT OUTER JOIN "
	                                  + "                      referrences ON refnames.referenceid = referrences.referenceid RIGHT OUTER JOIN "
	                                  + "                      packages ON packages.referableid = referrences.packageid LEFT OUTER JOIN "
	                                  + "                      refarguments ON referrences.referenceid = refarguments.referenceid INNER JOIN "
	                                  + "                      expressions ON expressions.expressionid = referrences.referenceid LEFT OUTER JOIN "
	                                  + "                      referables ON referrences.referableid = referables.referableid WHERE     (referrences.referenceid = ?)");
			
			stmt.setObject(1, refExpId);
			ResultSet rs = stmt.executeQuery();
			String refName = null;
			int refCtx = -1;
			// When several rows come back, the last row's name and context win. With no rows,
			// refCtx stays -1 and no node is built.
			while(rs.next())
			{
				refName = rs.getString(1);
				refCtx = rs.getInt(4);
			}
			
			if(refCtx >= 0)
			{
				// The stored number is used as an ordinal of EZJReferenceContext, so 0 maps to its
				// first constant. A number past the last constant throws, and the catch turns that
				// into a logged error with a null result.
				EZJReferenceContext ctx  =  EZJReferenceContext.values()[refCtx];
				
				switch(ctx)
				{
					case TYPE_INVOCATION :
					case FUNCTION_CALL :
						newExprInfo = new ExprInfo(refExpId);
						newExprInfo.setExpType(refName);
						break;
					default :
						break;
				}	
			}
		}
		catch(Exception ex)
		{
			L.error("error at processing reference expression "+refExpId, ex);
		}
		finally
		{
			closeStatement(stmt);
		}
		
		return newExprInfo;
	}
	
	/**
	 * Unlike the reference case, this always returns a new ExprInfo for exprId. Its type holds the
	 * literal column's text (not typeid), or null when there is no row or the query fails.
	 */
	@Override
	protected ExprInfo processLiteralExpression(int exprId)
	{
		ExprInfo newExprInfo = null;
		String value = null;
		PreparedStatement stmt = null;
		try
		{
			Connection conn = builder.getDBConnection();
			stmt = conn
					.prepareStatement("SELECT  literalexpressions.typeid, literalexpressions.literal as value FROM literalexpressions "
									  + "WHERE (literalexpressions.expressionid = ?)");
			stmt.setObject(1, exprId);
			ResultSet rs = stmt.executeQuery();
			while(rs.next())
			{
				value = rs.getString(2);
			}
		}
		catch(Exception ex)
		{
			L.error("error at processing literal expression "+exprId, ex);
		}
		finally
		{
			closeStatement(stmt);
		}
		newExprInfo = new ExprInfo(exprId);
		newExprInfo.setExpType(value);
		return newExprInfo;
	}
}
