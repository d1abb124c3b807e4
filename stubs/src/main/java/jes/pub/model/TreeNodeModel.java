/* Stand-in for the absent in-house framework (jes.pub.model): an ExtJS tree node bean (id, text, iconCls, leaf, other, children). */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Serialised by Jackson through its getters; unset values (e.g. children of a node without children) are
 * left out, so ExtJS loads such a non-leaf node's children on demand. leaf is true unless set otherwise
 * or the node has children.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TreeNodeModel {

    private String id;
    private String text;
    private String iconCls;
    private Boolean leaf;
    private String other;
    private List<TreeNodeModel> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }

    /** The flag given to setLeaf; without one, true exactly when the node has no children. */
    public boolean isLeaf() {
        return leaf != null ? leaf : children == null || children.isEmpty();
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public List<TreeNodeModel> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNodeModel> children) {
        this.children = children;
    }

    /** Appends one child node. */
    public void addChild(TreeNodeModel child) {
        if (children == null) {
            children = new ArrayList<TreeNodeModel>();
        }
        children.add(child);
    }
}
