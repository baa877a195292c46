/*
 * Lets a user pick the workbench apps they use often, then saves that choice and hands it back to
 * the calling view. When the form opens, the starting selection comes either from a passed-in id
 * list or from the user's saved personal-app record for a card. The selection is cached as JSON,
 * and the form builds a tree of app groups headed by a pinned common-apps node. Clicking a node or
 * searching rebuilds one panel of runtime-created app cards, and clicking a card's check mark or
 * icon toggles that app in the cached selection. Page-cache keys carry state between events: the
 * selection, the focused node, the current panel key, the search text and the node ids matched by
 * name.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.dto.QuickLaunchCardInfo;
import kd.bos.portal.pluginnew.QuickLaunchConfigPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.appinfo.service.impl.MyUsedAppDomainServiceImpl;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements four listener interfaces, but only tree clicks, search entry and control clicks do
 * any work; the listbox and tab handlers are empty.
 */
public final class WbOftenUseAppFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener, ListboxClickListener, SearchEnterListener, TabSelectListener {
    private static final String TREE_APPGROUPMENU = "tree_appgroupmenu";
    private static final String PX = "600px";
    private static final String CENTER = "center";
    private static final String ICON_PREFIX = "iconap";
    /**
     * The panel, label, vector and icon prefixes are joined to a lowercased app id to form each
     * card's control keys. For example, app 42 gets "vectorap42", so handlers can get the id back
     * by removing the prefix.
     */
    public static final String PANEL_PREFIX = "panelap";
    public static final String LABEL_PREFIX = "labelap";
    public static final String VECTOR_PREFIX = "vectorap";
    public static final String PANEL_CONTAINER = "flexpanel_menucards";
    public static final String COUNT_LABEL = "label_count";
    public static final String DEFAULT_ICONURL = "/icons/pc/entrance/default_48_48.png";
    public static final String UNSELECT_FONT = "kdfont kdfont-fuxuankuangweixuanzhong_yuan";
    public static final String SELECTED_FONT = "kdfont kdfont-fuxuankuangxuanzhong_yuan";
    private static final String TREENODE_OFTENUSEAPP = "oftenuseapp";
    /**
     * Page-cache key for the JSON list of selected app ids, stored as strings. Most code uses the
     * literal "cache_selectedNode", which has the same value.
     */
    public static final String SELECTED_NODE = "cache_selectedNode";
    /**
     * Page-cache key for the JSON list of tree node ids whose own name matched the last search
     * while none of their apps did.
     */
    private static final String SEARCHED_TREE_NODE_ID_LIST = "SEARCHED_TREE_NODE_ID_LIST";
    private static final String SEARCH_TEXT = "SEARCH_TEXT";
    private static final String FOCUS_NODE_ID = "focusNodeId";
    private static final String CONTROL_KEY = "controlKey";
    private static final String AP_SEARCHAP = "searchap";
    private static final String FLEX_FLEXPANELAP8 = "flexpanelap8";
    private static final String BTNOK = "btnok";
    private static final String BTNCANCEL = "btncancel";
    private static final Log LOGGER = LogFactory.getLog(QuickLaunchConfigPlugin.class);
    /**
     * One service instance handles permission checks, saving the common-app choice and loading app
     * info for the parent.
     */
    private final MyUsedAppDomainServiceImpl myUsedAppService = MyUsedAppDomainServiceImpl.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The tree click listener drives panel refreshes, and the search listener drives
        // filtering.
        TreeView appGroupTree = getView().getControl(TREE_APPGROUPMENU);
        appGroupTree.addTreeNodeClickListener(this);
        // Both buttons are registered, but click() only acts on btnok; btncancel gets just the
        // base handling.
        addClickListeners(new String[]{"btnok", "btncancel"});
        Search search = getView().getControl("searchap");
        search.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Starting selection passed by the caller; null or empty becomes an empty list so the
        // counter shows 0.
        List<String> selectedAppIds = getView().getFormShowParameter().getCustomParam("selAppIds");
        if (CollectionUtils.isEmpty(selectedAppIds)) {
            selectedAppIds = new ArrayList<>(0);
        }
        // When a card number is given, the user's saved record for that card replaces the passed
        // list, as long as a record exists.
        String cardNumber = getView().getFormShowParameter().getCustomParam("componentId");
        if (StringUtils.isNotEmpty(cardNumber)) {
            QFilter qFilter = new QFilter("user.id", "=", RequestContext.get().getCurrUserId());
            qFilter.and("wbcard.number", "=", cardNumber);
            // Loads the personal app record for the current user and card; only the first record
            // found is used.
            DynamicObject[] wbPersonAppDyArr = BusinessDataServiceHelper.load("hrobs_personapp", "entryentity,entryentity.wbapp,entryentity.wbapp.id,entryentity.iscommon,wbapp.id", new QFilter[]{qFilter});
            if (ArrayUtils.isNotEmpty(wbPersonAppDyArr)) {
                DynamicObject wbPersonAppDy = wbPersonAppDyArr[0];
                DynamicObjectCollection dynamicObjects = wbPersonAppDy.getDynamicObjectCollection("entryentity");
                // Keeps only entries flagged iscommon and collects their app ids, e.g. entries
                // {1,true},{2,false},{3,true} give [1,3].
                List<Long> commonAppIds = dynamicObjects.stream().filter(dy -> {
                    return dy.getBoolean("iscommon");
                }).map(dy -> {
                    return dy.getLong("wbapp.id");
                }).collect(Collectors.toList());
                // Checks the ids against the app table so only enabled apps with status C stay in
                // the starting selection.
                QFilter appQFilter = new QFilter("enable", "=", Boolean.TRUE).and("id", "in", commonAppIds).and(new QFilter("status", "=", "C"));
                DynamicObject[] wbAppInfoDys = BusinessDataServiceHelper.load("hrobs_wbappinfo", "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,customicon,description,entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,entryentity.params_tag,entryentity.businessobjecttype,entryentity.url", new QFilter[]{appQFilter});
                // Ids are stored as strings because menuPanelClick and getSelectedCommonAppIds
                // compare and parse them as strings.
                selectedAppIds = Arrays.stream(wbAppInfoDys).map(dy -> {
                    return dy.getString("id");
                }).collect(Collectors.toList());
            }
        }
        // The selection must be cached before initCloudAppTree, because the first panel refresh
        // reads it to mark cards as selected.
        getPageCache().put("cache_selectedNode", SerializationUtils.toJsonString(selectedAppIds));
        Label count = getControl("label_count");
        count.setText(String.valueOf(selectedAppIds.size()));
        getView().updateView(COUNT_LABEL);
        initCloudAppTree();
    }

    /**
     * Builds the group tree and shows the panel for the focused node. Search calls this again with
     * an empty text to restore the full tree.
     */
    private void initCloudAppTree() {
        QFilter groupQFilter = new QFilter("enable", "=", Boolean.TRUE);
        groupQFilter.and(new QFilter("status", "=", "C"));
        // Only groups whose suitable apps include the form's permission-check app id are shown,
        // and they come back ordered by index.
        groupQFilter.and(new QFilter("suitableapp.fbasedataid.number", "=", getView().getFormShowParameter().getCheckRightAppId()));
        List<DynamicObject> wbAppGroups = QueryServiceHelper.query("hrobs_wbappgroup", "id,number,name,index,suitableapp,description", new QFilter[]{groupQFilter}, "index");
        if (CollectionUtils.isNotEmpty(wbAppGroups)) {
            // Hides flexpanelap8, the area that search shows when nothing matches.
            getView().setVisible(false, new String[]{FLEX_FLEXPANELAP8});
            TreeView tree = getView().getControl(TREE_APPGROUPMENU);
            tree.setRootVisible(true);
            TreeNode rootNode = new TreeNode();
            Map<String, TreeNode> childNodeMap = new HashMap<>();
            // A synthetic node with id "oftenuseapp" always comes first. Its cards come from the
            // current selection, not from a group.
            TreeNode currentUseMenu = new TreeNode("", "oftenuseapp", ResManager.loadKDString("常用应用", "WbOftenUseAppPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
            rootNode.addChild(currentUseMenu);
            childNodeMap.put("oftenuseapp", currentUseMenu);
            for (DynamicObject wbAppGroup : wbAppGroups) {
                TreeNode treeNode = new TreeNode("", wbAppGroup.getString("id"), wbAppGroup.getString("name"));
                rootNode.addChild(treeNode);
                childNodeMap.put(wbAppGroup.getString("id"), treeNode);
            }
            // Existing nodes are deleted first because this method also runs after a search is
            // cleared.
            tree.deleteAllNodes();
            tree.addNodes(rootNode.getChildren());
            String json = SerializationUtils.toJsonString(rootNode);
            // The unfiltered nodes are cached so search can filter them again without another
            // query.
            getPageCache().putBigObject("nodes", json);
            String focusNodeId = getPageCache().get("focusNodeId");
            TreeNode focusNode = currentUseMenu;
            // Only a numeric cached id picks a group node; "oftenuseapp" or a missing value is not
            // numeric, so focus stays on the common-apps node.
            if (NumberUtils.isCreatable(focusNodeId)) {
                focusNode = childNodeMap.get(focusNodeId);
            }
            tree.focusNode(focusNode);
            refreshMenuCardPanel(focusNode.getId());
            return;
        }
        getView().showTipNotification(ResManager.loadKDString("没有获取到应用。", "WbOftenUseAppPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
    }

    /**
     * The clicked node's id picks the panel content. The focused id is cached so a later search or
     * rebuild can restore the same node.
     */
    public void treeNodeClick(TreeNodeEvent event) {
        TreeView srcTreeView = (TreeView) event.getSource();
        Map<String, Object> focusNodeMap = srcTreeView.getTreeState().getFocusNode();
        String nodeId = MapUtils.getString(focusNodeMap, "id");
        TreeView tree = getView().getControl(TREE_APPGROUPMENU);
        String focusNodeId = tree.getTreeState().getFocusNodeId();
        getPageCache().put("focusNodeId", focusNodeId);
        refreshMenuCardPanel(nodeId);
    }

    /**
     * Replaces the single card panel with one built for nodeId, using the cached selection and the
     * current search. The new panel key, e.g. "panelapoftenuseapp", is saved under controlKey so
     * the next refresh can delete it.
     */
    private void refreshMenuCardPanel(String nodeId) {
        List<String> controlKeys = new ArrayList<>();
        Container container = getControl(PANEL_CONTAINER);
        // Must run before the new panel is added; otherwise panels from earlier nodes would pile
        // up in the container.
        deleteControl(container);
        String selStr = getPageCache().get("cache_selectedNode");
        List<String> selList = Lists.newArrayListWithExpectedSize(10);
        if (StringUtils.isNotBlank(selStr)) {
            selList = SerializationUtils.fromJsonString(selStr, List.class);
        }
        String key = PANEL_PREFIX + nodeId;
        List<QuickLaunchCardInfo> cardInfos = getNodeDatas(nodeId, selList);
        List<QuickLaunchCardInfo> filteredCardInfos = filterNodeDatas(nodeId, cardInfos);
        Map<String, Object> quickPanel = createQuickPanel(filteredCardInfos, selList, key);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(quickPanel);
        container.addControls(list);
        controlKeys.add(key);
        getView().updateView(PANEL_CONTAINER);
        getPageCache().put("controlKey", SerializationUtils.toJsonString(controlKeys));
    }

    /**
     * Keeps all cards of a node whose own name matched the search text; otherwise only cards whose name matches.
     */
    private List<QuickLaunchCardInfo> filterNodeDatas(String nodeId, List<QuickLaunchCardInfo> cardInfos) {
        // Matching is a case-sensitive contains on the card name. For example, with search "pay"
        // and name-matched ids ["123"], node 123 shows all its cards, while node 456 shows only
        // cards whose name contains "pay".
        String searchedTreeNodeIds = getPageCache().getBigObject(SEARCHED_TREE_NODE_ID_LIST);
        String searchText = getPageCache().get(SEARCH_TEXT);
        // No active search means no filtering.
        if (StringUtils.isEmpty(searchText)) {
            return cardInfos;
        }
        if (StringUtils.isEmpty(searchedTreeNodeIds)) {
            return cardInfos.stream().filter(cardInfo -> {
                return cardInfo.getName().contains(searchText);
            }).collect(Collectors.toList());
        }
        Set<String> treeNodeIds = SerializationUtils.fromJsonString(searchedTreeNodeIds, Set.class);
        if (!CollectionUtils.isNotEmpty(treeNodeIds) || !treeNodeIds.contains(nodeId)) {
            return cardInfos.stream().filter(cardInfo -> {
                return cardInfo.getName().contains(searchText);
            }).collect(Collectors.toList());
        }
        return cardInfos;
    }

    /**
     * Deletes the controls whose keys the last refresh recorded. Before the first refresh nothing
     * is recorded, so the method returns without touching the view.
     */
    private void deleteControl(Container container) {
        String controlKeyJsonStr = getPageCache().get("controlKey");
        if (StringUtils.isBlank(controlKeyJsonStr)) {
            return;
        }
        List<String> controlKeys = SerializationUtils.fromJsonStringToList(controlKeyJsonStr, String.class);
        if (CollectionUtils.isNotEmpty(controlKeys)) {
            container.deleteControls(controlKeys.toArray(new String[0]));
        }
        getView().updateView(PANEL_CONTAINER);
        controlKeys.clear();
    }

    /**
     * Builds panel metadata in code: a 600px scrolling row holding one 100px card per app, each
     * with a 48px icon, a check mark vector and a label. Returns the control map that the
     * container adds.
     */
    private Map<String, Object> createQuickPanel(List<QuickLaunchCardInfo> cardInfos, List<String> selMenus, String key) {
        // A set gives constant-time lookups when marking each card as selected.
        Set<String> selMenuSet = new HashSet<>(selMenus);
        FlexPanelAp outerPanel = new FlexPanelAp();
        outerPanel.setKey(key);
        outerPanel.setDirection("row");
        outerPanel.setGrow(0);
        outerPanel.setShrink(0);
        outerPanel.setWidth(new LocaleString("600px"));
        outerPanel.setOverflow("auto");
        Style style = outerPanel.getStyle();
        if (style == null) {
            style = new Style();
        }
        Padding padding = new Padding();
        padding.setTop("15px");
        style.setPadding(padding);
        outerPanel.setStyle(style);
        for (QuickLaunchCardInfo cardInfo : cardInfos) {
            String menuId = cardInfo.getId();
            // Cards with a blank id are skipped, so they get no controls and no cache entries.
            if (StringUtils.isNotBlank(menuId)) {
                String lowerMenuId = menuId.toLowerCase();
                FlexPanelAp itemPanel = new FlexPanelAp();
                itemPanel.setKey("panelap_item_" + lowerMenuId);
                itemPanel.setDirection("row");
                itemPanel.setAlignItems(CENTER);
                itemPanel.setGrow(0);
                itemPanel.setJustifyContent(CENTER);
                itemPanel.setAlignItems(CENTER);
                itemPanel.setShrink(0);
                itemPanel.setOverflow("hidden");
                itemPanel.setWidth(new LocaleString("100px"));
                Style itemStyle = itemPanel.getStyle();
                if (itemStyle == null) {
                    itemStyle = new Style();
                }
                Padding itemPadding = new Padding();
                itemPadding.setLeft("5px");
                itemPadding.setTop("5px");
                itemPadding.setBottom("5px");
                itemStyle.setPadding(itemPadding);
                itemPanel.setStyle(itemStyle);
                String name = cardInfo.getName();
                String iconUrl = cardInfo.getIconUrl();
                ImageAp icon = new ImageAp();
                icon.setKey("iconap" + lowerMenuId);
                icon.setName(new LocaleString(name));
                // Apps without an icon URL fall back to the default entrance icon.
                if (StringUtils.isBlank(iconUrl)) {
                    icon.setImageKey(DEFAULT_ICONURL);
                } else {
                    icon.setImageKey(iconUrl);
                }
                icon.setHeight(new LocaleString("48px"));
                icon.setWidth(new LocaleString("48px"));
                Style iconStyle = new Style();
                Margin iconMargin = new Margin();
                iconMargin.setBottom("3px");
                iconStyle.setMargin(iconMargin);
                icon.setStyle(iconStyle);
                VectorAp selector = new VectorAp();
                selector.setKey("vectorap" + lowerMenuId);
                selector.setName(new LocaleString());
                // Only selected cards get a font entry in the page cache. menuPanelClick treats a
                // missing entry as unselected, so nothing needs to be stored for the rest.
                if (selMenuSet.contains(lowerMenuId)) {
                    selector.setfontClass("kdfont kdfont-fuxuankuangxuanzhong_yuan");
                    getPageCache().put(selector.getKey(), "kdfont kdfont-fuxuankuangxuanzhong_yuan");
                } else {
                    selector.setfontClass("kdfont kdfont-fuxuankuangweixuanzhong_yuan");
                }
                selector.setFontSize(13);
                selector.setForeColor("#007fff");
                Style selectorStyle = selector.getStyle();
                if (selectorStyle == null) {
                    selectorStyle = new Style();
                }
                Margin selectorMargin = new Margin();
                // Negative margins on the check mark and the label pull them back toward the icon
                // inside the row.
                selectorMargin.setTop("-45px");
                selectorMargin.setLeft("2px");
                selectorStyle.setMargin(selectorMargin);
                selector.setStyle(selectorStyle);
                selector.setAlignSelf(CENTER);
                LabelAp labelMenu = new LabelAp();
                labelMenu.setKey("labelap" + lowerMenuId);
                labelMenu.setName(new LocaleString(name));
                labelMenu.setWidth(new LocaleString("90px"));
                labelMenu.setTextAlign(CENTER);
                labelMenu.setAutoTextWrap(true);
                labelMenu.setShrink(0);
                Style labelStyle = labelMenu.getStyle();
                if (labelStyle == null) {
                    labelStyle = new Style();
                }
                Margin labelMargin = new Margin();
                labelMargin.setLeft("-15px");
                labelMargin.setTop("5px");
                labelStyle.setMargin(labelMargin);
                labelMenu.setStyle(labelStyle);
                itemPanel.getItems().add(icon);
                itemPanel.getItems().add(selector);
                itemPanel.getItems().add(labelMenu);
                outerPanel.getItems().add(itemPanel);
                // Maps the card's id to its app id under "menupanel_<id>". menuPanelClick only
                // adds an id to the selection when this entry exists.
                getPageCache().put(getMenuPanelIdKey(lowerMenuId), cardInfo.getAppId());
                getPageCache().put(lowerMenuId, cardInfo.getId());
            }
        }
        return outerPanel.createControl();
    }

    private String getMenuPanelIdKey(String menuId) {
        return "menupanel_" + menuId;
    }

    /**
     * Loads the cards for one node. For the common-apps node they come from the selected ids; for
     * a group node they are that group's enabled apps with status C. A group nodeId must be
     * numeric, or Long.parseLong throws.
     */
    private List<QuickLaunchCardInfo> getNodeDatas(String nodeId, List<String> commonSelList) {
        QFilter wbAppQFilter = new QFilter("enable", "=", Boolean.TRUE);
        wbAppQFilter.and(new QFilter("status", "=", "C"));
        List<Long> wbAppIds = Lists.newArrayListWithExpectedSize(10);
        if (TREENODE_OFTENUSEAPP.equals(nodeId)) {
            // Non-numeric selection entries are dropped before parsing, so a stray string cannot
            // cause a parse failure here.
            wbAppIds.addAll(commonSelList.stream().filter(NumberUtils::isCreatable).map(Long::parseLong).collect(Collectors.toList()));
            wbAppQFilter.and(new QFilter("id", "in", wbAppIds));
        } else {
            wbAppQFilter.and(new QFilter("appgroup.id", "=", Long.parseLong(nodeId)));
        }
        DynamicObject[] wbAppInfoDys = BusinessDataServiceHelper.load("hrobs_wbappinfo", "id,number,appgroup,appgroup.name,appgroup.number,appgroup.suitableapp,name,appsource,systemicon,customicon,description,entryentity,entryentity.form,entryentity.terminal,entryentity.controlobject,entryentity.params_tag,entryentity.businessobjecttype,entryentity.url", new QFilter[]{wbAppQFilter});
        // Only apps whose first PC-terminal entry passes the permission check
        List<DynamicObject> permissionDys = Arrays.stream(wbAppInfoDys).filter(wbAppInfo -> {
            DynamicObjectCollection entryDys = wbAppInfo.getDynamicObjectCollection("entryentity");
            Iterator<DynamicObject> it = entryDys.iterator();
            while (it.hasNext()) {
                DynamicObject entryDy = it.next();
                if ("0".equals(entryDy.getString("terminal"))) {
                    return this.myUsedAppService.checkPermission(entryDy, wbAppInfo.getString("appsource"), getView());
                }
            }
            return false;
        }).collect(Collectors.toList());
        // For the common-apps node, cards come straight from the loaded apps and follow the
        // selection order, skipping ids that did not load. For example, selection ["30","10"]
        // gives cards 30 then 10. The permission-filtered list is used only for group nodes.
        if (CollectionUtils.isNotEmpty(wbAppIds)) {
            Map<Long, QuickLaunchCardInfo> cardInfoById = Arrays.stream(wbAppInfoDys).collect(Collectors.toMap(wbAppInfoDy -> {
                return wbAppInfoDy.getLong("id");
            }, wbAppInfoDy -> {
                return new QuickLaunchCardInfo(wbAppInfoDy.getString("id"), wbAppInfoDy.getString("name"), wbAppInfoDy.getString("name"), wbAppInfoDy.getString("systemicon"), wbAppInfoDy.getString("id"));
            }, (info1, info2) -> {
                return info1;
            }));
            return wbAppIds.stream().filter(wbAppId -> {
                return cardInfoById.get(wbAppId) != null;
            }).map(cardInfoById::get).collect(Collectors.toList());
        }
        return permissionDys.stream().map(wbAppInfoDy -> {
            return new QuickLaunchCardInfo(wbAppInfoDy.getString("id"), wbAppInfoDy.getString("name"), wbAppInfoDy.getString("name"), wbAppInfoDy.getString("systemicon"), wbAppInfoDy.getString("id"));
        }).collect(Collectors.toCollection(() -> {
            return Lists.newArrayListWithExpectedSize(10);
        }));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            String key = ((Control) source).getKey();
            if (StringUtils.isNotEmpty(key)) {
                // Any key starting with "vectorap" is a card toggle.
                if (key.startsWith("vectorap")) {
                    menuPanelClick(key);
                } else if ("btnok".equals(key)) {
                    btnOkClick();
                }
            }
        }
    }

    /**
     * Toggles the selection mark of an app card and updates the cached selection and the counter.
     */
    private void menuPanelClick(String key) {
        // The current state is read from the page cache, not from the control, because the control
        // is rebuilt on every refresh.
        Vector vectorIcon = getView().getControl(key);
        String vectorUrl = getPageCache().get(key);
        String selStr = getPageCache().get("cache_selectedNode");
        // If the cached JSON cannot be parsed, the error is logged and the toggle works on an
        // empty list.
        List<String> selList = Lists.newArrayListWithExpectedSize(10);
        if (StringUtils.isNotBlank(selStr)) {
            try {
                selList = SerializationUtils.fromJsonString(selStr, List.class);
            } catch (Exception e) {
                LOGGER.info("selStr Serialize error", e);
            }
        }
        Label countLabel = getControl("label_count");
        // A blank or unselected font means the card is currently unselected, so this click selects
        // it.
        if (StringUtils.isBlank(vectorUrl) || UNSELECT_FONT.equals(vectorUrl)) {
            vectorIcon.setFontClass(SELECTED_FONT);
            getPageCache().put(key, SELECTED_FONT);
            // For example, key "vectorap42" gives id "42", which is used to look up
            // "menupanel_42".
            String lowerMenuId = key.substring("vectorap".length());
            String appId = getPageCache().get(getMenuPanelIdKey(lowerMenuId));
            if (appId == null) {
                return;
            }
            // After an add or a remove, the counter always shows the size of the updated list.
            selList.add(key.substring("vectorap".length()));
            countLabel.setText(String.valueOf(selList.size()));
            getView().updateView(COUNT_LABEL);
        } else {
            vectorIcon.setFontClass(UNSELECT_FONT);
            getPageCache().put(key, UNSELECT_FONT);
            selList.remove(key.substring("vectorap".length()));
            countLabel.setText(String.valueOf(selList.size()));
            getView().updateView(COUNT_LABEL);
        }
        // The selection is written back so later refreshes, searches and confirm see this toggle.
        getPageCache().put("cache_selectedNode", SerializationUtils.toJsonString(selList));
    }

    /**
     * Saves the cached selection, returns the app info to the parent view and closes the form. If
     * nothing was ever cached, it returns without saving or closing.
     */
    private void btnOkClick() {
        String selStr = getPageCache().get("cache_selectedNode");
        if (StringUtils.isBlank(selStr)) {
            return;
        }
        List<String> selList = SerializationUtils.fromJsonString(selStr, List.class);
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        List<Map<Long, Boolean>> list = Lists.newArrayListWithExpectedSize(10);
        Iterator<String> it = selList.iterator();
        // Each id becomes a one-entry map set to true. For example, ["42","7"] becomes
        // [{42:true},{7:true}]. A non-numeric entry would make parseLong throw here.
        while (it.hasNext()) {
            Map<Long, Boolean> map = Maps.newHashMapWithExpectedSize(1);
            map.put(Long.parseLong(it.next()), Boolean.TRUE);
            list.add(map);
        }
        dataMap.put("data", list);
        RequestContext requestContext = RequestContext.get();
        Long userId = requestContext == null ? null : Long.valueOf(requestContext.getCurrUserId());
        String cardNumber = getView().getFormShowParameter().getCustomParam("componentId");
        if (userId != null) {
            // The save runs inside a required transaction. If it fails, a fail result is returned
            // to the parent and the form closes.
            try (TXHandle txHandle = TX.required()) {
                this.myUsedAppService.savePersonCommonUseApp(dataMap, cardNumber);
            } catch (Exception ex) {
                LOGGER.warn("execute savePersonCommonUseApp ex:", ex);
                getView().returnDataToParent(ResultVO.fail(ex.getMessage()));
                getView().close();
                return;
            }
        } else {
            LOGGER.info("userId is null");
        }
        // Non-numeric ids are dropped before the app info lookup.
        List<Long> appIdList = selList.stream().filter(NumberUtils::isCreatable).map(Long::parseLong).collect(Collectors.toList());
        List<Map<String, Object>> appInfos = this.myUsedAppService.getAppInfoById(appIdList);
        getView().returnDataToParent(appInfos);
        getView().close();
    }

    /**
     * Required by ListboxClickListener; no listbox action is defined.
     */
    public void listboxClick(ListboxEvent listboxEvent) {
    }

    /**
     * Filters the tree by the entered text. Blank text clears the search state and rebuilds the
     * full tree; otherwise matching is done against both group names and app names.
     */
    public void search(SearchEnterEvent searchEnterEvent) {
        String searchText = searchEnterEvent.getText();
        Search search = (Search) searchEnterEvent.getSource();
        if ("searchap".equals(search.getKey())) {
            if (StringUtils.isBlank(searchText)) {
                getPageCache().remove(SEARCH_TEXT);
                getPageCache().remove(SEARCHED_TREE_NODE_ID_LIST);
                Container container = getControl(PANEL_CONTAINER);
                deleteControl(container);
                initCloudAppTree();
                return;
            }
            TreeView tree = getView().getControl(TREE_APPGROUPMENU);
            // The focus is remembered so clickSearchList can keep the same node if it survives the
            // filter.
            String focusNodeId = tree.getTreeState().getFocusNodeId();
            getPageCache().put("focusNodeId", focusNodeId);
            String json = getPageCache().getBigObject("nodes");
            // Filtering starts from the full tree cached by initCloudAppTree, not from the
            // current, possibly already filtered, nodes.
            TreeNode cachedRootNode = SerializationUtils.fromJsonString(json, TreeNode.class);
            List<TreeNode> treeNodes = cachedRootNode.getChildren();
            // App names are matched with SQL-style "like", while group and card names are matched
            // in memory with a case-sensitive contains.
            QFilter wbAppQFilter = new QFilter("name", "like", "%" + searchText + "%").and("enable", "=", Boolean.TRUE);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("hrobs_wbappinfo", "id,name,number,appgroup,appgroup.id,appgroup.name", new QFilter[]{wbAppQFilter});
            Map<String, List<DynamicObject>> appInfoGroupMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
            if (dynamicObjects.length > 0) {
                Set<Long> selectedCommonAppIds = getSelectedCommonAppIds();
                for (DynamicObject dy : dynamicObjects) {
                    // Matches are grouped by their group id. A matched app that is also selected
                    // is filed under "oftenuseapp" too, so the common-apps node survives the
                    // filter.
                    appInfoGroupMap.computeIfAbsent(dy.getString("appgroup.id"), k -> {
                        return new ArrayList<>();
                    }).add(dy);
                    if (selectedCommonAppIds.contains(dy.getLong("id"))) {
                        appInfoGroupMap.computeIfAbsent("oftenuseapp", k -> {
                            return new ArrayList<>();
                        }).add(dy);
                    }
                }
            }
            List<TreeNode> filterTreeNodes = Lists.newArrayListWithExpectedSize(treeNodes.size());
            // Nodes matched only by their own name, not by any of their apps
            List<String> onlyTreeNodeIds = Lists.newArrayListWithExpectedSize(treeNodes.size());
            for (TreeNode treeNode : treeNodes) {
                // A node is kept if its own name matches or any of its apps matched. It goes into
                // onlyTreeNodeIds only when the name alone matched, which tells filterNodeDatas to
                // show all its apps.
                if (treeNode.getText().contains(searchText) || appInfoGroupMap.get(treeNode.getId()) != null) {
                    filterTreeNodes.add(treeNode);
                }
                if (treeNode.getText().contains(searchText) && appInfoGroupMap.get(treeNode.getId()) == null) {
                    onlyTreeNodeIds.add(treeNode.getId());
                }
            }
            getPageCache().put(SEARCH_TEXT, searchText);
            getPageCache().putBigObject(SEARCHED_TREE_NODE_ID_LIST, SerializationUtils.toJsonString(onlyTreeNodeIds));
            // When no node is left (nor do matched apps belong to a group in the tree), the
            // empty-result area is shown and the old panel is removed.
            if (CollectionUtils.isEmpty(filterTreeNodes)) {
                getView().setVisible(Boolean.TRUE, new String[]{FLEX_FLEXPANELAP8});
                Container container = getControl(PANEL_CONTAINER);
                deleteControl(container);
            } else {
                getView().setVisible(Boolean.FALSE, new String[]{FLEX_FLEXPANELAP8});
            }
            tree.deleteAllNodes();
            tree.setRootVisible(true);
            tree.addNodes(filterTreeNodes);
            // Focus and the panel are moved onto a surviving node so the panel matches the
            // filtered tree.
            clickSearchList(filterTreeNodes, tree);
        }
    }

    /**
     * Focuses the cached focus node if it is still in the list, otherwise the first node, and then
     * issues a node click on it. An empty or null list changes nothing.
     */
    private void clickSearchList(List<TreeNode> children, TreeView tree) {
        if (children != null && children.size() > 0) {
            Map<String, TreeNode> nodeMap = children.stream().collect(Collectors.toMap(node -> {
                return node.getId();
            }, treeNode -> {
                return treeNode;
            }, (v1, v2) -> {
                return v1;
            }));
            String focusNodeId = getPageCache().get("focusNodeId");
            TreeNode focusNode = nodeMap.get(focusNodeId);
            if (focusNode == null) {
                focusNode = children.get(0);
            }
            tree.focusNode(focusNode);
            tree.treeNodeClick(focusNode.getParentid(), focusNode.getId());
        }
    }

    /**
     * Returns the cached selection as numeric ids, dropping non-numeric entries. Unparseable JSON
     * is logged and gives an empty set.
     */
    private Set<Long> getSelectedCommonAppIds() {
        Set<Long> commonAppIds = new HashSet<>(10);
        String selStr = getPageCache().get("cache_selectedNode");
        if (StringUtils.isNotBlank(selStr)) {
            try {
                List<String> selList = SerializationUtils.fromJsonString(selStr, List.class);
                Optional.ofNullable(selList).ifPresent(list -> {
                    commonAppIds.addAll(list.stream().filter(NumberUtils::isCreatable).map(Long::parseLong).collect(Collectors.toList()));
                });
            } catch (Exception e) {
                LOGGER.info("selStr Serialize error", e);
            }
        }
        return commonAppIds;
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Check-mark keys get a Vector wired to click(), which toggles that card.
        if (key.startsWith("vectorap")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(getView());
            vector.addClickListener(this);
            e.setControl(vector);
        } else if (key.startsWith(ICON_PREFIX)) {
            Vector vector = new Vector();
            vector.setKey("vectorap" + key.substring(ICON_PREFIX.length()));
            vector.setView(getView());
            vector.addClickListener(this);
            e.setControl(vector);
        }
    }

    /**
     * Required by TabSelectListener; tab selection does nothing here.
     */
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }
}
