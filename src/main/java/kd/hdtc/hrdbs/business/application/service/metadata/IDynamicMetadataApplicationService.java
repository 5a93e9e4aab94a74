package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;

/**
 * 动态元数据应用服务
 *
 *
 */
public interface IDynamicMetadataApplicationService {

    /**
     * 元数据生成接口
     *
     * @param metadataGenParam metadataGenParam
     * @return metadataGenResult
     */
    MetadataGenResult generate(MetadataGenParam metadataGenParam);

    /**
     * 元数据删除字段
     *
     * @param metadataGenParam metadataGenParam
     * @return metadataGenResult
     */
    MetadataGenResult deleteMetadataProperty(MetadataGenParam metadataGenParam);

    /**
     * 删除指定动态元数据
     *
     * @param dynMetadataId dynMetadataId 键值
     * @param isDelTable    isDelTable 是否需要删除表结构
     */
    void deleteMetadata(String dynMetadataId, boolean isDelTable);

    /**
     * 获取或者创建扩展的isv子应用
     *
     * @param metadataAppId 元数据的应用编码
     * @return 扩展的isv子应用编码
     */
    String getOrCreateExtIsvAppId(String metadataAppId);

    /**
     * 创建扩展的isv子应用的菜单
     *
     * @param extIsvAppId  扩展的isv子应用的id
     * @param menuPageId   菜单的标签id
     * @param brotherMenuId 兄弟菜单id，会参考兄弟菜单的父id
     * @return 扩展的isv子应用编码
     */
    String createExtIsvMenu(String extIsvAppId, String menuPageId, String brotherMenuId, LocaleString menuName);

    /**
     * 创建Query元数据
     *
     * @param queryMetadataGenParam 入参
     * @param ctsQueryDynSource 生成的动态元数据
     */
    void generateQuery(QueryMetadataGenParam queryMetadataGenParam, DynamicObject ctsQueryDynSource);
}
