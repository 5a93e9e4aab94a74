/*
 * Logs one metadata operation: recordLog creates the entry and returns its id, which must then be
 * passed to success or fail to close the entry.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

/**
 * 元数据构造日志领域服务
 */
public interface IMetadataLogDomainService {

    /**
     * 记录日志
     *
     * @return 日志id
     */
    Long recordLog(String metadataNumber, MetadataOperateTypeEnum operateType, MetadataOperateStatusEnum status);

    void success(Long logId);

    void fail(Long logId, String message);
}
