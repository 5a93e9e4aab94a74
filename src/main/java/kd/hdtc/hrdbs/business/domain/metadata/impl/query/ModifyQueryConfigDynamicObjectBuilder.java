package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

public class ModifyQueryConfigDynamicObjectBuilder extends AbstractQueryBuilder {

    @Override
    protected void doBuild() {
        throw new UnsupportedOperationException("TODO J13");
    }
}
