/*
 * Hands out one lazily created, shared instance per requested class. A fixed table filled in the
 * static block maps each service interface to its implementation class. getService looks the
 * requested class up in that table and falls back to the class itself when there is no entry. It
 * then builds the instance through a no-argument constructor and caches it under the requested
 * class. The getInstance methods of the service interfaces delegate here.
 */
package kd.tdc.tjga.business;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.tdc.tjga.business.application.approval.IApprovalManageAppService;
import kd.tdc.tjga.business.application.common.ICommonAppService;
import kd.tdc.tjga.business.application.impl.approval.ApprovalManageAppService;
import kd.tdc.tjga.business.application.impl.common.CommonAppService;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;
import kd.tdc.tjga.business.domain.service.assessplan.IPromotionDomainService;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;
import kd.tdc.tjga.business.domain.service.hrpi.IHrpiDomainService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanDomainService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.NominationDomainService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.PromotionDomainService;
import kd.tdc.tjga.business.domain.service.impl.config.EligibilityDomainService;
import kd.tdc.tjga.business.domain.service.impl.config.RankStandardDomainService;
import kd.tdc.tjga.business.domain.service.impl.config.ReviewFormDomainService;
import kd.tdc.tjga.business.domain.service.impl.hrpi.HrpiDomainService;
import kd.tdc.tjga.business.domain.service.impl.rankapply.JobRankApplyDomainService;
import kd.tdc.tjga.business.domain.service.rankapply.IJobRankApplyDomainService;

/**
 * 服务工厂：每个服务类一个共享实例，接口取其实现类
 */
public class ServiceFactory {

    /**
     * Interface-to-implementation table; it is written only in the static block, so later reads by
     * getService need no locking.
     */
    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<>(16);

    /**
     * Cache of created instances keyed by the class the caller asked for, so asking for an
     * interface and asking for its implementation class give two separate instances.
     */
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>(16);

    static {
        // Any implementation added here needs a no-argument constructor that newInstance can call,
        // because getService creates instances reflectively.
        IMPLEMENTATIONS.put(IApprovalManageAppService.class, ApprovalManageAppService.class);
        IMPLEMENTATIONS.put(ICommonAppService.class, CommonAppService.class);
        IMPLEMENTATIONS.put(IAssessPlanDomainService.class, AssessPlanDomainService.class);
        IMPLEMENTATIONS.put(INominationDomainService.class, NominationDomainService.class);
        IMPLEMENTATIONS.put(IPromotionDomainService.class, PromotionDomainService.class);
        IMPLEMENTATIONS.put(IEligibilityDomainService.class, EligibilityDomainService.class);
        IMPLEMENTATIONS.put(IRankStandardDomainService.class, RankStandardDomainService.class);
        IMPLEMENTATIONS.put(IReviewFormDomainService.class, ReviewFormDomainService.class);
        IMPLEMENTATIONS.put(IHrpiDomainService.class, HrpiDomainService.class);
        IMPLEMENTATIONS.put(IJobRankApplyDomainService.class, JobRankApplyDomainService.class);
    }

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        // computeIfAbsent on the concurrent map runs the factory at most once per key, even under
        // concurrent first calls; if the factory throws, nothing is cached and the next call tries
        // again.
        return (T) SERVICES.computeIfAbsent(serviceClass, key -> {
            // An unregistered concrete class is instantiated directly, while an unregistered
            // interface has no constructor and so ends in the IllegalStateException below.
            Class<?> implClass = IMPLEMENTATIONS.getOrDefault(key, key);
            try {
                return implClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Wraps every reflection failure, including an exception thrown inside the
                // constructor, as an unchecked error that names the implementation class.
                throw new IllegalStateException("Cannot create service " + implClass.getName(), e);
            }
        });
    }
}
