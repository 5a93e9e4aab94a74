/*
 * Keeps one row per logged metadata operation in hrdbs_metadatalog. recordLog creates the row with
 * the metadata number, operation type, status and creation time, and returns its id. success or
 * fail later reload that row by id and set the final status, the message and the modification
 * time.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.domain.metadata.IMetadataLogDomainService;
import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 元数据构造日志：每次受理的调用一行，处理中记录，结束时置为成功或失败
 */
public class MetadataLogDomainServiceImpl implements IMetadataLogDomainService {

    private static final String LOG_ENTITY = "hrdbs_metadatalog";

    private final HRBaseServiceHelper logHelper = new HRBaseServiceHelper(LOG_ENTITY);

    @Override
    public Long recordLog(String metadataNumber, MetadataOperateTypeEnum operateType,
                          MetadataOperateStatusEnum status) {
        DynamicObject log = logHelper.generateEmptyDynamicObject();
        log.set("metadatanumber", metadataNumber);
        // A null operateType is stored as null; status has no such guard, so it must be given.
        log.set("operatetype", operateType == null ? null : operateType.name());
        log.set("status", status.name());
        log.set("createtime", new Date());
        // The new row's id is taken from saveOne's return value and parsed to Long through its
        // string form.
        return Long.valueOf(logHelper.saveOne(log).toString());
    }

    @Override
    public void success(Long logId) {
        close(logId, MetadataOperateStatusEnum.SUCCESS, null);
    }

    @Override
    public void fail(Long logId, String message) {
        close(logId, MetadataOperateStatusEnum.FAIL, message);
    }

    private void close(Long logId, MetadataOperateStatusEnum status, String message) {
        // The message is always overwritten, so success stores null even if an earlier message was
        // set.
        DynamicObject log = logHelper.queryOne(logId);
        log.set("status", status.name());
        log.set("message", message);
        log.set("modifytime", new Date());
        logHelper.saveOne(log);
    }
}
