/*
 * Per-field list settings, attached through FieldParam.fieldListParam: column number and name
 * overrides, header and hyperlink flags, visibility, and three filter flags. Every boolean except
 * visible defaults to false, so a fresh instance is a visible column with no filters.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 字段的列表设置
 */
public class FieldListParam {

    /**
     * 列表字段编码，为空时用字段编码
     */
    private String fieldListNumber;
    /**
     * 列表字段名称，为空时用字段名称
     */
    private String fieldListName;
    private boolean tableHeader;
    private boolean hyperLink;
    /**
     * 列是否可见，默认是
     */
    private boolean visible = true;
    /**
     * The three filter flags correspond by name to the filter node kinds of ListFieldTypeEnum,
     * where some types have "" for a kind; only TEXT_FIELD and BASEDATA_FIELD have a fast filter
     * node.
     */
    private boolean fastFilter;
    private boolean schemeFilter;
    private boolean normalQueryFilter;

    public String getFieldListNumber() {
        return fieldListNumber;
    }

    public void setFieldListNumber(String fieldListNumber) {
        this.fieldListNumber = fieldListNumber;
    }

    public String getFieldListName() {
        return fieldListName;
    }

    public void setFieldListName(String fieldListName) {
        this.fieldListName = fieldListName;
    }

    public boolean isTableHeader() {
        return tableHeader;
    }

    public void setTableHeader(boolean tableHeader) {
        this.tableHeader = tableHeader;
    }

    public boolean isHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFastFilter() {
        return fastFilter;
    }

    public void setFastFilter(boolean fastFilter) {
        this.fastFilter = fastFilter;
    }

    public boolean isSchemeFilter() {
        return schemeFilter;
    }

    public void setSchemeFilter(boolean schemeFilter) {
        this.schemeFilter = schemeFilter;
    }

    public boolean isNormalQueryFilter() {
        return normalQueryFilter;
    }

    public void setNormalQueryFilter(boolean normalQueryFilter) {
        this.normalQueryFilter = normalQueryFilter;
    }
}
