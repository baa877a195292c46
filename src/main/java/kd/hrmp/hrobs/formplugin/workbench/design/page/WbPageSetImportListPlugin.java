/*
 * Imports workbench page sets from uploaded ZIP archives in a form dialog. Upload and remove
 * events keep a JSON array of single-key {file name: URL} objects in the page cache under
 * "urlarr", and confirm reads that array back when the OK button is clicked. Each archive is read
 * from the temp file cache twice: a first pass rejects an empty archive or an application package,
 * and a second pass walks every entry, sending .sql content to executeSqlInTx and .xml content to
 * PreInsDataScriptWriter. executeSqlInTx removes existing pages and cards for the page set FIDs
 * found in the script, then runs only statements shaped like the export's own DELETE and INSERT,
 * with values bound as parameters, all in one transaction. After the loop a result message is
 * shown, the dialog closes and the parent view is refreshed.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.sqlscript.PreInsDataScriptWriter;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageEngineRepository;

/**
 * 工作台页面导入插件
 */
public final class WbPageSetImportListPlugin extends AbstractFormPlugin implements UploadListener {
    private static final Log LOG = LogFactory.getLog(WbPageSetImportListPlugin.class);
    private static final String URLARR = "urlarr";
    private static final String PATCH_XML = "kdpkgs.xml";
    private static final String DM_PREFIX = "dm";
    /**
     * isValidZipEntry repeats this same regex literally, so changing the constant alone does not
     * change the entry-name check.
     */
    public static final String VALID_ENTRY_NAME_PATTERN = "^[a-zA-Z0-9_.\\-]+$";
    /**
     * confirm compiles this case-insensitively to collect page set FIDs, e.g. "delete from
     * t_hrobs_wbpageset where fid = 42;" yields 42; only T_HROBS_WBPAGESET deletes match.
     */
    public static final String DELETE_WBPAGESET_PATTERN = "DELETE\\s+FROM\\s+T_HROBS_WBPAGESET\\s+WHERE\\s+FID\\s*=\\s*(\\d+);?";
    // 页面集导出脚本所写的语句及其表
    private static final Pattern EXPORTED_DELETE = Pattern.compile("DELETE\\s+FROM\\s+(T_HROBS_WBPAGESET|T_HROBS_WBPAGE)\\s+WHERE\\s+FID\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the table, group 2 the column list of plain word names, and group 3 the raw
     * values; DOTALL lets values span lines, and the greedy (.*) runs to the last closing
     * parenthesis because the whole statement must match.
     */
    private static final Pattern EXPORTED_INSERT = Pattern.compile("INSERT\\s+INTO\\s+(T_HROBS_WBPAGESET|T_HROBS_WBPAGE|T_HROBS_WBCARD|T_HROBS_WBDSCARDINFO)\\s*\\((\\s*\\w+\\s*(?:,\\s*\\w+\\s*)*)\\)\\s*VALUES\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * 5242880 = 5 * 1024 * 1024 bytes, checked per entry on the uncompressed content.
     */
    private final long LIMIT_SIZE = 5242880; // 5mb

    @Override
    public void registerListener(final EventObject e) {
        final IAttachmentPanel attachmentPanel = (IAttachmentPanel) this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(final EventObject evt) {
        final String key = ((Control) evt.getSource()).getKey();
        // hideLoading pairs with the showLoading inside confirm, and also runs when confirm
        // returned before showing it.
        if (key.equals("btnok")) {
            this.confirm();
            this.getView().hideLoading();
        }
    }

    @Override
    public void upload(final UploadEvent event) {

        if (event == null) {
            getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确。", "WbPageSetImportListPlugin_0", "hrmp-hrobs-formplugin"));
            return;
        }
        final Object[] urls = event.getUrls();
        if (urls == null) {
            getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确。", "WbPageSetImportListPlugin_0", "hrmp-hrobs-formplugin"));
            return;
        }
        // A new upload whose name is already cached replaces the old entry, so the cache holds the
        // latest URL per file name, e.g. [{"a.zip":"u1"}] plus a.zip at u2 gives [{"a.zip":"u2"}].
        for (final Object url : urls) {
            final Map<?, ?> urlMsg = (Map<?, ?>) url;
            final String urlName = (String) urlMsg.get("name");
            final String urlValue = (String) urlMsg.get("url");
            final JSONArray urlArr = new JSONArray();
            final JSONObject urlObj = new JSONObject();
            urlObj.put(urlName, urlValue);
            urlArr.add(urlObj);
            // The cache is re-read on every pass, so several URLs in one event accumulate instead
            // of overwriting each other.
            final JSONArray urlCacheArr = JSONArray.parseArray(this.getPageCache().get("urlarr"));
            if (urlCacheArr == null || urlCacheArr.isEmpty()) {
                this.getPageCache().put("urlarr", urlArr.toJSONString());
            }
            else {
                for (int i = 0; i < urlCacheArr.size(); ++i) {
                    final JSONObject urlCacheObj = (JSONObject) urlCacheArr.get(i);
                    if (urlCacheObj.containsKey(urlName)) {
                        urlCacheArr.remove(urlCacheObj);
                    }
                }
                urlCacheArr.addAll(urlArr);
                this.getPageCache().put("urlarr", urlCacheArr.toJSONString());
            }
        }
    }

    @Override
    public void remove(final UploadEvent event) {
        // Only the first URL of the event is used, and matching is by file name, not by URL.
        final Map<?, ?> urlMsg = (Map<?, ?>) event.getUrls()[0];
        final String urlName = (String) urlMsg.get("name");
        final JSONArray urlCacheArr = JSONArray.parseArray(this.getPageCache().get("urlarr"));
        if (urlCacheArr == null || urlCacheArr.isEmpty()) {
            return;
        }
        for (int i = 0; i < urlCacheArr.size(); ++i) {
            final JSONObject urlCacheObj = (JSONObject) urlCacheArr.get(i);
            if (urlCacheObj.containsKey(urlName)) {
                urlCacheArr.remove(urlCacheObj);
            }
        }
        this.getPageCache().put("urlarr", urlCacheArr.toJSONString());
    }

    protected void confirm() {
        final JSONArray urlArr = JSONArray.parseArray(this.getPageCache().get("urlarr"));
        if (urlArr == null || urlArr.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请上传需要导入的工作台页面。", "WbPageSetImportListPlugin_8", "hrmp-hrobs-formplugin"));
            return;
        }
        this.getView().showLoading(new LocaleString(" "));
        // success turns true once any archive finishes its entry loop; the final message still
        // reports failure whenever errorMessage is set.
        boolean success = false;
        String errorMessage = null;
        urls:
        for (final Object o : urlArr) {
            final JSONObject urlObj = (JSONObject) o;
            for (final String urlName : urlObj.keySet()) {
                final String url = urlObj.getString(urlName);
                // A ZipInputStream reads forward only, so the archive is opened here for the
                // first-entry check and again below for the full walk.
                final TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                try (InputStream inputStream = cache.getInputStream(url); ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                    ZipEntry zEntry = zipInputStream.getNextEntry();
                    if (zEntry == null) {
                        errorMessage = ResManager.loadKDString("ZIP文件为空", "WbPageSetImportListPlugin_1", "hrmp-hrobs-formplugin");
                        break urls;
                    }
                    // 检查首个 ZIP 条目是否为应用安装包
                    String metaName = zEntry.getName();
                    // A first entry named PATCH_XML, or a .zip whose name starts with DM_PREFIX,
                    // marks an application install package, which is refused.
                    if (PATCH_XML.equals(metaName) || (metaName.endsWith(".zip") && metaName.startsWith(DM_PREFIX))) {
                        errorMessage = ResManager.loadKDString("请勿安装应用。", "WbPageSetImportListPlugin_2", "hrmp-hrobs-formplugin");
                        break urls;
                    }
                } catch (final Exception e) {
                    errorMessage = ResManager.loadKDString("文件校验失败", "WbPageSetImportListPlugin_3", "hrmp-hrobs-formplugin");
                    break urls;
                }
                try (InputStream inStream = cache.getInputStream(url); ZipInputStream zipIn = new ZipInputStream(inStream)) {
                    // 遍历每个ZIP条目
                    ZipEntry zipEntry;
                    while ((zipEntry = zipIn.getNextEntry()) != null) {
                        if (zipEntry.isDirectory()) {
                            continue;
                        }
                        String entryName = zipEntry.getName();
                        // 统一路径分隔符并校验文件名合法性
                        entryName = entryName.replace(File.separator, "/");
                        if (!isValidZipEntry(entryName)) {
                            errorMessage = ResManager.loadKDString("非法文件路径: ", "WbPageSetImportListPlugin_4", "hrmp-hrobs-formplugin") + entryName;
                            break urls;
                        }
                        // Lower-casing after validation makes the suffix test case-insensitive,
                        // e.g. PAGE.SQL is treated as sql.
                        entryName = entryName.toLowerCase();
                        if (!entryName.endsWith("xml") && !entryName.endsWith("sql")) {
                            continue;
                        }
                        byte[] buffer = new byte[8192];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len;
                        // At most one byte past the limit is read, enough to tell an entry over it
                        while (bos.size() <= LIMIT_SIZE && (len = zipIn.read(buffer, 0, (int) Math.min(buffer.length, LIMIT_SIZE + 1 - bos.size()))) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        byte[] contentBytes = bos.toByteArray();
                        // An entry of exactly LIMIT_SIZE bytes is accepted; one byte more stops
                        // all archives.
                        if (contentBytes.length > LIMIT_SIZE) {
                            errorMessage = ResManager.loadKDString("文件超过5MB限制", "WbPageSetImportListPlugin_5", "hrmp-hrobs-formplugin");
                            break urls;
                        }
                        // 转换为字符串内容
                        String content = new String(contentBytes, StandardCharsets.UTF_8);
                        // FIDs are gathered from both xml and sql entries, but only the sql branch
                        // uses them; digit runs too long for a long are skipped by the catch
                        // below.
                        Set<Long> deleteFids = new HashSet<>();
                        Pattern pattern = Pattern.compile(DELETE_WBPAGESET_PATTERN, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(content);
                        while (matcher.find()) {
                            String fidStr = matcher.group(1);
                            try {
                                deleteFids.add(Long.parseLong(fidStr));
                            } catch (NumberFormatException e) {
                                // 忽略无效的FID格式
                            }
                        }
                        if (entryName.endsWith("sql")) {
                            executeSqlInTx(content, deleteFids);
                        } else if (entryName.endsWith("xml")) {
                            try (ByteArrayInputStream bais = new ByteArrayInputStream(contentBytes)) {
                                new PreInsDataScriptWriter().insertPreInsData(bais);
                            }
                        }
                    }
                    success = true;
                } catch (final Throwable e) {
                    errorMessage = ResManager.loadKDString("导入失败。", "WbPageSetImportListPlugin_6", "hrmp-hrobs-formplugin");
                    LOG.error("importPage error: ", e);
                }
            }
        }
        // A recorded error takes precedence over success.
        if (success && errorMessage == null) {
            this.getView().showMessage(ResManager.loadKDString("导入成功。", "WbPageSetImportListPlugin_7", "hrmp-hrobs-formplugin"));
        } else if (errorMessage != null) {
            this.getView().showMessage(errorMessage);
        }
        // The dialog closes whatever the outcome; sendFormAction pushes the parent's refresh to
        // the client.
        this.getView().close();
        getView().getParentView().invokeOperation("refresh");
        getView().sendFormAction(getView().getParentView());
    }
    /**
     * Commits only if both deletes and every statement succeed; otherwise it marks rollback,
     * rethrows to confirm, and always closes the handle.
     */
    protected void executeSqlInTx(String content, Set<Long> deleteFids) {
        TXHandle tx = TX.required("hrobs_ImportPagePlugin_sql");
        try {
            // 条件一：基于 id 的删除
            QFilter idFilter = new QFilter("id", "in", deleteFids);
            new WbPageEngineRepository().deleteByFilter(new QFilter[]{idFilter});
            // 条件二：基于 sourcewbschlayout 的删除
            QFilter sourceIdFilter = new QFilter("sourcewbschlayout", "in", deleteFids);
            new WbCardRepository().deleteByFilter(new QFilter[]{sourceIdFilter});
            // 只执行导出脚本（WbPreSqlHelper）所写的语句：页面集各表的删除与插入，值作为参数
            for (String statement : split(content, ';')) {
                if (!statement.trim().isEmpty()) {
                    executeExportedStatement(statement.trim());
                }
            }
            tx.commit();
        } catch (Exception e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * Table and column names come only from regex groups limited to the listed tables and
     * word-character names; any other statement throws, rolling back the whole sql entry.
     */
    private static void executeExportedStatement(String statement) {
        Matcher delete = EXPORTED_DELETE.matcher(statement);
        Matcher insert = EXPORTED_INSERT.matcher(statement);
        if (delete.matches()) {
            // A FID with more digits than a long holds throws NumberFormatException here.
            DB.execute(DBRoute.of("hr"), "DELETE FROM " + delete.group(1) + " WHERE FID = ?", new Object[]{Long.valueOf(delete.group(2))});
        } else if (insert.matches()) {
            List<Object> values = new ArrayList<>();
            // Values split at commas outside quotes, e.g. "1, 'a,b', NULL" gives 1L, "a,b" and
            // null.
            for (String value : split(insert.group(3), ',')) {
                values.add(literal(value.trim()));
            }
            // One placeholder per parsed value; if the column count differs, the database call
            // fails.
            String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
            DB.execute(DBRoute.of("hr"), "INSERT INTO " + insert.group(1) + " (" + insert.group(2) + ") VALUES (" + marks + ")", values.toArray());
        } else {
            throw new IllegalArgumentException("not a statement of the page set export: " + statement);
        }
    }

    /** NULL, a number, or a quoted text with '' for a quote, as the export writes a value. */
    private static Object literal(String value) {
        // Requiring length > 1 keeps a lone "'" from being read as quoted text; e.g. 'it''s'
        // becomes it's.
        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        if ("NULL".equalsIgnoreCase(value)) {
            return null;
        }
        // "12" becomes 12L and "1.50" stays BigDecimal 1.50; a non-numeric value throws
        // NumberFormatException and an integer beyond long range throws ArithmeticException.
        BigDecimal number = new BigDecimal(value);
        return number.scale() > 0 ? number : (Object) number.longValueExact();
    }

    /** Splits at the separator where it stands outside a quoted text. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            // Each quote flips the state, so a doubled '' flips twice and stays inside the text;
            // e.g. "'a;b';c" splits into "'a;b'" and "c".
            quoted ^= c == '\'';
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The trailing part is always added, so a text ending in the separator yields a final
        // empty string.
        parts.add(part.toString());
        return parts;
    }

    /**
     * Accepts only a bare file name of letters, digits, "_", "." and "-" without ".."; e.g.
     * "page.sql" passes while "a/b.sql" and "../x" fail, and the normalized-path check guards
     * against relative escapes and absolute paths.
     */
    protected boolean isValidZipEntry(final String entryName) {
        if (entryName == null || entryName.contains("..") || entryName.contains("/") || entryName.contains("\\") || !entryName.matches("^[a-zA-Z0-9_.\\-]+$")) {
            return false;
        }
        final Path path = Paths.get(entryName);
        final Path normalizedPath = path.normalize();
        return !normalizedPath.toString().startsWith("..") && !normalizedPath.isAbsolute();
    }
}
