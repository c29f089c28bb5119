package com.melvavio.ebank.entity.dao.mng;

import java.util.List;

/**
 * A DAO that reads all rows of its entity.
 */
public interface IQueryObj {

	public List findAll();
}
