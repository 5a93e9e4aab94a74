/*
 * Stand-in for the host platform's ORM engine: queries, saves and deletes the stored rows of an
 * entity. Filters are evaluated in memory; order is "prop [asc|desc], ..."; the selected
 * properties (plus id) are kept, all of them for an empty selection or "*".
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Works on a fresh read of an entity's stored rows on every call: query filters, sorts, pages and
 * trims them into data objects, count only filters, save merges by id and writes the rows back,
 * delete drops the matches and writes back.
 */
public final class EntityRows {

    private EntityRows() {
    }

    public static List<DynamicObject> query(String entity, String select, QFilter[] filters, String orderBy,
                                            int start, int limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : HostStore.rows(entity)) {
            if (QFilter.testAll(filters, row)) {
                rows.add(row);
            }
        }
        sort(rows, orderBy);
        DynamicObjectType type = RuntimeMeta.typeOf(entity);
        Set<String> selected = selection(select);
        List<DynamicObject> result = new ArrayList<>();
        for (int i = Math.max(start, 0); i < rows.size() && (limit < 0 || result.size() < limit); i++) {
            Map<String, Object> row = rows.get(i);
            if (selected != null) {
                row.keySet().retainAll(selected);
            }
            result.add(RuntimeMeta.fromRow(type, row));
        }
        return result;
    }

    public static List<DynamicObject> query(String entity, String select, QFilter[] filters, String orderBy) {
        return query(entity, select, filters, orderBy, 0, -1);
    }

    public static int count(String entity, QFilter[] filters) {
        int count = 0;
        for (Map<String, Object> row : HostStore.rows(entity)) {
            if (QFilter.testAll(filters, row)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Saves the objects into the rows of the entity (the type's name when entity is empty),
     * replacing rows with the same id; an object without id gets a new one. Returns the objects.
     */
    public static DynamicObject[] save(String entity, DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Object id = object.getPkValue();
            // An id of null, empty or "0" counts as unsaved and takes the next number from
            // HostStore, 100001 in a new state folder.
            if (id == null || "".equals(id) || "0".equals(id.toString())) {
                object.set("id", HostStore.nextId());
            }
            String target = entity == null || entity.isEmpty() ? object.getDataEntityType().getName() : entity;
            List<Map<String, Object>> rows = HostStore.rows(target);
            Map<String, Object> newRow = RuntimeMeta.toRow(object);
            boolean replaced = false;
            for (int i = 0; i < rows.size(); i++) {
                if (QFilter.same(rows.get(i).get("id"), object.getPkValue())) {
                    Map<String, Object> merged = rows.get(i);
                    merged.putAll(newRow);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                rows.add(newRow);
            }
            HostStore.writeRows(target, rows);
        }
        return objects;
    }

    public static int delete(String entity, QFilter[] filters) {
        List<Map<String, Object>> rows = HostStore.rows(entity);
        int deleted = 0;
        for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
            if (QFilter.testAll(filters, it.next())) {
                it.remove();
                deleted++;
            }
        }
        HostStore.writeRows(entity, rows);
        return deleted;
    }

    private static Set<String> selection(String select) {
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            return null;
        }
        Set<String> selected = new LinkedHashSet<>();
        selected.add("id");
        for (String part : select.split(",")) {
            String name = part.trim();
            if (!name.isEmpty()) {
                // Only the part before the first dot is kept, so "entry.qty" keeps the whole entry
                // property with all of its fields.
                selected.add(name.split("\\.")[0]);
            }
        }
        return selected;
    }

    private static void sort(List<Map<String, Object>> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<Map<String, Object>> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String name = words[0];
            boolean desc = words.length > 1 && "desc".equals(words[1].toLowerCase(Locale.ROOT));
            Comparator<Map<String, Object>> next = (a, b) -> QFilter.compareValues(a.get(name), b.get(name));
            next = desc ? next.reversed() : next;
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        rows.sort(comparator);
    }
}
