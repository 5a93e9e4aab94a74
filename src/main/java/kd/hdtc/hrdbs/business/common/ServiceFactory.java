/*
 * Maps each service interface of the module to one implementation class and hands out a single
 * shared instance per interface. The interface-to-class table is filled once in the static block
 * and only read after that. Instances are built on first request through each class's no-argument
 * constructor and cached in a concurrent map, so every later call for the same interface returns
 * the same object.
 */
package kd.hdtc.hrdbs.business.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.IMetadataLogDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.impl.MetadataEntityServiceImpl;
import kd.hdtc.hrdbs.business.domain.metadata.impl.DynamicMetadataDomainServiceImpl;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetadataLogDomainServiceImpl;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.business.entity.impl.BaseCommonDomainServiceImpl;

/**
 * 服务工厂：按接口取得本模块的服务实现，每个接口一个实例
 */
public class ServiceFactory {

    private static final Map<Class<?>, Class<?>> SERVICE_MAP = new HashMap<>();
    /**
     * Filled lazily by getService, not up front; a ConcurrentHashMap so callers on several threads
     * can read it and add to it at the same time.
     */
    private static final Map<Class<?>, Object> INSTANCE_MAP = new ConcurrentHashMap<>();

    static {
        SERVICE_MAP.put(IDynamicMetadataApplicationService.class, DynamicMetadataApplicationServiceImpl.class);
        SERVICE_MAP.put(IDynamicMetadataDomainService.class, DynamicMetadataDomainServiceImpl.class);
        SERVICE_MAP.put(IMetadataLogDomainService.class, MetadataLogDomainServiceImpl.class);
        SERVICE_MAP.put(IMetadataEntityService.class, MetadataEntityServiceImpl.class);
        SERVICE_MAP.put(IBaseCommonDomainService.class, BaseCommonDomainServiceImpl.class);
    }

    private ServiceFactory() {
    }

    /**
     * An interface missing from SERVICE_MAP throws IllegalArgumentException. An implementation
     * that cannot be built reflectively throws IllegalStateException wrapping the reflective
     * cause.
     */
    public static <T> T getService(Class<T> serviceClass) {
        Object service = INSTANCE_MAP.get(serviceClass);
        if (service == null) {
            Class<?> implClass = SERVICE_MAP.get(serviceClass);
            if (implClass == null) {
                throw new IllegalArgumentException("no service for " + serviceClass.getName());
            }
            try {
                service = implClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can not create service " + implClass.getName(), e);
            }
            // Two threads may both miss the cache and each build an instance; putIfAbsent keeps
            // whichever was stored first, and both callers return that one, so only one instance
            // per interface is ever handed out even if a second is constructed and dropped.
            Object existing = INSTANCE_MAP.putIfAbsent(serviceClass, service);
            service = existing == null ? service : existing;
        }
        return serviceClass.cast(service);
    }
}
