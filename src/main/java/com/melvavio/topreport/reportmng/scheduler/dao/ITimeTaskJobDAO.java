package com.melvavio.topreport.reportmng.scheduler.dao;

import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpTimeTaskJob;

import java.util.List;

/**
 * Adds reads that take a pessimistic row lock, which is held until the surrounding transaction
 * ends.
 */
public interface ITimeTaskJobDAO extends IBaseTimeTaskJobDAO {

	/**
	 * 获得所有Job（加悲观锁）
	 * 
	 * @return
	 * @throws AppException
	 */
	public List<TRpTimeTaskJob> getAllJobForUpdate() throws AppException;

	/**
	 * 获得某个具体Job（加悲观锁）
	 * 
	 * @param jobno
	 * @return
	 * @throws AppException
	 */
	public TRpTimeTaskJob getJobForUpdate(int jobno) throws AppException;

}
