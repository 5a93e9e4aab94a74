/*
 * Resolves the field keys that an entity's root uses for its number and its name, and keeps them
 * in an app-level cache so that runtime metadata is read only on a miss. Each getter reads its
 * cache entry first. On an empty result it calls setFieldToCache, which fills both entries at
 * once, and then it reads the cache again.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class AdaptorMetadataCacheHelper {
    private static final Log LOG = LogFactory.getLog(AdaptorMetadataCacheHelper.class);
    /**
     * Cache region for this helper; entries are keyed "<entityNumber>.number" and
     * "<entityNumber>.name", e.g. "abc.number".
     */
    private static final String APP_KEY = "HRDBS_ADAPTOR_METADATA_CACHE";

    public static String getEntityNumberFieldName(String entityNumber) {
        String numberFieldName = CacheServiceHelper.getAppCache(APP_KEY, entityNumber + ".number", String.class);
        if (StringUtils.isEmpty(numberFieldName)) {
            setFieldToCache(entityNumber);
        }
        // Re-read after filling. If no key could be stored, this read returns whatever the cache
        // gives on a miss.
        return CacheServiceHelper.getAppCache(APP_KEY, entityNumber + ".number", String.class);
    }

    public static String getEntityNameFieldName(String entityNumber) {
        String nameFieldName = CacheServiceHelper.getAppCache(APP_KEY, entityNumber + ".name", String.class);
        if (StringUtils.isEmpty(nameFieldName)) {
            setFieldToCache(entityNumber);
        }
        return CacheServiceHelper.getAppCache(APP_KEY, entityNumber + ".name", String.class);
    }


    /**
     * A field that cannot be found is logged and left uncached, so every later lookup for that
     * entity reads the metadata again.
     */
    private static void setFieldToCache(String entityNumber) {
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity), MetaCategory.Entity);
        // When no runtime metadata is found, nothing is cached and nothing is logged.
        if (entityMetadata != null) {
            try {
                //number 单字段属性
                EntityItem<?> numberEntityItem = entityMetadata.getItemById(entityMetadata.getRootEntity().getNumberFieldId());
                if (numberEntityItem != null) {
                    String numberFieldName = numberEntityItem.getKey();
                    CacheServiceHelper.putAppCache(APP_KEY, entityNumber + ".number", numberFieldName);
                } else {
                    LOG.error("setFieldToCache entityNumber:{} numberFieldName is empty", entityNumber);
                }
                //name 单字段属性
                EntityItem<?> nameEntityItem = entityMetadata.getItemById(entityMetadata.getRootEntity().getNameFieldId());
                if (nameEntityItem != null) {
                    String nameFieldName = nameEntityItem.getKey();
                    CacheServiceHelper.putAppCache(APP_KEY, entityNumber + ".name", nameFieldName);
                } else {
                    LOG.error("setFieldToCache entityNumber:{} nameFieldName is empty", entityNumber);
                }
            } catch (Exception e) {
                // Caught so a lookup still returns the cache value; the number key may already be
                // stored if the name step throws.
                LOG.error("setFieldToCache,entityNumber:{}, errorMsg:", entityNumber, e);
            }
        }
    }
}
