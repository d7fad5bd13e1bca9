/*
 * Exercises the tjga operation plugins end to end: each test loads a JSON run file through Runs,
 * edits its records or retargets it to another entity, plugin class, operation and id list, runs
 * it through the host OperationRunner, and checks the success flag, messages, successful primary
 * keys and resulting tables. Each test starts from a fresh load, so edits to the JSON tree last
 * only within that test, and several tests reuse one edited tree across successive runs. One test
 * also drives NominationOp directly against the host Store after a run has filled it, calling its
 * transaction events in order.
 */
package kd.tdc.tjga.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.opplugin.web.nomination.NominationOp;

/**
 * 审批单、评定计划、拟任岗名单、晋升单与设置表单的作业
 */
class PlanApprovalSettingJobsTest {

    /**
     * Prefix joined to a plugin's short name in retarget, so "assessplan.AssessPlanOp" becomes a
     * fully qualified class under the web package.
     */
    private static final String WEB = "kd.tdc.tjga.opplugin.web.";
    private static final String BILL = "tjga_rankapplybasebill";
    /**
     * Text the licence check appends after the list name when it refuses; the refusal test expects
     * it after the "名单A：" prefix.
     */
    private static final String LICENCE_REFUSED = "许可校验失败：没有可用的许可服务。";

    /**
     * Mutates and returns the same node so calls can chain; putArray discards any previous "ids",
     * so the run targets exactly the ids passed here, in that order.
     */
    private static ObjectNode retarget(ObjectNode runFile, String entity, String plugin, String operation, long... ids) {
        runFile.put("entity", entity).put("plugin", WEB + plugin).put("operation", operation);
        ArrayNode idArray = runFile.putArray("ids");
        for (long id : ids) {
            idArray.add(id);
        }
        return runFile;
    }

    /**
     * Builds an assessment plan run with the first tjga_assessplan record's planstatus
     * overwritten; that record is plan 7, as planStatusRules shows by reading its status back as
     * "0".
     */
    private static ObjectNode plan(String operation, String planStatus, long... ids) {
        ObjectNode runFile = retarget(Runs.load("plan"), "tjga_assessplan", "assessplan.AssessPlanOp", operation, ids);
        Runs.record(runFile, "tjga_assessplan", 0).put("planstatus", planStatus);
        return runFile;
    }

    /**
     * Keys the run reports as successful, read from the result's successPkIds list.
     */
    private static List<Long> pks(Runs r) {
        return ids(r.result().get("successPkIds"));
    }

    /** 引用值（记录或id）的id */
    private static long id(Object value) {
        // Accepts an expanded reference (a map holding "id") or a bare number, so {"id": 72} and
        // 72 both give 72L; any other value throws ClassCastException.
        return ((Number) (value instanceof Map ? ((Map<?, ?>) value).get("id") : value)).longValue();
    }

    /**
     * Maps each element through id, so a list of reference maps and a list of raw ids compare
     * alike.
     */
    private static List<Long> ids(Object values) {
        return ((List<?>) values).stream().map(PlanApprovalSettingJobsTest::id).collect(Collectors.toList());
    }

    /**
     * Entry rows of a record, cast unchecked; gives null when the record has no such entry key.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> record, String entry) {
        return (List<Map<String, Object>>) record.get(entry);
    }

    /**
     * Expected text for a date stored as today at midnight; a run that crosses midnight would not
     * match.
     */
    private static String today() {
        return LocalDate.now() + " 00:00:00";
    }

    // ---------- 审批单 ----------

    @Test
    void initApproval() {
        // Both bills start with approvalstatus "10", so the first run passes for ids 1 and 2.
        ObjectNode f = retarget(Runs.load("approval"), "tjga_empapply", "approvalform.InitApprovalOp", "initapproval", 1, 2);
        Runs.record(f, BILL, 0).put("approvalstatus", "10");
        Runs.record(f, BILL, 1).put("approvalstatus", "10");
        Runs r = Runs.run(f);
        assertTrue(r.success());
        assertEquals(List.of(1L, 2L), pks(r));

        // Message for a bill that may not be submitted: only employees under the same assessment
        // plan and not yet submitted qualify.
        String msg = "FatalError:仅可对相同评定计划下未报批的员工发起报批。";
        // Changing only bill 2 fails just that bill: one message, and bill 1 still appears among
        // the successful keys.
        Runs.record(f, BILL, 1).put("approvalstatus", "20");
        r = Runs.run(f);
        assertEquals(List.of(msg), r.messages());
        assertEquals(List.of(1L), pks(r));
        // 计划不同：整批报错
        Runs.record(f, BILL, 1).put("approvalstatus", "10").put("assessplan", 8);
        // With the statuses equal again but bill 2 on plan 8, the whole batch fails and the
        // message is reported once per bill.
        r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of(msg, msg), r.messages());
    }

    @Test
    void adjustResolutionResult() {
        ObjectNode f = retarget(Runs.load("approval"), "tjga_empapply", "approvalform.AdjustResolutionResultOp",
                "adjust_resolution_result", 1, 2);
        // Only bill 1 is given status "10"; bill 2 keeps the file's status and is rejected, so
        // success() is false while bill 1 is still listed as successful.
        Runs.record(f, BILL, 0).put("approvalstatus", "10");
        Runs r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of("FatalError:仅可调整报批状态为“未报批”的单据。"), r.messages());
        assertEquals(List.of(1L), pks(r));
    }

    @Test
    void resolutionResultSubmit() {
        ObjectNode f = retarget(Runs.load("approval"), "tjga_resultapproval", "approvalform.ResolutionResultSubmitOp",
                "submit", 20);
        // The unmodified form 20 submits; blanking its reason then yields the Error-level message
        // and an overall failure.
        assertTrue(Runs.run(f).success());
        Runs.record(f, "tjga_resultapproval", 0).put("reason", "");
        Runs r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of("Error:请按要求填写“决议结果”。"), r.messages());
    }

    @Test
    void approvalAudit() {
        // Runs the approval file as stored; audit gives bill 1 assessstatus "30", result "10",
        // approval status "20" and an assessnode key that is present but null, while bill 2 stays
        // at status "20" and node "50".
        Runs r = Runs.run("approval");
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("30", bill.get("assessstatus"));
        assertEquals("10", bill.get("assessresult"));
        assertEquals("20", bill.get("approvalstatus"));
        assertTrue(bill.containsKey("assessnode"));
        assertNull(bill.get("assessnode"));
        Map<String, Object> other = r.row(BILL, 2);
        assertEquals("20", other.get("assessstatus"));
        assertEquals("50", other.get("assessnode"));
        assertNull(other.get("assessresult"));
        // Exactly one tjga_record row is written, for bill 1, carrying the same result "10".
        List<Map<String, Object>> records = r.table("tjga_record");
        assertEquals(1, records.size());
        assertEquals(1L, id(records.get(0).get("applybill")));
        assertEquals("10", records.get(0).get("assessresult"));
        // Activity instance 300 must end with user 1001 as its only assignee and status consented
        // while 301 stays open; process instance 400 gets 1001 as participant.
        assertEquals(List.of(1001L), ids(r.row("hrcs_activityins", 300).get("assignees")));
        assertEquals("consented", r.row("hrcs_activityins", 300).get("status"));
        assertEquals("open", r.row("hrcs_activityins", 301).get("status"));
        assertEquals(List.of(1001L), ids(r.row("wf_processinst", 400).get("participants")));
    }

    @Test
    void approvalReject() {
        // Rejecting form 20 puts bill 1's approval status back to "10" and leaves bill 2 at "20";
        // no record rows are written and activity 300 stays open.
        Runs r = Runs.run(retarget(Runs.load("approval"), "tjga_resultapproval", "approvalform.ApprovalRejectOp", "reject", 20));
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("10", bill.get("approvalstatus"));
        assertEquals("20", bill.get("assessstatus"));
        assertEquals("20", r.row(BILL, 2).get("approvalstatus"));
        assertTrue(r.table("tjga_record").isEmpty());
        assertEquals("open", r.row("hrcs_activityins", 300).get("status"));
    }

    @Test
    void approvalTerminal() {
        // Unlike audit, terminal writes assessresult "30" on bill 1 and on its single record row;
        // bill 2 gets no result.
        Runs r = Runs.run(retarget(Runs.load("approval"), "tjga_resultapproval", "approvalform.ApprovalTerminalOp",
                "terminal", 20));
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("30", bill.get("assessstatus"));
        assertEquals("30", bill.get("assessresult"));
        assertEquals("20", bill.get("approvalstatus"));
        assertNull(bill.get("assessnode"));
        assertNull(r.row(BILL, 2).get("assessresult"));
        List<Map<String, Object>> records = r.table("tjga_record");
        assertEquals(1, records.size());
        assertEquals("30", records.get(0).get("assessresult"));
        assertEquals("consented", r.row("hrcs_activityins", 300).get("status"));
        assertEquals("open", r.row("hrcs_activityins", 301).get("status"));
    }

    @Test
    void approvalDiscardDelete() {
        // Deleting form 20 removes it and unbinds bill 1 (approvalid null, status "10"); bill 2 is
        // bound to form 21 and keeps its link and status.
        Runs r = Runs.run(retarget(Runs.load("approval"), "tjga_resultapproval", "approvalform.ApprovalDiscardDeleteOp",
                "delete", 20));
        assertTrue(r.success());
        assertTrue(r.table("tjga_resultapproval").isEmpty());
        Map<String, Object> bill = r.row(BILL, 1);
        assertNull(bill.get("approvalid"));
        assertEquals("10", bill.get("approvalstatus"));
        assertEquals(21L, id(r.row(BILL, 2).get("approvalid")));
        assertEquals("20", r.row(BILL, 2).get("approvalstatus"));
    }

    @Test
    void approvalManageOpenPage() {
        ObjectNode f = retarget(Runs.load("approval"), "tjga_resultapproval", "approvalform.ApprovalManageOp", "delete", 20);
        // Adds a bos_openpage row saying form 20 is open in a page tab; while it exists both
        // delete and unsubmit are refused and the form stays in its table.
        f.withObjectProperty("data").putArray("bos_openpage").addObject().put("id", 1).put("formid", "tjga_resultapproval").put("billid", 20);
        String msg = "FatalError:当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试。";
        Runs r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of(msg), r.messages());
        assertEquals(1, r.table("tjga_resultapproval").size());
        // Only the operation changes, so the open-page row in the same tree still applies.
        f.put("operation", "unsubmit");
        assertEquals(List.of(msg), Runs.run(f).messages());
        // 页签已关闭
        f.withObjectProperty("data").putArray("bos_openpage");
        // putArray above replaced bos_openpage with an empty array, so the delete now goes
        // through.
        f.put("operation", "delete");
        r = Runs.run(f);
        assertTrue(r.success());
        assertTrue(r.table("tjga_resultapproval").isEmpty());
    }

    // ---------- 评定计划 ----------

    @Test
    void planStart() {
        // Starting plan 7 sets planstatus "1" and status "C", fills its range and material
        // entries, and creates exactly one nomination list for the plan holding talent file 501.
        Runs r = Runs.run("plan");
        assertTrue(r.success());
        Map<String, Object> plan = r.row("tjga_assessplan", 7);
        assertEquals("1", plan.get("planstatus"));
        assertEquals("C", plan.get("status"));
        Map<String, Object> range = rows(plan, "assessrangeentry").get(0);
        assertEquals(72L, id(range.get("rankstandardid")));
        assertEquals(181L, id(range.get("lowestjobgrade")));
        assertEquals(183L, id(range.get("highestjobgrade")));
        assertEquals(75L, id(rows(plan, "assmataentry").get(0).get("applymaterialid")));
        List<Map<String, Object>> lists = r.table("tjga_nomination");
        assertEquals(1, lists.size());
        Map<String, Object> list = lists.get(0);
        assertEquals(7L, id(list.get("assessplan")));
        assertEquals("50", list.get("status"));
        assertEquals("0", list.get("dstributestatus"));
        List<Map<String, Object>> entries = rows(list, "entryentity");
        assertEquals(1, entries.size());
        assertEquals(501L, id(entries.get(0).get("talentfile")));
    }

    @Test
    void planStartBatch() {
        ObjectNode f = Runs.load("plan");
        ArrayNode plans = f.withObjectProperty("data").withArrayProperty("tjga_assessplan");
        // Plan 9 is a deep copy of plan 7 with only its id changed, so both must come out with the
        // same entries; the copy keeps later edits from reaching plan 7.
        plans.add(((ObjectNode) plans.get(0).deepCopy()).put("id", 9));
        // Replaces the file's ids with 7 and 9.
        f.putArray("ids").add(7).add(9);
        Runs r = Runs.run(f);
        assertTrue(r.success());
        for (long id : new long[]{7, 9}) {
            Map<String, Object> plan = r.row("tjga_assessplan", id);
            assertEquals("1", plan.get("planstatus"));
            assertEquals(72L, id(rows(plan, "assessrangeentry").get(0).get("rankstandardid")));
            assertEquals(75L, id(rows(plan, "assmataentry").get(0).get("applymaterialid")));
        }
        // One nomination list per plan, expected in the same order as the ids.
        assertEquals(List.of(7L, 9L),
                r.table("tjga_nomination").stream().map(list -> id(list.get("assessplan"))).collect(Collectors.toList()));
    }

    @Test
    void planTerminate() {
        ObjectNode f = plan("terminate", "1", 7);
        // The reason travels as an operation option and must land on the plan's terminatereason
        // field.
        f.withObjectProperty("options").put("terminateReason", "预算调整");
        Runs r = Runs.run(f);
        assertTrue(r.success());
        Map<String, Object> plan = r.row("tjga_assessplan", 7);
        assertEquals("3", plan.get("planstatus"));
        assertEquals("预算调整", plan.get("terminatereason"));
        // Terminating sets bill 1 to "40" and bill 2 to "30", and abandons both process instances
        // 400 and 401.
        assertEquals("40", r.row(BILL, 1).get("assessstatus"));
        assertEquals("30", r.row(BILL, 2).get("assessstatus"));
        assertEquals("abandoned", r.row("wf_processinst", 400).get("state"));
        assertEquals("abandoned", r.row("wf_processinst", 401).get("state"));
    }

    @Test
    void planEnd() {
        ObjectNode f = plan("endplan", "1", 7);
        // The effecttime option is a bare date; the plan stores it with " 00:00:00" appended,
        // while enddate becomes today at midnight.
        f.withObjectProperty("options").put("effecttime", "2027-01-01");
        Runs r = Runs.run(f);
        assertTrue(r.success());
        Map<String, Object> plan = r.row("tjga_assessplan", 7);
        assertEquals("2", plan.get("planstatus"));
        assertEquals(today(), plan.get("enddate"));
        assertEquals("2027-01-01 00:00:00", plan.get("effecttime"));
        // Only bill 2 yields a tjga_record row when the plan ends.
        List<Map<String, Object>> records = r.table("tjga_record");
        assertEquals(1, records.size());
        assertEquals(2L, id(records.get(0).get("applybill")));
    }

    @Test
    void planDelete() {
        // The status override lands on plan 7, not plan 8, so the delete check sees plan 8's
        // status from the file; plan 8 is removed and plan 7 remains.
        Runs r = Runs.run(plan("delete", "1", 8));
        assertTrue(r.success());
        assertNull(r.row("tjga_assessplan", 8));
        assertNotNull(r.row("tjga_assessplan", 7));
    }

    @Test
    void planStatusRules() {
        // A plan in status "0" cannot be terminated, and the failed run leaves its status
        // unchanged.
        Runs r = Runs.run(plan("terminate", "0", 7));
        assertFalse(r.success());
        assertEquals(List.of("Error:仅可终止计划状态为“进行中”的数据。"), r.messages());
        assertEquals("0", r.row("tjga_assessplan", 7).get("planstatus"));
        assertEquals(List.of("Error:仅允许结束计划状态为“进行中”的数据。"), Runs.run(plan("endplan", "0", 7)).messages());
        assertEquals(List.of("Error:仅可删除计划状态为“暂存”的数据。"), Runs.run(plan("delete", "1", 7)).messages());
        // 列表批量删除的校验运行：只带回通过校验的计划，不删除
        ObjectNode f = plan("delete", "1", 8, 7);
        // With isopcancel "1" the run only validates: plan 8 is reported as successful, yet both
        // plans remain in the table.
        f.withObjectProperty("options").put("isopcancel", "1");
        r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of(8L), pks(r));
        assertEquals(2, r.table("tjga_assessplan").size());
    }

    // ---------- 拟任岗名单 ----------

    @Test
    void nominationConfirmSendRefusedByLicence() {
        // The stored nomination file is refused by the licence check with the list name as prefix,
        // and nothing changes: distribute status stays "0" and no promotions exist.
        Runs r = Runs.run("nomination");
        assertFalse(r.success());
        assertEquals(List.of("FatalError:名单A：" + LICENCE_REFUSED), r.messages());
        assertEquals("0", r.row("tjga_nomination", 30).get("dstributestatus"));
        assertTrue(r.table("tjga_promotion").isEmpty());
    }

    /** 许可校验之后的下发：宿主装载名单，调用插件的事务事件并保存名单 */
    @Test
    void nominationConfirmSendBehindLicence() {
        ObjectNode f = Runs.load("nomination");
        // List A (id 30, plan 7) gets handler 1002 on its second entry and a third pushed entry
        // for person 503 under handler 1003.
        ObjectNode listA = Runs.record(f, "tjga_nomination", 0);
        ((ObjectNode) listA.get("entryentity").get(1)).put("prohandlersys", 1002);
        ((ArrayNode) listA.get("entryentity")).addObject().put("id", 303).put("ispush", true).put("prohandlersys", 1003)
                .putObject("person").put("id", 503);
        // List B (id 31, plan 8) has one pushed entry for person 511 under handler 1002, so both
        // lists share that handler.
        ObjectNode listB = f.withObjectProperty("data").withArrayProperty("tjga_nomination").addObject()
                .put("id", 31).put("name", "名单B").put("assessplan", 8);
        listB.putArray("entryentity").addObject().put("id", 311).put("ispush", true).put("prohandlersys", 1002)
                .putObject("person").put("id", 511);
        // 宿主运行装入存储并设定当前用户；许可校验拒绝，名单未改
        Runs.run(f.put("user", 1005));
        // Reads both lists back from the store the preceding run filled, so the plugin works on
        // the data the host loaded.
        Store store = Store.get();
        DynamicObject[] lists = {store.load("tjga_nomination", 30), store.load("tjga_nomination", 31)};
        // The plugin gets fresh option and result objects, then the test calls
        // beginOperationTransaction, saves each list, and calls afterExecuteOperationTransaction,
        // in that order.
        NominationOp op = new NominationOp();
        op.initialize(OperateOption.create(), new OperationResult());
        op.beginOperationTransaction(new BeginOperationTransactionArgs("confirmsend", lists, false));
        for (DynamicObject list : lists) {
            store.save("tjga_nomination", list);
        }
        op.afterExecuteOperationTransaction(new AfterOperationArgs("confirmsend", lists));

        // Keys are "nominationId/planId/handlerId" and values the persons on each promotion, e.g.
        // "30/7/1003" maps to [503].
        Map<String, List<Long>> promotions = new TreeMap<>();
        for (DynamicObject promotion : store.query("tjga_promotion", null)) {
            promotions.put(promotion.getLong("nomination.id") + "/" + promotion.getLong("assessplan.id") + "/"
                            + promotion.getLong("prohandlersys.id"),
                    promotion.getDynamicObjectCollection("entryentity").stream()
                            .map(row -> row.getLong("person.id")).collect(Collectors.toList()));
            // Each promotion must have exactly one bos_message whose bizdataid is its primary key
            // and whose only receiver is its handler.
            DynamicObject[] messages = store.query("bos_message", new QFilter[]{new QFilter("bizdataid", "=", promotion.getPkValue())});
            assertEquals(1, messages.length);
            assertEquals(List.of(promotion.getLong("prohandlersys.id")), messages[0].get("receivers"));
        }
        // Three promotions are expected, one per list and handler pair; the shared handler 1002
        // still gets separate promotions for lists 30 and 31.
        assertEquals(Map.of("30/7/1002", List.of(501L), "30/7/1003", List.of(503L), "31/8/1002", List.of(511L)), promotions);
        // No messages beyond the one per promotion.
        assertEquals(3, store.query("bos_message", null).length);
        // Both lists end with distribute status "1", a push time and issueperson 1005, the user
        // put on the run file.
        for (long id : new long[]{30, 31}) {
            DynamicObject list = store.load("tjga_nomination", id);
            assertEquals("1", list.getString("dstributestatus"));
            assertNotNull(list.getDate("pushtime"));
            assertEquals(1005L, list.getLong("issueperson"));
        }
    }

    @Test
    void nominationRules() {
        // Each case changes one field of list A and checks the first message, which always starts
        // with the list name.
        assertEquals("FatalError:名单A：名单不能重复下发。", firstMessage(n -> n.put("dstributestatus", "1")));
        assertEquals("FatalError:名单A：评定计划已终止。",
                firstMessage(n -> ((ObjectNode) n.get("assessplan")).put("planstatus", "3")));
        assertEquals("FatalError:名单A：评定计划已结束。",
                firstMessage(n -> ((ObjectNode) n.get("assessplan")).put("planstatus", "2")));
        assertEquals("FatalError:名单A：名单正在生成中，请稍候。", firstMessage(n -> n.put("status", "20")));
        assertEquals("FatalError:名单A：无可下发员工",
                firstMessage(n -> ((ObjectNode) n.get("entryentity").get(0)).put("ispush", false)));
        // Removing prohandlersys from the first entry triggers the missing-handler message.
        assertEquals("FatalError:名单A：名单中提名处理人不能为空，请先补充完整。",
                firstMessage(n -> ((ObjectNode) n.get("entryentity").get(0)).remove("prohandlersys")));
    }

    /**
     * Loads a fresh file per call so the cases do not affect one another; asserts failure and
     * returns only the first message.
     */
    private static String firstMessage(Consumer<ObjectNode> change) {
        ObjectNode f = Runs.load("nomination");
        change.accept(Runs.record(f, "tjga_nomination", 0));
        Runs r = Runs.run(f);
        assertFalse(r.success());
        return r.messages().get(0);
    }

    // ---------- 晋升单 ----------

    @Test
    void promotionSave() {
        // Saving promotion 40 sets prostatus "10" and nomination 30's procondition "1", and
        // creates no bills.
        Runs r = Runs.run(retarget(Runs.load("promotion"), "tjga_promotion", "promotion.PromotionSaveOp", "save", 40));
        assertTrue(r.success());
        assertEquals("10", r.row("tjga_promotion", 40).get("prostatus"));
        assertTrue(r.table(BILL).isEmpty());
        assertEquals("1", r.row("tjga_nomination", 30).get("procondition"));
    }

    @Test
    void promotionCommit() {
        // Committing the stored promotion sets prostatus "20", fills the entry with rank standard
        // 72, review form 11 and eligibility entry 801, and creates one bill.
        Runs r = Runs.run("promotion");
        assertTrue(r.success());
        Map<String, Object> promotion = r.row("tjga_promotion", 40);
        assertEquals("20", promotion.get("prostatus"));
        Map<String, Object> row = rows(promotion, "entryentity").get(0);
        assertEquals(72L, id(row.get("rankstd")));
        assertEquals(11L, id(row.get("reviewformv")));
        assertEquals(801L, id(row.get("eligibilityentry")));
        List<Map<String, Object>> bills = r.table(BILL);
        assertEquals(1, bills.size());
        Map<String, Object> bill = bills.get(0);
        // The first bill number generated in the run is expected as "000001".
        assertEquals("000001", bill.get("billno"));
        assertEquals(51L, id(bill.get("person")));
        assertEquals("10", bill.get("assessstatus"));
        assertEquals("10", bill.get("assessnode"));
        assertEquals(40L, id(bill.get("promotionid")));
        assertEquals("10", bill.get("applytype"));
        // secuser 2051 is also the only receiver of the single message; creator is 1002.
        assertEquals(2051L, id(bill.get("secuser")));
        assertEquals(1002L, id(bill.get("creator")));
        // Commit moves procondition to "2", against "1" after a save.
        assertEquals("2", r.row("tjga_nomination", 30).get("procondition"));
        List<Map<String, Object>> messages = r.table("bos_message");
        assertEquals(1, messages.size());
        assertEquals(List.of(2051L), ids(messages.get(0).get("receivers")));
    }

    @Test
    void promotionCommitGreenChannel() {
        ObjectNode f = Runs.load("promotion");
        ((ObjectNode) Runs.record(f, "tjga_promotion", 0).get("entryentity").get(0)).put("sysjobgrade", 181);
        // With sysjobgrade 181 on the first entry the bill's applytype becomes "20" instead of
        // "10".
        Runs r = Runs.run(f);
        assertTrue(r.success());
        assertEquals("20", r.table(BILL).get(0).get("applytype"));
    }

    @Test
    void promotionRules() {
        // 已提交：保存与提交的提示不同
        ObjectNode f = retarget(Runs.load("promotion"), "tjga_promotion", "promotion.PromotionSaveOp", "save", 40);
        // For a promotion already at "20", save and commit give different messages, and the commit
        // creates no bill.
        Runs.record(f, "tjga_promotion", 0).put("prostatus", "20");
        assertEquals(List.of("Error:提名名单已提交，无法执行保存操作。"), Runs.run(f).messages());
        f = Runs.load("promotion");
        Runs.record(f, "tjga_promotion", 0).put("prostatus", "20");
        Runs r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of("Error:提名名单已提交，请勿重复提交。"), r.messages());
        assertTrue(r.table(BILL).isEmpty());
        // 计划已结束
        f = retarget(Runs.load("promotion"), "tjga_promotion", "promotion.PromotionSaveOp", "save", 40);
        ((ObjectNode) Runs.record(f, "tjga_promotion", 0).get("assessplan")).put("planstatus", "2");
        // Status "2" on the embedded plan makes save fail with a FatalError.
        assertEquals(List.of("FatalError:评定计划已结束/已终止。"), Runs.run(f).messages());
        // 提名人建议与系统建议不同且无原因
        f = Runs.load("promotion");
        // This row node is edited in place across the next two runs of the same tree.
        ObjectNode row = (ObjectNode) Runs.record(f, "tjga_promotion", 0).get("entryentity").get(0);
        // An advice of "20" with no reason fails for row 1, the advice compared against the file's
        // system advice.
        row.put("supadvice", "20");
        assertEquals(List.of("FatalError:请填写名单第1行：“提名人建议原因”。"), Runs.run(f).messages());
        // 职等不在职级标准中
        row.put("supadvice", "10").putObject("supjobgrade").put("id", 183).put("name", "P7");
        // With the advice set back to "10" and grade 183 named P7, no rank standard matches; the
        // message lists each position and grade after a line separator.
        r = Runs.run(f);
        assertEquals(List.of("FatalError:以下职位的职等找不到对应的职级标准，请联系HR处理。" + System.lineSeparator()
                + "职位“高级工程师”的职等“P7”；"), r.messages());
        assertTrue(r.table(BILL).isEmpty());
        // 上级职等未填：无可校验
        f = Runs.load("promotion");
        ((ObjectNode) Runs.record(f, "tjga_promotion", 0).get("entryentity").get(0)).remove("supjobgrade");
        // With supjobgrade removed there is nothing to check and the commit succeeds.
        assertTrue(Runs.run(f).success());
    }

    // ---------- 设置表单 ----------

    @Test
    void rankStandardSave() {
        // Saving rank standard 70 keeps both of its ability entries.
        Runs r = Runs.run("rankstandard");
        assertTrue(r.success());
        assertEquals(List.of(70L), pks(r));
        assertEquals(2, rows(r.row("tjga_rankstandard", 70), "rankstdablentry").size());
    }

    @Test
    void rankStandardRules() {
        // A weight of 30 on the second ability makes the weights not total 100%.
        assertEquals(List.of("Error:“P6”的能力素质项权重之和需为100%。"), rankMessages(s -> abl(s, 1).put("weight", 30)));
        assertEquals(List.of("Error:请按要求填写“P6-专业能力-第1行“的能力等级。"), rankMessages(s -> abl(s, 0).remove("caprankv")));
        // Moving the second ability into the "专业能力" group leaves "通用能力" without items.
        assertEquals(List.of("Error:请按要求添加“P6-通用能力”的能力素质项。"),
                rankMessages(s -> abl(s, 1).putObject("rootgroup").put("id", 91).put("name", "专业能力")));
        // Removing the whole entry names both groups, joined with "、".
        assertEquals(List.of("Error:请按要求添加“P6-专业能力、通用能力”的能力素质项。"),
                rankMessages(s -> s.remove("rankstdablentry")));
        assertEquals(List.of("Error:请按要求填写“P6-评议形式”。"), rankMessages(s -> rEntry(s).remove("reviewformv")));
        assertEquals(List.of("Error:请按要求填写“P6-是否计算总分”。"), rankMessages(s -> rEntry(s).remove("issumscore")));
    }

    /**
     * Ability entry at the given index of the standard.
     */
    private static ObjectNode abl(ObjectNode standard, int index) {
        return (ObjectNode) standard.get("rankstdablentry").get(index);
    }

    /**
     * First entry of rankstdrentry, which carries the review form and score flag.
     */
    private static ObjectNode rEntry(ObjectNode standard) {
        return (ObjectNode) standard.get("rankstdrentry").get(0);
    }

    /**
     * Fresh file per call; asserts failure and returns every message.
     */
    private static List<String> rankMessages(Consumer<ObjectNode> change) {
        ObjectNode f = Runs.load("rankstandard");
        change.accept(Runs.record(f, "tjga_rankstandard", 0));
        Runs r = Runs.run(f);
        assertFalse(r.success());
        return r.messages();
    }

    @Test
    void reviewFormSave() {
        // Forms 11 and 12 both save.
        Runs r = Runs.run(retarget(Runs.load("reviewform"), "tjga_reviewform", "reviewform.ReviewFormSaveOp", "save", 11, 12));
        assertTrue(r.success());
        assertEquals(List.of(11L, 12L), pks(r));
    }

    @Test
    void reviewFormRules() {
        ObjectNode f = Runs.load("reviewform");
        // Record 0 is form 11, as the message id below shows; it is edited in place across the
        // runs that follow.
        ObjectNode score = Runs.record(f, "tjga_reviewform", 0);
        // A low of 100 is not below the form's high, so the overall range check fails.
        score.put("rangelow", 100);
        assertEquals(List.of("Error:能力素质项的最高分必须大于最低分。"), Runs.run(f).messages());
        score.put("rangelow", 0);
        ((ObjectNode) score.get("entryscore").get(0)).put("high0", 0);
        // The first score row's high of 0 is not greater than its low.
        assertEquals(List.of("Error:能力素质项-分值说明第1行：“最高分”需大于“最低分”。"), Runs.run(f).messages());
        ((ObjectNode) score.get("entryscore").get(0)).put("high0", 60);
        ((ObjectNode) score.get("entryscore").get(1)).put("high0", 50);
        // The second row's high of 50 is below its low; the message for row 2 reads "greater than
        // or equal", unlike row 1's "greater than".
        assertEquals(List.of("Error:能力素质项-分值说明第2行：“最高分”需大于等于“最低分”。"), Runs.run(f).messages());
        // 两张表单只有第二张有误：消息记在有误的表单上，无误的表单通过
        f.putArray("ids").add(12).add(11);
        Runs two = Runs.run(f);
        assertEquals(List.of(12L), pks(two));
        assertEquals(11L, id(((List<?>) two.result().get("messages")).get(0)));
        // 选项制表单没有选项
        Runs.record(f, "tjga_reviewform", 1).remove("entryoption");
        // Form 12 alone, now without options, fails the option check.
        f.putArray("ids").add(12);
        Runs r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of("Error:请添加能力素质项-选项配置"), r.messages());
        // 列表页面发起：两项都不校验
        f.putArray("ids").add(11).add(12);
        // With isListOp "1" neither form is checked, so both pass despite their faults.
        f.withObjectProperty("options").put("isListOp", "1");
        assertTrue(Runs.run(f).success());
    }

    @Test
    void eligibilitySave() {
        // Saving scheme 80 keeps one condition, with channel "1".
        Runs r = Runs.run("eligibility");
        assertTrue(r.success());
        Map<String, Object> entry = rows(r.row("tjga_eligibility", 80), "eligibilityentry").get(0);
        List<Map<String, Object>> conditions = rows(entry, "realablconentry");
        assertEquals(1, conditions.size());
        assertEquals("1", conditions.get(0).get("channel"));
    }

    @Test
    void eligibilityRules() {
        ObjectNode f = Runs.load("eligibility");
        ObjectNode scheme = Runs.record(f, "tjga_eligibility", 0);
        ArrayNode conditions = (ArrayNode) scheme.get("eligibilityentry").get(0).get("realablconentry");
        ((ObjectNode) conditions.get(0)).put("realcondescription", "");
        // A blank description on the normal channel's condition is reported.
        assertEquals(List.of("Error:请填写条件配置“P6”-常规晋升通道中的“申请资格条件描述”。"), Runs.run(f).messages());
        ((ObjectNode) conditions.get(0)).put("realcondescription", "本科及以上");
        // With the description restored, opening the green channel demands a description for that
        // channel too.
        scheme.put("isopengreen", true);
        Runs r = Runs.run(f);
        assertFalse(r.success());
        assertEquals(List.of("Error:请填写条件配置“P6”-绿色晋升通道中的“申请资格条件描述”。"), r.messages());
    }
}
