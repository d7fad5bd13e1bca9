/*
 * Handles two steps of review arrangement: deleting the schedules of given apply bills, and
 * notifying the people involved when a review starts. For each schedule, startSendMessage reads
 * the apply bill number and builds one localized text. It sends that text to every judge
 * assessment of the bill still waiting for review and to every decider assessment of the schedule,
 * through the private sendMessage helper.
 */
package kd.tdc.tjga.business.application.arrange;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.common.enums.ExamStatusEnum;

/**
 * 评审安排应用服务
 */
public class ExamArrangeApplicationService {

    /**
     * 删除申报单的评审安排
     */
    public void deleteByApply(List<Long> applyIds) {
        ExamArrangeRepository.deleteByFilter(new QFilter[]{new QFilter("assessapply", "in", applyIds)});
    }

    /**
     * 评审开始：给各评委与决策人各发一条消息
     */
    public void startSendMessage(DynamicObject[] schedules) {
        for (DynamicObject schedule : schedules) {
            long applyId = schedule.getLong("assessapply.id");
            // Only billno is loaded; when the bill is not found, the message text stays null and
            // the messages are still sent.
            DynamicObject applyBill = ApplyBillRepository.queryApplyBillById("billno", applyId);
            String billNo = applyBill == null ? null : applyBill.getString("billno");
            String content = billNo == null ? null : ResManager.loadKDString("职级评定评审已开始，申报单编号：{0}，请及时处理。",
                    "ExamArrangeApplicationService_0", "tdc-tjga-business", billNo);
            // Only judge assessments still in the waiting status are notified, so ones already
            // reviewed or terminated get no message.
            DynamicObject[] examineAssesses = ExamineAssessRepository.queryExamineAssess("id,secuser",
                    new QFilter[]{new QFilter("assessapply", "=", applyId),
                        new QFilter("examinestatus", "=", ExamStatusEnum.WAIT_EXAM.getValue())});
            for (DynamicObject examineAssess : examineAssesses) {
                sendMessage("tjga_examineassess", examineAssess, content);
            }
            // Decider assessments are matched by schedule id, not by apply bill as the judge query
            // above is.
            DynamicObject[] deciderAssesses = DeciderAssessRepository.queryDeciderAssess("id,secuser",
                    new QFilter[]{new QFilter("examschedule", "=", schedule.getLong("id"))});
            for (DynamicObject deciderAssess : deciderAssesses) {
                sendMessage("tjga_deciderassess", deciderAssess, content);
            }
        }
    }

    private void sendMessage(String entityNumber, DynamicObject assess, String content) {
        // Reading secuser.id relies on secuser being in the select list, which both queries above
        // include.
        long secUserId = assess.getLong("secuser.id");
        // 没有系统用户的考核不发消息
        if (secUserId == 0L) {
            return;
        }
        // Each message goes to exactly one user and refers to the assessment's own id, so a bill
        // with three waiting judges and one decider yields four messages.
        MessageCenterServiceHelper.sendMessage(entityNumber, entityNumber, assess.getLong("id"),
                Collections.singletonList(secUserId), content);
    }
}
