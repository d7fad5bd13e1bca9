/*
 * Reads rank standards from tjga_rankstandard, either with the caller's filters or all at once,
 * and maps requested job ids to the standard whose multi-select job entry lists them. The job
 * mapping scans every standard and keeps the first match for each job, in query order.
 */
package kd.tdc.tjga.business.domain.service.impl.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;

/**
 * 职级标准领域服务实现
 */
public class RankStandardDomainService implements IRankStandardDomainService {

    /**
     * The helper is bound to the tjga_rankstandard entity and shared by both query methods.
     */
    private final HRBaseServiceHelper rankStandardHelper = new HRBaseServiceHelper("tjga_rankstandard");

    @Override
    public DynamicObject[] queryRankStandards(String selectFields, QFilter[] filters) {
        return rankStandardHelper.query(selectFields, filters);
    }

    @Override
    public Map<Long, DynamicObject> queryRankStandardByJobIds(String selectFields, List<Long> jobIds) {
        // The map is presized to the number of requested jobs, which is its largest possible size.
        Map<Long, DynamicObject> jobIdToRankStandardMap = new HashMap<>(jobIds.size());
        // 按多选职位分录匹配，同一职位取第一个职级标准
        for (DynamicObject rankStandardDy : queryRankStandards(selectFields, null)) {
            for (DynamicObject jobDy : rankStandardDy.getDynamicObjectCollection("job")) {
                // Each multi-select row stores the referenced job under fbasedataid, and this
                // reads that job's id.
                long jobId = jobDy.getLong("fbasedataid.id");
                if (jobIds.contains(jobId)) {
                    // putIfAbsent keeps the earliest standard. For example, if job 7 appears in
                    // standard A and then in standard B, it maps to A. A job listed in no standard
                    // is left out of the map.
                    jobIdToRankStandardMap.putIfAbsent(jobId, rankStandardDy);
                }
            }
        }
        return jobIdToRankStandardMap;
    }
}
