/*
 * For the `save` and `saveandstart` operations only, rejects records whose arrangement status has
 * changed since the page was opened, or whose status is not one of not-arranged and not-started.
 * The statuses of all ids are read in one query before the operation key is tested, so the query
 * runs for other keys too, but their records pass with no message.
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
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.common.constants.ExamArrangeConstants;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * @Description 保存/确认启动校验器
 **/
public class SaveAndStartValidator extends HRDataBaseValidator implements ExamArrangeConstants {

    @Override
    public void validate() {
        super.validate();

        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<Long> ids = Arrays.stream(dataEntities).map(row -> row.getDataEntity().getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] examArranges = ExamArrangeRepository.queryExamArranges("id, examinestatus", new QFilter[]{qFilter});
        // Maps each id to its stored `examinestatus`, and `toMap` throws if the same id comes back
        // twice.
        Map<Long, String> statusMap = Arrays.stream(examArranges).collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("examinestatus")));
        // 仅保存、保存并启动时校验单据状态是否已被更新
        String operateKey = this.getOperateKey();

        if ("save".equals(operateKey) || "saveandstart".equals(operateKey)) {

            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                // The status the record carried when it was submitted, which the stale check below
                // compares with the stored one.
                String openStatus = dy.getString("examinestatus");
                // An id missing from the query result falls back to the submitted status, so it
                // passes the stale check and goes straight to the status rule.
                String status = statusMap.getOrDefault(dy.getLong("id"), openStatus);

                if (!openStatus.equals(status)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败，该单据安排状态已更新，请重新打开页面。",
                        "SaveAndStartValidator_1",
                        "tdc-tjga-opplugin"));
                    // Skipping the status rule means a stale record gets only the reopen message,
                    // never both messages.
                    continue;
                }

                // Only a status that matches neither enum value fails here. A record that is fresh
                // and not-started passes, while a fresh record in any later status gets the
                // not-arranged/not-started message.
                if (!ExamArrangeStatusEnum.NOT_ARRANGED.getStatus().equals(status)
                        && !ExamArrangeStatusEnum.NOT_START.getStatus().equals(status)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅可操作评审流程状态为“待安排/待启动”的数据。",
                        "SaveAndStartValidator_0",
                        "tdc-tjga-opplugin"));
                }
            }
        }
    }
}
