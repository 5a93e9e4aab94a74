/* Stand-in for the host platform's metadata base: the id and number (key) of a stored designer metadata. */
package kd.bos.metadata;

import java.util.Map;

public abstract class AbstractMetadata {

    private final Map<String, Object> design;

    protected AbstractMetadata(Map<String, Object> design) {
        this.design = design;
    }

    public String getId() {
        return (String) design.get("id");
    }

    public String getKey() {
        return (String) design.get("number");
    }

    protected Map<String, Object> getDesign() {
        return design;
    }
}
