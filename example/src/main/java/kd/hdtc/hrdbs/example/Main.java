/*
 * The start: does the host's part and no more. It takes a call name and a JSON request file, looks
 * the service up through ServiceFactory as the platform's callers do, calls it and prints the
 * result as JSON. The host's state folder is the system property stubs.home.
 */
package kd.hdtc.hrdbs.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryConfigGenerator;
import kd.hdtc.hrdbs.business.domain.metadata.impl.query.QueryContext;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public class Main {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: <call> <request.json>");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        Object result = call(args[0], text);
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue));
    }

    static Object call(String name, String text) {
        IDynamicMetadataApplicationService service = ServiceFactory.getService(IDynamicMetadataApplicationService.class);
        JSONObject request = JSON.parseObject(text);
        switch (name) {
            case "generate":
                return service.generate(JSON.parseObject(text, MetadataGenParam.class));
            case "getOrCreateExtIsvAppId":
                return service.getOrCreateExtIsvAppId(request.getString("appNumber"));
            case "getOrCreateHRExtIsvAppId":
                return ServiceFactory.getService(IDynamicMetadataDomainService.class)
                        .getOrCreateHRExtIsvAppId(request.getString("appNumber"));
            case "createExtIsvMenu":
                Object given = request.get("menuName");
                LocaleString menuName = given == null || given instanceof Map ? null : new LocaleString(given.toString());
                if (given instanceof Map) {
                    menuName = new LocaleString();
                    menuName.putAll(request.getObject("menuName", Map.class));
                }
                return service.createExtIsvMenu(request.getString("appId"), request.getString("formId"),
                        request.getString("brotherMenuId"), menuName);
            case "generateQuery": {
                // the query source as the host's cts_querydynsource form holds it: fields, entries as row lists
                DynamicObject source = new DynamicObject(MetadataServiceHelper.getDataEntityType("cts_querydynsource"));
                request.getJSONObject("querySource").forEach((key, value) -> {
                    if (value instanceof List) {
                        for (Object row : (List<?>) value) {
                            DynamicObject entryRow = source.getDynamicObjectCollection(key).addNew();
                            ((Map<?, ?>) row).forEach((k, v) -> entryRow.set((String) k, v));
                        }
                    } else {
                        source.set(key, value);
                    }
                });
                service.generateQuery(request.getObject("queryMetadataGenParam", QueryMetadataGenParam.class), source);
                return MetadataDao.getIdByNumber(source.getString("number"), MetaCategory.Entity);
            }
            case "generateQueryConfig": {
                QueryGenResult queryGenResult = new QueryGenResult();
                QueryContext.create(JSON.parseObject(text, QueryGenParam.class), queryGenResult);
                try {
                    new QueryConfigGenerator().generate();
                } finally {
                    QueryContext.remove();
                }
                return queryGenResult;
            }
            default:
                throw new IllegalArgumentException("unknown call: " + name + ", request " + request.keySet());
        }
    }
}
