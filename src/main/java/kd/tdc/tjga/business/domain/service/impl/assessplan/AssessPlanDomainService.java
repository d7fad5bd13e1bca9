/*
 * Changes assessment plan state for the terminate and end operations. Termination marks each plan
 * with status 3 and the reason. It then moves the plans' apply bills that are waiting to apply or
 * processing to terminated, and saves those bills itself. Ending sets status 2, today's end date
 * and an optional effective date. The plans themselves are left for the calling operation to save.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 评定计划领域服务实现
 */
public class AssessPlanDomainService implements IAssessPlanDomainService {

    @Override
    public void terminateAssessPlan(DynamicObject[] plans, String reason) {
        // 计划由操作本身保存
        for (DynamicObject plan : plans) {
            plan.set("planstatus", "3");
            plan.set("terminatereason", reason);
        }
        List<Long> planIds = Arrays.stream(plans).map(plan -> plan.getLong("id")).collect(Collectors.toList());
        QFilter planFilter = new QFilter("assessplan", "in", planIds);
        // Bills already finished or terminated are not selected, so only waiting-to-apply and
        // processing bills change.
        QFilter statusFilter = new QFilter("assessstatus", "in",
                Arrays.asList(AssessStatusEnum.WAITAPPLY.getValue(), AssessStatusEnum.PROCESSING.getValue()));
        // A single query covers the bills of every plan in the batch.
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByFilters("id,assessstatus",
                new QFilter[]{planFilter, statusFilter});
        for (DynamicObject applyBill : applyBills) {
            applyBill.set("assessstatus", AssessStatusEnum.TERMINATED.getValue());
        }
        ApplyBillRepository.save(applyBills);
    }

    @Override
    public void endAssessPlan(DynamicObject[] plans, String effectTime) {
        Date endDate = HRDateTimeUtils.truncateDate(new Date());
        // The text must parse as an ISO year-month-day, or LocalDate.parse throws before any plan
        // is touched; it becomes midnight of that day in the server's default time zone.
        Date effectDate = HRStringUtils.isNotEmpty(effectTime)
                ? Date.from(LocalDate.parse(effectTime).atStartOfDay(ZoneId.systemDefault()).toInstant()) : null;
        for (DynamicObject plan : plans) {
            plan.set("planstatus", "2");
            plan.set("enddate", endDate);
            // An empty or null effect time leaves each plan's existing effecttime unchanged.
            if (effectDate != null) {
                plan.set("effecttime", effectDate);
            }
        }
    }
}
