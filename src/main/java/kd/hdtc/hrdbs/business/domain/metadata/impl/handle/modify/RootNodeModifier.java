package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class RootNodeModifier extends MetadataHandle {

    @Override
    public void handle() {
        throw new UnsupportedOperationException("TODO J1");
    }
}
