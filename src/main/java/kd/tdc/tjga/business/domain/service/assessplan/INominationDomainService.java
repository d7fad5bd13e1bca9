/*
 * Contract for querying nomination lists and their entries and for distributing lists.
 * savePromotionDys creates the promotion bills, and sendMessageToProhandlers finds promotions by
 * list id, so it reaches handlers only after those bills are saved.
 */
package kd.tdc.tjga.business.domain.service.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 拟任岗名单领域服务
 */
public interface INominationDomainService {

    static INominationDomainService getInstance() {
        return ServiceFactory.getService(INominationDomainService.class);
    }

    DynamicObject[] queryNominations(String selectFields, QFilter filter);

    /**
     * 查询名单分录，每行带其名单nomination
     */
    DynamicObject[] queryNominationsEntry(String selectFields, QFilter filter);

    /**
     * 名单下发：按提名处理人生成晋升单，并将名单置为已下发
     */
    void savePromotionDys(DynamicObject[] lists);

    /**
     * 名单下发后提醒各晋升单处理人
     */
    void sendMessageToProhandlers(DynamicObject[] lists);
}
