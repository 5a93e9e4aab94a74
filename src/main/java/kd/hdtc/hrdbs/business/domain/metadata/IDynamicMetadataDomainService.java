/*
 * Domain operations that build or remove parts of dynamic designer metadata, plus lookup or
 * creation of the current ISV's extension applications. Every generate method and
 * deletePropertyMetadata has the same shape: the call's MetadataGenParam and the MetadataGenResult
 * for that same call, returning nothing. Any outcome of these methods therefore goes into that
 * result object or out as an exception.
 */
package kd.hdtc.hrdbs.business.domain.metadata;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * 动态元数据领域服务
 */
public interface IDynamicMetadataDomainService {

    void generateMiddleTable(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void generateNormalMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void generateExtendMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void generateExtendEntryMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void generateExtendMobileLayoutMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void generateMobileLayoutMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void generatePCLayoutMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    void deletePropertyMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult);

    /**
     * 删除元数据
     *
     * @param number    元数据编码
     * @param dropTable 是否删除表
     */
    void deleteMetadata(String number, boolean dropTable);

    /**
     * 获取或者创建当前isv的扩展应用
     *
     * @param appNumber 应用编码
     * @return 扩展应用编码
     */
    String getOrCreateExtIsvAppId(String appNumber);

    /**
     * 获取或者创建当前isv的人力云扩展应用
     *
     * @param appNumber 应用编码
     * @return 扩展应用编码
     */
    String getOrCreateHRExtIsvAppId(String appNumber);
}
