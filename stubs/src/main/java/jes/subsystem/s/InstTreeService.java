/* Stand-in for the absent in-house framework (jes.subsystem.s): trees and lists of the institutions the signed-in user holds authority for. */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.entity.Inst;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstTreeService {

    @Autowired
    private InstMapper instMapper;

    @Autowired
    private AuthorityService authorityService;

    /**
     * The institutions the user holds authority for in ssId, each under its nearest authorised ancestor
     * (top level when there is none); text "[id]short name".
     */
    public TreeModel makeAuthorityTree(String ssId) {
        TreeModel tree = new TreeModel();
        Login login = LoginManager.getLogin();
        if (login == null) {
            return tree;
        }
        Set<String> authorised = login.getInstAuthority(authorityService, ssId);
        Map<String, Inst> banks = Login.getCachedBank(instMapper);
        Map<String, String> parents = new LinkedHashMap<String, String>();
        Set<String> withChildren = new HashSet<String>();
        for (Inst inst : banks.values()) {
            if (authorised.contains(inst.getInstId())) {
                String parent = nearestAuthorisedAncestor(inst, banks, authorised);
                parents.put(inst.getInstId(), parent);
                if (parent != null) {
                    withChildren.add(parent);
                }
            }
        }
        for (Map.Entry<String, String> entry : parents.entrySet()) {
            Inst inst = banks.get(entry.getKey());
            TreeNodeModel node = new TreeNodeModel();
            node.setId(inst.getInstId());
            String name = inst.getInstSmpName() == null || inst.getInstSmpName().isEmpty() ? inst.getInstName() : inst.getInstSmpName();
            node.setText("[" + inst.getInstId() + "]" + name);
            node.setIconCls("star-full-icon");
            node.setLeaf(!withChildren.contains(inst.getInstId()));
            tree.addNode(node, entry.getValue());
        }
        return tree;
    }

    /** The legal-person institutions (LEGAL_PERSON_FLAG 'Y') the signed-in user holds authority for in any subsystem. */
    public List<Inst> getAuthorityLpInstByUserId() {
        List<Inst> result = new ArrayList<Inst>();
        String userId = LoginManager.getUserId();
        if (userId == null) {
            return result;
        }
        Set<String> authorised = new HashSet<String>(JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DISTINCT INST_ID FROM jes_inst_authority WHERE USER_ID=?", String.class, userId));
        for (Inst inst : Login.getCachedBank(instMapper).values()) {
            if ("Y".equals(inst.getLegalPersonFlag()) && authorised.contains(inst.getInstId())) {
                result.add(inst);
            }
        }
        return result;
    }

    private static String nearestAuthorisedAncestor(Inst inst, Map<String, Inst> banks, Set<String> authorised) {
        Set<String> seen = new HashSet<String>();
        seen.add(inst.getInstId());
        String parentId = inst.getParentInstId();
        while (parentId != null && seen.add(parentId)) {
            if (authorised.contains(parentId)) {
                return parentId;
            }
            Inst parent = banks.get(parentId);
            parentId = parent == null ? null : parent.getParentInstId();
        }
        return null;
    }
}
