package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.java.project.graphs.callGraph.java.items.AssertStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.CallMethodItem;
import com.ez.java.project.graphs.callGraph.java.items.ClassItem;
import com.ez.java.project.graphs.callGraph.java.items.DoWhileStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.ExpressionItem;
import com.ez.java.project.graphs.callGraph.java.items.ExpressionStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.FileItem;
import com.ez.java.project.graphs.callGraph.java.items.ForStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.IfStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.LabeledStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.MethodDefItem;
import com.ez.java.project.graphs.callGraph.java.items.ReturnStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.StmtBlockItem;
import com.ez.java.project.graphs.callGraph.java.items.SwitchStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.SynchronizedStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.ThrowStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.TryStmtItem;
import com.ez.java.project.graphs.callGraph.java.items.VariableItem;

/**
 * Visitor interface for <code>CallItem</code>
 * 
 */
public interface CallItemVisitor
{
    /**
     * Visit a <code>ClassItem</code> item.
     */
    public void visitClassItem(ClassItem clsItem);

    /**
     * Visit a <code>MethodDefItem</code> item.
     */
    public void visitMethodDefItem(MethodDefItem methodDef);

    /**
     * Visit a <code>FileItem</code> item.
     */
    public void visitFileItem(FileItem fileItem);

    /**
     * Visit an <code>ExpressionItem</code> item.
     */
    public void visitExpression(ExpressionItem expItem);

    /**
     * Visit a <code>VariableItem</code> item.
     */
    public void visitVariable(VariableItem varItem);

    /**
     * Visit a <code>IfStmtItem</code> item.
     */
    public void visitIfStmt(IfStmtItem ifItem);

    /**
     * Visit a <code>StmtBlockItem</code> item.
     */
    public void visitBlock(StmtBlockItem stmtBlock);

    /**
     * Visit a <code>ReturnStmtItem</code> item.
     */
    public void visitReturnStmt(ReturnStmtItem retItem);

    /**
     * Visit a <code>CallMethodItem</code> item.
     */
    public void visitCallMethod(CallMethodItem mcItem);

    /**
     * Visit a <code>DoWhileStmtItem</code> item.
     */
    public void visitDoWhileStmt(DoWhileStmtItem dwsItem);

    /**
     * Visit a <code>ForStmtItem</code> item.
     */
    public void visitForStmt(ForStmtItem forItem);

    /**
     * Visit a <code>ExpressionStmtItem</code> item.
     */
    public void visitExpressionStmt(ExpressionStmtItem expItem);

    /**
     * Visit a <code>AssertStmtItem</code> item.
     */
    public void visitAssertStmt(AssertStmtItem astmItem);

    /**
     * Visit a <code>TryStmtItem</code> item.
     */
    public void visitTryStmt(TryStmtItem tryItem);

    /**
     * Visit a <code>SwitchStmtItem</code> item.
     */
    public void visitSwitchStmt(SwitchStmtItem swStmtItem);

    /**
     * Visit a <code>ThrowStmtItem</code> item.
     */
    public void visitThrowStmt(ThrowStmtItem throwStmtItem);

    /**
     * Visit a <code>LabeledStmtItem</code> item.
     */
    public void visitLabeledStmt(LabeledStmtItem lstmtItem);

    /**
     * Visit a <code>SynchronizedStmtItem</code> item.
     */
    public void visitSynchronizedStmt(SynchronizedStmtItem synchItem);

}
