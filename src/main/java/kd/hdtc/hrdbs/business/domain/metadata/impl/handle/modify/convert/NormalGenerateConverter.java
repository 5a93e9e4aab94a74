/*
 * Runs each field-level converter over every top-level and entry field param of the request. Each
 * converter decides through isNeedConvert whether it acts.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 元数据转换：每个字段和分录字段依次经过基本信息（含列名）、金额币别、多选基础资料附表的转换
 */
public class NormalGenerateConverter extends MetadataHandle {

    /**
     * For each field the converters run in this list order.
     */
    private final List<AbstractFieldConverter> converterList = Arrays.asList(
            new FieldInfoConverter(), new AmountFieldConverter(), new MulBaseDataTableNameConverter());

    @Override
    public void handle() {
        MetadataGenParam metadataGenParam = getMetadataContext().getMetadataGenParam();
        // Copied into a new list, so adding entry fields leaves the request's own field list
        // unchanged.
        List<FieldParam> fieldParamList = new ArrayList<>(metadataGenParam.getFieldParamList());
        for (EntryParam entryParam : metadataGenParam.getEntryParamList()) {
            fieldParamList.addAll(entryParam.getFieldParamList());
        }
        for (FieldParam fieldParam : fieldParamList) {
            converterList.forEach(converter -> converter.convert(fieldParam));
        }
    }
}
