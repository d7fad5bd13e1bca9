/*
 * The host stand-in's part of running an operation; not part of the real platform. It runs one
 * operation of one entity on the records of a JSON run file:
 * {"user": 1001, "entity": "...", "operation": "...", "plugin": "class name", "ids": [1],
 *  "options": {"name": "text"}, "data": {"entity": [records...]}}
 * and prints one JSON document: the result, then every table of the store after the run.
 */
package kd.bos.host;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.operation.validate.MustInputValidator;

public class OperationRunner {
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: OperationRunner RUNFILE");
            System.exit(2);
        }
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.println(MAPPER.writeValueAsString(run(json)));
    }

    /** Runs the operation of a run file; gives {"result": ..., "tables": ...} as plain maps and lists. */
    public static Map<String, Object> run(String runFileJson) throws IOException {
        JsonNode runFile = MAPPER.readTree(runFileJson);
        String entity = runFile.path("entity").asText();
        String operation = runFile.path("operation").asText();
        RequestContext.get().setCurrUserId(runFile.path("user").asLong());
        Store store = Store.reset();
        for (Iterator<Map.Entry<String, JsonNode>> it = runFile.path("data").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> table = it.next();
            table.getValue().forEach(record -> store.seed(table.getKey(), (DynamicObject) toValue(record, table.getKey())));
        }
        OperateOption option = OperateOption.create();
        runFile.path("options").fields().forEachRemaining(variable ->
                option.setVariableValue(variable.getKey(), variable.getValue().isTextual() ? variable.getValue().asText() : variable.getValue().toString()));

        List<DynamicObject> records = new ArrayList<>();
        runFile.path("ids").forEach(id -> {
            DynamicObject record = store.load(entity, id.asLong());
            if (record != null) {
                records.add(record);
            }
        });
        OperationResult result = new OperationResult();
        runOperation(runFile.path("plugin").asText(), entity, operation, option, records, result);

        Map<String, Object> output = new LinkedHashMap<>();
        Map<String, Object> resultOut = new LinkedHashMap<>();
        resultOut.put("success", result.isSuccess());
        resultOut.put("messages", result.getMessages());
        resultOut.put("successPkIds", result.getSuccessPkIds());
        output.put("result", resultOut);
        Map<String, Object> tables = new LinkedHashMap<>();
        Store.get().getTables().forEach((name, rows) -> {
            List<Object> list = new ArrayList<>();
            rows.values().forEach(row -> list.add(toPlain(row)));
            tables.put(name, list);
        });
        output.put("tables", tables);
        return output;
    }

    private static void runOperation(String pluginClass, String entity, String operation, OperateOption option,
                                     List<DynamicObject> records, OperationResult result) {
        AbstractOperationServicePlugIn plugin;
        try {
            plugin = (AbstractOperationServicePlugIn) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create plug-in " + pluginClass, e);
        }
        plugin.initialize(option, result);
        plugin.onPreparePropertys(new PreparePropertysEventArgs());

        List<AbstractValidator> validators = new ArrayList<>();
        validators.add(new MustInputValidator());
        plugin.onAddValidators(new AddValidatorsEventArgs(records.toArray(new DynamicObject[0]), validators));
        for (AbstractValidator validator : validators) {
            ExtendedDataEntity[] extended = records.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            validator.initialize(extended, entity, operation, option);
            validator.validate();
            Set<DynamicObject> failed = new HashSet<>();
            for (Object[] message : validator.getMessages()) {
                DynamicObject record = ((ExtendedDataEntity) message[0]).getDataEntity();
                result.addMessage(record.getPkValue(), (String) message[1], (String) message[2]);
                failed.add(record);
            }
            if (!failed.isEmpty()) {
                result.setSuccess(false);
                records.removeIf(failed::contains);
            }
        }
        if (records.isEmpty()) {
            result.setSuccess(false);
            return;
        }
        DynamicObject[] dataEntities = records.toArray(new DynamicObject[0]);

        BeforeOperationArgs before = new BeforeOperationArgs(operation, dataEntities);
        plugin.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            result.setSuccess(false);
            return;
        }

        Store store = Store.get();
        Map<String, Map<Long, DynamicObject>> snapshot = store.snapshot();
        try {
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operation, dataEntities, false));
            for (DynamicObject record : dataEntities) {
                if ("delete".equals(operation)) {
                    store.delete(entity, record.getPkValue());
                } else {
                    store.save(entity, record);
                }
            }
        } catch (RuntimeException e) {
            store.restore(snapshot);
            result.setSuccess(false);
            result.addMessage(null, AbstractValidator.ERROR, String.valueOf(e.getMessage()));
            return;
        }
        for (DynamicObject record : dataEntities) {
            result.getSuccessPkIds().add(record.getPkValue());
        }
        try {
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operation, dataEntities));
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.addMessage(null, AbstractValidator.ERROR, String.valueOf(e.getMessage()));
        }
    }

    /** JSON in: objects become records, arrays of objects (and empty arrays) collections, whole numbers Integer or Long. */
    private static Object toValue(JsonNode node, String typeName) {
        if (node.isObject()) {
            DynamicObject record = new DynamicObject(new DynamicObjectType(typeName));
            node.fields().forEachRemaining(field -> record.set(field.getKey(), toValue(field.getValue(), field.getKey())));
            return record;
        }
        if (node.isArray()) {
            if (node.size() == 0 || node.get(0).isObject()) {
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(typeName));
                node.forEach(row -> rows.add((DynamicObject) toValue(row, typeName)));
                return rows;
            }
            List<Object> values = new ArrayList<>();
            node.forEach(value -> values.add(toValue(value, typeName)));
            return values;
        }
        if (node.isIntegralNumber()) {
            return node.canConvertToInt() ? (Object) node.intValue() : (Object) node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isNull() ? null : node.asText();
    }

    /** Records out as maps of their values, dates as yyyy-MM-dd HH:mm:ss text. */
    private static Object toPlain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((name, one) -> map.put(name, toPlain(one)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(one -> list.add(toPlain(one)));
            return list;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros() : value;
    }
}
