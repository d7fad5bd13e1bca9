/*
 * Drives the application, data review, review arrangement and review operations end to end. Each
 * test loads a named run file, may point it at an operation plugin and operation key, edits the
 * JSON records it carries, runs it, and checks the success flag, the messages, the successful
 * primary keys and the stored rows. Shared helpers build plugin class names, reach into records,
 * entry rows and options, and assert the standard fatal-failure and cancel outcomes. Several rule
 * tests run the same edited file twice, first for the expected message and then to confirm what
 * stayed unsaved.
 */
package kd.tdc.tjga.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 申报、复核、评审安排与评审的作业：经运行器执行第一版插件
 */
class ApplyAndExamJobsTest {

    /**
     * This package prefix is joined to the short plugin names given to file, for example
     * jobassessapply.JobAssessApplySubmitOp.
     */
    private static final String OP = "kd.tdc.tjga.opplugin.web.";
    /**
     * Entity name of the job rank application bill that scenarios read back by id 1.
     */
    private static final String BILL = "tjga_rankapplybasebill";
    /**
     * LocalDate.toString gives ISO yyyy-MM-dd, so timestamps are matched by this prefix and
     * ordertime is matched by this value plus midnight.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * The plugin and operation are overridden only when the argument is non-null, so passing null
     * keeps whatever the run file already sets.
     */
    private static ObjectNode file(String name, String plugin, String operation) {
        ObjectNode runFile = Runs.load(name);
        if (plugin != null) {
            runFile.put("plugin", OP + plugin);
        }
        if (operation != null) {
            runFile.put("operation", operation);
        }
        return runFile;
    }

    /**
     * Index 0 is the first bill record in the run file. Callers edit the returned node and then
     * run the same file.
     */
    private static ObjectNode bill(ObjectNode runFile) {
        return Runs.record(runFile, BILL, 0);
    }

    /**
     * withArrayProperty creates the array when it is absent, but get returns null for a missing
     * index, so the cast then yields null.
     */
    private static ObjectNode row(ObjectNode record, String entry, int index) {
        return (ObjectNode) record.withArrayProperty(entry).get(index);
    }

    /**
     * Creates options and the named option object when they are absent, so tests can set values
     * the run file never had.
     */
    private static ObjectNode option(ObjectNode runFile, String name) {
        return runFile.withObjectProperty("options").withObjectProperty(name);
    }

    /**
     * Parsed numbers may be Integer or Long, so comparisons go through longValue. A null value
     * throws NullPointerException here.
     */
    private static long num(Object value) {
        return ((Number) value).longValue();
    }

    /** 运行应失败，返回消息 */
    private static List<String> fails(ObjectNode runFile) {
        Runs r = Runs.run(runFile);
        assertFalse(r.success());
        // Each message carries a severity prefix such as FatalError: or Error:, which the expected
        // lists spell out.
        return r.messages();
    }

    private static List<String> fatal(String text) {
        // This builds the single-message list expected when one fatal validation error stops the
        // run.
        return List.of("FatalError:" + text);
    }

    private static void assertCancelled(ObjectNode runFile) {
        // Setting isopcancel writes into the caller's file, so any later run of that same node is
        // cancelled too.
        runFile.withObjectProperty("options").put("isopcancel", "1");
        Runs r = Runs.run(runFile);
        assertFalse(r.success());
        // A cancelled run fails quietly: there are no messages and successPkIds is an empty list
        // rather than an error.
        assertEquals(List.of(), r.messages());
        assertEquals(List.of(), r.result().get("successPkIds"));
    }

    @Test
    void unSubmitResetsStatuses() {
        // Running by name uses the run file exactly as loaded.
        Runs r = Runs.run("unsubmit");
        assertTrue(r.success());
        assertEquals("G", r.row("tjga_resultapproval", 20).get("billstatus"));
        assertEquals("A", r.row("tjga_resultapproval", 20).get("auditstatus"));
    }

    @Test
    void batchCommonOpCancelsOnOption() {
        ObjectNode runFile = file("unsubmit", "common.BatchCommonOp", null);
        // The file is first run without the cancel option; assertCancelled then adds the option to
        // the same node.
        assertTrue(Runs.run(runFile).success());
        assertCancelled(runFile);
    }

    @Test
    void empApplyAndSubmit() {
        Runs r = Runs.run("empapply");
        assertTrue(r.success());
        // A plain save leaves the bill at assessment status 10, waiting to apply, and submit later
        // moves it to 20, in process.
        assertEquals("10", r.row(BILL, 1).get("assessstatus"));

        r = Runs.run(file("empapply", "jobassessapply.JobAssessApplySubmitOp", "submit"));
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals(1001, num(bill.get("submiter")));
        assertEquals("20", bill.get("assessstatus"));
        assertTrue(((String) bill.get("submittime")).startsWith(TODAY));
        // The submit time and the employee self-assessment time must carry the identical stamp,
        // while ordertime keeps only the date at midnight.
        assertEquals(bill.get("submittime"), bill.get("empselftime"));
        assertEquals(TODAY + " 00:00:00", bill.get("ordertime"));
    }

    @Test
    void applyCommonAndCerApplyLeaveBill() {
        // Both plugins save the same unedited file, so the stored bill must equal its input
        // record, converted to a Map for comparison.
        for (String plugin : List.of("JobAssessApplyCommonOp", "JobAssessCerApplyOp")) {
            ObjectNode runFile = file("empapply", "jobassessapply." + plugin, "save");
            Runs r = Runs.run(runFile);
            // The plugin name is used as the assertion message, so a failure shows which plugin
            // broke.
            assertTrue(r.success(), plugin);
            assertEquals(List.of(1), r.result().get("successPkIds"), plugin);
            assertEquals(new ObjectMapper().convertValue(bill(runFile), Map.class), r.row(BILL, 1), plugin);
        }
    }

    @Test
    void applyUnsubmit() {
        Runs r = Runs.run("applyunsubmit");
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        // Unsubmit returns the bill to node 10, employee application, and to status 10, waiting to
        // apply.
        assertEquals("10", bill.get("assessnode"));
        assertEquals("10", bill.get("assessstatus"));
        // Checking containsKey as well as null tells a field written as null apart from one the
        // store never wrote.
        assertTrue(bill.containsKey("submiter") && bill.get("submiter") == null);
        assertNull(bill.get("submittime"));
        assertNull(bill.get("examarrangestatus"));
        // Schedule 5 must be gone from the store, while schedule 6 survives.
        assertNull(r.row("tjga_examschedule", 5));
        assertEquals("20", r.row("tjga_examschedule", 6).get("examinestatus"));
    }

    @Test
    void applyResultOps() {
        // Each pair holds a plugin class and its operation key. Every operation must succeed on
        // bill 1 and then cancel cleanly.
        String[][] ops = {{"ModifiationOp", "modification"}, {"NotificationOp", "notification"},
            {"TerminateFlowOp", "terminate_list"}};
        for (String[] op : ops) {
            Runs r = Runs.run(file("applyresult", "jobassessapply." + op[0], op[1]));
            assertTrue(r.success(), op[0]);
            assertEquals(List.of(1), r.result().get("successPkIds"), op[0]);
            // A fresh file is loaded for the cancel check, which sets an option on the node it is
            // given.
            assertCancelled(file("applyresult", "jobassessapply." + op[0], op[1]));
        }
    }

    @Test
    void applyRejectClearsReview() {
        Runs r = Runs.run(file("datareview", "jobassessapply.ApplyRejectOp", "reject"));
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("10", bill.get("assessnode"));
        assertEquals("10", bill.get("assessstatus"));
        // The field name is passed as the message, so the failure points at the review field that
        // was left set.
        for (String field : List.of("recheckstatus", "recheckres", "recheckjudge", "rechecktime", "recheckoperator")) {
            assertTrue(bill.containsKey(field) && bill.get(field) == null, field);
        }
    }

    @Test
    void dataReviewOps() {
        // Null plugin and operation keep the run file's own settings, so the cancel check
        // exercises its default operation.
        assertTrue(Runs.run("datareview").success());
        assertCancelled(file("datareview", null, null));
        assertTrue(Runs.run(file("datareview", "datareview.DateReviewSubmitOp", "submit")).success());
    }

    @Test
    void examArrangeOps() {
        // Arrange must succeed, cancel on the option, and the file's own operation must also
        // succeed.
        assertTrue(Runs.run(file("examarrange", "exam.schedule.ExamScheduleArrangeOp", "arrange")).success());
        assertCancelled(file("examarrange", "exam.schedule.ExamScheduleArrangeOp", "arrange"));
        assertTrue(Runs.run("examarrange").success());
    }

    @Test
    void scheduleSave() {
        ObjectNode runFile = Runs.load("schedule");
        // The bill is forced to node 20, data review, and the save must then move it to node 30,
        // review arrangement.
        bill(runFile).put("assessnode", "20");
        Runs r = Runs.run(runFile);
        assertTrue(r.success());
        Map<String, Object> schedule = r.row("tjga_examschedule", 5);
        assertEquals("20", schedule.get("examinestatus"));
        // When the end falls on the same day, only its hours and minutes are printed after the
        // tilde.
        assertEquals("2026-12-20 09:00~10:30", schedule.get("reviewtime"));
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("30", bill.get("assessnode"));
        // A plain save sets the arrangement status to 20 and records the decider, but it creates
        // no examiner assessments and sends no messages.
        assertEquals("20", bill.get("examarrangestatus"));
        assertEquals(2002, num(bill.get("resoluteuser")));
        assertEntries(bill, 2001);
        assertEquals(List.of(), r.table("tjga_examineassess"));
        assertEquals(List.of(), r.table("bos_message"));
    }

    @SuppressWarnings("unchecked")
    private static void assertEntries(Map<String, Object> bill, int... users) {
        List<Map<String, Object>> entries = (List<Map<String, Object>>) bill.get("reviewevaluateentry");
        // The sizes are compared first, so a missing entry fails before the index loop can throw.
        assertEquals(users.length, entries.size());
        for (int i = 0; i < users.length; i++) {
            assertEquals(users[i], num(entries.get(i).get("examsysuser")));
            assertEquals("10", entries.get(i).get("examstatus"));
        }
    }

    /**
     * Checks every row of the named assessment table in order: each row must belong to application
     * 1, be at examine status 10 and have the expected secuser. The table name labels any failure.
     */
    private static void assertAssess(Runs r, String table, int... secusers) {
        List<Map<String, Object>> rows = r.table(table);
        assertEquals(secusers.length, rows.size(), table);
        for (int i = 0; i < secusers.length; i++) {
            assertEquals(1, num(rows.get(i).get("assessapply")));
            assertEquals("10", rows.get(i).get("examinestatus"));
            assertEquals(secusers[i], num(rows.get(i).get("secuser")), table);
        }
    }

    @Test
    void scheduleSaveAndStart() {
        // Unlike a plain save, saveandstart moves the schedule to status 30 and stamps its
        // handler, moves the bill to node 40, review, and creates examiner and decider
        // assessments.
        Runs r = Runs.run(file("schedule", null, "saveandstart"));
        assertTrue(r.success());
        Map<String, Object> schedule = r.row("tjga_examschedule", 5);
        assertEquals("30", schedule.get("examinestatus"));
        assertEquals(1001, num(schedule.get("handler")));
        assertTrue(((String) schedule.get("handletime")).startsWith(TODAY));
        assertEquals("2026-12-20 09:00~10:30", schedule.get("reviewtime"));
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("40", bill.get("assessnode"));
        assertEquals("30", bill.get("examarrangestatus"));
        assertEquals(2002, num(bill.get("resoluteuser")));
        assertEntries(bill, 2001);
        assertAssess(r, "tjga_examineassess", 2001);
        assertAssess(r, "tjga_deciderassess", 2002);
        // The decider assessment must point back to schedule 5.
        assertEquals(5, num(r.table("tjga_deciderassess").get(0).get("examschedule")));
        List<Map<String, Object>> messages = r.table("bos_message");
        assertEquals(2, messages.size());
        // Messages come out with the examiner first and then the decider. Each message's receivers
        // are a list of Long user ids.
        assertEquals(List.of(2001L), messages.get(0).get("receivers"));
        assertEquals(List.of(2002L), messages.get(1).get("receivers"));
    }

    @Test
    void examineAssessSubmit() {
        Runs r = Runs.run("examine");
        assertTrue(r.success());
        Map<String, Object> assess = r.row("tjga_examineassess", 8);
        assertEquals("20", assess.get("examinestatus"));
        assertEquals("10", assess.get("reallyexamres"));
        assertEquals(2001, num(assess.get("handler_id")));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> entries = (List<Map<String, Object>>) r.row(BILL, 1).get("reviewevaluateentry");
        // Only the first review entry changes, taking examstatus 20, the result and the comment,
        // while the second stays at 10.
        assertEquals("20", entries.get(0).get("examstatus"));
        assertEquals("10", entries.get(0).get("examres"));
        assertEquals("表现良好", entries.get(0).get("examoverall"));
        // The score sits in the first sub-entry of the first review entry, and the raw List and
        // Map casts reach down to it.
        assertEquals(85, num(((Map<?, ?>) ((List<?>) entries.get(0).get("reviewevaluatesubentry")).get(0)).get("score")));
        assertEquals("10", entries.get(1).get("examstatus"));
    }

    @Test
    void deciderSubmit() {
        Runs r = Runs.run("decider");
        assertTrue(r.success());
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals("20", bill.get("resolutestatus"));
        assertEquals("10", bill.get("resoluteres"));
        assertEquals("1", bill.get("resoluteresjudge"));
        assertEquals(52, num(bill.get("resoluteperson")));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> entries = (List<Map<String, Object>>) bill.get("reviewevaluateentry");
        assertEquals("20", entries.get(0).get("examstatus"));
        // Entry 2 and assessment 10 were still unexamined, so they close at status 30 with the
        // decider as handler. Assessment 8, already examined, keeps 20, and the schedule ends at
        // 40.
        assertEquals("30", entries.get(1).get("examstatus"));
        assertEquals("20", r.row("tjga_examineassess", 8).get("examinestatus"));
        assertEquals("30", r.row("tjga_examineassess", 10).get("examinestatus"));
        assertEquals(2002, num(r.row("tjga_examineassess", 10).get("handler")));
        assertEquals("40", r.row("tjga_examschedule", 5).get("examinestatus"));
    }

    @Test
    void selfAssessRules() {
        // Both plugins must enforce the same two self-assessment checks.
        for (String plugin : List.of("JobAssessEmpApplyOp", "JobAssessApplySubmitOp")) {
            ObjectNode runFile = file("empapply", "jobassessapply." + plugin, null);
            // The value 100.5 in the second row exceeds the score range, and the message counts
            // rows from 1.
            row(bill(runFile), "selfassentry", 1).put("selfassresvalue", 100.5);
            assertEquals(fatal("员工自评第2行：自评结果分值不可超过分值区间。"), fails(runFile), plugin);

            runFile = file("empapply", "jobassessapply." + plugin, null);
            // Review type 10 is the option form, where an empty text result is rejected as
            // unfilled.
            Runs.record(runFile, "tjga_reviewform", 0).put("reviewtype", "10");
            row(bill(runFile), "selfassentry", 0).put("selfassres", "");
            assertEquals(fatal("请填写“员工自评”第1行：“自评结果”。"), fails(runFile), plugin);
            // Running the rejected file again shows the stored bill still at status 10.
            assertEquals("10", Runs.run(runFile).row(BILL, 1).get("assessstatus"));
        }
    }

    @Test
    void applyUnsubmitRules() {
        List<String> notAllowed = fatal("只可撤销流程中且未开始处理活动的单据。");
        ObjectNode runFile = Runs.load("applyunsubmit");
        // Three separate edits each make unsubmit invalid: a status that is not in process, an
        // existing review entry, and a review status already at 20.
        bill(runFile).put("assessstatus", "10");
        assertEquals(notAllowed, fails(runFile));
        assertEquals("20", Runs.run(runFile).row("tjga_examschedule", 5).get("examinestatus"));

        runFile = Runs.load("applyunsubmit");
        // putArray replaces the review entries with a single row, id 101.
        bill(runFile).putArray("reviewevaluateentry").addObject().put("id", 101);
        assertEquals(notAllowed, fails(runFile));

        runFile = Runs.load("applyunsubmit");
        bill(runFile).put("recheckstatus", "20");
        assertEquals(notAllowed, fails(runFile));

        // 已打开页面优先于状态校验
        runFile = Runs.load("applyunsubmit");
        bill(runFile).put("assessstatus", "10");
        // This adds an open-page record for the same bill, id 1, to the run file's data.
        runFile.withObjectProperty("data").putArray("bos_openpage").addObject()
                .put("id", 1).put("formid", "tjga_empapply").put("billid", 1);
        assertEquals(fatal("当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试。"), fails(runFile));
    }

    @Test
    void applyResultRules() {
        ObjectNode runFile = Runs.load("applyresult");
        bill(runFile).putNull("assessresult");
        // With no result and a past effect time, the missing-result message wins, so the result
        // check runs before the effect-time check.
        Runs.record(runFile, "tjga_assessplan", 0).put("effecttime", "2020-01-01");
        assertEquals(fatal("仅可调整已有申报结果的单据。"), fails(runFile));

        runFile = Runs.load("applyresult");
        // With the result kept, the 2020 effect time alone blocks the change.
        Runs.record(runFile, "tjga_assessplan", 0).put("effecttime", "2020-01-01");
        assertEquals(fatal("申报结果已生效，不可修改。"), fails(runFile));

        runFile = file("applyresult", "jobassessapply.NotificationOp", "notification");
        // For notification, an empty result text counts as no result.
        bill(runFile).put("assessresult", "");
        assertEquals(fatal("操作失败，仅可向已有申报结果的员工发送通知。"), fails(runFile));

        runFile = file("applyresult", "jobassessapply.TerminateFlowOp", "terminate_list");
        // Status 30, completed, falls outside the waiting and in-process statuses that can be
        // terminated.
        bill(runFile).put("assessstatus", "30");
        assertEquals(fatal("仅可终止评定状态为“待申报/流程中”的数据。"), fails(runFile));

        runFile = file("applyresult", "jobassessapply.TerminateFlowOp", "terminate_list");
        // At node 50 with approval status 20, termination is refused, and the message names the
        // bill by its number.
        bill(runFile).put("assessnode", "50").put("approvalstatus", "20");
        assertEquals(fatal("“RA-01”已在审批中，不可终止。"), fails(runFile));
    }

    @Test
    void dataReviewRules() {
        List<String> notWaiting = fatal("仅可操作复核状态为“待复核”的数据。");
        ObjectNode runFile = Runs.load("datareview");
        // A review status of 20 and an assessment status of 10 each give the same not-waiting
        // message.
        bill(runFile).put("recheckstatus", "20");
        assertEquals(notWaiting, fails(runFile));
        runFile = Runs.load("datareview");
        bill(runFile).put("assessstatus", "10");
        assertEquals(notWaiting, fails(runFile));

        runFile = file("datareview", "datareview.DateReviewSubmitOp", "submit");
        bill(runFile).put("recheckres", "").put("recheckstatus", "20");
        // Submit reports an ordinary error and a fatal error together, in this order.
        assertEquals(List.of("Error:请按要求填写“复核结果”。", "FatalError:操作失败，该单据复核状态已更新，请重新打开页面。"),
                fails(runFile));
        // 仅校验 tjga_datareview
        runFile.put("entity", "tjga_empapply");
        // With the entity switched, the same invalid fields pass.
        assertTrue(Runs.run(runFile).success());
    }

    @Test
    void examArrangeRules() {
        ObjectNode runFile = file("examarrange", "exam.schedule.ExamScheduleArrangeOp", "arrange");
        // Schedule status 30 falls outside the not-arranged and not-started states that can be
        // arranged.
        Runs.record(runFile, "tjga_examschedule", 0).put("examinestatus", "30");
        assertEquals(fatal("仅可操作评审流程状态为”待安排/待启动“的数据。"), fails(runFile));

        runFile = Runs.load("examarrange");
        // Dropping the first group member leaves exactly one selected examiner unmatched.
        Runs.record(runFile, "tdcs_certgroup", 0).withArrayProperty("member").remove(0);
        assertEquals(fatal("评委“张三”不存在，请重新选择。"), fails(runFile));

        runFile = Runs.load("examarrange");
        // With no member list at all, every selected examiner is named in one message, with names
        // joined by a space.
        Runs.record(runFile, "tdcs_certgroup", 0).remove("member");
        assertEquals(fatal("评委“张三 李四”不存在，请重新选择。"), fails(runFile));

        runFile = Runs.load("examarrange");
        // Decider 53 is not in the group, so it is rejected by name.
        row(Runs.record(runFile, "tjga_examschedule", 0), "entrydecide", 0).putObject("decideper")
                .put("id", 53).put("name", "王五");
        assertEquals(fatal("评委“王五”不存在，请重新选择。"), fails(runFile));

        // 未选评委的决议人行不校验
        runFile = Runs.load("examarrange");
        Runs.record(runFile, "tjga_examschedule", 0).withArrayProperty("entrydecide").addObject().put("id", 54);
        assertTrue(Runs.run(runFile).success());
    }

    @Test
    void examineAssessRules() {
        ObjectNode runFile = Runs.load("examine");
        // A score of 101 exceeds the range, and the message names the bill and the item as
        // capability-rank.
        row(option(runFile, "fieldsResultMaps"), "capItemViewResultMapLists", 0).put("score", 101);
        assertEquals(fatal("RA-01：沟通-高级的分值不可超过分值区间。"), fails(runFile));
        // The rejected submission leaves assessment 8 at status 10.
        assertEquals("10", Runs.run(runFile).row("tjga_examineassess", 8).get("examinestatus"));

        runFile = Runs.load("examine");
        row(option(runFile, "fieldsResultMaps"), "capItemViewResultMapLists", 0).putNull("score");
        // A null score is reported as an ordinary Error, not a fatal one.
        assertEquals(List.of("Error:RA-01：请对“沟通-高级”进行评价。"), fails(runFile));

        runFile = Runs.load("examine");
        Runs.record(runFile, "tjga_reviewform", 0).put("reviewtype", "10");
        // Under review type 10 the rank name is checked instead, blank text counts as missing, and
        // the message names only the capability.
        row(option(runFile, "fieldsResultMaps"), "capItemViewResultMapLists", 0).put("caprankName", " ");
        assertEquals(List.of("Error:RA-01：请对“沟通”进行评价。"), fails(runFile));

        runFile = Runs.load("examine");
        Runs.record(runFile, "tjga_reviewform", 0).put("reviewtype", "30");
        // Under review type 30, a rank number of 0 counts as no evaluation.
        row(option(runFile, "fieldsResultMaps"), "capItemViewResultMapLists", 0).put("ranknum", 0);
        assertEquals(List.of("Error:RA-01：请对“沟通-高级”进行评价。"), fails(runFile));

        runFile = Runs.load("examine");
        // An empty assessResult option fails with its own message.
        option(runFile, "fieldsResultMaps").put("assessResult", "");
        assertEquals(List.of("Error:RA-01：请填写“评议结果”。"), fails(runFile));
    }

    /**
     * Runs the schedule file with the given start and duration in minutes and returns the stored
     * reviewtime text. For example, 23:30 plus 60 minutes ends at 00:30 on the next day.
     */
    private static String reviewTime(String start, int duration) {
        ObjectNode runFile = Runs.load("schedule");
        ObjectNode schedule = Runs.record(runFile, "tjga_examschedule", 0);
        schedule.put("reviewstarttime", start).put("reviewduration", duration);
        return (String) Runs.run(runFile).row("tjga_examschedule", 5).get("reviewtime");
    }

    @Test
    void saveAndStartRules() {
        // A duration of 0 prints only the start, a span past midnight prints full dates on both
        // sides, and a null start stores a single space.
        assertEquals("2026-12-20 09:00", reviewTime("2026-12-20 09:00", 0));
        assertEquals("2026-12-20 23:30~2026-12-21 00:30", reviewTime("2026-12-20 23:30", 60));
        assertEquals(" ", reviewTime(null, 60));

        ObjectNode runFile = file("schedule", null, "saveandstart");
        Runs.record(runFile, "tjga_examschedule", 0).put("examinestatus", "30");
        assertEquals(fatal("仅可操作评审流程状态为“待安排/待启动”的数据。"), fails(runFile));
        // The rejected start leaves no examiner assessments behind.
        assertEquals(List.of(), Runs.run(runFile).table("tjga_examineassess"));
    }

    @Test
    void saveAndStartWithCertGroup() {
        ObjectNode runFile = file("schedule", null, "saveandstart");
        ObjectNode schedule = Runs.record(runFile, "tjga_examschedule", 0);
        // Removing bos_examinermul and bos_decider makes the schedule use cert group 3, with
        // examiners 31 and 33 and decider 33.
        schedule.remove(List.of("bos_examinermul", "bos_decider"));
        schedule.put("cergroup", 3).put("decider", 33);
        ArrayNode examiners = schedule.putArray("examinermul");
        examiners.addObject().put("fbasedataid", 31);
        examiners.addObject().put("fbasedataid", 33);
        Runs r = Runs.run(runFile);
        assertTrue(r.success());
        // Members 31 and 33 resolve to users 2031 and 2052. Decider 33 is the same member, so user
        // 2052 and person 52 serve as both examiner and decider.
        assertAssess(r, "tjga_examineassess", 2031, 2052);
        assertAssess(r, "tjga_deciderassess", 2052);
        Map<String, Object> bill = r.row(BILL, 1);
        assertEquals(2052, num(bill.get("resoluteuser")));
        assertEquals(52, num(bill.get("resoluteperson")));
        assertEntries(bill, 2031, 2052);
        // Three messages match the two examiner assessments and the one decider assessment.
        assertEquals(3, r.table("bos_message").size());
    }

    @Test
    void failedRecordLeavesOthersSaved() {
        ObjectNode runFile = Runs.load("schedule");
        // deepCopy gives an independent second schedule, id 6, which is set to status 30 so that
        // only it fails validation.
        ObjectNode second = Runs.record(runFile, "tjga_examschedule", 0).deepCopy();
        second.put("id", 6).put("examinestatus", "30");
        runFile.withObjectProperty("data").withArrayProperty("tjga_examschedule").add(second);
        runFile.putArray("ids").add(5).add(6);
        assertEquals(fatal("仅可操作评审流程状态为“待安排/待启动”的数据。"), fails(runFile));
        // The rerun shows schedule 5 saved and listed as the only success key, while schedule 6
        // keeps its status and has no reviewtime.
        Runs r = Runs.run(runFile);
        assertEquals("2026-12-20 09:00~10:30", r.row("tjga_examschedule", 5).get("reviewtime"));
        assertEquals("30", r.row("tjga_examschedule", 6).get("examinestatus"));
        assertNull(r.row("tjga_examschedule", 6).get("reviewtime"));
        assertEquals(List.of(5), r.result().get("successPkIds"));
    }

    @Test
    void exceptionRollsBackStore() {
        // 无调度单：决策人、评委考核与申报单保存后抛出异常
        ObjectNode runFile = Runs.load("decider");
        // Without examschedule the run throws, and the ordinary error text names examScheduleDy.
        Runs.record(runFile, "tjga_deciderassess", 0).remove("examschedule");
        Runs r = Runs.run(runFile);
        assertFalse(r.success());
        assertEquals(1, r.messages().size());
        assertTrue(r.messages().get(0).startsWith("Error:") && r.messages().get(0).contains("examScheduleDy"));
        // Every earlier write is rolled back: assessment 10, the bill's resolutestatus and
        // schedule 5 keep the values a successful decider run would change.
        assertEquals("10", r.row("tjga_examineassess", 10).get("examinestatus"));
        assertNull(r.row(BILL, 1).get("resolutestatus"));
        assertEquals("30", r.row("tjga_examschedule", 5).get("examinestatus"));
    }
}
