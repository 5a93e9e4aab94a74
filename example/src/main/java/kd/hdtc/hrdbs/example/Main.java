/*
 * The start: does the host's part and no more. It takes a call name and a JSON request file, looks
 * the service up through ServiceFactory as the platform's callers do, calls it and prints the
 * result as JSON. The host's state folder is the system property stubs.home.
 */
package kd.hdtc.hrdbs.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.RuntimeMeta;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryConfigGenerator;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.business.servicehelper.AdaptorMetadataCacheHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public class Main {

    /**
     * Needs the call name and the path of a JSON request file. With fewer than two arguments it
     * prints the usage line and exits with status 2 before reading anything.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: <call> <request.json>");
            System.exit(2);
        }
        // The whole file is read as UTF-8 text outside the try below. A missing or unreadable file
        // therefore throws out of main instead of being reported as an error map.
        String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        Object result;
        boolean failed = false;
        try {
            // Only RuntimeException from the call is turned into the "error" map; anything else
            // escapes main.
            result = call(args[0], text);
        } catch (RuntimeException e) {
            // a refused or failed call: its exception and message, as the host would report them
            result = java.util.Collections.singletonMap("error", e.getClass().getSimpleName() + ": " + e.getMessage());
            failed = true;
        }
        // PrettyFormat indents the output. DisableCircularReferenceDetect writes repeated objects
        // out in full instead of fastjson "$ref" references. WriteMapNullValue keeps keys whose
        // value is null. A call that returns nothing prints null.
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue));
        // The error map is printed first and then the process exits with status 1, so a caller
        // gets both the message on stdout and a failing status.
        if (failed) {
            System.exit(1);
        }
    }

    /**
     * Dispatches one named call. Every call first parses the body as a generic JSONObject for key
     * lookups; calls that take the whole body parse the same text again into their typed parameter
     * (MetadataGenParam or QueryGenParam). An unknown name throws IllegalArgumentException naming
     * the request's keys, which main reports as an error.
     */
    static Object call(String name, String text) {
        IDynamicMetadataApplicationService service = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
        JSONObject request = JSON.parseObject(text);
        switch (name) {
            case "generate":
                return service.generate(JSON.parseObject(text, MetadataGenParam.class));
            case "deleteMetadataProperty":
                return service.deleteMetadataProperty(JSON.parseObject(text, MetadataGenParam.class));
            case "deleteMetadata":
                // A missing dropTable reads as false through getBooleanValue; nothing is returned,
                // so null is printed.
                service.deleteMetadata(request.getString("number"), request.getBooleanValue("dropTable"));
                return null;
            case "entityService":
                // "entity" names the entity the data access object is built for. "method" and the
                // positional "args" array pick and feed one of its methods, and out turns returned
                // data objects into rows.
                return out(entityCall(new EntityService(request.getString("entity")), request.getString("method"),
                        request.getJSONArray("args")));
            case "commonService":
                return out(commonCall(request.getString("method"), request.getJSONArray("args")));
            case "fieldKeys":
                Map<String, String> keys = new LinkedHashMap<>();
                // LinkedHashMap keeps the order number, then name, in the printed output.
                keys.put("number", AdaptorMetadataCacheHelper.getEntityNumberFieldName(request.getString("entity")));
                keys.put("name", AdaptorMetadataCacheHelper.getEntityNameFieldName(request.getString("entity")));
                return keys;
            case "getOrCreateExtIsvAppId":
                return service.getOrCreateExtIsvAppId(request.getString("appNumber"));
            case "getOrCreateHRExtIsvAppId":
                // Goes to the domain service directly rather than through the application service.
                return ServiceFactory.getService(IDynamicMetadataDomainService.class)
                        .getOrCreateHRExtIsvAppId(request.getString("appNumber"));
            case "createExtIsvMenu":
                // menuName may be absent, a plain string, or an object of locale to text. Absent
                // passes null; "Menu" becomes a LocaleString of that text; {"en_US": "Menu"}
                // starts as an empty LocaleString that is filled below.
                Object given = request.get("menuName");
                LocaleString menuName = given instanceof Map ? new LocaleString()
                        : given == null ? null : new LocaleString(given.toString());
                if (given instanceof Map) {
                    // Values go through String.valueOf, so a number 5 is stored as "5".
                    request.getJSONObject("menuName").forEach((locale, value) -> menuName.put(locale, String.valueOf(value)));
                }
                return service.createExtIsvMenu(request.getString("appId"), request.getString("formId"),
                        request.getString("brotherMenuId"), menuName);
            case "generateQuery": {
                // the query source as the host's cts_querydynsource form holds it: fields, entries as row lists
                DynamicObject source = RuntimeMeta.fromRow(MetadataServiceHelper.getDataEntityType("cts_querydynsource"),
                        request.getJSONObject("querySource"));
                service.generateQuery(request.getObject("queryMetadataGenParam", QueryMetadataGenParam.class), source);
                // Returns the id of the generated entity, looked up by the source's number in the
                // Entity category after generateQuery has run.
                return MetadataDao.getIdByNumber(source.getString("number"), MetaCategory.Entity);
            }
            case "generateQueryConfig": {
                // QueryConfigGenerator reads its parameter and writes its result through the
                // thread's QueryContext. The context must therefore be bound before generate, and
                // the result object is kept here to be returned afterwards.
                QueryGenResult queryGenResult = new QueryGenResult();
                QueryContext.create(JSON.parseObject(text, QueryGenParam.class), queryGenResult);
                try {
                    new QueryConfigGenerator().generate();
                } finally {
                    // Removing the context in finally keeps a failed generation from leaving it
                    // bound to the thread.
                    QueryContext.remove();
                }
                return queryGenResult;
            }
            default:
                throw new IllegalArgumentException("unknown call: " + name + ", request " + request.keySet());
        }
    }

    /** A caller's data access class for one entity. */
    static class EntityService extends AbstractBaseEntityService {
        EntityService(String entityNumber) {
            super(entityNumber);
        }
    }

    /**
     * Arguments are positional. save takes an array of rows, each copied onto a fresh empty object
     * of the entity. query takes the select fields, then either filter triples or plain values.
     * count and loadDynamicObjectArray take filter triples, and delete takes one value as parsed.
     */
    private static Object entityCall(EntityService service, String method, JSONArray a) {
        switch (method) {
            case "save":
                return service.save(objects(a.getJSONArray(0), service::generateEmptyDynamicObject));
            case "query":
                JSONArray b = a.getJSONArray(1);
                // When the second argument's first element is itself a list, it is read as filter
                // triples; otherwise, including when it is empty, its elements go in as plain
                // values. Example: ["id,number", [["number", "=", "A1"]]] filters, while ["id",
                // [1001, 1002]] passes two values.
                return !b.isEmpty() && b.get(0) instanceof List ? service.query(a.getString(0), filters(b))
                        : service.query(a.getString(0), b.toArray());
            case "queryPageCollection":
                // The last two arguments are read as ints; a missing one reads as 0 through
                // getIntValue.
                return service.queryPageCollection(a.getString(0), filters(a.getJSONArray(1)), a.getIntValue(2),
                        a.getIntValue(3));
            case "count":
                return service.count(filters(a.getJSONArray(0)));
            case "loadDynamicObjectArray":
                return service.loadDynamicObjectArray(filters(a.getJSONArray(0)));
            case "delete":
                service.delete(a.get(0));
                return null;
            default:
                throw new IllegalArgumentException("unknown method: " + method);
        }
    }

    private static Object commonCall(String method, JSONArray a) {
        IBaseCommonDomainService service = ServiceFactory.getService(IBaseCommonDomainService.class);
        // Only the load methods use index 2 as the list of values, turned into a String set that
        // keeps order and drops duplicates. executeOperate reads index 2 as rows instead, so no
        // set is made for it.
        Set<String> values = method.startsWith("load")
                ? new LinkedHashSet<>(a.getJSONArray(2).toJavaList(String.class)) : null;
        switch (method) {
            case "loadBaseDataFromDB":
                return service.loadBaseDataFromDB(a.getString(0), a.getString(1), values, a.getString(3),
                        a.getString(4), a.getString(5));
            case "loadBaseDataFromDBWithRefProp":
                return service.loadBaseDataFromDBWithRefProp(a.getString(0), a.getString(1), values, a.getString(3),
                        a.getString(4));
            case "executeOperate":
                // Arguments are the operation name, the entity number and the rows. The entity is
                // kept in a local so the lambda can build each empty object for that same entity.
                String entity = a.getString(1);
                return service.executeOperate(a.getString(0), entity, Arrays.asList(objects(a.getJSONArray(2),
                        () -> service.generateEmptyDynamicObject(entity))));
            default:
                throw new IllegalArgumentException("unknown method: " + method);
        }
    }

    private static DynamicObject[] objects(JSONArray rows, Supplier<DynamicObject> empty) {
        // One fresh object per row from the supplier, with every key of the row set as a property.
        // An empty array gives an empty result.
        DynamicObject[] objects = new DynamicObject[rows.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = empty.get();
            for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
                objects[i].set(e.getKey(), e.getValue());
            }
        }
        return objects;
    }

    /** Filters given as [[prop, cp, value], ...]. */
    private static QFilter[] filters(JSONArray list) {
        QFilter[] filters = new QFilter[list.size()];
        for (int i = 0; i < filters.length; i++) {
            JSONArray f = list.getJSONArray(i);
            // Example: [["number", "=", "A1"], ["id", "in", [1, 2]]] gives two QFilters. The third
            // element is passed as parsed, so a list value stays a JSONArray.
            filters[i] = new QFilter(f.getString(0), f.getString(1), f.get(2));
        }
        return filters;
    }

    /** Data objects as the rows the host keeps. */
    private static Object out(Object value) {
        // Recursive: a DynamicObject becomes a row, arrays and collections become a list with each
        // element converted, and any other value is returned unchanged.
        if (value instanceof DynamicObject) {
            return RuntimeMeta.toRow((DynamicObject) value);
        }
        if (value instanceof Object[] || value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                list.add(out(item));
            }
            return list;
        }
        return value;
    }
}
