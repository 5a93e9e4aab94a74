package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

public class ExtendNewQueryConfigBuilder extends AbstractQueryBuilder {

    @Override
    protected void doBuild() {
        throw new UnsupportedOperationException("TODO J13");
    }
}
