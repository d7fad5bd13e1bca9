/*
 * Static helper that sends a template-based message whose content is the template variables
 * serialized to JSON.
 */
package kd.tdc.tjga.business.application.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;

/**
 * 消息发送服务
 */
public class SendMessageService {

    private SendMessageService() {
    }

    /**
     * 按消息模板发送消息，模板变量以JSON作为内容
     */
    public static void sendTemplateMessage(Long billId, String templateNumber, Long pkId, String entityNumber,
            List<Long> receivers, Map<String, Object> templateVariables) {
        // A null variable map gives null content rather than JSON text; an empty map is still
        // serialized.
        String content = templateVariables == null ? null : SerializationUtils.toJsonString(templateVariables);
        MessageCenterServiceHelper.sendMessage(templateNumber, entityNumber, pkId, receivers, content);
    }
}
