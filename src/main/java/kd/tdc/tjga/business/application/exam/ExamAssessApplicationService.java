/*
 * Terminates the judge assessments of given apply bills that are still waiting for review, stamps
 * who did it and when, and saves them in one batch.
 */
package kd.tdc.tjga.business.application.exam;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.common.enums.ExamStatusEnum;

/**
 * 评委考核应用服务
 */
public class ExamAssessApplicationService {

    /**
     * 申报单下待考核的评委考核置为已终止
     */
    public void terminatedByApply(List<Long> applyIds, DynamicObject user) {
        // The select list covers exactly the three fields changed in the loop below.
        DynamicObject[] examineAssesses = ExamineAssessRepository.queryExamineAssess("id,examinestatus,handler,handletime",
                new QFilter[]{new QFilter("assessapply", "in", applyIds),
                    new QFilter("examinestatus", "=", ExamStatusEnum.WAIT_EXAM.getValue())});
        // Without an explicit user, the handler is the current request's user; otherwise the user
        // object's id is used.
        long handlerId = user == null ? RequestContext.get().getCurrUserId() : user.getLong("id");
        // One timestamp is shared by every row, so the whole batch shows the same handle time.
        Date now = new Date();
        for (DynamicObject examineAssess : examineAssesses) {
            examineAssess.set("examinestatus", ExamStatusEnum.ALREADY_TERMINATE.getValue());
            examineAssess.set("handler", handlerId);
            examineAssess.set("handletime", now);
        }
        ExamineAssessRepository.save(examineAssesses);
    }
}
