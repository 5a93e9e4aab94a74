package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class RefMetadataNodeLoader extends MetadataHandle {

    public void load() {
        throw new UnsupportedOperationException("TODO J7");
    }

    @Override
    public void handle() {
        load();
    }
}
