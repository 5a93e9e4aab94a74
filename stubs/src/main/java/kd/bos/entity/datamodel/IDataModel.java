/* Stand-in for the host platform's IDataModel: the data of an open form, one data entity. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject createNewData(DynamicObject dataEntity);

    void setValue(String name, Object value);

    Object getValue(String name);

    DynamicObject getDataEntity();
}
