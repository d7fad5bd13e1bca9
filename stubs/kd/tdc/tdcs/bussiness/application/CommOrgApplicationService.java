/*
 * Stand-in for the sibling application's certification-group service; not the real one. A group
 * is a record of the store table tdcs_certgroup whose collection member holds its members.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

public class CommOrgApplicationService {
    public DynamicObjectCollection getCertificationGroupMember(long certGroupId) {
        DynamicObject group = Store.get().load("tdcs_certgroup", certGroupId);
        return group == null ? new DynamicObjectCollection(new DynamicObjectType("member")) : group.getDynamicObjectCollection("member");
    }
}
