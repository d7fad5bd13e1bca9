/*
 * Copies the assessment results of apply bills into assessment records, keeping one record per
 * bill. It loads the bills and any records that already point at them. Each bill reuses its
 * existing record or gets a new one, both are filled the same way, and all records are saved in
 * one call.
 */
package kd.tdc.tjga.business.application.service.tjgarecord;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;

/**
 * 职级评定记录同步服务
 */
public class TJGARecordService {

    /**
     * Each service instance holds its own helper bound to the record entity.
     */
    private final HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("tjga_record");

    /**
     * 将申报单的评定结果同步为评定记录，已有记录则原地更新
     */
    public void sync(List<Long> applyIds) {
        // Only bills that exist come back, so ids that match no bill produce no record. When
        // several existing records point at one bill, the merge function keeps the first, and only
        // that one is updated.
        DynamicObject[] applyDys = ApplyBillRepository.queryApplyBillByFilters(
                "id,person,assessplan,assessresult,jobgrade,joblevel", new QFilter[]{new QFilter("id", "in", applyIds)});
        // k:申报单id，v:已有评定记录
        Map<Long, DynamicObject> applyIdToRecordMap = Arrays.stream(recordHelper.query("id,applybill",
                        new QFilter[]{new QFilter("applybill", "in", applyIds)}))
                .collect(Collectors.toMap(dy -> dy.getLong("applybill.id"), Function.identity(), (k1, k2) -> k1));
        Date now = new Date();
        // The output array is aligned with the bills by index: one record per bill, whether reused
        // or new.
        DynamicObject[] recordDys = new DynamicObject[applyDys.length];
        for (int index = 0; index < applyDys.length; index++) {
            DynamicObject applyDy = applyDys[index];
            long applyId = applyDy.getLong("id");
            DynamicObject recordDy = applyIdToRecordMap.get(applyId);
            if (recordDy == null) {
                // A new record starts empty; every field below is written for new and reused
                // records alike, so a resync overwrites earlier values.
                recordDy = recordHelper.generateEmptyDynamicObject();
            }
            recordDy.set("applybill", applyId);
            // References are copied as ids read from the loaded bill's related objects.
            recordDy.set("person", applyDy.get("person.id"));
            recordDy.set("assessplan", applyDy.get("assessplan.id"));
            recordDy.set("assessresult", applyDy.getString("assessresult"));
            recordDy.set("jobgrade", applyDy.get("jobgrade.id"));
            recordDy.set("joblevel", applyDy.get("joblevel.id"));
            // Every record written by one call shares the same sync time.
            recordDy.set("synctime", now);
            recordDys[index] = recordDy;
        }
        recordHelper.save(recordDys);
    }
}
