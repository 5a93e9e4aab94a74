/*
 * Reads and saves designer metadata by number and manages application links: the app an entity
 * belongs to, the form-to-business-unit mapping, and the current ISV's extension apps.
 * getIsvExtAppInfo, getNewExtAppMeta, getHRExtAppMeta and saveExtAppMeta work together to find an
 * extension app or build and save a new one.
 */
package kd.hdtc.hrdbs.business.domain.metadata.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;

/**
 * 元数据实体服务：设计器元数据、应用及应用与业务单元映射的读写
 */
public interface IMetadataEntityService {

    /**
     * 获取设计器元数据
     *
     * @param number 元数据编码
     * @return 设计器元数据，不存在时为null
     */
    Map<String, Object> getDesignMetadata(String number);

    boolean isExists(String number);

    /**
     * 创建新的空白设计器元数据（版式）
     */
    Map<String, Object> createDesignMetadata(Map<String, Object> param);

    /**
     * 实体所属应用
     */
    AppInfo getAppInfoByEntityId(String entityId);

    /**
     * 保存元数据与业务单元、应用的映射关系
     */
    void saveAppUnit(String metadataId, String bizUnitId, String appId);

    /**
     * 当前isv可用的应用：应用本身属于当前isv时为应用本身，否则为当前isv对它的扩展应用，都没有时为null
     */
    AppInfo getIsvExtAppInfo(String appNumber);

    DynamicObject getNewExtAppMeta(String appNumber);

    DynamicObject getHRExtAppMeta(String appNumber);

    Map<String, Object> saveExtAppMeta(DynamicObject appMeta);

    /**
     * 当前isv对应用的扩展应用编码
     */
    List<String> getIsvExtAppNumberList(String appNumber);

    /**
     * 保存设计器元数据
     *
     * @return success、errors
     */
    Map<String, Object> save(Map<String, Object> designMetadata);
}
