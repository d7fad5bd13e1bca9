/*
 * Queries nomination lists and their entry rows, and carries out list distribution.
 * savePromotionDys takes each list's entry rows marked for pushing and groups them by promotion
 * handler. It creates one promotion bill per handler holding copies of those rows, marks the list
 * distributed and saves all new promotions together. The lists are left for the calling operation
 * to save. sendMessageToProhandlers then finds the saved promotions of the same lists and sends
 * each handler a message naming the list.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.domain.repository.NominationRepository;
import kd.tdc.tjga.business.domain.repository.PromotionRepository;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;

/**
 * 拟任岗名单领域服务实现
 */
public class NominationDomainService implements INominationDomainService {

    /**
     * Entry rows are a separate entity, queried directly instead of through NominationRepository.
     */
    private static final HRBaseServiceHelper NOMINATION_ENTRY_HELPER = new HRBaseServiceHelper("tjga_nominationentry");

    @Override
    public DynamicObject[] queryNominations(String selectFields, QFilter filter) {
        return NominationRepository.queryNominations(selectFields, new QFilter[]{filter});
    }

    @Override
    public DynamicObject[] queryNominationsEntry(String selectFields, QFilter filter) {
        return NOMINATION_ENTRY_HELPER.query(selectFields, new QFilter[]{filter});
    }

    @Override
    public void savePromotionDys(DynamicObject[] lists) {
        // Issuer and push time are taken once, so every list in the batch records the same values.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> promotions = new ArrayList<>(16);
        for (DynamicObject list : lists) {
            // 下发的人员按提名处理人分组，每个处理人一张晋升单
            Map<Long, List<DynamicObject>> handlerIdToRows = list.getDynamicObjectCollection("entryentity").stream()
                    .filter(row -> row.getBoolean("ispush"))
                    .collect(Collectors.groupingBy(row -> row.getLong("prohandlersys.id"), LinkedHashMap::new,
                            Collectors.toList()));
            // The LinkedHashMap grouping keeps handlers in the order of their first pushed row.
            // For example, pushed rows for handlers A, B, A give two promotions: A with two rows,
            // then B with one.
            handlerIdToRows.forEach((handlerId, rows) -> {
                DynamicObject promotion = PromotionRepository.generateEmptyDynamicObject();
                promotion.set("assessplan", list.getLong("assessplan.id"));
                promotion.set("nomination", list.getLong("id"));
                promotion.set("prohandlersys", handlerId);
                promotion.set("prostatus", "10");
                DynamicObjectCollection promotionEntries = promotion.getDynamicObjectCollection("entryentity");
                for (DynamicObject row : rows) {
                    // Clearing id on the copy keeps the list row's id from being carried into the
                    // promotion entry.
                    DynamicObject promotionEntry = row.copy();
                    promotionEntry.set("id", null);
                    promotionEntries.add(promotionEntry);
                }
                promotions.add(promotion);
            });
            // 名单由操作本身保存
            list.set("dstributestatus", "1");
            // A list with no pushed rows yields no promotion but is still marked distributed with
            // this time and issuer.
            list.set("pushtime", now);
            list.set("issueperson", currUserId);
        }
        // Promotions from every list are saved in one call after the loop; if no row anywhere is
        // pushed, an empty array is passed.
        PromotionRepository.save(promotions.toArray(new DynamicObject[0]));
    }

    @Override
    public void sendMessageToProhandlers(DynamicObject[] lists) {
        // Lists are indexed by id, with duplicates keeping the first, so each promotion can look
        // up its list's name.
        Map<Long, DynamicObject> idToLists = Arrays.stream(lists)
                .collect(Collectors.toMap(list -> list.getLong("id"), Function.identity(), (v1, v2) -> v1));
        // Promotions are read back from storage by list id, so this must run after
        // savePromotionDys has saved them. It also picks up any promotions created for these lists
        // by earlier distributions.
        DynamicObject[] promotions = PromotionRepository.queryByQFilter("id,prohandlersys,nomination",
                new QFilter[]{new QFilter("nomination", "in", idToLists.keySet())});
        for (DynamicObject promotion : promotions) {
            // The query filters on these list ids, so every returned promotion finds its list in
            // the map.
            String listName = idToLists.get(promotion.getLong("nomination.id")).getString("name");
            String content = ResManager.loadKDString("拟任岗名单“{0}”已下发，请处理晋升单。",
                    "NominationDomainService_0", "tdc-tjga-business", listName);
            // One message per promotion, to its single handler; a handler with promotions in two
            // lists gets two messages.
            MessageCenterServiceHelper.sendMessage("tjga_promotion", "tjga_promotion", promotion.getLong("id"),
                    Collections.singletonList(promotion.getLong("prohandlersys.id")), content);
        }
    }
}
