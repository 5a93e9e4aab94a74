package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class ExtMetadataAddOn extends MetadataAddOn {

    @Override
    protected void modifyFieldOther(MetadataSingleNode newNode, FieldParam fieldParam) {
        throw new UnsupportedOperationException("TODO J2");
    }
}
