/*
 * Stand-in for the host platform's MustInputValidator; not the real one. It checks the fields that
 * the entity metadata (entity-metadata.json) lists under mustInput; with none listed it finds
 * nothing missing.
 */
package kd.bos.service.operation.validate;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.Store;
import kd.bos.orm.util.StringUtils;

public class MustInputValidator extends AbstractValidator {
    @Override
    @SuppressWarnings("unchecked")
    public void validate() {
        List<String> fields = (List<String>) Store.metadataOf(getEntityKey()).getOrDefault("mustInput", List.of());
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            for (String field : fields) {
                if (StringUtils.isEmpty(dataEntity.getDataEntity().get(field))) {
                    addErrorMessage(dataEntity, "请填写“" + field + "”。");
                }
            }
        }
    }
}
