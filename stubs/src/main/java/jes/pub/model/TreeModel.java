/* Stand-in for the absent in-house framework (jes.pub.model): a forest of TreeNodeModel nodes, serialised for ExtJS as {"children":[...]}. */
package jes.pub.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * addNode(node, parentId) puts a node at the top level (parentId null) or under the node with that id.
 * Parents may be added after their children. A node whose parent never gets added, or whose parent is
 * itself, stays at the top level. The JSON (Jackson, also given by toString() for page templates) is
 * {"children":[top-level nodes with their children]}.
 */
public class TreeModel {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();
    private final List<String> parentIds = new ArrayList<String>();
    private final Map<String, TreeNodeModel> byId = new HashMap<String, TreeNodeModel>();
    private final Map<String, List<TreeNodeModel>> waiting = new HashMap<String, List<TreeNodeModel>>();

    public void addNode(TreeNodeModel node, String parentId) {
        if (parentId != null && parentId.equals(node.getId())) {
            parentId = null;
        }
        nodes.add(node);
        parentIds.add(parentId);
        if (parentId != null) {
            TreeNodeModel parent = byId.get(parentId);
            if (parent != null) {
                parent.addChild(node);
            } else {
                waiting.computeIfAbsent(parentId, k -> new ArrayList<TreeNodeModel>()).add(node);
            }
        }
        if (node.getId() != null && !byId.containsKey(node.getId())) {
            byId.put(node.getId(), node);
            List<TreeNodeModel> children = waiting.remove(node.getId());
            if (children != null) {
                for (TreeNodeModel child : children) {
                    node.addChild(child);
                }
            }
        }
    }

    /** The top-level nodes, in the order they were added. */
    public List<TreeNodeModel> getChildren() {
        List<TreeNodeModel> top = new ArrayList<TreeNodeModel>();
        for (int i = 0; i < nodes.size(); i++) {
            String parentId = parentIds.get(i);
            if (parentId == null || !byId.containsKey(parentId)) {
                top.add(nodes.get(i));
            }
        }
        return top;
    }

    /** All nodes added, in the order they were added. */
    public Iterator<TreeNodeModel> iterator() {
        return Collections.unmodifiableList(nodes).iterator();
    }

    /** Number of levels of the tree (0 when empty). */
    public int maxLevel() {
        return depth(getChildren());
    }

    private static int depth(List<TreeNodeModel> level) {
        int max = 0;
        if (level != null) {
            for (TreeNodeModel node : level) {
                max = Math.max(max, 1 + depth(node.getChildren()));
            }
        }
        return max;
    }

    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
