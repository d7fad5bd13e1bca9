/*
 * Blocks the operation for any exam arrangement whose review status is neither not-arranged nor
 * not-started. The stored status of every entity in the batch is read with a single query, and the
 * record's own `examinestatus` is used only when the query returns no row for its id. A status
 * changed elsewhere after the page was loaded is therefore what gets checked.
 */
package kd.tdc.tjga.opplugin.validator.exam.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/** 
 * @Description 评审安排全局校验器
 **/
public class ExamScheduleValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        // The ids of all entities are collected so that one `in` query covers the whole batch
        // instead of one query per record.
        List<Long> ids = Arrays.stream(this.getDataEntities()).map(row -> row.getDataEntity().getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] examArranges = ExamArrangeRepository.queryExamArranges("id, examinestatus", new QFilter[]{qFilter});
        // `Collectors.toMap` throws `IllegalStateException` if the same id comes back twice.
        Map<Long, String> statusMap = Arrays.stream(examArranges).collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("examinestatus")));
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // The stored status takes priority, and the value carried on the submitted record is
            // only the fallback.
            String status = statusMap.get(dy.getLong("id")) == null ? 
                dy.getString("examinestatus") : statusMap.get(dy.getLong("id"));

            if (!HRStringUtils.equals(status, ExamArrangeStatusEnum.NOT_ARRANGED.getStatus())
                && !HRStringUtils.equals(status, ExamArrangeStatusEnum.NOT_START.getStatus())
            ) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅可操作评审流程状态为”待安排/待启动“的数据。",
                    "ExamScheduleValidator_0",
                    "tdc-tjga-opplugin"));
            }
        }
    }
}
