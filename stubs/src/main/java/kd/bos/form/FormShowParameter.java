/* Stand-in for the host platform's FormShowParameter: what a form is opened with; creates its view. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder of form id, app id, config and custom params; createView returns a new view on
 * which initialize has not been called.
 */
public class FormShowParameter {

    private String formId;

    private String appId;

    private FormConfig formConfig;

    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public IFormView createView() {
        return new FormView();
    }
}
