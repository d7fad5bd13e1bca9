/*
 * Extends the base HR data operation so that it adds a RankStandardValidator and loads extra
 * fields from two entry collections and their referenced records. The extra fields are requested
 * in onPreparePropertys so they are present on the data during the operation.
 */
package kd.tdc.tjga.opplugin.web.rankstandard;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.rankstand.RankStandardValidator;

public class RankStandardOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Calls the base method first, so the inherited validators are registered before the rank
        // standard checks.
        e.addValidator(new RankStandardValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        final List<String> fieldKeys = e.getFieldKeys();
        // Appends keys for the entry rows and their referenced ids, names and flags so these
        // properties are loaded. Keys already in the list are added again by addAll.
        fieldKeys.addAll(Lists.newArrayList(
                "rankstdablentry", "rankstdablentry.jobgrade.id", "rankstdablentry.jobgrade.name",
                "rankstdablentry.joblevel.id", "rankstdablentry.joblevel.name", "rankstdablentry.capitemv.id",
                "rankstdablentry.weight",
                "rankstdrentry", "rankstdrentry.reviewformv.id", "rankstdrentry.reviewformv.name",
                "rankstdrentry.reviewformv.isscore", "rankstdrentry.jobgradev.id", "rankstdrentry.jobgradev.name",
                "rankstdrentry.joblevelv.id", "rankstdrentry.joblevelv.name", "rankstdrentry.issumscore",
                "rankstdrentry.isweighton",
                "rankstdablentry.rootgroup.id", "rankstdablentry.rootgroup.name", "rankstdablentry.realevaldim")
        );
        // Writes the extended list back so the added keys take effect even if getFieldKeys
        // returned a copy.
        e.setFieldKeys(fieldKeys);
    }
}
