/*
 * Extends the list data provider so every loaded page of app-config rows gains three computed
 * string columns: available terminals, business app and business cloud. After the base query, one
 * batch call to IAppConfigService loads the full config objects for that page's ids. Each row is
 * matched to its config by id, and the config's entry rows are sorted by terminal. parseDyObject
 * then joins the terminal names from those entries. It also picks one entry whose form's bizappid
 * is looked up in bos_devportal_bizapp to get the app and cloud names.
 */
package kd.hrmp.hrobs.formplugin.provider;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;
import kd.hrmp.hrobs.common.constants.HROBSConstants;
import kd.hrmp.hrobs.common.enums.HROBSTerminalEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class AppConfigListProvider extends ListDataProvider {
    private static final Log LOGGER = LogFactory.getLog(AppConfigListProvider.class);

    /**
     * Field path selected in the single-record bizapp lookup done by getBizApp.
     */
    public final static String BIZCLOUD_NAME = "bizcloud.name";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // 1.获取父类的数据
        DynamicObjectCollection rows = this.superGetData(start, limit);
        // 2.如果数据为空，直接返回
        if (rows.isEmpty()) {
            // An empty page is returned as is, so the extra properties are added only when there
            // are rows.
            return rows;
        }
        // 3.添加动态属性
        addAppConfigDynamicProperty(rows);
        // 4.返回
        return rows;
    }

    /**
     * Wraps the base getData in a protected method, so the base query can be replaced by
     * overriding it without touching the enrichment steps in getData.
     */
    protected DynamicObjectCollection superGetData(int start, int limit) {
        return super.getData(start, limit);
    }


    /**
     * 给应用对象列表添加动态属性
     *
     * @param rows 行数据
     */
    private void addAppConfigDynamicProperty(DynamicObjectCollection rows) {
        DynamicSimpleProperty allTerminal = new DynamicSimpleProperty("allterminal", String.class, null);
        DynamicSimpleProperty bizCloud = new DynamicSimpleProperty("bizcloud", String.class, null);
        DynamicSimpleProperty bizApp = new DynamicSimpleProperty("bizapp", String.class, null);
        // The three properties are added to the collection's shared row type before any row.set
        // call below writes these names.
        rows.getDynamicObjectType().addProperty(allTerminal);
        rows.getDynamicObjectType().addProperty(bizCloud);
        rows.getDynamicObjectType().addProperty(bizApp);
        // 获取ids
        List<Long> ids = rows.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        // 后端一次性获取所有应用
        DynamicObject[] appConfigList = IAppConfigService.getInstance().getAppConfigByIds(ids);
        // The configs come from one batch query, and each row then does a linear search through
        // them. Rows with no matching config keep null in the three new columns.
        for (DynamicObject row : rows) {
            // 为每个应用对象设置动态折叠属性
            Optional<DynamicObject> optional = Arrays.stream(appConfigList).filter(e -> e.get("id").equals(row.get("id"))).findFirst();
            if (optional.isPresent()) {
                DynamicObject dynamicObject = optional.get();
                // Entries are sorted by their terminal string, for example "0", "1", "2". This
                // fixes the order of joined terminal names and which entry parseDyObject picks.
                // The sorted list is also written back onto the config object.
                List<DynamicObject> entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity").stream().sorted(Comparator.comparing(e -> e.get("terminal").toString())).collect(Collectors.toList());
                dynamicObject.set("entryentity", entryDyCollection);
                // 统计三个字段数据，可用终端|业务云|业务应用
                Map<String, String> statisticsMap = parseDyObject(entryDyCollection, dynamicObject.getString("appsource"));
                row.set("allterminal", statisticsMap.get("allterminal"));
                row.set("bizcloud", statisticsMap.get("bizcloud"));
                row.set("bizapp", statisticsMap.get("bizapp"));
            }
        }
    }

    /**
     * 解析动态表单
     *
     * @param entryDyCollection 入口列表的动态表单
     * @return 可用终端、业务云、业务应用
     */
    private Map<String, String> parseDyObject(List<DynamicObject> entryDyCollection, String appSource) {
        // 存放可用终端|业务云|业务应用
        Map<String, String> statisticsMap = new HashMap<>(16);
        // 可用终端字符串
        String allterminal = "";
        // 业务应用字符串
        String bizapp = "";
        // 业务云字符串
        String bizcloud = "";
        // With no entries, all three values stay empty strings.
        if (ObjectUtils.isNotEmpty(entryDyCollection)) {
            // 遍历动态表单，获取可用终端
            for (DynamicObject dynamicObject : entryDyCollection) {
                // 应用来源是单据且单据为空，或来源是链接且链接为空，不做处理
                if (("0".equals(appSource) && ObjectUtils.isEmpty(dynamicObject.get("form")))
                        ||
                        ("1".equals(appSource) && ObjectUtils.isEmpty(dynamicObject.get("url")))) {
                    // The entry is left out of the terminal list when the app source is "0" and it
                    // has no form, or the source is "1" and it has no url; entries with any other
                    // source are always counted.
                    continue;
                }
                // 获取终端名称
                if (StringUtils.isBlank(allterminal)) {
                    // The first name starts the string, and later names are appended with
                    // HROBSConstants.CN_COMMA; two entries give "name1", the separator, then
                    // "name2".
                    allterminal = HROBSTerminalEnum.getName(dynamicObject.getString("terminal"));
                } else {
                    allterminal = String.join(HROBSConstants.CN_COMMA, allterminal, HROBSTerminalEnum.getName(dynamicObject.getString("terminal")));
                }
            }
            // 第一次入口
            DynamicObject dynamicObject = null;
            LOGGER.info("AppConfigListProvider_entryDyCollection.size():{}", entryDyCollection.size());
            // Choosing the entry: a single entry is used directly. With two or more, the first
            // entry whose terminal is "0" is used, or the entry at index 1 if that one has no
            // form. When no terminal "0" exists, none is chosen and the app and cloud stay empty.
            if (entryDyCollection.size() == 1) {
                // 如果有且仅有一个入口，直接获取该入口从而获取单据
                dynamicObject = entryDyCollection.get(0);
            } else if (entryDyCollection.size() >= 2) {
                Optional<DynamicObject> dynamicObjectOptional = entryDyCollection.stream().filter(e -> e.get("terminal").equals("0")).findFirst();
                if (dynamicObjectOptional.isPresent()) {
                    dynamicObject = dynamicObjectOptional.get();
                    LOGGER.info("AppConfigListProvider_entryDyCollection.size():{}", entryDyCollection.size());
                    if (ObjectUtils.isEmpty(dynamicObject.get("form"))) {
                        dynamicObject = entryDyCollection.get(1);
                    }
                }
            }
            // 有入口
            if (ObjectUtils.isNotEmpty(dynamicObject)) {
                // 获取单据
                DynamicObject form = dynamicObject.getDynamicObject("form");
                // Without a form, only "allterminal" is put, so the row's bizapp and bizcloud are
                // set to null rather than to empty strings.
                if (ObjectUtils.isEmpty(form)) {
                    LOGGER.info("form is null ,appInfo:{}", form);
                    // 入口单据为空，只设置可用终端
                    statisticsMap.put("allterminal", allterminal);
                    return statisticsMap;
                }
                // The business app is found through the chosen entry's form field "bizappid"; its
                // name and cloud name fill the other two columns.
                DynamicObject bizAppRecord = this.getBizApp(form.get("bizappid"));
                LOGGER.info("getBizCloud_Info:{}", bizAppRecord);
                bizapp = bizAppRecord.getString("name");
                bizcloud = bizAppRecord.getString("bizcloud.name");
            }
        }
        // All three keys are present whenever control reaches this point, including the case where
        // every value is an empty string.
        statisticsMap.put("allterminal", allterminal);
        statisticsMap.put("bizapp", bizapp);
        statisticsMap.put("bizcloud", bizcloud);
        return statisticsMap;
    }

    /**
     * Loads one bos_devportal_bizapp record by id, selecting its name and the BIZCLOUD_NAME path,
     * through HRBaseServiceHelper.queryOne.
     */
    private DynamicObject getBizApp(Object bizAppId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_devportal_bizapp");
        return serviceHelper.queryOne("name," + BIZCLOUD_NAME, new QFilter("id", "=", bizAppId));
    }
}
