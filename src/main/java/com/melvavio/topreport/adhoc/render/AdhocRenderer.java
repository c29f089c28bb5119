package com.melvavio.topreport.adhoc.render;

/**
 * 通用渲染接口
 *
 */
public interface AdhocRenderer {
}
