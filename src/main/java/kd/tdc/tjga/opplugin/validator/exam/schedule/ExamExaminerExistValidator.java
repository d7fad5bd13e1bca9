/*
 * Reports, as one fatal error per record, every examiner and decider who is not a member of the
 * record's certification group. For each data entity the members of the group in `cergroup` are
 * loaded and turned into a set of person ids. The examiner rows in `entryexam` and then the
 * decider rows in `entrydecide` are checked against that set. The names of non-members go into one
 * shared builder, separated by spaces. Adding each reported id to the set keeps any person from
 * being named twice.
 */
package kd.tdc.tjga.opplugin.validator.exam.schedule;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tdcs.bussiness.application.CommOrgApplicationService;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * @Description 评审安排评委存在性校验器
 **/
public class ExamExaminerExistValidator extends HRDataBaseValidator {
    /**
     * Obtained once when the class loads and shared by every instance and every call to validate.
     */
    private static final CommOrgApplicationService COMM_ORG_APPLICATION_SERVICE = ServiceFactory.getService(CommOrgApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            long cerGroupId = dy.getLong("cergroup.id");

            DynamicObjectCollection cerGroup = COMM_ORG_APPLICATION_SERVICE.getCertificationGroupMember(cerGroupId);
            // Uses `person.person.id` when it is non-zero and otherwise falls back to
            // `ctteeper.person.person.id`. For example, a member row with 0 and 42 contributes 42.
            Set<Long> cerPersonIds = cerGroup.stream().map(row -> row.getLong("person.person.id") == 0L ? row.getLong("ctteeper.person.person.id")
                    : row.getLong("person.person.id")).collect(Collectors.toSet());

            DynamicObjectCollection examEntry = dy.getDynamicObjectCollection("entryexam");

            StringBuilder stringBuilder = new StringBuilder();
            examEntry.forEach(row -> {
                long personId = row.getLong("examper.id");

                // `add` returns true only when the id was absent, so one call both tests for
                // non-membership and records the person. With members {5, 7} and examiner rows 5,
                // 9, 9, only person 9 is named, and only once.
                if (personId != 0L && cerPersonIds.add(personId)) {
                    // A space goes in only before the second and later names, so the list has no
                    // leading separator.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(" ");
                    }

                    stringBuilder.append(row.getString("examper.name"));
                }
            });

            DynamicObjectCollection deciderEntry = dy.getDynamicObjectCollection("entrydecide");
            deciderEntry.forEach(row -> {
                long personId = row.getLong("decideper.id");

                // Same test for deciders. The set is shared with the examiner loop, so a person
                // missing from both tables is named once. Rows with no decider (id 0) are skipped.
                if (personId != 0L && cerPersonIds.add(personId)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(" ");
                    }

                    stringBuilder.append(row.getString("decideper.name"));
                }
            });

            // An empty builder means every named person belongs to the group, so no message is
            // added.
            if (stringBuilder.length() > 0) {
                String msgFormat = ResManager.loadKDString("评委“%s”不存在，请重新选择。",
                        "ExamExaminerExistValidator_0",
                        "tdc-tjga-opplugin");
                // The whole space-separated name list fills the single `%s` slot, so the record
                // gets one message however many people are missing.
                String errorInfo = String.format(Locale.ROOT, msgFormat, stringBuilder);
                this.addFatalErrorMessage(dataEntity, errorInfo);
            }
        }
    }
}
