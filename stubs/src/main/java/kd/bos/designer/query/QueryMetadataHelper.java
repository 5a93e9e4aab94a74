/* Stand-in for the host platform's QueryMetadataHelper: saves the query source of a designer view as query metadata. */
package kd.bos.designer.query;

import kd.bos.entity.datamodel.IDataModel;

public class QueryMetadataHelper {

    /**
     * Saves the query entity described by the model and the plug-in view's page cache; returns its id.
     */
    public String saveQueryMetadata(QueryDynSourcePlugIn plugIn, IDataModel model) {
        throw new UnsupportedOperationException("stand-in: filled by the query job");
    }
}
