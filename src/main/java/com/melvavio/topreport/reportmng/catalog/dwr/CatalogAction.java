/*
 * Synchronises the catalog links of one group with a comma-separated list of catalog ids. The
 * group's existing TRpCatalogGroup rows are loaded and keyed by catalog id, and the requested ids
 * are de-duplicated. Requested ids that have no row are saved as new links, and rows whose id was
 * not requested are deleted. The method returns 0 after the commit and -1 when a save, a delete or
 * the commit throws.
 */
package com.melvavio.topreport.reportmng.catalog.dwr;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpCatalogGroup;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class CatalogAction {

	private Logger logger = LoggerFactory.getLogger(CatalogAction.class);

	/**
	 * Example: the group has links A and B, and catalogs is "B,C,C", so newCatalog holds B and C.
	 * B is taken out of oldCatalog and kept, C is saved, and A is deleted. An empty catalogs
	 * string gives no tokens, so every existing link of the group is deleted.
	 */
	public int updateCatalogGroup(String groupId, String catalogs){

		// oldCatalog is keyed by the catalog id as a string, and whatever is still in it after the
		// save loop is deleted.
		Hashtable  oldCatalog=new Hashtable();
		Hashtable  newCatalog=new Hashtable();

		ROOTDAO rootdao=ROOTDAOUtils.getROOTDAO();

		StringBuilder hql = new StringBuilder();
		hql.append(" from TRpCatalogGroup catalogGroup ");
		hql.append("where catalogGroup.groupId = ?");

		List list= null;

		list=rootdao.getHibernateTemplate().find( hql.toString(), groupId );


		for ( Iterator it =list.iterator ();it.hasNext (); )
		{
			TRpCatalogGroup catalogGroup=(TRpCatalogGroup)it.next();

			oldCatalog.put(catalogGroup.getCatalogId().toString(), catalogGroup);

		}

		// StringTokenizer skips empty tokens, so ",A,,B" yields A and B; tokens are not trimmed,
		// so " A" counts as a different id from "A".
		StringTokenizer tokenizer = new StringTokenizer(catalogs, ",");
		while (tokenizer.hasMoreTokens())
		{
			String catalogId = tokenizer.nextToken();
			if(!newCatalog.containsKey(catalogId)) {
				newCatalog.put(catalogId, catalogId);
			}
		}


		// the links are saved and deleted in one transaction, so that a failure leaves them as they were
		PlatformTransactionManager tm = ApplicationContextUtils.getContext().getBean(PlatformTransactionManager.class);
		TransactionStatus tx = tm.getTransaction(new DefaultTransactionDefinition());
		Iterator itnew=newCatalog.keySet().iterator();
		while (itnew.hasNext()) {

			String newCatalogId=(String)itnew.next();

			// Taking a matched id out of oldCatalog marks that link as kept, so the delete loop
			// leaves it alone.
			if (oldCatalog.containsKey(newCatalogId)) {
				oldCatalog.remove(newCatalogId);
			}else {
				TRpCatalogGroup newCatalogGroup=new TRpCatalogGroup();
				newCatalogGroup.setCatalogId(newCatalogId);
				newCatalogGroup.setGroupId(groupId);
				// On failure the transaction is rolled back, which also undoes links saved earlier
				// in this loop.
				try {
					rootdao.save(newCatalogGroup);
				} catch (Exception e) {
					e.printStackTrace();
					tm.rollback(tx);
					return -1;
				}
			}
		}


		// Deletes start only after every save has succeeded, and they run in the same transaction.
		Enumeration keys = oldCatalog.keys();
		while(keys.hasMoreElements()) {
			Object key = keys.nextElement();
			TRpCatalogGroup oldCatalogGroup=(TRpCatalogGroup)oldCatalog.get(key);
			try {
				rootdao.delete(oldCatalogGroup);
			} catch (Exception e) {
				e.printStackTrace();
				tm.rollback(tx);
				return -1;
			}

		}
		try {
			tm.commit(tx);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

}
