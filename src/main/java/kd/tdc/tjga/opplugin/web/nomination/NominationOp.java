/*
 * Operation plugin for nomination bills. It adds a nomination validator and loads the fields that
 * the validator and the domain service read. For the "confirmsend" operation it generates
 * promotion bills from the selected nominations inside the transaction. Once the transaction has
 * finished, it sends reminder messages to the promotion handlers.
 */
package kd.tdc.tjga.opplugin.web.nomination;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;
import kd.tdc.tjga.opplugin.validator.nomination.NominationValidator;

/**
 * 拟任岗定义操作插件
 */
public class NominationOp extends HRDataBaseOp {
    /**
     * 添加自定义校验器
     *
     * @param args
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Keeps the validators registered by the base class and adds the nomination-specific one
        // after them.
        super.onAddValidators(args);
        args.addValidator(new NominationValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args){
        // Appends to the keys the framework already requested, so the entities the plugin receives
        // also carry the nomination header, entry rows and person references.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList( "dstributestatus","assessplan", "entryentity", "pushtime", "personnum", "entryentity.ispush", "entryentity.person", "conpronum", "issueperson", "status", "procondition", "talorg"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String operationKey = args.getOperationKey();
        //拟任岗下发前处理
        if(HRStringUtils.equals(operationKey, "confirmsend")){
            // Promotion bills are saved inside the operation transaction, so a failure there rolls
            // back the whole confirmsend.
            DynamicObject[] bills = args.getDataEntities();
            INominationDomainService.getInstance().savePromotionDys(bills);//拟任岗发行生成晋升单
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        //拟任岗下发后处理
        if(HRStringUtils.equals(operationKey, "confirmsend")){
            // Messages go out only after the transaction completes, so handlers are not notified
            // about promotion bills that were rolled back.
            DynamicObject[] bills = args.getDataEntities();
            INominationDomainService.getInstance().sendMessageToProhandlers(bills);//拟任岗发行后消息提醒
        }
    }
}
