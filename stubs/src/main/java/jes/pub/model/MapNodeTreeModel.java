/* Stand-in for the absent in-house framework (jes.pub.model): an ExtJS tree whose nodes are plain maps, serialised as {"children":[...]}. */
package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes are maps; a node's id is its value under the key given to the constructor. addNode(node, parentId)
 * puts a node at the top level (parentId null) or into the "children" list of the node with that id.
 * Parents may be added after their children; a node whose parent never gets added stays at the top level.
 */
public class MapNodeTreeModel {

    private static final String CHILDREN = "children";

    private final String idKey;
    private final List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
    private final List<String> parentIds = new ArrayList<String>();
    private final Map<String, Map<String, Object>> byId = new HashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> waiting = new HashMap<String, List<Map<String, Object>>>();

    public MapNodeTreeModel(String idKey) {
        this.idKey = idKey;
    }

    public void addNode(Map<String, Object> node, String parentId) {
        Object id = node.get(idKey);
        String nodeId = id == null ? null : id.toString();
        if (parentId != null && parentId.equals(nodeId)) {
            parentId = null;
        }
        nodes.add(node);
        parentIds.add(parentId);
        if (parentId != null) {
            Map<String, Object> parent = byId.get(parentId);
            if (parent != null) {
                children(parent).add(node);
            } else {
                waiting.computeIfAbsent(parentId, k -> new ArrayList<Map<String, Object>>()).add(node);
            }
        }
        if (nodeId != null && !byId.containsKey(nodeId)) {
            byId.put(nodeId, node);
            List<Map<String, Object>> early = waiting.remove(nodeId);
            if (early != null) {
                children(node).addAll(early);
            }
        }
    }

    /** Sets "leaf" (no children) and "iconCls" (nonLeafIconCls or leafIconCls) on every node. */
    public void resetLeaf(String nonLeafIconCls, String leafIconCls) {
        for (Map<String, Object> node : nodes) {
            Object children = node.get(CHILDREN);
            boolean leaf = !(children instanceof List) || ((List<?>) children).isEmpty();
            node.put("leaf", leaf);
            node.put("iconCls", leaf ? leafIconCls : nonLeafIconCls);
        }
    }

    /** The top-level nodes, in the order they were added. */
    public List<Map<String, Object>> getChildren() {
        List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < nodes.size(); i++) {
            String parentId = parentIds.get(i);
            if (parentId == null || !byId.containsKey(parentId)) {
                top.add(nodes.get(i));
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> node) {
        Object children = node.get(CHILDREN);
        if (!(children instanceof List)) {
            children = new ArrayList<Map<String, Object>>();
            node.put(CHILDREN, children);
        }
        return (List<Map<String, Object>>) children;
    }
}
