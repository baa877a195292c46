// Stand-in for the platform: an ES cluster's storage, kept in memory: indexes with their mapping and documents by id.
package kd.hr.hbp.business.service.query.es.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.standin.Values;

public class EsStorage {

    private final Map<String, Map<String, Object>> mappings = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> documents = new ConcurrentHashMap<>();

    /** Creates the index with its mapping ({"properties": {field: {"type": ...}}}); an index of that name must not exist. */
    public boolean createIndex(String indexName, Map<String, Object> mapping) {
        if (this.mappings.containsKey(indexName)) {
            throw new IllegalStateException("index already exists: " + indexName);
        }
        this.mappings.put(indexName, JSON.parseObject(JSON.toJSONString(mapping)));
        this.documents.put(indexName, new LinkedHashMap<>());
        return true;
    }

    public Boolean isIndexExist(String indexName) {
        return this.mappings.containsKey(indexName);
    }

    /** A copy of the index's mapping, null when there is no such index. */
    public Map<String, Object> getMapping(String indexName) {
        Map<String, Object> mapping = this.mappings.get(indexName);
        return mapping == null ? null : JSON.parseObject(JSON.toJSONString(mapping));
    }

    /** Deletes the indexes of the name; a trailing "*" matches every index that starts with the rest. */
    public boolean deleteIndex(String indexName) {
        List<String> names = indexes(indexName);
        names.forEach(name -> {
            this.mappings.remove(name);
            this.documents.remove(name);
        });
        return !names.isEmpty();
    }

    /** Writes the documents, each under the id it holds in idField; a document with the same id is replaced. */
    public void bulkSave(String indexName, String idField, Collection<Map<String, Object>> docs) {
        Map<String, Map<String, Object>> index = index(indexName);
        docs.forEach(doc -> index.put(String.valueOf(doc.get(idField)), new LinkedHashMap<>(doc)));
    }

    /** Deletes the documents of the indexes (a trailing "*" as in deleteIndex) that meet every filter; returns their count. */
    public long deleteByQuery(String indexName, List<EsFilterField> filters) {
        long deleted = 0;
        for (String name : indexes(indexName)) {
            Collection<Map<String, Object>> docs = this.documents.get(name).values();
            int before = docs.size();
            docs.removeIf(doc -> matches(doc, filters));
            deleted += before - docs.size();
        }
        return deleted;
    }

    /**
     * The documents that meet every filter, ordered by sortField when one is given, from..from+size; with selectFields
     * only those fields. The routing names a shard, and this store has one.
     */
    public EsResultVo query(String indexName, String routing, String[] selectFields, List<EsFilterField> filters,
            String sortField, boolean desc, int from, int size) {
        List<Map<String, Object>> hits = index(indexName).values().stream().filter(doc -> matches(doc, filters)).collect(Collectors.toList());
        if (sortField != null) {
            Comparator<Map<String, Object>> order = (a, b) -> Values.compare(a.get(sortField), b.get(sortField));
            hits.sort(desc ? order.reversed() : order);
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> doc : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            Map<String, Object> hit = new LinkedHashMap<>(doc);
            if (selectFields != null) {
                hit.keySet().retainAll(Arrays.asList(selectFields));
            }
            page.add(hit);
        }
        return new EsResultVo(page);
    }

    private Map<String, Map<String, Object>> index(String indexName) {
        Map<String, Map<String, Object>> index = this.documents.get(indexName);
        if (index == null) {
            throw new IllegalStateException("no such index: " + indexName);
        }
        return index;
    }

    private List<String> indexes(String indexName) {
        String prefix = indexName.endsWith("*") ? indexName.substring(0, indexName.length() - 1) : null;
        return this.mappings.keySet().stream().filter(name -> prefix == null ? name.equals(indexName) : name.startsWith(prefix)).collect(Collectors.toList());
    }

    private static boolean matches(Map<String, Object> doc, List<EsFilterField> filters) {
        if (filters == null) {
            return true;
        }
        for (EsFilterField filter : filters) {
            String field = filter.getNestedPath() == null ? filter.getFieldName() : filter.getNestedPath() + "." + filter.getFieldName();
            Object value = doc.get(field);
            boolean met;
            switch (filter.getCompareType()) {
                case "=":
                case "in":
                    met = Arrays.stream(filter.getValues()).anyMatch(wanted -> value != null && Values.same(value, wanted));
                    break;
                case "<":
                    met = value != null && Values.compare(value, filter.getValues()[0]) < 0;
                    break;
                default:
                    throw new UnsupportedOperationException("compare type " + filter.getCompareType());
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }
}
