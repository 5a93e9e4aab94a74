/* Stand-in for the host platform's FormMetadataCache: gives the configuration of a form. */
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }
}
