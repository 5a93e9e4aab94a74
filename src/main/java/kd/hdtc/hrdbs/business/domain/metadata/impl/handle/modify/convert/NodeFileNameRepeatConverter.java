package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class NodeFileNameRepeatConverter extends MetadataHandle {

    @Override
    public void handle() {
        throw new UnsupportedOperationException("TODO J7");
    }
}
