/*
 * Holds the string keys, node names, type names and style values used to read and build form and
 * list metadata nodes. It also holds a few immutable key sets, one compiled suffix pattern and the
 * nested FormPlugin key group. Every field is implicitly public, static and final, and nothing
 * here holds mutable state. Classes use the fields by qualified name or get them unqualified by
 * implementing the interface. Many names share one value, so a comparison against either name
 * gives the same result.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;

public interface MetaNodeConstants {

    /**
     * The same "_Type_" value is FormPlugin.FORM_PLUGIN_TYPE, and it is the first element of
     * TYPE_LIST, which pairs it with TREE_TYPE.
     */
    String TYPE = "_Type_";
    String RIGHT = "Right";
    /**
     * Border values here and below join a width, a line style and a colour with underscores;
     * BUTTON_VALUE and BORDER_STYLE_VALUE put the THEME_COLOR word where the others have a hex
     * colour.
     */
    String RIGHT_VALUE = "10px_solid_#E2E7EF";
    String TOP_VALUE_PERSON = "10px_solid_#F2F2F2";
    String BOTTOM_VALUE_PERSON = "1px_solid_#E2E7EF";

    String BUTTON_VALUE = "1px_solid_themeColor";
    String TOP="Top";
    String TK ="tk";
    String BOTTOM = "Bottom";
    String BORDER = "Border";
    String PADDING = "Padding";

    String LEFT_VALUE = "0px_solid_#000000";
    String TOP_VALUE2 = "0px_solid_#e6e6e6";

    String FILTER = "Filter";
    String TB_MAIN = "tbmain";
    String TOOL_BAR = "_toolbar_";
    String BTN_MODIFY_ATT = "btnmodifyatt";
    String BTN_ABANDON = "btnabandon";
    String BTN_SAVE = "btnsave";
    String BTN_CANCEL = "btncancel";
    String BTN_CLOSE = "bar_close";
    String ROW_KEY = "RowKey";
    String TEXT = "text";
    String REF_FORM_ID = "RefFormId";
    String TBL_NEW = "tblnew";
    String TBL_SAVE = "tblsave";
    String TBL_DEL = "tbldel";
    String TBL_REFRESH = "tblrefresh";

    String LEFT_JOIN_FIELD = "LeftJoinField";
    String RIGHT_JOIN_FIELD = "RightJoinField";
    String ENTRY_PARAM = "ParamItems";

    String REF_FORM_NUMBER = "RefFormNumber";
    String REF_ENTITY_NUMBER = "RefEntityNumber";
    String SHOW_TYPE = "ShowType";
    String NO_DATA_POLICY = "NoDataPolicy";
    String NO_DATA_POLICY_VALUE = "blank";
    String REF_MODEL_TYPE = "RefModelType";
    String BLANK_FORM_ID = "BlankFormId";
    // 默认值
    String BLANK_FORM_ID_VALUE = "4K+LQF5AMBLK";
    /**
     * BLANK_FORM_NUMBER_VALUE pairs with BLANK_FORM_NUMBER the way BLANK_FORM_ID_VALUE pairs with
     * BLANK_FORM_ID and NO_DATA_POLICY_VALUE pairs with NO_DATA_POLICY.
     */
    String BLANK_FORM_NUMBER = "BlankFormNumber";
    String BLANK_FORM_NUMBER_VALUE = "test_tdcs_nodatamobile";

    String TREE_TYPE = "Type";
    String STYLE = "Style";
    String INHERIT_PATH = "InheritPath";
    String BUSINESS_AP = "businessap";
    String PARENT_ID = "ParentId";
    /**
     * MOB_LIST_META equals NODE_MOB_LISTMETA, and BUSINESS_AP equals NODE_BUSINESSAP, so lookups
     * by either name hit the same node.
     */
    String MOB_LIST_META = "MobListMeta";
    String INVISIBLE = "Invisible";
    String VISIBLE = "Visible";
    /**
     * PARENT_ID_SYM differs from PARENT_ID only in the case of its first letter, and String.equals
     * is case-sensitive, so a key stored as "ParentId" is not found with "parentId".
     */
    String PARENT_ID_SYM = "parentId";
    String NAME = "Name";
    String TIME_CONSTRAINT_MODE = "timeConstraintMode";
    String TIMELINE_CONFIG = "timelineconfig";

    String LOGIC_KEY = "logicKey";
    /**
     * 移动或web端，记录每个操作列的key
     */
    String OPERATION_KEY = "OperationKey";
    /**
     * OPERATION_KEY_LOW and OPERATION_KEY likewise differ only by case; only equalsIgnoreCase
     * would treat them as one key.
     */
    String OPERATION_KEY_LOW = "operationKey";
    String OPERATION_COL_ITEMS = "OperationColItems";
    String DROP_DOWN_ITEMS = "DropdownItems";
    String OPERATION_NAME = "operationName";
    String PERMISSION_ID = "permissionId";
    /**
     * KEY has the same "Key" value as NODE_KEY.
     */
    String KEY = "Key";
    String EXPR = "Expr";
    String SHOW_SEQ = "ShowSeq";
    String LOCK = "Lock";
    String SHOW_SEL_CHEXKBOX = "ShowSelChexkbox";

    // fielddisplay页签
    String TEXT_FIELD = TextField.class.getSimpleName();
    /**
     * These type names come from getSimpleName when the interface is first initialized, so
     * TEXT_FIELD is "TextField" and ENTRY_ENTITY is "EntryEntity". Unlike the literals, they are
     * not compile-time constants, so they cannot be switch case labels. Renaming one of those
     * classes changes its value.
     */
    String MULI_LANG_TEXT_FIELD = MuliLangTextField.class.getSimpleName();
    String BASE_DATA_PROP_FIELD = BasedataPropField.class.getSimpleName();
    String LARGE_TEXT_FIELD = LargeTextField.class.getSimpleName();
    String ENTRY_ENTITY = EntryEntity.class.getSimpleName();

    String GL = "GL";
    String REF_BASE_FIELD_ID = "RefBaseFieldId";
    String INHERIT = "Inherit";
    String CLASS_NAME = "ClassName";
    String DESCRIPTION = "Description";
    String BIZ_UNIT_ID = "23X1H9WQ7S6U";
    String MID_TEMP_ID = "20RI2G3NWYT3";

    //列表列的
    String INDEX = "Index";
    //column column-form中使用
    String OPERATION_TYPE = "OperationType";
    String OPERATION = "Operation";
    String ENTRY_OP_PARAMETER = "EntryOpParameter";
    String ENTRY_ID = "EntryId";
    String ENTRY = "entry";
    String PARAMETER = "Parameter";
    String BIZ_APP_ID = "bizappid";
    String FORM = "form";
    String BIZ_UNIT = "bizunit";
    String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
    String BIZ_UNIT_ID_SYM = "bizunitid";
    String PAGE_TYPE = "pagetype";
    String IS_LAYOUT = "islayout";
    String BIZ_APP = "bizapp";
    String MODEL_TYPE = "modelType";
    String IS_RUNTIME = "isRuntime";

    String ADV_CON_BAR_ITEM_AP = "AdvConBarItemAp";
    String M_BAR_ITEM_AP = "MBarItemAp";
    String BILL_FORM_MODEL = "BillFormModel";
    String BASE_FORM_MODEL = "BaseFormModel";
    String MOBILE_BILL_FORM_MODEL = "MobileBillFormModel";
    String ENTITY_NUMBER = "entitynumber";
    String NUMBER_ALIAS = "numberalias";
    String INTER_MEDIATE_TABLE = "intermediatetable";

    String NODE_ITEMS = "Items";
    String NODE_OPERATIONS = "Operations";
    String NODE_PERMISSIONDIMENSION = "PermissionDimension";
    String NODE_PERMISSIONCONTROL = "PermissionControl";

    String NODE_UI         = "ui";
    String NODE_FORMMETA   = "formmeta";
    String NODE_LISTMETA   = "ListMeta";
    String NODE_MOB_LISTMETA   = "MobListMeta";
    String NODE_LIST_FORM_ID = "ListFormId";
    String NODE_LIST_F7_FORM_ID = "F7ListFormId";
    String NODE_ENTITYTREE = "entitytree";
    String NODE_ENTITYMETA = "entitymeta";
    String NODE_DBROUTE    = "dbRoute";
    String NODE_BUSINESSAP = "businessap";
    /**
     * ID and NODE_ID both hold "Id", so either reads the same node.
     */
    String ID = "Id";
    String NODE_ID         = "Id";
    String NODE_KEY        = "Key";

    // 新建
    String NEW_ENTRY = "newentry";
    // 删除
    String DELETE_ENTRY = "deleteentry";
    /**
     * DEL_ENTRY holds a different string from DELETE_ENTRY above, so a check against one does not
     * match the other.
     */
    String DEL_ENTRY = "delentry";
    // 高级过滤条工具栏
    String ADV_CON_TOOLBAR_AP = "AdvConToolbarAp";
    // 高级过滤条工具栏key
    String ADV_CON_TOOLBAR_AP_KEY = "advctlbarap";

    String CHANGE = "change";
    String DO_NOTHING = "donothing";
    // 按钮
    String BAR_ITEM_AP = "BarItemAp";
    String BUTTON_AP = "ButtonAp";
    //卡片视图
    String LIST_CARD_VIEW_AP   = "ListCardViewAp";
    //方法插件Plugin
    String PLUGIN   = "Plugin";

    // 高级过滤条子面板AdvConChildPanelAp
    String ADV_CON_CHILD_PANEL_AP = "AdvConChildPanelAp";
    // 高级过滤条子面板AdvConChildPanelAp key
    String ADV_CON_CHILD_PANEL_AP_KEY = "advchdpl";

    String NODE_TABLENAME = "TableName";
    String NODE_BASEENTITY = "BaseEntity";
    String NODE_ISV = "Isv";

    String NODE_ISDEVELOPER = "isDeveloper";

    String NODE_FIELDNAME = "FieldName";

    String NODE_COLLAPSIBLE = "Collapsible";
    String BACK_COLOR = "BackColor";
    String BACK_COLOR_VALUE = "#3987ed";
    String FORE_COLOR = "ForeColor";


    String ADV_CON_AP = "AdvConAp";
    String ADV_CON_AP_KEY = "adventry";
    //acp：AdvConAp
    String ADV_CON_AP_SHORT_KEY = "acp";
    //acc：AdvConChildPanelAp
    String ADV_CON_CHILD_SHORT_KEY = "acc";
    //act：AdvConToolbarAp
    String ADV_CON_TOOLBAR_SHORT_KEY = "act";
    String BIGINT_FIELD_ENTRY = "BigintFieldEntry";
    String COMBO_FIELD_ENTRY = "ComboFieldEntry";

    String ATTACHMENT_PANEL_AP = "AttachmentPanelAp";

    String TOP_VALUE = "10px";
    String BOTTOM_VALUE = "10px";
    String BOTTOM_VALUE_16 = "16px";
    /**
     * STYLE_VALUE holds the same "Style" as STYLE.
     */
    String STYLE_VALUE = "Style";
    String GROW = "Grow";
    String WRAP = "Wrap";
    String DIRECTION = "Direction";

    String COLOR_WHITE2  = "#fff";
    String COLOR_GREY  = "#f8f8f8";
    String WIDTH_VALUE  = "100%";
    String ALIGNITEMS = "AlignItems";
    String JUSTIFY_CONTENT = "JustifyContent";

    String SHRINK = "Shrink";

    String SHOW_PARAM = "ShowParam";
    String WIDTH = "Width";
    String HEIGHT = "Height";
    String RADIUS = "Radius";
    String SHOW_DESIGN = "ShowDesign";

    //卡片
    String RADIUS_VALUE = "10px";
    String MARGIN = "Margin";

    //卡片视图行面板
    String CARD_ROW_PANEL_AP = "CardRowPanelAp";

    //分组面板
    String NOT_ORDER = "NotOrder";
    String NOT_SEQ = "NotSeq";

    //卡片分组面板
    String CARD_FLEX_PANEL_AP = "CardFlexPanelAp";

    String BOTTOM_VALUE2 = "1px_solid_#e5e5e5";
    String LEFT = "Left";

    //树形页面布局(基础资料侧边栏树形)界面参数
    String EMBED_FORM_SHOW_PARAM = "EmbedFormShowParam";
    /**
     * COLOR is the long form of the colour in COLOR_WHITE2, but as strings "#ffffff" and "#fff"
     * are not equal, so code that compares colour text treats them as different.
     */
    String COLOR = "#ffffff";
    String THEME_COLOR = "themeColor";
    String BORDER_STYLE_VALUE = "0.5px_solid_themeColor";
    String MARGIN_STYLE_VALUE = "6px";
    /**
     * VALUE_ENTRYENTITY equals ENTRY_ENTITY only while the EntryEntity class keeps that simple
     * name, because ENTRY_ENTITY is computed from the class.
     */
    String VALUE_ENTRYENTITY = "EntryEntity";
    String CONTENT_PANEL = "n_extinfo";

    String VALUE_SUBENTRYENTITY = "SubEntryEntity";

    String ENTRY_FIELD_AP = "EntryFieldAp";
    String FIELD_AP = "FieldAp";
    String LABEL_AP = "LabelAp";
    String FLEX_PANEL_AP = "FlexPanelAp";
    String CONTAINER = "container";
    String PAGE_TYPE_EMPTY = "Empty";

    //默认页面设计
    String DEF_VALUE_DESIGN = "DefValueDesign";

    String FUNC_PARAMETER = "FuncParameter";
    String FUNC_TYPE = "FuncType";
    /**
     * ATTACHMENT_WIDTH has the same "Width" value as WIDTH, and ATTACHMENT_PANEL_AP_TYPE below
     * equals ATTACHMENT_PANEL_AP.
     */
    String ATTACHMENT_WIDTH = "Width";
    String ATTACHMENT_ENTITY_ID = "EntityId";
    String ATTACHMENT_BIZ_BASE_DATA = "BizBasedata";

    String ATTACHMENT_PANEL_AP_TYPE = "AttachmentPanelAp";

    //基础资料新建/编辑表单
    String BASE_DATA_FORM_AP = "BasedataFormAp";

    // 列序号
    String LIST_COLUMN_SEQ_COLUMN_TYPE = "SeqColumnType";

    //列操作
    String OPERATIONS_COIN = "Operations";

    /**
     * ENTITY_ID is "entityId", while ATTACHMENT_ENTITY_ID is "EntityId"; the two are
     * case-sensitive distinct keys.
     */
    String ENTITY_ID = "entityId";

    String LIST_COLUMN_ORDER = "Order";

    String FORM_PLUGIN_QUERY_LIST_FORM_AP = "QueryListFormAp";

    String LIST_COLUMN_ORDER_AND_FILTER = "ColumnOrderAndFilter";

    String EMBED_FORM_SHOW_PARAM_ITEM = "EmbedFormShowParamItem";

    String CANDIDATE_ID = "candidateid";

    String IS_ENROLL = "isenroll";

    String ONBRD_ID = "onbrdid";

    /**
     * The Guava immutable set keeps the listed order when iterated and throws
     * UnsupportedOperationException on add or remove. It holds the same text as
     * START_DATE_FIELD_KEY and END_DATE_FIELD_KEY, but as literals, so editing one of those
     * constants does not change this set.
     */
    Set<String> RANGE_KEY_SET =
            ImmutableSet.of("StartDateFieldKey", "EndDateFieldKey", "LongitudeFieldName", "LatitudeFieldName", "AddressFieldName");

    /**
     * Membership checks such as RANGE_TYPE_SET.contains("DateRangeField") return true only for
     * these two exact type names.
     */
    Set<String> RANGE_TYPE_SET = ImmutableSet.of("DateRangeField", "TimeRangeField");

    /**
     * The list is ordered ["_Type_", "Type"] and is built from TYPE and TREE_TYPE, so changing
     * either constant changes the list too.
     */
    List<String> TYPE_LIST = ImmutableList.of(TYPE, TREE_TYPE);
    String DEV_TYPE = "devType";
    String DEFAULT_LOCALE = "zh_CN";

    String NODE_FIELDID = "FieldId";

    String MOB_FIELD_PATTERN = "MobFieldPattern";

    String NODE_LIST_FIELD_ID = "ListFieldId";

    //表单内hyperlink
    String HYPER_LINK = "Hyperlink";
    String START_DATE_FIELD_NAME = "StartDateFieldName";
    String END_DATE_FIELD_NAME = "EndDateFieldName";
    String START_DATE_FIELD_KEY = "StartDateFieldKey";
    /**
     * The suffix constants sit beside the key names they follow but are plain strings; nothing
     * here joins them together.
     */
    String START_DATE_FIELD_KEY_SUFFIX = "_start";
    String END_DATE_FIELD_KEY = "EndDateFieldKey";
    String END_DATE_FIELD_KEY_SUFFIX = "_end";

    int FIELD_NAME_MAX_LENGTH = 25;
    int MUL_TABLE_NAME_PREFIX_MAX_LENGTH = 21;
    String ISV_FIELD_PREFIX = "fk_";

    String KINGDEE_FIELD_PREFIX = "f";
    String ISV_KINGDEE = "kingdee";
    // 人力云后缀：.*_exthr\d{0,2}$
    String HR_APP_SUFFIX = ".*_exthr\\d{0,2}$";
    /**
     * The pattern is compiled once when the interface initializes and is shared; each caller gets
     * its own Matcher from it. With matches(), "abc_exthr" and "abc_exthr01" match, while
     * "abc_exthr123" (three digits) and "abc_exthrx" do not.
     */
    Pattern HR_APP_SUFFIX_PATTERN = Pattern.compile(HR_APP_SUFFIX);
    String FAST_SEARCH_GRID_VIEW = "fastsearchgridview";

    String GRID_VIEW = "gridview";
    String FILTER_COLUMN_AP = "FilterColumnAp";
    String COMMON_FILTER_COLUMN_AP = "CommonFilterColumnAp";
    String SCHEME_FILTER_COLUMN_AP = "SchemeFilterColumnAp";
    String COMMON_BASE_DATA_FILTER_COLUMN_AP = "CommonBaseDataFilterColumnAp";
    String COMMON_DATE_FILTER_COLUMN_AP = "CommonDateFilterColumnAp";
    String SCHEME_FILTER_VIEW = "schemefilterview";
    String FILTER_GRID_VIEW = "filtergridview";
    String SCHEME_COMBO_FILTER_COLUMN_AP = "SchemeComboFilterColumnAp";
    //界面列的列类型
    String AVATAR_LIST_COLUMN_AP = "AvatarListColumnAp";
    String DATE_LIST_COLUMN_AP = "DateListColumnAp";
    String DECIMAL_LIST_COLUMN_AP = "DecimalListColumnAp";
    String PICTURE_LIST_COLUMN_AP = "PictureListColumnAp";
    String CHECKBOX_LIST_COLUMN_AP = "CheckBoxListColumnAp";
    String MULCOMBO_LIST_COLUMN_AP = "MulComboListColumnAp";

    String COMBO_LIST_COLUMN_AP = "ComboListColumnAp";
    String TIME_LIST_COLUMN_AP = "TimeListColumnAp";

    String SPLIT_TABLES = "SplitTables";
    String SUFFIX = "Suffix";
    String MUL_BASE_DATA_FIELD_ENTRY = "MulBasedataFieldentry";
    String SUFFIX_Z = "Z";

    //主列表列
    String LIST_COLUMN_AP = "ListColumnAp";
    //合并列
    String MERGE_LIST_COLUMN_AP = "MergeListColumnAp";

    /**
     * EXT_SUFFIX is "_ext", which differs from the "_exthr" tail required by
     * HR_APP_SUFFIX_PATTERN, so a name ending in "_ext" alone does not match that pattern.
     */
    String EXT_SUFFIX = "_ext";

    String SUCCESS = "success";
    String MUL_BASE_DATA_FIELD = "MulBasedataField";

    String OPERATION_COL_ITEM = "OperationColItem";

    //列表层操作类型列
    String LIST_OPERATION_COLUMN_AP = "ListOperationColumnAp";

    /**
     * LIST_OPERATION_COLUMN_NAME is the all-lowercase form of LIST_OPERATION_COLUMN_AP; the two
     * compare equal only with equalsIgnoreCase.
     */
    String LIST_OPERATION_COLUMN_NAME = "listoperationcolumnap";

    String FONT_CLASS = "fontClass";

    /**
     * The nested interface is implicitly public and static. Implementing MetaNodeConstants does
     * not bring its fields in unqualified, so they are read as FormPlugin.FORM_PLUGIN_FPK and so
     * on. FORM_PLUGIN_DESCRIPTION and FORM_PLUGIN_CLASSNAME hold the same values as the outer
     * DESCRIPTION and CLASS_NAME.
     */
    interface FormPlugin {
        String FORM_PLUGIN_FPK = "FPK";
        /** 类型 */
        String FORM_PLUGIN_TYPE = "_Type_";
        /** 描述信息 */
        String FORM_PLUGIN_DESCRIPTION = "Description";
        /** 类名信息 */
        String FORM_PLUGIN_CLASSNAME = "ClassName";
        /** 启用状态 */
        String FORM_PLUGIN_ENABLED = "Enabled";
        /** 保存的业务应用id */
        String FORM_PLUGIN_BIZ_APP_ID = "BizAppId";
        /** 插件列表 */
        String FORM_PLUGIN_PLUGINS = "Plugins";
        /**
         * This LOCK hides the outer LOCK inside FormPlugin, though both hold "Lock". A class
         * implementing both interfaces inherits two LOCK fields, so an unqualified LOCK in it is
         * ambiguous and does not compile.
         */
        String LOCK = "Lock";
    }

}
