/*
 * Iterator that adds a close() method for callers to invoke when they finish iterating.
 */
package com.melvavio.topreport.common.impl;

import java.util.Iterator;

/**
 * 数据迭代器
 */
public interface DataIterator<E> extends Iterator<E> {
	public abstract void close();
}
