/*
 * When an assessment plan starts, builds one nomination record for that plan and adds an entry for
 * each talent file whose job grade or job level sequence falls inside any of the plan's assessment
 * ranges. The plan's basedon code decides which dimension is compared and which range bounds are
 * read. The finished nomination is saved, together with its person count, in a single repository
 * call.
 */
package kd.tdc.tjga.business.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.domain.repository.NominationRepository;
import kd.tdc.tjga.common.enums.BasedOnEnum;

/**
 * 评定人员名单服务：计划开始时生成其拟任岗名单
 */
public class EvalPersonListService {

    /**
     * The private constructor keeps the class as a holder of static methods only.
     */
    private EvalPersonListService() {
    }

    /**
     * 按计划的评定范围，把职等（或职级）落在范围内的人才档案生成名单分录
     */
    public static void dosomethingsSynchPlanStart(DynamicObject plan) {
        // Any basedon value other than the LEVEL code, including null, falls back to the grade
        // fields.
        boolean isBasedOnLevel = BasedOnEnum.LEVEL.getCode().equals(plan.getString("basedon"));
        String rankField = isBasedOnLevel ? "joblevel" : "jobgrade";
        String seqField = isBasedOnLevel ? "joblevelseq" : "jobgradeseq";
        // Each range entry stores its bounds as references to the lowest and highest level or
        // grade. Their sequence is read with the same seq field used on the talent file, so both
        // sides compare like with like.
        String lowestField = isBasedOnLevel ? "lowestjoblevel." + seqField : "lowestjobgrade." + seqField;
        String highestField = isBasedOnLevel ? "highestjoblevel." + seqField : "highestjobgrade." + seqField;
        DynamicObjectCollection assessRangeEntries = plan.getDynamicObjectCollection("assessrangeentry");

        // The new nomination gets status 50 and distribution status 0 as fixed codes, linked to
        // the plan by id and named after the plan.
        DynamicObject nomination = NominationRepository.generateEmptyDynamicObject();
        nomination.set("assessplan", plan.getLong("id"));
        nomination.set("name", plan.get("name"));
        nomination.set("status", "50");
        nomination.set("dstributestatus", "0");
        DynamicObjectCollection entries = nomination.getDynamicObjectCollection("entryentity");
        // There is no filter, so every talent file is loaded and only the five listed fields can
        // be read from it.
        DynamicObject[] talentFiles = new HRBaseServiceHelper("tdcs_talentfile")
                .query("id,person,employee,jobgrade,joblevel", null);
        for (DynamicObject talentFile : talentFiles) {
            // A talent file without the chosen grade or level is skipped rather than read as
            // sequence 0.
            if (talentFile.getDynamicObject(rankField) == null) {
                continue;
            }
            int seq = talentFile.getInt(rankField + "." + seqField);
            // Both bounds are inclusive. For example, a range of 3 to 5 admits sequences 3, 4 and
            // 5. A file that matches several ranges is still added once, and a plan with no range
            // entries admits nobody.
            boolean inRange = assessRangeEntries.stream()
                    .anyMatch(range -> range.getInt(lowestField) <= seq && seq <= range.getInt(highestField));
            if (inRange) {
                DynamicObject entry = entries.addNew();
                entry.set("talentfile", talentFile.getLong("id"));
                entry.set("person", talentFile);
                // Every new entry starts with ispush set to false.
                entry.set("ispush", false);
            }
        }
        // The count equals the entries added above. It is 0 when nothing matched, and the
        // nomination is saved all the same.
        nomination.set("personnum", entries.size());
        NominationRepository.save(new DynamicObject[]{nomination});
    }
}
