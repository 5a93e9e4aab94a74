package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

/**
 * 扩展的单据、扩展实体、查询实体的移动版式加载器：与新增实体的移动版式相同，
 * 已有该编码的版式则沿用，否则为该实体新建空白版式并复制模板节点
 */
public class MobileExtendMetadataNodeLoader extends MobileLayoutMetadataNodeLoader {
}
