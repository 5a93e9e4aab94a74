/*
 * Stand-in for the host platform's dynamic object type: a name and its properties in order. Its
 * string form is the name followed by the property names in brackets, e.g. bd_x[number,name].
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void addProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (String key : properties.keySet()) {
            if (!"id".equals(key)) {
                names.add(key);
            }
        }
        return name + "[" + String.join(",", names) + "]";
    }
}
