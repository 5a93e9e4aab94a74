/* Stand-in for the host platform's IFormView: an open form with its services, page cache and model. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    <T> void addService(Class<T> type, T service);

    <T> T getService(Class<T> type);

    void initialize(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    void close();
}
