/* Stand-in for the host platform's FormConfig: the runtime configuration of a form, here its id. */
package kd.bos.form;

public class FormConfig {

    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
