/*
 * Writes the outcome of a review arrangement back onto apply bills. For each bill it sets the
 * assessment node and arrangement status, copies the decider fields, and rebuilds the review
 * evaluation entries from the judge list. It then saves every bill in one batch.
 */
package kd.tdc.tjga.business.application.jobassessapply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * 职级评定申报应用服务
 */
public class JobAssessApplicationService {

    /**
     * 评审安排后回写申报单：环节、安排状态、决策人与综合考评分录
     */
    public void examArranged(List<Long> applyIds, Map<String, Long> deciderPersonMap,
            List<Map<String, Long>> examinerPersons, AssessNodeEnum node) {
        DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByFilters(
                "id,assessnode,examarrangestatus,reviewevaluateentry", new QFilter[]{new QFilter("id", "in", applyIds)});
        // Only the REVIEW node marks a bill as arranged; any other node leaves the arrangement as
        // not started.
        String arrangeStatus = node == AssessNodeEnum.REVIEW ? ExamArrangeStatusEnum.ARRANGED.getStatus()
                : ExamArrangeStatusEnum.NOT_START.getStatus();
        for (DynamicObject applyBill : applyBills) {
            applyBill.set("assessnode", node.getValue());
            applyBill.set("examarrangestatus", arrangeStatus);
            // Each map key is used directly as a field name on the bill, and its value is the id
            // stored in that field.
            deciderPersonMap.forEach(applyBill::set);
            DynamicObjectCollection reviewEvaluateEntries = applyBill.getDynamicObjectCollection("reviewevaluateentry");
            // Existing entries are discarded first, so rerunning the arrangement replaces the
            // judge list instead of appending to it.
            reviewEvaluateEntries.clear();
            int seq = 1;
            // Each map becomes one entry with its fields taken from the map, status waiting and
            // seq counting from 1, so two judges give entries with seq 1 and 2. The same judge
            // list is applied to every bill.
            for (Map<String, Long> examinerPerson : examinerPersons) {
                DynamicObject entry = reviewEvaluateEntries.addNew();
                examinerPerson.forEach(entry::set);
                entry.set("examstatus", ExamStatusEnum.WAIT_EXAM.getValue());
                entry.set("seq", seq++);
            }
        }
        ApplyBillRepository.save(applyBills);
    }
}
