/*
 * Keeps id and name strings paired one-to-one in two hash maps so that each side can look up the
 * other. The copy constructor builds new maps, so later changes to either mapper leave the other
 * unchanged.
 */
package util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *  Utility class for mapping between internal identifiers and external names.
 */
public class IdMapper implements Serializable {
    public IdMapper() {
        idToName_ = new HashMap();
        nameToId_ = new HashMap();
    }

    public IdMapper(IdMapper source) {
        idToName_ = new HashMap(source.idToName_);
        nameToId_ = new HashMap(source.nameToId_);
    }

    /**
     * Remapping drops stale partners: after map("a","x") and then map("a","y"), name "x" no longer
     * resolves, and a further map("b","y") removes id "a".
     */
    public void map(String id, String name) {
        String oldName = (String)idToName_.put(id, name);
        String oldId = (String)nameToId_.put(name, id);
        if (oldName != null && !oldName.equals(name)) nameToId_.remove(oldName);
        if (oldId != null && !oldId.equals(id)) idToName_.remove(oldId);
    }

    public void removeById(String id) {
        remove(id, getName(id));
    }

    public void removeByName(String name) {
        remove(getId(name), name);
    }

    public String getId(String name) {
        return (String)nameToId_.get(name);
    }

    public String getName(String id) {
        return (String)idToName_.get(id);
    }

    private void remove(String id, String name) {
        idToName_.remove(id);
        nameToId_.remove(name);
    }

    private Map idToName_;
    private Map nameToId_;
}
