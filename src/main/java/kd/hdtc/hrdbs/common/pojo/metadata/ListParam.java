/*
 * Mutable bean for the list page: the list and F7 form ids, list plugins, list buttons, button
 * keys to show, operation column items, merged column groups and a card view flag. Every list
 * starts as an empty ArrayList and showCardView as false, and the getters return the live lists.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面参数
 */
public class ListParam {

    /**
     * Both form ids start null.
     */
    private String listFormId;
    private String listF7FormId;
    private List<FormPluginParam> listPluginParamList = new ArrayList<>();
    private List<ButtonParam> listButtonParamList = new ArrayList<>();
    /**
     * Plain strings, unlike the ButtonParam objects in listButtonParamList.
     */
    private List<String> needShowBtnList = new ArrayList<>();
    private List<ListOperationColItemParam> listOperationColItemParamList = new ArrayList<>();
    /**
     * 合并列，每组的第一列为组名
     */
    private List<List<MergeListColumnParam>> mergeListColumnList = new ArrayList<>();
    private boolean showCardView;

    public String getListFormId() {
        return listFormId;
    }

    public void setListFormId(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getListF7FormId() {
        return listF7FormId;
    }

    public void setListF7FormId(String listF7FormId) {
        this.listF7FormId = listF7FormId;
    }

    public List<FormPluginParam> getListPluginParamList() {
        return listPluginParamList;
    }

    public void setListPluginParamList(List<FormPluginParam> listPluginParamList) {
        this.listPluginParamList = listPluginParamList;
    }

    public List<ButtonParam> getListButtonParamList() {
        return listButtonParamList;
    }

    public void setListButtonParamList(List<ButtonParam> listButtonParamList) {
        this.listButtonParamList = listButtonParamList;
    }

    public List<String> getNeedShowBtnList() {
        return needShowBtnList;
    }

    public void setNeedShowBtnList(List<String> needShowBtnList) {
        this.needShowBtnList = needShowBtnList;
    }

    public List<ListOperationColItemParam> getListOperationColItemParamList() {
        return listOperationColItemParamList;
    }

    public void setListOperationColItemParamList(List<ListOperationColItemParam> listOperationColItemParamList) {
        this.listOperationColItemParamList = listOperationColItemParamList;
    }

    /**
     * Worked example: [[a, b, c], [d, e]] forms two groups, whose names come from a and d, as the
     * field comment describes.
     */
    public List<List<MergeListColumnParam>> getMergeListColumnList() {
        return mergeListColumnList;
    }

    /**
     * Stored as given; neither the outer list nor the inner lists are copied.
     */
    public void setMergeListColumnList(List<List<MergeListColumnParam>> mergeListColumnList) {
        this.mergeListColumnList = mergeListColumnList;
    }

    public boolean isShowCardView() {
        return showCardView;
    }

    public void setShowCardView(boolean showCardView) {
        this.showCardView = showCardView;
    }
}
