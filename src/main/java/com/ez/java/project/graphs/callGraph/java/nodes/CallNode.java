/*
 * Base class for call-graph nodes. It holds a numeric type tag taken from the constants below, a
 * level, an incomplete flag, entity and statement ids, a node id, and lazily created lists of
 * incoming and outgoing neighbours. Each subclass sets type in its constructor and implements
 * accept to call its own CallNodeVisitor method. Linking works in one direction only: addIncomming
 * and addOutgoing change only this node's own lists, so a caller must link both ends itself.
 */
package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.internal.id.EZEntityID;
import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class CallNode {

    public static final int FILE = 1000;
    public static final int CLASS = 1001;
    public static final int METHOD_DEF = 1002;
    public static final int METHOD_CALL = 1003;
    public static final int INTERFACE = 1004;
    public static final int DATA_SOURCE = 1005;
    public static final int THIRD_PARTY = 1006;
    public static final int ENUM = 1007;
    public static final int JSP_RESOURCE = 11;
    public static final int JS_RESOURCE = 12;
    public static final int JAVA_RESOURCE = 1;
    public static final int XHTML_RESOURCE = 18;

    /**
     * A value of -1 means no level has been assigned yet. Both add methods copy a neighbour's
     * level over it only while it is still -1.
     */
    private int level = -1;
    private boolean incomplete = false;

    private List incomming;
    private List outgoing;

    private EZEntityID entityID;
    private Integer stmtID;
    
    /**
     * This stays at -1 unless a subclass constructor or setType assigns one of the constants.
     */
    protected int type = -1;

    /**
     * Until setId is called, toString prints "[cn:-1]".
     */
    private Integer nodeid = -1;

    /**
     * Null is ignored. If this node is at level -1 and the neighbour is at level 3, this node
     * takes level 3. A neighbour that already equals an entry is not added again, so the list
     * keeps first-insertion order.
     */
    public void addIncomming(CallNode node) {
        if (node == null)
            return;
        // an unleveled node inherits the level of its neighbour
        if (getLevel() == -1)
            setLevel(node.getLevel());

        if (incomming == null)
            incomming = new ArrayList();
        if (!incomming.contains(node))
            incomming.add(node);
    }

    /**
     * Follows the same rules as addIncomming: it ignores null, inherits the level while unset, and
     * skips duplicates by equals.
     */
    public void addOutgoing(CallNode node) {
        if (node == null)
            return;
        if (getLevel() == -1)
            setLevel(node.getLevel());
        if (outgoing == null)
            outgoing = new ArrayList();
        if (!outgoing.contains(node))
            outgoing.add(node);
    }

    /**
     * Returns null, not an empty list, until a non-null node has been added. It returns the field
     * itself, so changes to the result alter this node.
     */
    public List getIncomming() {
        return incomming;
    }

    /**
     * Like getIncomming, this is null before the first addOutgoing call and is the live list after
     * it.
     */
    public List getOutgoing() {
        return outgoing;
    }

    public EZEntityID getEntityID() {
        return entityID;
    }

    public void setEntityID(EZEntityID entityID2) {
        entityID = entityID2;
    }

    public Integer getStmtID() {
        return stmtID;
    }

    public String toString() {
        return new StringBuilder("[cn:").append(this.getId()).append("]").toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public abstract void accept(CallNodeVisitor visitor);

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIncomplete(boolean incomplete) {
        this.incomplete = incomplete;
    }

    public boolean isIncomplete() {
        return this.incomplete;
    }

    public void setId(Integer nodeid) {
        this.nodeid = nodeid;
    }

    public Integer getId() {
        return nodeid;
    }

}
