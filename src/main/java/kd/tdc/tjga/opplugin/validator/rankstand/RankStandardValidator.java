/*
 * Validates a rank standard form before it is saved. For each data entity it runs four checks in a
 * fixed order and stops at the first that fails, so the user sees one stage of errors at a time.
 * Each check reads either the job level or the job grade column; the entity's basedon value picks
 * which by comparing it with the LEVEL code of BasedOnEnum. The levels come from rankstdrentry,
 * the capability item rows from rankstdablentry and the required evaluation dimensions from
 * realevaldim. Each failing check reports through addErrorMessage, usually with one message per
 * level or grade, built from localized text fragments.
 */
package kd.tdc.tjga.opplugin.validator.rankstand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.entity.JobLevelGradeRefRootGroupInfo;
import kd.tdc.tjga.common.entity.RootGroupRefIndexInfo;
import kd.tdc.tjga.common.enums.BasedOnEnum;

/**
 * 能力素质评估标准表单校验器
 */
public class RankStandardValidator extends HRDataBaseValidator {

    /**
     * logger
     */
    private static final Log LOGGER = LogFactory.getLog(RankStandardValidator.class);


    /**
     * Runs the checks for each entity as a chain: item coverage, then the capability level column,
     * then weight totals, then the evaluation scheme. A later check runs only when every earlier
     * one returned true, so an entity with missing items gets no weight or scheme messages in the
     * same pass. Each entity is chained on its own, so one failing entity does not stop the checks
     * on the next.
     */
    @Override
    public void validate() {
        // The base validator's checks run first; the chain below does not read their outcome.
        super.validate();
        final ExtendedDataEntity[] dataEntities = getDataEntities();
        for (final ExtendedDataEntity extendedDataEntity : dataEntities) {
            // Fails when some level or grade in the level table has no capability item row under
            // one of the selected evaluation dimensions.
            final boolean checkCapItemEntry = checkCapItemEntry(extendedDataEntity);
            if (checkCapItemEntry) {
                // Passes the caprankv flag, so rows are checked for a missing capability level;
                // the method also accepts "weight", which makes it look for a zero weight instead.
                final boolean checkCapaItemRank = checkCapEntryRequired(extendedDataEntity, "caprankv");
                if (checkCapaItemRank) {
                    // Weight totals are checked only after every level has its items and required
                    // capability levels filled in.
                    final boolean checkWeightPass = this.checkWeight(extendedDataEntity);
                    if (checkWeightPass) {
                        this.checkEvalSch(extendedDataEntity);
                    }
                }
            }
        }
    }

    /**
     * 校验权重信息是否都为100%
     *
     * @param extendedDataEntity
     * @return
     */
    private boolean checkWeight(final ExtendedDataEntity extendedDataEntity) {
        // Groups the capability rows by level or grade and requires each group's weights to add up
        // to exactly 100.
        final DynamicObject dataEntity = extendedDataEntity.getDataEntity();

        final Boolean isweighton = dataEntity.getBoolean("isweighton");

        // When weighting is switched off, no weights are checked and this stage passes.
        if (!isweighton) {
            return true;
        }
        // Any basedon value other than the LEVEL code falls through to the job grade columns, here
        // and in every other check.
        final String currBaseOn = dataEntity.getString("basedon");

        final DynamicObjectCollection rankstdablentry = dataEntity.getDynamicObjectCollection("rankstdablentry");

        // Ids are kept in order of first appearance, so the messages follow the table order. The
        // name map keeps the name read from the first row of each id.
        final List<Long> levelgradeids = new ArrayList<>(rankstdablentry.size());
        final Map<Long, String> levelgradenamemap = new HashMap<>(rankstdablentry.size());

        // 等级ID-所有能力素质项权重之和
        final Map<Long, Integer> totalweightmap = new HashMap<>(rankstdablentry.size());

        // Sums the weights per level or grade across every capability row, whatever root group the
        // row belongs to. For example, rows for level A weighing 40 and 60 give A a total of 100,
        // while rows for level B weighing 30 and 50 give B a total of 80.
        for (int i = 0; i < rankstdablentry.size(); i++) {
            final DynamicObject row = rankstdablentry.get(i);
            final Long joblevelgradeid;
            if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                joblevelgradeid = row.getLong("joblevel.id");
            } else {
                joblevelgradeid = row.getLong("jobgrade.id");
            }
            if (!levelgradeids.contains(joblevelgradeid)) {
                levelgradeids.add(joblevelgradeid);
            }
            if (!levelgradenamemap.containsKey(joblevelgradeid)) {
                final String levelgradename;
                if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                    levelgradename = row.getString("joblevel.name");
                } else {
                    levelgradename = row.getString("jobgrade.name");
                }
                levelgradenamemap.put(joblevelgradeid, levelgradename);
            }
            // Weights are whole numbers, so a total of 100 is what the message shows as 100%.
            final int weight = row.getInt("weight");
            // The first row of an id starts its total, and later rows add to it.
            if (totalweightmap.containsKey(joblevelgradeid)) {
                Integer totalweight = totalweightmap.get(joblevelgradeid);
                totalweight += weight;
                totalweightmap.put(joblevelgradeid, totalweight);
            } else {
                totalweightmap.put(joblevelgradeid, weight);
            }
        }

        // 校验权重
        boolean checkweightsuccess = true;
        // Every id whose total is not exactly 100 gets its own message before the method returns.
        // In the example above, only level B is reported.
        for (final Long currlevelgradeid : levelgradeids) {
            final Integer totalweight = totalweightmap.get(currlevelgradeid);
            // Every id in levelgradeids was put into totalweightmap by the loop above, so the
            // lookup always finds a total to unbox.
            if (100 != totalweight) {
                final String levelgradename = levelgradenamemap.get(currlevelgradeid);
                // The %% in the pattern yields a literal percent sign after 100, and %s receives
                // the level or grade name.
                final String msg = String.format(
                        ResManager.loadKDString("“%s”的能力素质项权重之和需为100%%。", "RankStandardValidator_0",
                                "tdc-tjga-opplugin", new Object[0]),
                        levelgradename);
                this.addErrorMessage(extendedDataEntity, msg);
                checkweightsuccess = false;
            }
        }

        // False if any id failed, which stops the chain before the evaluation scheme check.
        return checkweightsuccess;
    }

    /**
     * 校验评价体系是否填写完整
     *
     * @param extendedDataEntity
     * @return
     */
    private boolean checkEvalSch(final ExtendedDataEntity extendedDataEntity) {
        // Walks the level table rather than the capability rows, because the review form and the
        // total-score choice are set once per level or grade.
        final DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        final DynamicObjectCollection rankstdrentry = dataEntity.getDynamicObjectCollection("rankstdrentry");
        final String currBaseOn = dataEntity.getString("basedon");
        boolean checkevalschsuccess = true;
        // Every row is checked and every failure is reported; the result only tells whether any
        // row failed.
        for (final DynamicObject row : rankstdrentry) {
            final DynamicObject joblevelgradev;
            // The name from the row's level or grade field is used only to label the messages.
            if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                joblevelgradev = row.getDynamicObject("joblevelv");
            } else {
                joblevelgradev = row.getDynamicObject("jobgradev");
            }
            final String levelGradeName = joblevelgradev.getString("name");

            // 评议形式
            final DynamicObject reviewformv = row.getDynamicObject("reviewformv");
            // A row with no review form gets one message, and its total-score choice is not
            // examined.
            if (null == reviewformv) {
                final String msg = String.format(ResManager.loadKDString("请按要求填写“%s-评议形式”。", "RankStandardValidator_1",
                        "tdc-tjga-opplugin", new Object[0]), levelGradeName);
                this.addErrorMessage(extendedDataEntity, msg);
                checkevalschsuccess = false;
            } else {
                final String isscore = reviewformv.getString("isscore");
                // A total-score choice is required only when the review form's isscore is "1"; any
                // other value, including empty, passes.
                if ("1".equals(isscore)) {
                    // 是否计算总分
                    final String issumscore = row.getString("issumscore");
                    // An empty issumscore string counts as not answered.
                    if (StringUtils.isEmpty(issumscore)) {
                        final String msg = String.format(ResManager.loadKDString("请按要求填写“%s-是否计算总分”。",
                                "RankStandardValidator_2", "tdc-tjga-opplugin", new Object[0]), levelGradeName);
                        this.addErrorMessage(extendedDataEntity, msg);
                        checkevalschsuccess = false;
                    }
                }
            }
        }
        // validate does not use this result, because no check follows it and the errors are
        // already attached.
        return checkevalschsuccess;
    }


    /**
     * 校验能力素质评估标准项目是否必录
     *
     * @param extendedDataEntity
     * @return
     */
    private boolean checkCapItemEntry(final ExtendedDataEntity extendedDataEntity) {
        // For every level or grade listed in the level table, requires at least one capability row
        // under each selected evaluation dimension, and names the uncovered dimensions level by
        // level.
        final DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        final String currBaseOn = dataEntity.getString("basedon");
        boolean checksuccess = true;
        // Ids are collected in table order without a duplicate check, so a level listed in two
        // rows is checked and reported twice; the name map keeps the name from the last such row.
        final DynamicObjectCollection rankstdrentry = dataEntity.getDynamicObjectCollection("rankstdrentry");
        final Map<Long, String> joblevelgrademap = new HashMap<>(8);
        final List<Long> joblevelgradeids = new ArrayList<>(8);
        for (int i = 0; i < rankstdrentry.size(); i++) {
            final DynamicObject entry = rankstdrentry.get(i);
            final DynamicObject joblevelgradev;
            if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                joblevelgradev = entry.getDynamicObject("joblevelv");
            } else {
                joblevelgradev = entry.getDynamicObject("jobgradev");
            }
            final Long joblevelgradeid = joblevelgradev.getLong("id");

            final String joblevelgradename = joblevelgradev.getString("name");

            joblevelgrademap.put(joblevelgradeid, joblevelgradename);

            joblevelgradeids.add(joblevelgradeid);
        }

        // 能力素质项标准维度
        final DynamicObjectCollection realevaldim = dataEntity.getDynamicObjectCollection("realevaldim");
        // 能力素质项标准
        final DynamicObjectCollection rankstdablentry = dataEntity.getDynamicObjectCollection("rankstdablentry");
        // With no capability rows at all, every level is reported with every dimension listed. The
        // method fails here even when no dimensions are selected, in which case no message can be
        // built.
        if (CollectionUtils.isEmpty(rankstdablentry)) {
            checksuccess = false;
            for (int i = 0; i < joblevelgradeids.size(); i++) {
                final Long joblevelgradeid = joblevelgradeids.get(i);
                final String joblevelgradename = joblevelgrademap.get(joblevelgradeid);
                // The prefix opens a quotation that the closing text, appended after the last
                // dimension name, completes.
                final String prefix = String.format(
                        ResManager.loadKDString("请按要求添加“", "RankStandardValidator_7", "tdc-tjga-opplugin",
                                new Object[0]));
                final StringBuilder dimNames = new StringBuilder();
                // The first entry carries the level name and a dash, middle entries are followed
                // by a separator, and the last entry gets the closing text. For dimensions D1, D2,
                // D3 and level A this gives A-D1、D2、D3 plus the closing text; with the single
                // dimension D1 it gives A-D1 plus the closing text.
                for (int j = 0; j < realevaldim.size(); j++) {
                    final DynamicObject dyn = realevaldim.get(j);
                    final DynamicObject evaldim = dyn.getDynamicObject("fbasedataid");
                    if (StringUtils.isEmpty(dimNames)) {
                        if (j != realevaldim.size() - 1) {
                            dimNames.append(joblevelgradename).append('-').append(evaldim.getString("name"))
                                    .append('、');
                        } else {
                            dimNames.append(joblevelgradename).append('-').append(evaldim.getString("name"))
                                    .append(String.format(
                                            ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                                    "tdc-tjga-opplugin", new Object[0])));
                        }

                    } else {
                        if (j == realevaldim.size() - 1) {
                            dimNames.append(evaldim.getString("name"))
                                    .append(String.format(
                                            ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                                    "tdc-tjga-opplugin", new Object[0])));
                        } else {
                            dimNames.append(evaldim.getString("name")).append('、');
                        }
                    }
                }
                // The list is empty only when no dimensions are selected, and then no message is
                // added.
                if (!StringUtils.isEmpty(dimNames)) {
                    checksuccess = false;
                    final String msg = prefix + dimNames;
                    this.addErrorMessage(extendedDataEntity, msg);
                }
            }
        } else {
            // 已录入的等级ID、指标点ID，以及等级ID-指标点ID列表
            final List<Long> capentryjoblevelgradeids = new ArrayList<>(rankstdablentry.size());
            final List<Long> capentryrootgroupids = new ArrayList<>(rankstdablentry.size());

            // Maps each level or grade to the distinct root group ids its capability rows use; the
            // coverage test below reads this map and capentryjoblevelgradeids.
            final Map<Long, List<Long>> gradeRefRootGroupMap = new HashMap<>(rankstdablentry.size());
            // Every capability row is expected to carry both a level or grade and a root group,
            // since both are dereferenced.
            for (int i = 0; i < rankstdablentry.size(); i++) {
                final DynamicObject row = rankstdablentry.get(i);

                final DynamicObject joblevelgrade;
                if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                    joblevelgrade = row.getDynamicObject("joblevel");
                } else {
                    joblevelgrade = row.getDynamicObject("jobgrade");
                }

                final DynamicObject rootgroup = row.getDynamicObject("rootgroup");
                final Long jobLevelGradeId = joblevelgrade.getLong("id");
                final Long rootgroupid = rootgroup.getLong("id");

                if (!capentryrootgroupids.contains(rootgroupid)) {
                    capentryrootgroupids.add(rootgroupid);
                }
                if (!capentryjoblevelgradeids.contains(jobLevelGradeId)) {
                    capentryjoblevelgradeids.add(jobLevelGradeId);
                }

                // A root group is added to a level's list only once, so the list holds distinct
                // ids in first-seen order.
                if (gradeRefRootGroupMap.containsKey(jobLevelGradeId)) {
                    final List<Long> rootgroupids = gradeRefRootGroupMap.get(jobLevelGradeId);
                    if (!rootgroupids.contains(rootgroupid)) {
                        rootgroupids.add(rootgroupid);
                    }
                    gradeRefRootGroupMap.put(jobLevelGradeId, rootgroupids);
                } else {
                    final List<Long> rootgroupids = new ArrayList<>(4);
                    rootgroupids.add(rootgroupid);
                    gradeRefRootGroupMap.put(jobLevelGradeId, rootgroupids);
                }
            }
            // A level with no capability rows is missing every dimension. A level with some rows
            // is missing only the dimensions that match none of its root groups.
            for (int i = 0; i < joblevelgradeids.size(); i++) {
                final Long joblevelgradeid = joblevelgradeids.get(i);
                final String joblevelgradename = joblevelgrademap.get(joblevelgradeid);
                final String prefix = String.format(
                        ResManager.loadKDString("请按要求添加“", "RankStandardValidator_7", "tdc-tjga-opplugin",
                                new Object[0]));
                // 评估项目还没排
                if (!capentryjoblevelgradeids.contains(joblevelgradeid)) {

                    // Builds the list the same way as the empty-table case above, with the closing
                    // text appended directly.
                    final StringBuilder dimNames = new StringBuilder();
                    for (int j = 0; j < realevaldim.size(); j++) {
                        final DynamicObject dyn = realevaldim.get(j);
                        final DynamicObject evaldim = dyn.getDynamicObject("fbasedataid");
                        if (StringUtils.isEmpty(dimNames)) {
                            if (j != realevaldim.size() - 1) {
                                dimNames.append(joblevelgradename).append('-').append(evaldim.getString("name"))
                                        .append('、');
                            } else {
                                dimNames.append(joblevelgradename).append('-').append(evaldim.getString("name"))
                                        .append(ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                                "tdc-tjga-opplugin", new Object[0]));
                            }

                        } else {
                            if (j == realevaldim.size() - 1) {
                                dimNames.append(evaldim.getString("name"))
                                        .append(ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                                "tdc-tjga-opplugin", new Object[0]));
                            } else {
                                dimNames.append(evaldim.getString("name")).append('、');
                            }
                        }
                    }
                    if (!StringUtils.isEmpty(dimNames)) {
                        checksuccess = false;
                        this.addErrorMessage(extendedDataEntity, prefix + dimNames);
                    }
                } else {
                    // 需要校验标准
                    final StringBuilder missingNames = new StringBuilder();
                    // A dimension counts as covered when its id equals the rootgroup id of some
                    // capability row of this level. For dimensions D1, D2, D3 and a level A that
                    // covers only D2: D1 starts the list as A-D1 plus a separator, D2 is skipped,
                    // and D3, being last, gets the closing text, which gives A-D1、D3 plus the
                    // closing text.
                    for (int j = 0; j < realevaldim.size(); j++) {
                        final DynamicObject dyn = realevaldim.get(j);
                        final DynamicObject evaldim = dyn.getDynamicObject("fbasedataid");
                        final Long rootgroupid = evaldim.getLong("id");

                        // This level is in capentryjoblevelgradeids, and every id there also got a
                        // map entry, so the list is present; a null list would count as covering
                        // no dimension.
                        final List<Long> rootgroupids = gradeRefRootGroupMap.get(joblevelgradeid);
                        if (null == rootgroupids || !rootgroupids.contains(rootgroupid)) {
                            // The first missing dimension carries the level name; if it is also
                            // the last dimension, the list is closed at once.
                            if (StringUtils.isEmpty(missingNames)) {
                                if (j != realevaldim.size() - 1) {
                                    missingNames.append(joblevelgradename).append('-').append(evaldim.getString("name"))
                                            .append('、');
                                } else {
                                    missingNames.append(joblevelgradename).append('-').append(evaldim.getString("name"))
                                            .append(ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                                    "tdc-tjga-opplugin", new Object[0]));
                                }

                                checksuccess = false;
                            } else {
                                // Later missing dimensions add only their names, and the closing
                                // text is added only when the missing one is the last dimension.
                                if (j == realevaldim.size() - 1) {
                                    missingNames.append(evaldim.getString("name"))
                                            .append(ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                                    "tdc-tjga-opplugin", new Object[0]));

                                } else {
                                    missingNames.append(evaldim.getString("name")).append('、');
                                }
                            }
                        }
                    }
                    // A level that covers every dimension leaves the list empty and adds no
                    // message.
                    if (!StringUtils.isEmpty(missingNames)) {
                        checksuccess = false;
                        // When the last dimension is covered, the list ends with a separator: the
                        // closing text takes its place.
                        if (missingNames.charAt(missingNames.length() - 1) == '、') {
                            // With A covering only D3 of D1, D2, D3, the list reads A-D1、D2、 and
                            // its last separator is cut before the closing text is added.
                            missingNames.setLength(missingNames.length() - 1);
                            missingNames.append(ResManager.loadKDString("”的能力素质项。", "RankStandardValidator_8",
                                    "tdc-tjga-opplugin", new Object[0]));
                        }
                        this.addErrorMessage(extendedDataEntity, prefix + missingNames);
                    }

                }

            }
        }

        // True only when the capability table has rows and every listed level covers every
        // selected dimension.
        return checksuccess;
    }


    /**
     * 校验能力素质评估标准项目是否必录
     *
     * @param extendedDataEntity
     * @param colFlag            weight 代表校验能力项权重 caprankv代表校验能力等级
     * @return
     */
    private boolean checkCapEntryRequired(final ExtendedDataEntity extendedDataEntity, final String colFlag) {
        // An empty flag selects no column, so the check fails without adding any message.
        if (StringUtils.isEmpty(colFlag)) {
            return false;
        }
        final DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        final DynamicObjectCollection rankstdablentry = dataEntity.getDynamicObjectCollection("rankstdablentry");
        boolean checksuccess = true;

        // Holds the level or grade ids and the root group ids that have at least one incomplete
        // row, each in first-seen order. These lists set the order of the messages and of the root
        // groups inside each message.
        final List<Long> jobGradeIds = new ArrayList<>(rankstdablentry.size());

        final List<Long> rootgroupids = new ArrayList<>(rankstdablentry.size());

        // 职等ID-指标点ID-行信息
        final Map<Long, Map<Long, List<JobLevelGradeRefRootGroupInfo>>> joblevelgrademap = new HashMap<>(
                rankstdablentry.size());

        // rankIndex is the 1-based position of a row within its run of consecutive rows that share
        // both level or grade and root group; this is the row number shown in the messages.
        int rankIndex = 0;
        final String currBaseOn = dataEntity.getString("basedon");
        for (int i = 0; i < rankstdablentry.size(); i++) {
            final DynamicObject row = rankstdablentry.get(i);

            final DynamicObject capitemv = row.getDynamicObject("capitemv");
            final String type = capitemv.getString("type");

            final Long prejoblevelgradeid;
            final Long prerootgroupid;
            // The first row is compared with itself, so it never resets the counter and gets index
            // 1 from the increment below.
            if (i == 0) {
                // 上一同一等级ID
                if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                    prejoblevelgradeid = rankstdablentry.get(0).getDynamicObject("joblevel").getLong("id");
                } else {
                    prejoblevelgradeid = rankstdablentry.get(0).getDynamicObject("jobgrade").getLong("id");
                }
                // 上一同一指标点ID
                prerootgroupid = rankstdablentry.get(0).getDynamicObject("rootgroup").getLong("id");
            } else {
                if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                    prejoblevelgradeid = rankstdablentry.get(i - 1).getDynamicObject("joblevel").getLong("id");
                } else {
                    prejoblevelgradeid = rankstdablentry.get(i - 1).getDynamicObject("jobgrade").getLong("id");
                }

                prerootgroupid = rankstdablentry.get(i - 1).getDynamicObject("rootgroup").getLong("id");
            }
            final DynamicObject joblevelgrade;
            if (BasedOnEnum.LEVEL.getCode().equals(currBaseOn)) {
                joblevelgrade = row.getDynamicObject("joblevel");
            } else {
                joblevelgrade = row.getDynamicObject("jobgrade");
            }
            final DynamicObject caprankv = row.getDynamicObject("caprankv");
            final DynamicObject rootgroup = row.getDynamicObject("rootgroup");
            final int weight = row.getInt("weight");
            boolean existsNullValue = false;
            // With "weight", a zero weight counts as missing. With "caprankv", a missing
            // capability level counts only on rows whose capability item type is "1". Any other
            // flag marks no row.
            if ("weight".equals(colFlag)) {
                if (0 == weight) {
                    existsNullValue = true;
                }
            } else if ("caprankv".equals(colFlag)) {
                if ("1".equals(type) && null == caprankv) {
                    existsNullValue = true;
                }
            }
            // The counter is incremented before the reset check, so a row that continues a run
            // gets the next number and a row that starts a new run gets 1. Rows (A,R1), (A,R1),
            // (A,R2), (B,R2) get indexes 1, 2, 1, 1. Runs must be consecutive, so a pair split by
            // other rows restarts at 1.
            rankIndex++;
            final Long currJobLevelGradeId = joblevelgrade.getLong("id");
            final String joblevelgradename = joblevelgrade.getString("name");
            final Long rootgroupid = rootgroup.getLong("id");
            final String rootgroupname = rootgroup.getString("name");
            if (ObjectUtils.nullSafeEquals(prejoblevelgradeid, currJobLevelGradeId)) {
                if (!ObjectUtils.nullSafeEquals(prerootgroupid, rootgroupid)) {
                    rankIndex = 1;
                }
            } else {
                rankIndex = 1;
            }
            // Only incomplete rows are recorded. Each one stores its level, root group and index
            // in the nested map, keyed first by level and then by root group, and the inner map or
            // list is created when absent. All three branches build the same record.
            if (existsNullValue) {
                if (!rootgroupids.contains(rootgroupid)) {
                    rootgroupids.add(rootgroupid);
                }
                if (!jobGradeIds.contains(currJobLevelGradeId)) {
                    jobGradeIds.add(currJobLevelGradeId);
                }
                if (joblevelgrademap.containsKey(currJobLevelGradeId)) {
                    final Map<Long, List<JobLevelGradeRefRootGroupInfo>> rootgroupmap = joblevelgrademap
                            .get(currJobLevelGradeId);
                    if (rootgroupmap.containsKey(rootgroupid)) {
                        final List<JobLevelGradeRefRootGroupInfo> jobLevelGradeRefRootGroupInfos = rootgroupmap
                                .get(rootgroupid);

                        // 封装指标点-行数据状态信息
                        final JobLevelGradeRefRootGroupInfo jobLevelGradeRefRootGroupInfo = new JobLevelGradeRefRootGroupInfo();
                        jobLevelGradeRefRootGroupInfo.setJobLevelGradeId(currJobLevelGradeId);
                        jobLevelGradeRefRootGroupInfo.setJobLevelGradeName(joblevelgradename);
                        jobLevelGradeRefRootGroupInfo.setRootGroupId(rootgroup.getLong("id"));

                        // 封装指标点-行索引信息
                        final RootGroupRefIndexInfo rootGroupRefIndexInfo = new RootGroupRefIndexInfo();
                        rootGroupRefIndexInfo.setRootGroupId(rootgroupid);
                        rootGroupRefIndexInfo.setRootGroupName(rootgroupname);
                        rootGroupRefIndexInfo.setRowIndex(rankIndex);

                        jobLevelGradeRefRootGroupInfo.setRootGroupRefIndexInfo(rootGroupRefIndexInfo);
                        jobLevelGradeRefRootGroupInfos.add(jobLevelGradeRefRootGroupInfo);

                        rootgroupmap.put(rootgroupid, jobLevelGradeRefRootGroupInfos);
                        joblevelgrademap.put(currJobLevelGradeId, rootgroupmap);
                    } else {
                        final List<JobLevelGradeRefRootGroupInfo> jobLevelGradeRefRootGroupInfos = new ArrayList<>(4);

                        // 封装指标点-行数据状态信息
                        final JobLevelGradeRefRootGroupInfo jobLevelGradeRefRootGroupInfo = new JobLevelGradeRefRootGroupInfo();
                        jobLevelGradeRefRootGroupInfo.setJobLevelGradeId(currJobLevelGradeId);
                        jobLevelGradeRefRootGroupInfo.setJobLevelGradeName(joblevelgradename);
                        jobLevelGradeRefRootGroupInfo.setRootGroupId(rootgroup.getLong("id"));

                        // 封装指标点-行索引信息
                        final RootGroupRefIndexInfo rootGroupRefIndexInfo = new RootGroupRefIndexInfo();
                        rootGroupRefIndexInfo.setRootGroupId(rootgroupid);
                        rootGroupRefIndexInfo.setRootGroupName(rootgroupname);
                        rootGroupRefIndexInfo.setRowIndex(rankIndex);

                        jobLevelGradeRefRootGroupInfo.setRootGroupRefIndexInfo(rootGroupRefIndexInfo);
                        jobLevelGradeRefRootGroupInfos.add(jobLevelGradeRefRootGroupInfo);

                        rootgroupmap.put(rootgroupid, jobLevelGradeRefRootGroupInfos);
                        joblevelgrademap.put(currJobLevelGradeId, rootgroupmap);
                    }
                } else {
                    final Map<Long, List<JobLevelGradeRefRootGroupInfo>> rootgroupmap = new HashMap<>(8);
                    final List<JobLevelGradeRefRootGroupInfo> jobLevelGradeRefRootGroupInfos = new ArrayList<>(4);

                    // 封装指标点-行数据状态信息
                    final JobLevelGradeRefRootGroupInfo jobLevelGradeRefRootGroupInfo = new JobLevelGradeRefRootGroupInfo();
                    jobLevelGradeRefRootGroupInfo.setJobLevelGradeId(currJobLevelGradeId);
                    jobLevelGradeRefRootGroupInfo.setJobLevelGradeName(joblevelgradename);
                    jobLevelGradeRefRootGroupInfo.setRootGroupId(rootgroup.getLong("id"));

                    // 封装指标点-行索引信息
                    final RootGroupRefIndexInfo rootGroupRefIndexInfo = new RootGroupRefIndexInfo();
                    rootGroupRefIndexInfo.setRootGroupId(rootgroupid);
                    rootGroupRefIndexInfo.setRootGroupName(rootgroupname);
                    rootGroupRefIndexInfo.setRowIndex(rankIndex);

                    jobLevelGradeRefRootGroupInfo.setRootGroupRefIndexInfo(rootGroupRefIndexInfo);
                    jobLevelGradeRefRootGroupInfos.add(jobLevelGradeRefRootGroupInfo);

                    rootgroupmap.put(rootgroupid, jobLevelGradeRefRootGroupInfos);
                    joblevelgrademap.put(currJobLevelGradeId, rootgroupmap);
                }
                // A single incomplete row fails the whole check; the messages are built only after
                // every row has been seen.
                checksuccess = false;
            }
        }
        if (!checksuccess) {
            // The header opens a quotation that the row suffix later closes.
            final String header = String.format(
                    ResManager.loadKDString("请按要求填写“", "RankStandardValidator_3", "tdc-tjga-opplugin",
                            new Object[0]));
            final String rowPrefix = String.format(
                    ResManager.loadKDString("第", "RankStandardValidator_4", "tdc-tjga-opplugin", new Object[0]));
            final String rowSeparator = String.format(ResManager.loadKDString("行、", "RankStandardValidator_5",
                    "tdc-tjga-opplugin", new Object[0]));
            // This block is reached only after a row was flagged, which only the two known flags
            // can cause, so one of the branches below always sets the suffix.
            String rowSuffix = "";
            if ("weight".equals(colFlag)) {
                rowSuffix = String.format(
                        ResManager.loadKDString("行“的权重信息。", "RankStandardValidator_9", "tdc-tjga-opplugin",
                                new Object[0]));
            } else if ("caprankv".equals(colFlag)) {
                rowSuffix = String.format(
                        ResManager.loadKDString("行“的能力等级。", "RankStandardValidator_6", "tdc-tjga-opplugin",
                                new Object[0]));
            }
            // Builds one message per level or grade that has incomplete rows, in first-seen order.
            for (int i = 0; i < jobGradeIds.size(); i++) {
                final Long currGradeId = jobGradeIds.get(i);
                final Map<Long, List<JobLevelGradeRefRootGroupInfo>> rootgroupmap = joblevelgrademap.get(currGradeId);

                String jobGradeName = "";
                String rootGroupName = "";
                final StringBuilder indexStr = new StringBuilder();

                // Walks the root groups in their overall first-seen order and skips those with no
                // incomplete row under this level.
                for (final Long rootgroupid : rootgroupids) {
                    final List<JobLevelGradeRefRootGroupInfo> jobLevelGradeRefRootGroupInfos = rootgroupmap
                            .get(rootgroupid);
                    // 该等级下没有此指标点的缺失行
                    if (jobLevelGradeRefRootGroupInfos == null) {
                        continue;
                    }
                    for (int j = 0; j < jobLevelGradeRefRootGroupInfos.size(); j++) {
                        final JobLevelGradeRefRootGroupInfo jobLevelGradeRefRootGroupInfo = jobLevelGradeRefRootGroupInfos
                                .get(j);
                        final RootGroupRefIndexInfo rootGroupRefIndexInfo = jobLevelGradeRefRootGroupInfo
                                .getRootGroupRefIndexInfo();

                        // The level name and the root group name are each set once, from the first
                        // record met, so the message names only the first root group that has
                        // incomplete rows for this level.
                        if (StringUtils.isEmpty(jobGradeName)) {
                            jobGradeName = jobLevelGradeRefRootGroupInfo.getJobLevelGradeName() + '-';
                        }
                        if (StringUtils.isEmpty(rootGroupName)) {
                            rootGroupName = rootGroupRefIndexInfo.getRootGroupName() + '-';
                        }

                        // Inside each root group's list, every index is followed by the separator
                        // except the list's last, which gets the suffix naming the column. For
                        // level A, root group R1 and incomplete rows 1 and 3 under caprankv, the
                        // message reads header, A-R1-, then 第1行、第3行 and the capability level
                        // suffix.
                        if (StringUtils.isEmpty(indexStr)) {
                            if (j != jobLevelGradeRefRootGroupInfos.size() - 1) {
                                indexStr.append(rowPrefix).append(rootGroupRefIndexInfo.getRowIndex())
                                        .append(rowSeparator);
                            } else {
                                indexStr.append(rowPrefix).append(rootGroupRefIndexInfo.getRowIndex())
                                        .append(rowSuffix);
                            }
                        } else {
                            if (j == jobLevelGradeRefRootGroupInfos.size() - 1) {
                                indexStr.append(rowPrefix).append(rootGroupRefIndexInfo.getRowIndex())
                                        .append(rowSuffix);
                            } else {
                                indexStr.append(rowPrefix).append(rootGroupRefIndexInfo.getRowIndex())
                                        .append(rowSeparator);
                            }
                        }
                    }
                }
                // Joins the header, level name, root group name and row list into one message for
                // this level.
                final String msg = header + jobGradeName + rootGroupName + indexStr;
                this.addErrorMessage(extendedDataEntity, msg);
            }
        }

        // False when any row was incomplete; validate then skips the weight and scheme checks.
        return checksuccess;
    }

}
