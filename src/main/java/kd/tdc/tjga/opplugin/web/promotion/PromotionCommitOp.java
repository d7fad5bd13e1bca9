/*
 * Commits promotion bills. Inside the transaction it sets each bill to status "20" and stamps a
 * commit time. It fills each person row with the rank standard, review form and eligibility row
 * that match the target job grade or level. It creates one rank-apply bill for each row advised
 * for promotion. It then sets a linked nomination to procondition "2" once every other bill of
 * that nomination is stored at "20". After the transaction it reloads the rank-apply bills created
 * for the committed promotions and messages each one's secuser, which relies on the in-transaction
 * step having saved them first.
 */
package kd.tdc.tjga.opplugin.web.promotion;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.FieldMapMangerApplicationService;
import kd.tdc.tjga.business.application.common.ICommonAppService;
import kd.tdc.tjga.business.application.common.SendMessageService;
import kd.tdc.tjga.business.domain.repository.NominationRepository;
import kd.tdc.tjga.business.domain.repository.PromotionRepository;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.hrpi.IHrpiDomainService;
import kd.tdc.tjga.business.domain.service.rankapply.IJobRankApplyDomainService;
import kd.tdc.tjga.common.enums.ApplyTypeEnum;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.SysAdviceReasonEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;
import kd.tdc.tjga.common.util.TjgaObjectUtils;
import kd.tdc.tjga.opplugin.validator.promotion.PromotionMustinputValidator;

/**
 * 晋升单提交
 *
 */
public class PromotionCommitOp extends PromotionSaveOp {
	private static final Log LOGGER = LogFactory.getLog(PromotionCommitOp.class);

	@Override
	public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
		super.onAddValidators(addValidatorsEventArgs);
		// The mandatory-input check is added after the status and save validators inherited from
		// the save operation.
		addValidatorsEventArgs.addValidator(new PromotionMustinputValidator());
	}

	/**
	 * PreparePropertys事件，可对校验和操作使用的数据包进行修改(增加或减少字段)
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These keys must be loaded here because beginOperationTransaction writes prostatus,
		// committime and the entry-row standard fields, and reads nomination and assessplan from
		// the same entities.
		List<String> fields = e.getFieldKeys();
		fields.add("prostatus");
		fields.add("committime");
		fields.add("entryentity");// 晋升人员

		fields.add("talentfile");// 人才档案
		fields.add("prohandlersys");// 晋升办理人
		fields.add("diploma");
		fields.add("entservicelen");
		fields.add("adminorg");

		fields.add("reviewform");
		fields.add("sysreviewform");
		fields.add("eligibilityentry");
		fields.add("syseligibilityentry");
		fields.add("rankstd");// 职级标准
		fields.add("sysrankstd");// 职级标准
		fields.add("nomination");// 拟任岗公示
		fields.add("assessplan");// 评定计划

	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		DynamicObject[] dataEntities = args.getDataEntities();

		// A cancelled operation returns before any bill, rank-apply record or nomination is
		// touched.
		if (args.isCancelOperation()) {
			LOGGER.info("args.isCancelOperation()");
			return;
		}

		// 校验是否有晋升单
		if (HRArrayUtils.isEmpty(dataEntities)) {
			LOGGER.info("That is not Bill need to commit!");
			return;
		}

		// 获取职级标准
		Set<Long> jobIds = new HashSet<>();
		// Target job ids from the entry rows of all bills are pooled into a set, so a single query
		// fetches the rank standards for the whole batch and a shared job is queried once.
		for (DynamicObject promotionDy : dataEntities) {
			DynamicObjectCollection promotionPersonEntry = promotionDy.getDynamicObjectCollection("entryentity");
			jobIds.addAll(promotionPersonEntry.stream().map(entryRow -> entryRow.getLong("supjob.id")).collect(Collectors.toSet()));
		}
		// The plan of the first bill decides the dimension for the whole batch. Only the LEVEL
		// code selects the level fields; every other value, including null, selects the grade
		// fields. For example, with basedon equal to the LEVEL code, rows are matched on
		// supjoblevel.id against joblevelv.id and joblevelvid.id.
		String basedOn = dataEntities[0].getString("assessplan.basedon");
		boolean isBasedOnGrade = !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
		String supField = isBasedOnGrade ? "supjobgrade.id" : "supjoblevel.id";
		String rankRevField = isBasedOnGrade ? "jobgradev.id" : "joblevelv.id";
		String eligibilityField = isBasedOnGrade ? "jobgradevid.id" : "joblevelvid.id";
		Map<Long, DynamicObject> rankStandardMap = IRankStandardDomainService.getInstance().queryRankStandardByJobIds(
				"", new ArrayList<>(jobIds));

		// 获取资格条件方案
		List<Long> eligibilityIds = rankStandardMap.values().stream().map(dy -> dy.getLong("eligilibityv.id"))
				.collect(Collectors.toList());
		Map<Long, DynamicObject> eligibilitys =
				IEligibilityDomainService.getInstance().queryEligibilitysById("", eligibilityIds);

		//获取拟任岗信息：一个拟任岗对应多个晋升单，一个晋升单对应一个拟任岗
		Set<Long> nominationIds = Arrays.stream(dataEntities).filter(promotionDy -> !HRObjectUtils.isEmpty(promotionDy.getDynamicObject("nomination"))).map(promotionDy -> promotionDy.getDynamicObject("nomination").getLong("id")).collect(Collectors.toSet());
		QFilter nominationQfilter = new QFilter("id", "in", nominationIds);
		DynamicObject[] nominationDys = INominationDomainService.getInstance().queryNominations("id,procondition", nominationQfilter);
		// The nomination records are reloaded holding only id and procondition, so the later save
		// writes just the procondition change.
		Map<Long, DynamicObject> idToNominationDyMaps = Arrays.stream(nominationDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));

		DynamicObjectCollection nominationDyCol = new DynamicObjectCollection();//需要修改拟任岗晋升状态的的拟任岗
		for (DynamicObject promotionDy : dataEntities) {
			promotionDy.set("prostatus", "20");
			promotionDy.set("committime", new Date());
			// 填充职级标准/资格条件方案
			DynamicObjectCollection promotionPersonEntry = promotionDy.getDynamicObjectCollection("entryentity");

			for (DynamicObject entryRow : promotionPersonEntry) {
				long supjobId = entryRow.getLong("supjob.id");
				long jobGradeId = entryRow.getLong(supField);
				DynamicObject rankStandard = rankStandardMap.get(supjobId);
				// A row whose target job has no rank standard keeps its rankstd, reviewformv and
				// eligibilityentry values unchanged, but it still takes part in rank-apply
				// generation below.
				if (rankStandard == null) {
					LOGGER.info("rankStandard==null, supjob.id:{}", supjobId);
					continue;
				}
				entryRow.set("rankstd", rankStandard.getLong("sourcevid"));

				DynamicObjectCollection rankstdrentry = rankStandard.getDynamicObjectCollection("rankstdrentry");
				// 查找评定资格条件
				Long reviewformvId = rankstdrentry.stream()
						.filter(dy -> jobGradeId == dy.getLong(rankRevField))
						.map(dy -> dy.getLong("reviewformv.id"))
						.findFirst()
						.orElse(0L);
				// This is the review form of the first standard row whose grade or level version
				// equals the row's target. If no row matches, it is 0.
				entryRow.set("reviewformv", reviewformvId);

				// 填充申报资格条件
				Long eligibilityId = rankStandard.getLong("eligilibityv.id");
				DynamicObject eligibility = eligibilitys.get(eligibilityId);
				if (eligibility == null) {
					// If the scheme was not returned, eligibilityentry stays as it was rather than
					// being cleared to null.
					continue;
				}
				DynamicObjectCollection eligibilityentry = eligibility.getDynamicObjectCollection(
						"eligibilityentry");
				DynamicObject entryData = eligibilityentry.stream()
						.filter(dy -> jobGradeId == dy.getLong(eligibilityField))
						.findFirst()
						.orElse(null);
				// Holds the first scheme row matching the target grade or level, or null when none
				// matches.
				entryRow.set("eligibilityentry", entryData);
			}

			//生成职级申报
			generateJobAssessApplyData(promotionDy, isBasedOnGrade);

			DynamicObject nominationDy = promotionDy.getDynamicObject("nomination");
			if (HRObjectUtils.isEmpty(nominationDy)) {
				continue;
			}
			DynamicObject newNominationDy = idToNominationDyMaps.get(nominationDy.getLong("id"));
			QFilter qFilter = new QFilter("nomination.id", "=", newNominationDy.getLong("id"));
			// Loads every stored promotion bill that points at this nomination, with its stored
			// status.
			DynamicObject[] promotionDys = PromotionRepository.queryByQFilter("id,prostatus", new QFilter[]{qFilter});

			List<DynamicObject> filterPromotionDys = Arrays.stream(promotionDys).filter(dy -> dy.getLong("id") != promotionDy.getLong("id")).collect(Collectors.toList());
			if (!CollectionUtils.isEmpty(filterPromotionDys)) {
				// 判断拟任岗的晋升明细状态是否全部为“晋升中”
				boolean isAllPro = true;
				for (int i = 0; i < filterPromotionDys.size(); i++) {
					DynamicObject filterPromotionDy = filterPromotionDys.get(i);
					String proStatus = filterPromotionDy.getString("prostatus");
					if (!HRStringUtils.equals(proStatus, "20")) {
						isAllPro = false;
						break;
					}
				}

				// 全部为“晋升中”的时候，改变拟任岗公示的“晋升状态”为“提交晋升”
				if (isAllPro) {
					newNominationDy.set("procondition", "2");
					nominationDyCol.add(newNominationDy);
				}

			} else {
				// When no other bill references the nomination, committing this one alone is
				// enough to set procondition "2".
				newNominationDy.set("procondition", "2");
				nominationDyCol.add(newNominationDy);
			}
		}
		if (nominationDyCol.size() > 0) {
			// Only changed nominations are saved, in one call at the end.
			NominationRepository.save(nominationDyCol.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * 职级评定单据
	 *
	 * @param promotionDy
	 * @param isBasedOnGrade
	 */
	private void generateJobAssessApplyData(DynamicObject promotionDy, boolean isBasedOnGrade) {
		// Builds one tjga_rankapplybasebill for each entry row whose supadvice is the promote
		// value, fills it, numbers it and saves the batch.
		DynamicObjectCollection promotionPersonEntry = promotionDy.getDynamicObjectCollection("entryentity");
		DynamicObjectCollection jobAssessApplyDys = new DynamicObjectCollection();

		long promotionId = promotionDy.getLong("id");
		long assessplanId = promotionDy.getLong("assessplan.id");
		DynamicObject proHandlerSys = promotionDy.getDynamicObject("prohandlersys");

		//人员ID列表
		List<Long> personIds = Lists.newArrayListWithCapacity(promotionPersonEntry.size());

		// Loads the field mapping from promotion entry rows to rank-apply bills once per bill, and
		// reuses it for every copied row.
		DynamicObjectCollection fieldMapCollection = FieldMapMangerApplicationService.getInstance()
				.getFieldCollectionByFieldMap("tjga_promotionentry",
						"tjga_rankapplybasebill",
						1736318173248200704L);

		String supField = isBasedOnGrade ? "supjobgrade.id" : "supjoblevel.id";
		String sysField = isBasedOnGrade ? "sysjobgrade.id" : "sysjoblevel.id";
		for (DynamicObject promotionPerson : promotionPersonEntry) {
			// 待升级
			if (!HRStringUtils.equals(SysProAdviceEnum.APPLY_TYPE_UP.getValue(),
					promotionPerson.getString("supadvice"))) {
				continue;
			}

			// Field-mapped values are copied first, so the explicit assignments that follow
			// override any mapped field with the same key.
			DynamicObject jobAssessApplyDy = new DynamicObject(
					MetadataServiceHelper.getDataEntityType("tjga_rankapplybasebill"));

			// 通过字段映射拷贝字段
			FieldMapMangerApplicationService.getInstance()
					.copyByFieldMap(promotionPerson, jobAssessApplyDy, fieldMapCollection);

			// 部分手动赋值字段
			jobAssessApplyDy.set("promotionid", promotionId);
			jobAssessApplyDy.set("billstatus", "A");
			jobAssessApplyDy.set("auditstatus", "A");
			DynamicObject talentfile = promotionPerson.getDynamicObject("talentfile");
			jobAssessApplyDy.set("person", talentfile.get("person"));
			personIds.add(TjgaObjectUtils.getLongValOfObject(talentfile.get("person")));
			jobAssessApplyDy.set("employee", talentfile.get("employee"));
			jobAssessApplyDy.set("empposrel", talentfile.get("empposrel"));
			jobAssessApplyDy.set("org", talentfile.get("org"));
			jobAssessApplyDy.set("assessstatus", AssessStatusEnum.WAITAPPLY.getValue());
			jobAssessApplyDy.set("assessnode", AssessNodeEnum.EMPAPPLY.getValue());
			jobAssessApplyDy.set("assessplan", assessplanId);
			Date now = new Date();
			jobAssessApplyDy.set("createtime", now);
			jobAssessApplyDy.set("creator", proHandlerSys);
			jobAssessApplyDy.set("ordertime", now);

			// An entry counts as a common application only when the system reason is PASS_COMMON
			// and the chosen target equals the system target. For example, with PASS_COMMON and
			// both targets at 101, it is common. A chosen target of 102 makes it green channel.
			if (HRStringUtils.equals(SysAdviceReasonEnum.PASS_COMMON.getValue(),
					promotionPerson.getString("sysreason"))
					&& (promotionPerson.getLong(supField) == promotionPerson.getLong(sysField))) {
				// 如果与系统晋升建议一致，并且原因为同维度允许晋升，那么申报类型为普通申报
				jobAssessApplyDy.set("applytype", ApplyTypeEnum.APPLY_TYPE_COMMON.getValue());
			} else {
				// 绿色通道，直接直通车
				jobAssessApplyDy.set("applytype", ApplyTypeEnum.APPLY_TYPE_GREEN.getValue());
			}

			jobAssessApplyDys.add(jobAssessApplyDy);
		}

		// If no row was advised for promotion, the method returns before requesting bill numbers
		// or saving anything.
		if (CollectionUtils.isEmpty(jobAssessApplyDys)) {
			LOGGER.info("jobAssessApplyDys is Empty");
			return;
		}

		// 进行批量编码并赋值
		int size = jobAssessApplyDys.size();
		// Numbers are requested for the whole batch at once. A shorter result is logged rather
		// than raising an error.
		String[] billNos = ICommonAppService.getInstance().getBatchNumberByCodeRule("tjga_rankapplybasebill", "", size,
				jobAssessApplyDys.toArray(new DynamicObject[size]));
		int billNoSize = billNos.length;
		if (billNoSize < size) {
			LOGGER.info("Fail to getBatchNumber for jobAssessApply, size:{}, billNoSize:{}",
					size,
					billNoSize);
		}

		Map<Long, Long> personSysIdMap = IHrpiDomainService.getInstance().getUserIdByPersonId(personIds);

		// Bills whose index is past the returned numbers get no billno. Every bill gets secuser
		// from the person-to-user map, which is null if a person has no user.
		for (int index = jobAssessApplyDys.size() - 1; index >= 0; index--) {
			DynamicObject jobAssessApplyDy = jobAssessApplyDys.get(index);

			if (index < billNoSize) {
				jobAssessApplyDy.set("billno", billNos[index]);
			}
			jobAssessApplyDy.set("secuser", personSysIdMap.get(TjgaObjectUtils.getLongValOfObject(jobAssessApplyDy.get("person"))));
		}

		// Saves the rank-apply bills inside the commit transaction, so they roll back together
		// with the promotion bills.
		IJobRankApplyDomainService.getInstance().save(jobAssessApplyDys);
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
		DynamicObject[] promotionDys = afterOperationArgs.getDataEntities();
		if (HRArrayUtils.isEmpty(promotionDys)) {
			LOGGER.info("promotionDys is Empty");
			return;
		}

		List<Long> promotionIds = Arrays.stream(promotionDys)
				.map(promotionDy -> promotionDy.getLong("id"))
				.collect(Collectors.toList());

		// Reads back, by promotion id, the rank-apply bills saved during the transaction, along
		// with the secuser each one was given.
		DynamicObject[] jobAssessApplyDys = IJobRankApplyDomainService.getInstance()
				.queryJobRankApplyByPromotions("secuser", promotionIds);

		if (HRArrayUtils.isEmpty(jobAssessApplyDys)) {
			LOGGER.info("jobAssessApplyDys is Empty");
			return;
		}

		// Each rank-apply bill's own id serves as both the business key and the id passed for the
		// empapply link in its message, and the only recipient is its secuser.
		for (DynamicObject jobAssessApplyDy : jobAssessApplyDys) {
			long jobAssessApplyId = jobAssessApplyDy.getLong("id");
			// 给本人发送消息，通知可以发起晋升申报
			SendMessageService.sendTemplateMessage(jobAssessApplyId,
					"tjga_declaration",
					jobAssessApplyId,
					"tjga_empapply",
					Lists.newArrayList(jobAssessApplyDy.getLong("secuser.id")),
					null);
		}
	}
}
