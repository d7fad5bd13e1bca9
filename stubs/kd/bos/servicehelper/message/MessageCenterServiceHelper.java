/*
 * Stand-in for the host platform's message center; not the real one. A sent message is recorded
 * as a row of the store table bos_message.
 */
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

public class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static long sendMessage(String template, String entityNumber, long bizDataId, List<Long> receivers, String content) {
        DynamicObject message = new DynamicObject(new DynamicObjectType("bos_message"));
        message.set("template", template);
        message.set("entity", entityNumber);
        message.set("bizdataid", bizDataId);
        message.set("receivers", new ArrayList<>(receivers));
        message.set("content", content);
        message.set("sender", RequestContext.get().getCurrUserId());
        Store.get().save("bos_message", message);
        return message.getLong("id");
    }
}
