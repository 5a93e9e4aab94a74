/*
 * Names one plugin class and holds a description and an enable flag; enable starts true and
 * description empty rather than null.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 插件参数
 */
public class FormPluginParam {

    private String className;
    /**
     * 插件节点不接受null值，默认空串
     */
    private String description = "";
    private boolean enable = true;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Named getEnable rather than isEnable, though it returns a primitive boolean.
     */
    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
