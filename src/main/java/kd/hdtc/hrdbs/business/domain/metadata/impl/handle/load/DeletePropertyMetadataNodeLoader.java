/*
 * Loads the design metadata of an existing entity, named by the base parameter's metadata number,
 * and stores it in the shared generation context as the origin metadata for later handlers. It
 * does nothing but log when the base parameter or its number is missing.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

/**
 * Title：逻辑删除字段元数据加载</p>
 */
public class DeletePropertyMetadataNodeLoader extends MetadataHandle {


    private static final Log LOG = LogFactory.getLog(DeletePropertyMetadataNodeLoader.class);

    /**
     * 实体元数据服务
     */
    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);


    /**
     * 原元数据
     */
    private Map<String, Object> originMetadataNodeMap;

    /**
     * 元数据生成上下文
     */
    private MetadataContext metadataContext = MetadataContext.get();

    /**
     * 逻辑删除字段元数据加载
     *
     */
    @Override
    public void handle() {
        // Only the base parameter and its number are checked; the generation parameter itself is
        // assumed to be non-null. Returning early leaves the context's origin map as it was.
        if (metadataContext.getMetadataGenParam().getBaseParam() == null || metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber() == null) {
            LOG.info("BaseParam is null");
            return;
        }
        originMetadataNodeMap = metadataEntityService.getDesignMetadata(metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber());
        LOG.info("ExtendMetadataNumber：" + metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber());
        // Handlers that run after this one read the loaded map from the context.
        metadataContext.setOriginMetadataNodeMap(originMetadataNodeMap);
    }

}
