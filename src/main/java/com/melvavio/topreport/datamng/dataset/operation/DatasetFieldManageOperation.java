/*
 * Carries out one dataset-field command per call, chosen by the CMD attribute. It writes the
 * change through DatasetFieldManageService or ROOTDAO and then mirrors it into the shared writable
 * dataset cache. Single-field commands read a field from IN_PARAM, SAVEALL reads a list from
 * IN_PARAM_LIST, and SYNC reads a dataset id from IN_PARAM_ID. Each cache update comes after its
 * database write, so a write that throws leaves the cache unchanged. An unknown or null command
 * does nothing.
 */
package com.melvavio.topreport.datamng.dataset.operation;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.GenerateFieldFactory;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.datamng.cache.WritableDatasetCacheManager;
import com.melvavio.topreport.datamng.dataset.service.DatasetFieldManageService;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.List;

/**
 * <p>Description: 数据集字段管理Operation</p>
 */

public class DatasetFieldManageOperation extends BaseOperation {

	public static final String ID = "DatasetFieldManageOperation";

	public static final String CMD = "CMD";

	public static final String CMD_QUERY = "CMD_QUERY";

	public static final String CMD_INSERT = "CMD_INSERT";

	public static final String CMD_UPDATE = "CMD_UPDATE";

	public static final String CMD_DELETE = "CMD_DELETE";
	
	public static final String CMD_SAVEALL = "CMD_SAVEALL";
	
	/**
	 * 重置数据集所有字段
	 */
	public static final String CMD_SYNC = "CMD_SYNC";

	public static final String IN_PARAM = "IN_PARAM";

	public static final String IN_PARAM_LIST = "IN_PARAM_LIST";
	
	public static final String IN_PARAM_ID = "IN_PARAM_ID";

	
	

	public void execute(OperationContext context) throws CommonException {
		String cmd = (String) context.getAttribute(CMD);
		TRpDatasetField dd = (TRpDatasetField) context
				.getAttribute(IN_PARAM);
		DatasetFieldManageService service = DatasetFieldManageService
				.getInstance();
		// every command keeps the dataset cache, which data fetches read fields and formats from, current
		WritableDatasetCacheManager cache = DatasetCacheEngineFactory.getInatance().getWritable();
		if (CMD_QUERY.equals(cmd)) {
			// 查询不做处理
		} else if (CMD_INSERT.equals(cmd)) {
			// A name that isExist reports as taken raises RPW0201 with the name as its argument,
			// and nothing is saved.
			if (service.isExist(dd.getName())) {
				ExceptionUtil.throwCommonException("RPW0201", new String[] { dd
						.getName() });
			}
			service.save(dd);
			cache.putField(dd);
		} else if (CMD_UPDATE.equals(cmd)) {
			service.update(dd);
			cache.putField(dd);
		} else if (CMD_DELETE.equals(cmd)) {
			// A field still in use raises RPW0203, leaving both the database and the cache
			// unchanged.
			if (service.isUsed(dd.getId())) {
				ExceptionUtil.throwCommonException("RPW0203");
			}
			service.delete(dd.getId());
			// The field must already be in the cache, because removeField dereferences the cached
			// entry.
			cache.removeField(dd.getId());
		}else if(CMD_SAVEALL.equals(cmd)){
			List<TRpDatasetField> list = (List<TRpDatasetField>)context.getAttribute(IN_PARAM_LIST);
			for(TRpDatasetField f : list){
				// Only name, description, data type, length and format are copied onto the stored
				// record. Other columns, such as the dataset id and the creation data, keep their
				// loaded values. The loaded object is what gets cached.
				TRpDatasetField old = service.load(f.getId());
				old.setName(f.getName());
				old.setDesc(f.getDesc());
				old.setDataType(f.getDataType());
				old.setLength(f.getLength());
				old.setFormat(f.getFormat());
				service.update(old);
				cache.putField(old);
			}
		}else if(CMD_SYNC.equals(cmd)){
			String datasetId = (String)context.getAttribute(IN_PARAM_ID);
			// The stored fields are deleted first. Then the dataset is reloaded and its cache
			// entry is replaced, which also drops its cached field group. Finally, fresh fields
			// are generated from the dataset, and each is stamped with the dataset id, the current
			// tlrno and the creation time, then saved and cached.
			service.deleteAllFields(datasetId);
			DatasetManageService sv = DatasetManageService.getInstance();
			TRpDataset dt = sv.load(datasetId);
			cache.removeDataset(datasetId);
			cache.putDataset(dt);
			List<TRpDatasetField> fields = GenerateFieldFactory.generate(dt);
			String tlrno = GlobalInfo.getCurrentInstanceWithoutException().getTlrno();
			String time = DateUtil.get14Date();
			for(TRpDatasetField field : fields){
				field.setDatasetId(datasetId);
				field.setCreatedBy(tlrno);
				field.setCreatedTime(time);
				ROOTDAOUtils.getROOTDAO().save(field);
				cache.putField(field);
			}
		}
	}

	public void afterProc(OperationContext context) throws CommonException {
	}

	public void beforeProc(OperationContext context) throws CommonException {

	}

}
