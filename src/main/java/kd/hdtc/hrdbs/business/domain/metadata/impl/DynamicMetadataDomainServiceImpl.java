/*
 * Builds, changes and deletes form metadata through fixed pipelines of handler steps. Each
 * generate method first calls MetadataContext.create with its param and result objects. It then
 * runs loaders, modifiers and converters that take no arguments, so they all work on that shared
 * context. Finally it saves the resulting node map and records the entity's app and business unit.
 * Failures are written into the MetadataGenResult instead of being thrown, and
 * MetadataContext.remove runs in a finally block so no context outlives the call.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.AppInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.IsvInfoHandle;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.BaseTemplateMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.CurrentMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.DeletePropertyMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.ExtendMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.MobileExtendMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.MobileLayoutMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.OriginMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.PCLayoutMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.RefMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.AppCreateOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.ExtMetadataAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.ListNameAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataAfterConvertAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataListAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataNodeClear;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataNodeHider;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataNodeModifier;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataPropertyDeleteOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MobileMetadataAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.RootNodeModifier;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.MidTableGenerateConverter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.NodeFileNameRepeatConverter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.NormalGenerateConverter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.TableUtils;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Holds no instance fields; all per-call state lives in the MetadataContext that each public
 * method creates and removes itself.
 */
public class DynamicMetadataDomainServiceImpl implements IDynamicMetadataDomainService {

    private static final Log LOG = LogFactory.getLog(DynamicMetadataDomainServiceImpl.class);
    /**
     * Obtained once from ServiceFactory when the class loads. Every method shares it for saving
     * metadata, reading app info, creating extension apps and recording the app-unit mapping.
     */
    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);
    //跳过元数据保存
    private static final String SKIP_METADATA_SAVE = "skipMetadataSave";

    /**
     * Loads existing metadata and referenced entity nodes before any clearing or adding, so
     * MetadataNodeClear and MetadataAddOn act on what the loaders placed in the context.
     * NodeFileNameRepeatConverter runs only after the rough MidTableGenerateConverter pass. Unlike
     * the other generators, the app id for the mapping comes from the app of the parent entity
     * named by BaseParam.getParentId, not from BaseParam.getAppId.
     */
    @Override
    public void generateMiddleTable(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //2. 加载已存在的元数据信息
            new OriginMetadataNodeLoader().handle();
            //3. 加载参照实体元数据信息
            new RefMetadataNodeLoader().handle();
            //4. 清理未保留下来的节点
            new MetadataNodeClear().handle();
            //5. 新增节点
            new MetadataAddOn().handle();
            //6. 数据转换,只是粗转
            new MidTableGenerateConverter().handle();
            //7. 解决节点文件名称相同问题
            new NodeFileNameRepeatConverter().handle();
            //8. 数据转换节点新增
            new MetadataAfterConvertAddOn().handle();
            //9. 添加别名属性
            new ListNameAddOn().handle();
            //10. 保存元数据
            if (!saveMetadata(metadataContext)) {
                // A false result covers two cases. In a failed save, saveMetadata has already set
                // code 1010 and the messages. With the skipMetadataSave flag, the result is left
                // unmarked. Either way the mapping and version steps are skipped.
                LOG.warn("save metadata error");
                return;
            }
            //11. 保存元数据和业务单元的映射关系
            final String parentId = metadataContext.getMetadataGenParam().getBaseParam().getParentId();
            // The id is read from the origin node map after saving, so it is the id of the
            // metadata that was just persisted.
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    metadataContext.getMetadataGenParam().getBaseParam().getBizUnitId(),
                    metadataEntityService.getAppInfoByEntityId(parentId).getId());
            //12.设置主表当前版本号
            addVersion(metadataGenResult, metadataContext);
        } catch (Exception ex) {
            // Any exception from a step or from the save becomes a failed result with code 1020,
            // the exception message and the throwable. Nothing is rethrown, so callers must
            // inspect MetadataGenResult to learn the outcome.
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            // Runs on success, early return and failure alike, so the context built by create is
            // always removed before the method exits.
            MetadataContext.remove();
        }
    }

    /**
     * Looks up the main entity type by the metadata number in BaseParam and copies its version
     * into the result. When no type is found, the version number is set to null rather than
     * failing. It is called after saveMetadata has removed the local cache entry for the same
     * number.
     */
    private void addVersion(MetadataGenResult metadataGenResult, MetadataContext metadataContext) {
        String version = Optional.ofNullable(MetadataServiceHelper.getDataEntityType(metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber()))
                .map(MainEntityType::getVersion).orElse(null);
        metadataGenResult.setVersionNumber(version);
    }

    /**
     * Returns the app id of an existing ISV extension app for the given app number. Otherwise it
     * builds new extension app metadata, saves it and returns the number field of the new record.
     * The save counts as failed only when the result map is non-empty and its success entry parses
     * to false; the message entry is then thrown as HRDBSBizException. An empty map is treated as
     * success.
     */
    @Override
    public String getOrCreateExtIsvAppId(String appNumber) {
        AppInfo extAppInfo = metadataEntityService.getIsvExtAppInfo(appNumber);
        if (Objects.nonNull(extAppInfo)) {
            return extAppInfo.getAppId();
        }
        DynamicObject newExtAppMeta = metadataEntityService.getNewExtAppMeta(appNumber);
        Map<String, Object> resultMap = metadataEntityService.saveExtAppMeta(newExtAppMeta);
        if (resultMap.size() > 0 && !Boolean.parseBoolean(resultMap.get("success").toString())) {
            throw new HRDBSBizException(resultMap.get("message").toString());
        }
        return newExtAppMeta.getString("number");
    }

    /**
     * Returns the first ISV extension app number that matches HR_APP_SUFFIX_PATTERN. It uses find,
     * so the pattern may match any part of the number. Without a match, a new HR extension app is
     * built from the last number in the list, or from appNumber itself when the list is empty. For
     * example, a list of two numbers with no match bases the new app on the second. Save failures
     * are handled as in getOrCreateExtIsvAppId.
     */
    @Override
    public String getOrCreateHRExtIsvAppId(String appNumber) {
        List<String> extAppNumberList = metadataEntityService.getIsvExtAppNumberList(appNumber);
        String existHrAppNumber = extAppNumberList.stream().filter(number -> MetaNodeConstants.HR_APP_SUFFIX_PATTERN.matcher(number).find())
                .findFirst().orElse("");
        // The empty-string default from orElse lets one blank check tell whether any number
        // matched.
        if (StringUtils.isNotBlank(existHrAppNumber)) {
            return existHrAppNumber;
        }
        String sourceAppId = Optional.ofNullable(extAppNumberList)
                .filter(list -> ObjectUtils.isNotEmpty(list))
                .filter(list -> list.size() > 0)
                .map(list -> list.get(list.size() - 1))
                .orElse(appNumber);
        DynamicObject newExtAppMeta = metadataEntityService.getHRExtAppMeta(sourceAppId);
        Map<String, Object> resultMap = metadataEntityService.saveExtAppMeta(newExtAppMeta);
        if (resultMap.size() > 0 && !Boolean.parseBoolean(resultMap.get("success").toString())) {
            throw new HRDBSBizException(resultMap.get("message").toString());
        }
        return newExtAppMeta.getString("number");
    }


    /**
     * Saves the origin node map held by the context and tells the caller whether it may continue.
     * On success it also fills the entity id and number into the result.
     */
    private boolean saveMetadata(MetadataContext metadataContext) {
        // A missing skipMetadataSave entry counts as false. Any other value is cast to Boolean, so
        // a non-Boolean value throws ClassCastException, which the caller's catch reports with
        // code 1020.
        Boolean skip = metadataContext.getMetadataGenParam().getOtherInfo(SKIP_METADATA_SAVE) == null ? Boolean.FALSE : (Boolean) metadataContext.getMetadataGenParam().getOtherInfo(SKIP_METADATA_SAVE);
        // A true flag skips the save and returns false without marking the result as failed, so
        // the caller stops before the mapping step.
        if (skip) {
            LOG.info("unit test in");
            return false;
        }
        MetadataGenResult metadataGenResult = metadataContext.getMetadataGenResult();
        Map<String, Object> result = metadataEntityService.save(metadataContext.getOriginMetadataNodeMap());
        // getOrDefault makes a result with no success entry count as a failed save.
        boolean success = (Boolean) result.getOrDefault("success", Boolean.FALSE);
        // On failure the result gets code 1010 and the platform's ErrorInfo list as JSON. If
        // serializing throws IOException, the list's toString is used instead. An empty or missing
        // error list adds no message.
        if (!success) {
            metadataGenResult.setSuccess(success);
            metadataGenResult.setErrorCode(1010);
            List<ErrorInfo> errorList = (List<ErrorInfo>) result.get("errors");
            try {
                if (CollectionUtils.isNotEmpty(errorList)) {
                    metadataGenResult.getMsgList().add(JsonUtils.toString(errorList));
                }
            } catch (IOException e) {
                LOG.error(e);
                metadataGenResult.getMsgList().add(errorList.toString());
            }
            return false;
        }
        // The entity id and number come from the context's root node, not from the save result
        // map.
        MetadataSingleNode rootNode = metadataContext.getRootNode();
        metadataGenResult.setEntityId(rootNode.getId());
        metadataGenResult.setEntityNumber(rootNode.getNumber());

        // Drops the locally cached entity type for this metadata number. Later lookups, such as
        // the one in addVersion, then do not return the type cached before this save.
        EntityMetadataCache.removeDataEntityTypeLocalCache(metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber());
        return true;
    }

    /**
     * Builds new form metadata from three sources loaded in order: the existing origin, the base
     * template and the current root data. Every modifier and addition runs after all three
     * loaders. NormalGenerateConverter runs after the node additions but before the list and alias
     * steps, which act on the converted nodes. On success, the version of the saved entity is
     * copied into the result.
     */
    @Override
    public void generateNormalMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //2 加载元数据
            new OriginMetadataNodeLoader().load();

            //3 加载基础模板
            new BaseTemplateMetadataNodeLoader().load();

            //4 初始当前根节点数据
            new CurrentMetadataNodeLoader().load();

            //11 应用创建处理
            new AppCreateOn().handle();

            // 12 设置生成的表单数据中心基础数据,业务描述,业务对象,获取自定义到平台标准表单中
            new RootNodeModifier().handle();

            // 13 隐藏不需要的平台的节点，为后面的新增设置索引
            new MetadataNodeHider().handle();

            // 14 修改节点
            new MetadataNodeModifier().handle();

            // 15 新增节点
            new MetadataAddOn().handle();

            // 16 转换
            new NormalGenerateConverter().handle();

            //17 增加子实体显示别名属性
            new MetadataListAddOn().handle();

            // 18 添加子实体别名属性
            new ListNameAddOn().handle();

            // 19 元数据保存
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            // 20 保存元数据和业务单元的映射关系
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            // BaseParam.getAppId is passed as an app number to
            // BizAppServiceHelp.getAppIdByAppNumber to resolve the app id stored with the mapping.
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
            //21.设置主表当前版本号
            addVersion(metadataGenResult, metadataContext);
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    /**
     * Deletes the form with the given number and, when dropTable is true, the database tables of
     * its entity types. A number with no form id is ignored. The entity types are collected before
     * deletePage runs, while the form metadata can still be read. Each table is then dropped by
     * the entity's DB route key and alias. With dropTable false no list is collected and no table
     * is dropped. Any exception is logged and raised as HRDBSBizException, so the caller learns
     * that the page or the tables were not removed.
     */
    @Override
    public void deleteMetadata(String number, boolean dropTable) {
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (StringUtils.isNotEmpty(id)) {
            try {
                List<MainEntityType> entityTypeList = null;
                if (dropTable) {
                    entityTypeList = MetadataUtils.getEntityTypeList(number);
                }
                DevportalUtil.deletePage(id, null, false, null, "0", "PAGE_TYPE", "bos_formmeta");
                if (CollectionUtils.isNotEmpty(entityTypeList)) {
                    for (MainEntityType mainEntityType : entityTypeList) {
                        TableUtils.dropTable(mainEntityType.getDBRouteKey(), mainEntityType.getAlias());
                    }
                }
            } catch (Exception ex) {
                LOG.error("deleteMetadata error。 ", ex);
                throw new HRDBSBizException(ex.getMessage());
            }
        }
    }

    /**
     * Builds extension metadata. ExtendMetadataNodeLoader loads the extended entity in place of
     * OriginMetadataNodeLoader, and ExtMetadataAddOn adds the nodes in place of MetadataAddOn. The
     * remaining steps run in the same order as generateNormalMetadata. Unlike the normal and
     * middle-table paths, no version number is set on the result after saving.
     */
    @Override
    public void generateExtendMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //1.2 加载扩展实体信息
            new ExtendMetadataNodeLoader().handle();
            //1.3 加载基础模板
            new BaseTemplateMetadataNodeLoader().load();
            //1.4 初始当前根节点数据
            new CurrentMetadataNodeLoader().load();
            // 2.1 应用创建处理
            new AppCreateOn().handle();
            //3. 设置生成的表单数据中心基础数据,业务描述,业务对象
            new RootNodeModifier().handle();
            //4. 隐藏不需要的平台的节点
            new MetadataNodeHider().handle();
            //4.1  修改节点
            new MetadataNodeModifier().handle();
            //5. 添加json返回的节点
            new ExtMetadataAddOn().handle();
            //6.元数据转换
            new NormalGenerateConverter().handle();
            //7.增加子实体显示别名属性
            new MetadataListAddOn().handle();
            // 8. 添加子实体别名属性
            new ListNameAddOn().handle();
            //9. 保存元数据
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            //10. 保存元数据和业务单元及业务应用的映射关系
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    /**
     * Follows generateExtendMetadata, except that RootNodeModifier is not run and new nodes are
     * added by MetadataAddOn instead of ExtMetadataAddOn. As with the other extension path, no
     * version number is set on the result.
     */
    @Override
    public void generateExtendEntryMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //1.2 加载扩展实体信息
            new ExtendMetadataNodeLoader().handle();
            //1.3 加载基础模板
            new BaseTemplateMetadataNodeLoader().load();
            //1.4 初始当前根节点数据
            new CurrentMetadataNodeLoader().load();
            // 2.1 应用创建处理
            new AppCreateOn().handle();
            //4. 隐藏不需要的平台的节点
            new MetadataNodeHider().handle();
            //4.1  修改节点
            new MetadataNodeModifier().handle();
            //5. 添加json返回的节点
            new MetadataAddOn().handle();
            //6.元数据转换
            new NormalGenerateConverter().handle();
            //7.增加子实体显示别名属性
            new MetadataListAddOn().handle();
            // 8. 添加子实体别名属性
            new ListNameAddOn().handle();
            //9. 保存元数据
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            //10. 保存元数据和业务单元及业务应用的映射关系
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    /**
     * Short pipeline for the mobile layout of an extended form. After the ISV step, the mobile
     * extension loader fills the context and MobileMetadataAddOn adds the mobile nodes.
     * AppCreateOn runs after those additions, just before the save. No template, modifier or
     * converter step is involved, and no version is recorded.
     */
    @Override
    public void generateExtendMobileLayoutMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //1.2 加载扩展的单据，扩展实体，查询实体的移动端布局信息
            new MobileExtendMetadataNodeLoader().handle();
            //2 添加移动端元数据节点信息
            new MobileMetadataAddOn().handle();
            // 2.1 应用创建处理
            new AppCreateOn().handle();
            //3 保存元数据
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            //4. 保存元数据和业务单元及业务应用的映射关系
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    /**
     * Same flow as generateExtendMobileLayoutMetadata, but the layout is loaded by
     * MobileLayoutMetadataNodeLoader for a newly added entity rather than for an extension.
     */
    @Override
    public void generateMobileLayoutMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //1.2 加载新增实体元数据的移动端布局信息
            new MobileLayoutMetadataNodeLoader().load();
            //2 添加移动端元数据节点信息
            new MobileMetadataAddOn().handle();
            // 2.1 应用创建处理
            new AppCreateOn().handle();
            //3 保存元数据
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            //4. 保存元数据和业务单元及业务应用的映射关系
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    /**
     * Loads the PC layout nodes, runs AppCreateOn, and then adds list information with
     * MetadataListAddOn before saving. The mapping and error handling match the mobile layout
     * generators.
     */
    @Override
    public void generatePCLayoutMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 初始化isv信息
            new IsvInfoHandle().handle();
            //2 添加PC元数据节点信息
            new PCLayoutMetadataNodeLoader().load();
            // 2.1 应用创建处理
            new AppCreateOn().handle();
            //3 添加列表信息
            new MetadataListAddOn().handle();
            //4 保存元数据
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            //5. 保存元数据和业务单元及业务应用的映射关系
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    /**
     * Removes property nodes from existing metadata; no IsvInfoHandle step runs here. When the
     * loader leaves the origin node map null, the method returns without marking the result as
     * failed. The app id for the mapping comes from the bizappid entry of the loaded map rather
     * than from BaseParam. A missing entry makes toString throw, and the catch block reports that
     * with code 1020.
     */
    @Override
    public void deletePropertyMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            //1. 加载元数据和对应的表信息
            new DeletePropertyMetadataNodeLoader().handle();
            if (metadataContext.getOriginMetadataNodeMap() == null) {
                LOG.warn("metadata is null");
                return;
            }
            //2 删除属性节点
            new MetadataPropertyDeleteOn().handle();
            //4 保存元数据
            if (!saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            final BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            //5. 保存元数据和业务单元及业务应用的映射关系
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"),
                    baseParam.getBizUnitId(), metadataContext.getOriginMetadataNodeMap().get("bizappid").toString());
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }
}
