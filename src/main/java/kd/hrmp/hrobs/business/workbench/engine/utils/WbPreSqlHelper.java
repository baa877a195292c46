/*
 * Exports workbench page sets as a SQL script, zipped, for the user to download and to import again
 * through the page-set import form. For each page set the script deletes it ("DELETE FROM
 * T_HROBS_WBPAGESET WHERE FID = <id>;", which the import also reads to clear the page set's
 * cards), then inserts again its page (T_HROBS_WBPAGE, the row named in FWBPAGE), the page set
 * itself and its cards (T_HROBS_WBCARD, whose FSOURCEWBSCHLAYOUT is the page set), each with its
 * data-set sub-record (T_HROBS_WBDSCARDINFO, whose FID is the card's), with every column the
 * database holds for them. The values stand in the statements, since the file is a
 * script.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 工作台页面预置脚本生成
 */
public final class WbPreSqlHelper {

    private static final DBRoute ROUTE = DBRoute.of("hr");
    private static final String PAGE_SET_TABLE = "T_HROBS_WBPAGESET";
    private static final String PAGE_TABLE = "T_HROBS_WBPAGE";
    private static final String CARD_TABLE = "T_HROBS_WBCARD";
    private static final String CARD_DATA_SET_TABLE = "T_HROBS_WBDSCARDINFO";
    private static final String SQL_ENTRY = "hrobs_wbpageset.sql";
    private static final int TIMEOUT_SECONDS = 3600;

    /**
     * Writes the script of the page sets of these ids into a zip named after the file name and
     * offers it to the user through the plug-in's view. An id with no page set is passed over.
     */
    public void generateWbPagePreSQLFile(AbstractFormPlugin plugin, List<String> pageSetIds, String fileName) {
        StringBuilder script = new StringBuilder();
        for (String pageSetId : pageSetIds) {
            List<Map<String, Object>> pageSets = select(PAGE_SET_TABLE, "FID", Long.valueOf(pageSetId));
            if (pageSets.isEmpty()) {
                continue;
            }
            script.append("DELETE FROM ").append(PAGE_SET_TABLE).append(" WHERE FID = ").append(pageSetId).append(";\n");
            Object pageId = pageSets.get(0).get("FWBPAGE");
            for (Map<String, Object> page : pageId == null ? new ArrayList<Map<String, Object>>() : select(PAGE_TABLE, "FID", pageId)) {
                script.append("DELETE FROM ").append(PAGE_TABLE).append(" WHERE FID = ").append(pageId).append(";\n");
                appendInsert(script, PAGE_TABLE, page);
            }
            appendInsert(script, PAGE_SET_TABLE, pageSets.get(0));
            for (Map<String, Object> card : select(CARD_TABLE, "FSOURCEWBSCHLAYOUT", Long.valueOf(pageSetId))) {
                appendInsert(script, CARD_TABLE, card);
                for (Map<String, Object> dataSetInfo : select(CARD_DATA_SET_TABLE, "FID", card.get("FID"))) {
                    appendInsert(script, CARD_DATA_SET_TABLE, dataSetInfo);
                }
            }
        }
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".zip",
                new ByteArrayInputStream(zip(script.toString())), TIMEOUT_SECONDS);
        plugin.getView().openUrl(url);
    }

    /**
     * The rows of the table whose column holds the value, column name to value.
     */
    private static List<Map<String, Object>> select(String table, String column, Object value) {
        return DB.query(ROUTE, "SELECT * FROM " + table + " WHERE " + column + " = ?", new Object[] {value}, resultSet -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnName(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    private static void appendInsert(StringBuilder script, String table, Map<String, Object> row) {
        List<String> values = new ArrayList<>();
        row.values().forEach(value -> values.add(literal(value)));
        script.append("INSERT INTO ").append(table).append(" (").append(String.join(", ", row.keySet()))
                .append(") VALUES (").append(String.join(", ", values)).append(");\n");
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        String text;
        if (value instanceof Boolean) {
            text = (Boolean) value ? "1" : "0";
        } else if (value instanceof Date) {
            text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        } else {
            text = value.toString();
        }
        return "'" + text.replace("'", "''") + "'";
    }

    private static byte[] zip(String script) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(SQL_ENTRY));
            zip.write(script.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
