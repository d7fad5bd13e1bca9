/*
 * Validates nomination lists when the `confirmsend` operation runs, and other operation keys add
 * no message. One query loads the pushed entries (`ispush` = 1) of all nominations in the batch
 * and groups them by nomination id. Each record then goes through an else-if chain that reports at
 * most one problem. After that chain, `certValidate` runs a certificate check on the person ids of
 * each record's pushed rows, which can add a further message independent of the chain.
 */
package kd.tdc.tjga.opplugin.validator.nomination;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;

public class NominationValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();

        // Sets the validation prefix to the `name` field before any message is raised below.
        validateContext.setValidatePrefix("name");

        String operationKey = this.getOperateKey();

        if (HRStringUtils.equals(operationKey, "confirmsend")) {
            validateConfirmSend();
        }
    }

    private void validateConfirmSend() {
        List<Long> nominationIds = Arrays.stream(this.getDataEntities()).map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("nomination.id", "in", nominationIds);
        qFilter.and(new QFilter("ispush", "=", "1"));
        DynamicObject[] queryNominationsEntry = INominationDomainService.getInstance().queryNominationsEntry(null, qFilter);

        // A nomination with no pushed entries gets no key in this map, so `get` returns null,
        // which the `isEmpty` check in the chain handles.
        Map<Long, List<DynamicObject>> nominationIdToEntryDys = Arrays.stream(queryNominationsEntry)
                .collect(Collectors.groupingBy(dy -> dy.getLong("nomination.id")));
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            List<DynamicObject> nominationsEntrys = nominationIdToEntryDys.get(dy.getLong("id"));
            String dstributestatus = dy.getString("dstributestatus");
            DynamicObject assessPlanDy = dy.getDynamicObject("assessplan");
            String status = dy.getString("status");
            String planStatus = assessPlanDy.getString("planstatus");
            // The branches are tried in order and only the first match is reported.
            // `dstributestatus` "1" is rejected outright. The plan and status checks apply only
            // when it is "0", and any other value goes straight to the entry checks. For example,
            // "0" with plan status "2" and status "50" reports only the plan-ended message.
            if (HRStringUtils.equals(dstributestatus, "1")) {
                // 名单不能重复下发
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("名单不能重复下发。", "NominationValidator_0", "tdc-tjga-opplugin"));
            } else if (HRStringUtils.equals(dstributestatus, "0") &&
                    HRStringUtils.equals(planStatus, "3")) {
                // 评定计划已终止
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("评定计划已终止。", "NominationValidator_1", "tdc-tjga-opplugin"));
            } else if (HRStringUtils.equals(dstributestatus, "0") &&
                    HRStringUtils.equals(planStatus, "2")) {
                // 评定计划已结束
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("评定计划已结束。", "NominationValidator_2", "tdc-tjga-opplugin"));
            } else if (HRStringUtils.equals(dstributestatus, "0") &&
                    !HRStringUtils.equals(status, "50")) {
                // 名单正在生成中，请稍候。
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("名单正在生成中，请稍候。", "NominationValidator_4", "tdc-tjga-opplugin"));
            } else if (CollectionUtils.isEmpty(nominationsEntrys)) {
                // 无可下发员工。
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("无可下发员工", "NominationValidator_3", "tdc-tjga-opplugin"));
            } else if (validateProHandlerEmpty(nominationsEntrys)) {
                // 名单中提名处理人不能为空，请先补充完整。
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("名单中提名处理人不能为空，请先补充完整。", "NominationValidator_5", "tdc-tjga-opplugin"));
            }
        }

        certValidate(this.getDataEntities());
    }

    /**
     * Returns true at the first entry with no `prohandlersys` value. An empty list returns false,
     * but the caller has already caught that case with the isEmpty branch.
     */
    private boolean validateProHandlerEmpty(List<DynamicObject> nominationsEntries) {
        for (DynamicObject dyn : nominationsEntries) {
            if (dyn.getDynamicObject("prohandlersys") == null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Works from each record's in-memory `entryentity` rows filtered on the boolean `ispush`, not
     * from the entries queried above, and it runs for every record even if the chain already
     * rejected it.
     */
    private void certValidate(ExtendedDataEntity[] extendedDataEntities) {
        if (extendedDataEntities == null || extendedDataEntities.length == 0) {
            return;
        }

        Map<ExtendedDataEntity, List<Long>> dataMappingPersonMap = Maps.newHashMap();
        // Records with an empty entry collection never enter the map and so get no certificate
        // call.
        Arrays.stream(extendedDataEntities).forEach(extendedDataEntity -> {
            DynamicObject dy = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entity = dy.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entity)) {
                return;
            }

            // 将所有的人员id从数据中取出
            List<Long> personIdList = entity.stream()
                    .filter(dynamicObject -> dynamicObject.getBoolean("ispush"))
                    .map(dynamic -> dynamic.getDynamicObject("person").getLong("person_id"))
                    .collect(Collectors.toList());
            dataMappingPersonMap.put(extendedDataEntity, personIdList);
        });

        dataMappingPersonMap.forEach((extendedDataEntity, personIdList) -> {
            // A record whose rows have none marked as pushed yields an empty list and is skipped
            // without a call.
            if (CollectionUtils.isEmpty(personIdList)) {
                return;
            }
            // 经过接口校验
            Map<String, Object> certResultMap = TDCSCertCommonHelper.verifyCertByPersonId("326PLYR3VT8A", "tjga_nomination", personIdList);
            // A `NORMAL` state passes. `FORBID` uses `DATA.message` and `FAIL` uses `MSG` as the
            // fatal message. Any other state adds nothing.
            Object state = certResultMap.get("STATE");
            // 等同于校验通过
            if ("NORMAL".equals(state)) {
                return;
            }

            // 证照未通过且有提示
            if ("FORBID".equals(state)) {
                // 获取证照的提示信息 DATA.message
                Map<String, Object> data = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(certResultMap.get("DATA")), Map.class);
                // A missing message still adds a fatal error, just with empty text.
                String message = data.get("message") == null ? "" : data.get("message").toString();
                this.addFatalErrorMessage(extendedDataEntity, message);
                return;
            }

            if ("FAIL".equals(state)) {
                // 获取报错信息，未通过证照的
                String message = certResultMap.get("MSG") == null ? "" : certResultMap.get("MSG").toString();
                this.addFatalErrorMessage(extendedDataEntity, message);
            }
        });
    }
}
