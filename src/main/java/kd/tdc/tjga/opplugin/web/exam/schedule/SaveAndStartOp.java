/*
 * Handles the save and save-and-start operations of an exam schedule bill and registers
 * SaveAndStartValidator for them. Inside the transaction, both keys rebuild the review time text
 * and send the examiner and decider people to the linked assessment application. Save uses node
 * REVIEW_ARRANGE and save-and-start uses REVIEW. Save-and-start also marks the bill ARRANGED,
 * stamps the handler, and creates one examine-assess record per examiner plus one decider-assess
 * record. After the transaction it sends the start messages. With a certification group, people
 * come from the group's member rows; without one, the bos_ fields are used as user ids directly.
 */
package kd.tdc.tjga.opplugin.web.exam.schedule;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.application.CommOrgApplicationService;
import kd.tdc.tdcs.bussiness.application.FieldMapMangerApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService;
import kd.tdc.tjga.business.application.jobassessapply.JobAssessApplicationService;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.business.domain.repository.ExamineAssessRepository;
import kd.tdc.tjga.common.constants.ExamArrangeConstants;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;
import kd.tdc.tjga.opplugin.validator.exam.schedule.SaveAndStartValidator;

/**
 * Stateless apart from the shared service handles, so one instance can process any number of
 * entities in a batch.
 */
public class SaveAndStartOp extends HRDataBaseOp implements ExamArrangeConstants{
    private static final ExamArrangeApplicationService EXAM_ARRANGE_APPLICATION_SERVICE = ServiceFactory.getService(ExamArrangeApplicationService.class);
    private static final JobAssessApplicationService JOB_ASSESS_APPLICATION_SERVICE = ServiceFactory.getService(JobAssessApplicationService.class);
    private static final CommOrgApplicationService COMM_ORG_APPLICATION_SERVICE = ServiceFactory.getService(CommOrgApplicationService.class);
    private static final HrpiService hrpiService = ServiceFactory.getService(HrpiService.class);
    /**
     * Id of the field mapping from tjga_examschedule to tjga_examineassess, passed to
     * FieldMapMangerApplicationService to select which fields are copied.
     */
    private static final long EXAMINE_MAP_ID = 1736348729138714624L;
    /**
     * Id of the field mapping from tjga_examschedule to tjga_deciderassess, used the same way for
     * the single decider record.
     */
    private static final long DECIDER_MAP_ID = 1736982481401520128L;

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The validator is added after the base class validators, so it runs alongside them on
        // both operation keys.
        args.addValidator(new SaveAndStartValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // These fields are read or written in beginOperationTransaction, so they are added to the
        // keys the platform loads onto the data entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("examinestatus", "assessapply", "handler", "handletime",
                "reviewstarttime", "reviewduration", "reviewtime"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        //保存
        if ("save".equals(operationKey)) {
            // Each entity is handled on its own, and each one causes its own call to examArranged
            // for its application.
            for (DynamicObject dataEntity : dataEntities) {
                String status = dataEntity.getString("examinestatus");
                // Only NOT_ARRANGED is moved to NOT_START; any other status, such as ARRANGED, is
                // kept as it is.
                if (ExamArrangeStatusEnum.NOT_ARRANGED.getStatus().equals(status)) {
                    dataEntity.set("examinestatus", ExamArrangeStatusEnum.NOT_START.getStatus());
                }
                countReviewTime(dataEntity);
                updateApplyArranged(dataEntity, AssessNodeEnum.REVIEW_ARRANGE);
            }
        }
        //保存并开始
        if ("saveandstart".equals(operationKey)) {
            // Reloads the bills from the repository by id, giving their stored values rather than
            // the in-memory entities being changed, and these are later used as the copy source
            // for field mapping.
            DynamicObject[] bills = ExamArrangeRepository.load(Arrays.stream(dataEntities).map(
                    item -> item.getLong("id")).toArray());
            //更新前
            Map<Long, DynamicObject> idDyMapping = Arrays.stream(bills).collect(
                    Collectors.toMap(item -> item.getLong("id"), item -> item, (v1, v2) -> v1));
            // User and date are read once, so every entity in the batch gets the same handler and
            // handle time.
            long currUserId = RequestContext.get().getCurrUserId();
            Date currDate = new Date();
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("examinestatus", ExamArrangeStatusEnum.ARRANGED.getStatus());
                dataEntity.set("handler", currUserId);
                dataEntity.set("handletime", currDate);
                countReviewTime(dataEntity);
                updateApplyArranged(dataEntity, AssessNodeEnum.REVIEW);
                // If no stored bill has this id, copyDy is null and is passed on as it is.
                DynamicObject copyDy = idDyMapping.get(dataEntity.getLong("id"));
                genExamAndDecider(dataEntity, copyDy);
            }
        }
    }

    /**
     * Builds the reviewtime text from the start time and a duration in minutes. For example, a
     * start at 09:30 with 90 minutes gives "yyyy-MM-dd 09:30~11:00". A start at 23:30 with 60
     * minutes ends on another day, so both ends are written in full date-time form.
     */
    private void countReviewTime(DynamicObject dataEntity) {
        Date reviewStartTime = dataEntity.getDate("reviewstarttime");
        int reviewDuration = dataEntity.getInt("reviewduration");
        if (!Objects.isNull(reviewStartTime)) {
            // A zero duration yields only the start time, with no range.
            if (reviewDuration == 0 ) {
                dataEntity.set("reviewtime", HRDateTimeUtils.format(reviewStartTime, "yyyy-MM-dd HH:mm"));
            } else {
                Date date = HRDateTimeUtils.addMinute(reviewStartTime, reviewDuration);
                // The day of the end is compared with the day of the start to choose between a
                // full end date-time and a time only.
                if (HRDateTimeUtils.getDay(date) != HRDateTimeUtils.getDay(reviewStartTime)) {
                    dataEntity.set("reviewtime", HRDateTimeUtils.format(reviewStartTime, "yyyy-MM-dd HH:mm") +"~"+ HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm"));
                } else {
                    dataEntity.set("reviewtime", HRDateTimeUtils.format(reviewStartTime, "yyyy-MM-dd HH:mm") +"~"+ HRDateTimeUtils.format(date, "HH:mm"));
                }
            }
        } else {
            // With no start time, a single space is stored rather than leaving the previous text.
            dataEntity.set("reviewtime", " ");
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        //保存并开始
        if ("saveandstart".equals(operationKey)) {
            // Runs after the transaction, so messages are sent only once the ARRANGED status and
            // the generated records have been committed.
            EXAM_ARRANGE_APPLICATION_SERVICE.startSendMessage(args.getDataEntities());
        }
    }

    private void genExamAndDecider(DynamicObject dataEntity,DynamicObject copyDy) {
        List<DynamicObject> examineAssess = formatExamineAssess(dataEntity,copyDy);
        DynamicObject deciderAssess = formatDeciderAssess(dataEntity,copyDy);
        // The examiner list may be empty, in which case an empty array is saved. The decider
        // record is always saved as a single element.
        ExamineAssessRepository.save(examineAssess.toArray(new DynamicObject[]{}));
        DeciderAssessRepository.save(new DynamicObject[]{deciderAssess});
    }

    private List<DynamicObject> formatExamineAssess(DynamicObject dataEntity, DynamicObject copyDy) {
        DynamicObject cerGroupDy = dataEntity.getDynamicObject("cergroup");
        // Without a certification group, the ids in bos_examinermul are stored directly as
        // secuser, with no person lookup.
        if (Objects.isNull(cerGroupDy)) {
            List<Long> examinerCertIds = dataEntity.getDynamicObjectCollection("bos_examinermul")
                    .stream()
                    .map(row -> row.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
            return examinerCertIds.stream().map(row -> {
                DynamicObject examAssess = ExamineAssessRepository.generateEmptyDynamicObject();
                // The mapping collection is fetched again for each examiner. Fields are copied
                // from the stored bill, and the status fields are then set by buildCommonField.
                DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance().getFieldCollectionByFieldMap("tjga_examschedule", "tjga_examineassess", EXAMINE_MAP_ID);
                FieldMapMangerApplicationService.getInstance().copyByFieldMap(copyDy,examAssess,fieldMapCollection);
                buildCommonField(dataEntity, examAssess);
                examAssess.set("secuser", row);
                return examAssess;

            }).collect(Collectors.toList());
        }
        long cerGroupId = cerGroupDy.getLong("id");
        DynamicObjectCollection cerGroup = COMM_ORG_APPLICATION_SERVICE.getCertificationGroupMember(cerGroupId);
        // Member row ids are the keys that examinermul and decider point to. toMap has no merge
        // function, so duplicate member ids throw IllegalStateException.
        Map<Long, DynamicObject> cerMap = cerGroup.stream().collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
        List<Long> examinerCertIds = dataEntity.getDynamicObjectCollection("examinermul")
                .stream()
                .map(row -> row.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        // Unlike updateApplyArranged, this keeps examiners not found in the group, which yields a
        // record with no person or user set.
        return examinerCertIds.stream().map(row -> {
            DynamicObject examAssess = ExamineAssessRepository.generateEmptyDynamicObject();
            DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance().getFieldCollectionByFieldMap("tjga_examschedule", "tjga_examineassess", EXAMINE_MAP_ID);
            // In this branch the mapped fields are copied from the in-memory entity instead of
            // copyDy.
            FieldMapMangerApplicationService.getInstance().copyByFieldMap(dataEntity,examAssess,fieldMapCollection);
            buildCommonField(dataEntity, examAssess);
            DynamicObject cerDyn = cerMap.get(row);
            if (cerDyn != null) {
                // Prefers the person on the committee-member reference. If it is null, the member
                // row's own person is used, and resoer follows the same fallback one level deeper.
                examAssess.set("empresoer",cerDyn.get("ctteeper.person") == null ? cerDyn.get("person"): cerDyn.get("ctteeper.person"));
                examAssess.set("resoer",cerDyn.get("ctteeper.person.person") == null ? cerDyn.get("person.person"): cerDyn.get("ctteeper.person.person"));
                examAssess.set("secuser", cerDyn.get("ctteeper.bosuser"));
                examAssess.set("cttresoer", cerDyn.get("ctteeper"));
                // When the committee member has no system user, the first user found for the
                // employee id in empresoer is used. If none is found, secuser stays null.
                if (cerDyn.get("ctteeper.bosuser") == null) {
                    List<Long> sysIds = hrpiService.getUserIdFromPersonId(examAssess.getLong("empresoer.id"),"employee");
                    if (CollectionUtils.isNotEmpty(sysIds)) {
                        examAssess.set("secuser",sysIds.get(0));
                    }
                }
            }
            return examAssess;
        }).collect(Collectors.toList());
    }

    /**
     * Shared by both record kinds: every generated record starts with status WAIT_EXAM, the same
     * certification group, and bill and audit status "A".
     */
    private void buildCommonField(DynamicObject currModifyDy, DynamicObject beGenDy) {
        beGenDy.set("cergroup", currModifyDy.get("cergroup"));
        beGenDy.set("examinestatus", ExamStatusEnum.WAIT_EXAM.getValue());
        beGenDy.set("billstatus", "A");
        beGenDy.set("auditstatus", "A");
    }

    private DynamicObject formatDeciderAssess(DynamicObject dataEntity,DynamicObject copyDy) {
        DynamicObject deciderAssess = DeciderAssessRepository.generateEmptyDynamicObject();
        DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance().getFieldCollectionByFieldMap("tjga_examschedule", "tjga_deciderassess", DECIDER_MAP_ID);
        FieldMapMangerApplicationService.getInstance().copyByFieldMap(copyDy,deciderAssess,fieldMapCollection);
        buildCommonField(dataEntity, deciderAssess);
        DynamicObject cerGroupDy = dataEntity.getDynamicObject("cergroup");
        // Without a group, bos_decider must be set, because its id is read without a null check
        // and becomes secuser.
        if (Objects.isNull(cerGroupDy)) {
            deciderAssess.set("secuser", dataEntity.getDynamicObject("bos_decider").getLong("id"));
        } else {
            long cerGroupId = cerGroupDy.getLong("id");
            DynamicObjectCollection cerGroup = COMM_ORG_APPLICATION_SERVICE.getCertificationGroupMember(cerGroupId);
            Map<Long, DynamicObject> cerMap = cerGroup.stream().collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
            // Resolves the decider's member row the same way as for examiners. If it is not in the
            // group, only the mapped and common fields are set.
            DynamicObject cerDyn = cerMap.get(dataEntity.getDynamicObject("decider").getLong("id"));
            if (cerDyn != null) {
                deciderAssess.set("empresoer",cerDyn.get("ctteeper.person") == null ? cerDyn.get("person") : cerDyn.get("ctteeper.person"));
                deciderAssess.set("resoer",cerDyn.get("ctteeper.person.person") == null ? cerDyn.get("person.person") : cerDyn.get("ctteeper.person.person"));
                deciderAssess.set("secuser", cerDyn.get("ctteeper.bosuser"));
                deciderAssess.set("cttresoer", cerDyn.get("ctteeper"));
                if (cerDyn.get("ctteeper.bosuser") == null) {
                    List<Long> sysIds = hrpiService.getUserIdFromPersonId(deciderAssess.getLong("empresoer.id"),"employee");
                    if (CollectionUtils.isNotEmpty(sysIds)) {
                        deciderAssess.set("secuser",sysIds.get(0));
                    }
                }
            }
        }
        return deciderAssess;
    }
    /**
     * Builds one map for the decider and one map per examiner, then passes them with the single
     * application id to examArranged. Keys left unset are simply absent from the maps.
     */
    private void updateApplyArranged(DynamicObject dataEntity, AssessNodeEnum assessNodeEnum) {
        DynamicObject cerGroupDy = dataEntity.getDynamicObject("cergroup");
        long applyBillId = dataEntity.getLong("assessapply.id");
        Map<String, Long> deciderPersonMap = new HashMap<>(16);
        List<Map<String, Long>> examinerPersons;
        // Without a group, only examsysuser and resoluteuser are filled, taken directly from the
        // bos_ fields.
        if (Objects.isNull(cerGroupDy)) {
            List<Long> examinerCertIds = dataEntity.getDynamicObjectCollection("bos_examinermul")
                    .stream()
                    .map(row -> row.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
            examinerPersons = examinerCertIds.stream().map(row -> {
                Map<String, Long> map = new HashMap<>(16);
                map.put("examsysuser", row);
                return map;
            }).collect(Collectors.toList());
            deciderPersonMap.put("resoluteuser", dataEntity.getLong("bos_decider.id"));
        } else {
            List<Long> examinerCertIds = dataEntity.getDynamicObjectCollection("examinermul")
                    .stream()
                    .map(row -> row.getLong("fbasedataid.id"))
                    .collect(Collectors.toList());
            long cerGroupId = cerGroupDy.getLong("id");
            DynamicObjectCollection cerGroup = COMM_ORG_APPLICATION_SERVICE.getCertificationGroupMember(cerGroupId);
            Map<Long, DynamicObject> cerMap = cerGroup.stream().collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
            // Examiners whose id is not a member row of the group are dropped here, so the list
            // can be shorter than examinermul.
            examinerPersons = examinerCertIds.stream().filter(row -> cerMap.get(row) != null).map(row -> {
                Map<String, Long> map = new HashMap<>(16);
                DynamicObject entryDy = cerMap.get(row);
                // 0是内部专家  1是外部专家
                if ("0".equals(entryDy.getString("source"))) {
                    map.put("exammem", entryDy.getLong("ctteeper.id"));
                    long bosUserId = entryDy.getLong("ctteeper.bosuser.id");
                    // A zero id means the committee member has no linked system user. Only then
                    // are employeeid and personid added, and a user is looked up by employee id.
                    if (bosUserId == 0) {
                        long empId = entryDy.getLong("ctteeper.person.id");
                        if (empId != 0) {
                            List<Long> sysIds = hrpiService.getUserIdFromPersonId(empId, "employee");
                            if (HRCollUtil.isNotEmpty(sysIds)) {
                                bosUserId = sysIds.get(0);
                            }
                            map.put("employeeid", empId);
                            map.put("personid", entryDy.getLong("ctteeper.person.person.id"));
                        }
                    }
                    // Internal experts always get examsysuser, which stays 0 when neither the
                    // member nor the lookup yields a user.
                    map.put("examsysuser", bosUserId);
                } else {
                    // External experts are resolved through the member row's own person. When that
                    // id is 0, the map stays empty.
                    long empId = entryDy.getLong("person.id");
                    if (empId != 0) {
                        // 非组织内专家员工id
                        map.put("employeeid", empId);
                        // 测评系统的员工也是人员人员id
                        map.put("personid", entryDy.getLong("person.person.id"));
                        List<Long> sysIds = hrpiService.getUserIdFromPersonId(empId, "employee");
                        if (CollectionUtils.isNotEmpty(sysIds)) {
                            map.put("examsysuser", sysIds.get(0));
                        }
                    }

                }
                return map;
            }).collect(Collectors.toList());
            // If the decider is not a member row of the group, deciderPersonMap is sent empty.
            long deciderCertId = dataEntity.getLong("decider.id");
            DynamicObject entryDy = cerMap.get(deciderCertId);
            if (!Objects.isNull(entryDy)) {
                if ("0".equals(entryDy.getString("source"))) {
                    long perId = entryDy.getLong("ctteeper.person.person.id");
                    long bosUserId = entryDy.getLong("ctteeper.bosuser.id");
                    // The decider lookup uses the person id with type "person", while examiners
                    // use the employee id with type "employee".
                    if (bosUserId == 0 && perId != 0) {
                        List<Long> sysIds = hrpiService.getUserIdFromPersonId(perId, "person");
                        if (HRCollUtil.isNotEmpty(sysIds)) {
                            bosUserId = sysIds.get(0);
                        }
                    }
                    deciderPersonMap.put("resolutemem", entryDy.getLong("ctteeper.id"));
                    // For an internal decider, resoluteperson and resoluteuser are put even when
                    // they are 0.
                    deciderPersonMap.put("resoluteperson", perId);
                    deciderPersonMap.put("resoluteuser", bosUserId);
                } else {
                    // 非组织内专家
                    long perId = entryDy.getLong("person.person.id");
                    // For an external decider, nothing is put when the person id is 0, and
                    // resoluteuser is put only if a user is found.
                    if (perId != 0) {
                        // 专用人员
                        deciderPersonMap.put("resoluteperson", perId);
                        // 系统用户
                        List<Long> sysIds = hrpiService.getUserIdFromPersonId(perId, "person");
                        if (CollectionUtils.isNotEmpty(sysIds)) {
                            deciderPersonMap.put("resoluteuser", sysIds.get(0));
                        }
                    }
                }
            }
        }
        // Called once per entity, with a one-element id list and the node chosen by the operation
        // key.
        JOB_ASSESS_APPLICATION_SERVICE.examArranged(Lists.newArrayList(applyBillId), deciderPersonMap, examinerPersons, assessNodeEnum);
    }

}
