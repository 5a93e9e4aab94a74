package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class ExtendMetadataNodeLoader extends MetadataHandle {

    public void load() {
        throw new UnsupportedOperationException("TODO J2");
    }

    @Override
    public void handle() {
        load();
    }
}
