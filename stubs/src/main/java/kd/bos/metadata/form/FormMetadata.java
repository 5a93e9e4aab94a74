/* Stand-in for the host platform's form metadata: id, number and name of a stored form. */
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.RuntimeMeta;
import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {

    public FormMetadata(Map<String, Object> design) {
        super(design);
    }

    public LocaleString getName() {
        Object name = getDesign().get("name");
        if (name == null && !RuntimeMeta.items(getDesign(), "formmeta").isEmpty()) {
            name = RuntimeMeta.items(getDesign(), "formmeta").get(0).get("Name");
        }
        return RuntimeMeta.locale(name);
    }
}
