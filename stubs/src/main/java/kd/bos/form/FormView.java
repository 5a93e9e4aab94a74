/* Stand-in for the host platform's form view: services in a map and a model over one data entity. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Keeps services in a map keyed by exact class, and a model that only wraps the object given to
 * createNewData, so model reads and writes throw until then and again after close.
 */
class FormView implements IFormView {

    private final Map<Class<?>, Object> services = new HashMap<>();

    private final DataModel model = new DataModel();

    private FormShowParameter parameter;

    @Override
    public <T> void addService(Class<T> type, T service) {
        services.put(type, service);
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    @Override
    public void initialize(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return getService(IPageCache.class);
    }

    @Override
    public void close() {
        services.clear();
        model.dataEntity = null;
    }

    private static class DataModel implements IDataModel {

        private DynamicObject dataEntity;

        @Override
        public DynamicObject createNewData(DynamicObject dataEntity) {
            this.dataEntity = dataEntity;
            return dataEntity;
        }

        @Override
        public void setValue(String name, Object value) {
            dataEntity.set(name, value);
        }

        @Override
        public Object getValue(String name) {
            return dataEntity.get(name);
        }

        @Override
        public DynamicObject getDataEntity() {
            return dataEntity;
        }
    }
}
