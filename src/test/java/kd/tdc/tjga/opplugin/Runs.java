/*
 * Wraps the host OperationRunner for tests: load parses a JSON run file from /runs/ on the
 * classpath, run hands the tree's JSON text to OperationRunner, and the returned map is kept as
 * output. The accessors read its "result" map (success flag, messages, successPkIds) and its
 * "tables" map of rows per entity.
 */
package kd.tdc.tjga.opplugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.host.OperationRunner;

/**
 * 测试辅助：读取 runs/ 下的运行文件，经宿主替身运行，读取结果与表数据
 */
final class Runs {

    /**
     * A single mapper parses every run file.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Map returned by OperationRunner; the accessors expect the keys "result" and "tables".
     */
    private final Map<String, Object> output;

    private Runs(Map<String, Object> output) {
        this.output = output;
    }

    /**
     * Parses a new tree on each call, so edits made in one test do not reach another.
     */
    static ObjectNode load(String name) {
        try (InputStream in = Runs.class.getResourceAsStream("/runs/" + name + ".json")) {
            return (ObjectNode) MAPPER.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * toString renders the tree as JSON text; an IOException is rethrown unchecked.
     */
    static Runs run(ObjectNode runFile) {
        try {
            return new Runs(OperationRunner.run(runFile.toString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Runs run(String name) {
        return run(load(name));
    }

    /** 运行文件 data 中某实体的第 index 条记录，用于改写输入 */
    static ObjectNode record(ObjectNode runFile, String entity, int index) {
        // withObjectProperty and withArrayProperty create "data" and the entity array when absent,
        // in which case get(index) returns null.
        return (ObjectNode) runFile.withObjectProperty("data").withArrayProperty(entity).get(index);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> result() {
        return (Map<String, Object>) output.get("result");
    }

    boolean success() {
        // Unboxing throws NullPointerException if the result has no success flag.
        return (Boolean) result().get("success");
    }

    @SuppressWarnings("unchecked")
    List<String> messages() {
        // Joins level and text, e.g. level "Error" and message "x" give "Error:x".
        return ((List<Map<String, Object>>) result().get("messages")).stream()
                .map(message -> message.get("level") + ":" + message.get("message")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> table(String table) {
        // An entity absent from tables gives an empty list.
        return (List<Map<String, Object>>) ((Map<String, Object>) output.get("tables")).getOrDefault(table, List.of());
    }

    /** 表中主键为 id 的记录 */
    Map<String, Object> row(String table, long id) {
        // First row whose id matches, or null when none does.
        return table(table).stream().filter(row -> ((Number) row.get("id")).longValue() == id).findFirst().orElse(null);
    }
}
