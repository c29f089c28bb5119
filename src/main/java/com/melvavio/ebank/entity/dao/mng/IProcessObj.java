package com.melvavio.ebank.entity.dao.mng;

/**
 * A DAO that writes its entity.
 */
public interface IProcessObj {
}
