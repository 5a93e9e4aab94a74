/*
 * Resolves the request's app number to an app id and writes it to the origin metadata's business
 * app. When the app is known and belongs to another ISV, it swaps in the HR extension app number
 * from the domain service and writes it back to the request. Origin metadata and the ISV id must
 * already be in the context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.Objects;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 应用创建处理：确定元数据所属应用。应用不属于当前isv时，使用（必要时创建）当前isv对它的人力云扩展应用，
 * 之后的映射关系也记到该扩展应用上
 */
public class AppCreateOn extends MetadataHandle {

    @Override
    public void handle() {
        BaseParam baseParam = getMetadataContext().getMetadataGenParam().getBaseParam();
        String appNumber = baseParam.getAppId();
        // With no app number the origin metadata keeps whatever app id it already has.
        if (StringUtils.isEmpty(appNumber)) {
            return;
        }
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        // An app number that AppMetadataCache does not know is used unchanged.
        if (appInfo != null && !Objects.equals(appInfo.getIsv(), getMetadataContext().getIsvId())) {
            appNumber = ServiceFactory.getService(IDynamicMetadataDomainService.class).getOrCreateHRExtIsvAppId(appNumber);
            baseParam.setAppId(appNumber);
        }
        getMetadataContext().getOriginMetadataNodeMap().put(MetaNodeConstants.BIZ_APP_ID,
                BizAppServiceHelp.getAppIdByAppNumber(appNumber));
    }
}
