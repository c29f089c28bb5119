/*
 * Runs one dataset-maintenance command, chosen by the CMD context attribute: saving a dataset with
 * its fields and params, deleting it, checking its SQL or whether it is used, editing the catalog
 * tree, or merging generated fields and params for the HTTP session. Inputs are read from context
 * attributes under the IN_PARAM keys, and results go back under OUT_PARAM or into session
 * attributes. Insert, update and delete also refresh the writable dataset cache and the adapter
 * cache for the dataset id. beforeProc and afterProc do nothing.
 */
package com.melvavio.topreport.datamng.dataset.operation;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.data.DatasetAdapterUtils;
import com.melvavio.topreport.adhoc.data.impl.DatasetAdapterImpl;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * @描述 多维数据集关连Operation
 */
public class DatasetManageOperation extends BaseOperation {

	/**
	 * id
	 */
	public static final String ID = "DatasetManageOperation";

	/**
	 * 操作命令
	 */
	public static final String CMD = "CMD";

	/**
	 * 查询
	 */
	public static final String CMD_QUERY = "CMD_QUERY";

	/**
	 * 插入
	 */
	public static final String CMD_INSERT = "CMD_INSERT";

	/**
	 * 修改
	 */
	public static final String CMD_UPDATE = "CMD_UPDATE";

	/**
	 * 删除
	 */
	public static final String CMD_DELETE = "CMD_DELETE";

	/**
	 * 验证sql
	 */
	public static final String CMD_VALID = "CMD_VALID";

	/**
	 * 是否被使用
	 */
	public static final String CMD_USECHECK = "CMD_USECHECK";

	/**
	 * 更新树
	 */
	public static final String CMD_UPDATETREE = "CMD_UPDATETREE";

	/**
	 * 同步
	 */
	public static final String CMD_SYNC = "CMD_SYNC";


	/**
	 * 输入参数Key(TRpDataset)
	 */
	public static final String IN_PARAM = "IN_PARAM";

	/**
	 * 输入参数Key(List<TRpDatasetField>)
	 */
	public static final String IN_PARAM_FIELDS = "IN_PARAM2";

	/**
	 * 输入参数Key(List<TRpDatasetParam>)
	 */
	public static final String IN_PARAM_PARAMS = "IN_PARAM3";

	/**
	 * 输入参数Key(String)
	 */
	public static final String IN_PARAM_ID = "IN_PARAM4";

	/**
	 * 输入参数Key(String)
	 */
	public static final String IN_PARAM_ACTION = "IN_PARAM5";

	/**
	 * 输入参数Key(TRpDatasetCatalog)
	 */
	public static final String IN_PARAM_CATALOG = "IN_PARAM6";

	/**
	 * 输入参数Key(HttpSession)
	 */
	public static final String IN_PARAM_SESSION = "IN_PARAM7";

	/**
	 * 输出参数Key
	 */
	public static final String OUT_PARAM = "OUT_PARAM";

    /**
     * 采集
     */
    public static final String CMD_CUSTOM_SYNC = "CMD_CUSTOM_SYNC";

	/**
	 *
	 * 执行其他处理动作
	 * @param context
	 */
	public void beforeProc(OperationContext context) throws CommonException {

	}

	/**
	 * 执行操作
	 *
	 * @param context
	 * @throws CommonException
	 *
	 */
	@SuppressWarnings("unchecked")
	public void execute(OperationContext context) throws CommonException {

		// A null or unknown command matches no branch, so nothing happens. dd is read for every
		// command but is used only by insert, update, valid and sync.
		String cmd = (String) context.getAttribute(CMD);
		TRpDataset dd = (TRpDataset) context.getAttribute(IN_PARAM);

		DatasetManageService service = DatasetManageService.getInstance();

		if (CMD_QUERY.equals(cmd)) {


		} else if (CMD_INSERT.equals(cmd)) {
			// The SQL is validated before anything is saved, so a validation exception stops the
			// insert with nothing written.
			service.validateSql(dd);
			List<TRpDatasetField> fields = (List<TRpDatasetField>) context
					.getAttribute(IN_PARAM_FIELDS);

			List<TRpDatasetParam> params = (List<TRpDatasetParam>) context
					.getAttribute(IN_PARAM_PARAMS);
			ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
			// A blank id means a new dataset. Otherwise only the dataset row is updated, and the
			// submitted fields and params are ignored.
			if(StringUtils.isBlank(dd.getId())){
				// A dataset that already exists is rejected with RPW0201, and its name is passed
				// as the message argument.
				if(service.isExist(dd)){
					ExceptionUtil.throwCommonException(
							"RPW0201", new String[]{dd.getName()});
				}

				// The id read after save becomes the OUT_PARAM value and the foreign key of each
				// field and param saved below.
				service.save(dd);

				context.setAttribute(OUT_PARAM, dd.getId());

				// Both lists must be non-null. An empty list is generated from the dataset and
				// saved in its place.
				if(fields.isEmpty()){
					fields = service.genFields(dd);
				}
				for(TRpDatasetField f:fields){
					f.setDatasetId(dd.getId());
					dao.save(f);
					DatasetCacheEngineFactory.getInatance().getWritable().putField(f);
				}

				if(params.isEmpty()){
					params = service.genParams(dd);
				}
				for(TRpDatasetParam p:params){
					p.setRefId(dd.getId());
					// Params saved here get type "1". Custom sync reads params with type "2".
					p.setType("1");
					dao.save(p);
				}
			}else{
				service.update(dd);
			}
			// After insert or update, the dataset goes into the writable cache and a fresh adapter
			// for its id replaces any cached one.
			DatasetAdapter adapter = new DatasetAdapterImpl(dd.getId());
			DatasetCacheEngineFactory.getInatance().getWritable().putDataset(dd);
			DatasetAdapterUtils.getAdapterCache().put(dd.getId(), adapter);
		} else if (CMD_UPDATE.equals(cmd)) {

			service.validateSql(dd);

			// The stored params and fields are loaded before the update so they can be matched by
			// name against the submitted lists.
			List<TRpDatasetParam> params = service.getParams(dd.getId());
			List<TRpDatasetField> fields = service.getFields(dd.getId());

			List<TRpDatasetField> fieldsNew = (List<TRpDatasetField>) context.getAttribute(IN_PARAM_FIELDS);
			List<TRpDatasetParam> paramsNew = (List<TRpDatasetParam>) context.getAttribute(IN_PARAM_PARAMS);

			service.update(dd);

			ROOTDAO dao = ROOTDAOUtils.getROOTDAO();

			// These are copies of the submitted lists, and each matched entry is removed from
			// them, so only new rows remain. For example, stored A,B and submitted B,C: B keeps
			// its stored id and is updated, A is deleted and removed from the cache, and C stays
			// in listf to be inserted.
			List<TRpDatasetField> listf = new ArrayList<TRpDatasetField>(fieldsNew);
			List<TRpDatasetParam> listp = new ArrayList<TRpDatasetParam>(paramsNew);
			for(TRpDatasetField f:fields){
				boolean find = false;//如果没找到，删除该字段信息
				for(TRpDatasetField fnew:fieldsNew){
					// Names are compared case-sensitively. A submitted entry with a null name
					// never matches, so it stays as a new row.
					if(fnew.getName()!=null &&
							fnew.getName().equals(f.getName())){//新增字段去除该字段（作为更新字段）
						find = true;
						fnew.setId(f.getId());
						// f is held by the operation's session, so the submitted values go onto it
						BeanUtils.copyProperties(fnew, f);
						dao.saveOrUpdate(f);
						DatasetCacheEngineFactory.getInatance().getWritable().putField(fnew);
						listf.remove(fnew);
						break;
					}
				}
				if(!find){
					dao.delete(f);
					DatasetCacheEngineFactory.getInatance().getWritable().removeField(f.getId());
				}
			}
			// Only the new fields get the creator and creation time; a blank id (a synced row) is a new row.
			String tlrno = GlobalInfo.getCurrentInstanceWithoutException().getTlrno();
			String time = DateUtil.get14Date();
			for(TRpDatasetField field:listf){
				field.setId(StringUtils.trimToNull(field.getId()));
				field.setDatasetId(dd.getId());
				field.setCreatedBy(tlrno);
				field.setCreatedTime(time);
			}

			// maxseq ends as the highest seqNo among the stored params, and new params are
			// numbered after it. For example, stored seqNo 1 and 3 give new params 4, then 5.
			int maxseq = 0;
			for(TRpDatasetParam p:params){
				boolean find = false;//如果没找到，删除该字段信息
				for(TRpDatasetParam pnew:paramsNew){
					if(pnew.getName()!=null&&pnew.getName().equals(p.getName())){
						find = true;
						pnew.setId(p.getId());
						BeanUtils.copyProperties(pnew, p);
						dao.saveOrUpdate(p);
						listp.remove(pnew);
						break;
					}
				}
				if(!find){
					dao.delete(p);
				}
				// This runs for deleted params too, so a deleted param's seqNo still raises
				// maxseq. A null seqNo is skipped.
				if(p.getSeqNo()!=null&&p.getSeqNo()>maxseq){
					maxseq = p.getSeqNo();
				}
			}
			for(TRpDatasetParam param:listp){
				param.setId(StringUtils.trimToNull(param.getId()));
				maxseq++;
				param.setSeqNo(maxseq);
			}

			// The service writes the remaining new fields and params. Only the fields are put into
			// the field cache; params are not cached here.
			service.updateFieldsAndParams(listf,listp);
			for(TRpDatasetField field:listf){
				DatasetCacheEngineFactory.getInatance().getWritable().putField(field);
			}
			DatasetCacheEngineFactory.getInatance().getWritable().putDataset(dd);
			DatasetAdapter adapter = new DatasetAdapterImpl(dd.getId());
			DatasetAdapterUtils.getAdapterCache().put(dd.getId(), adapter);
		} else if (CMD_DELETE.equals(cmd)) {
			// The service delete runs first. The adapter and dataset cache entries for the same id
			// are removed only if it does not throw.
			service.delete((String) context.getAttribute(IN_PARAM_ID));
			String dsId = (String) context.getAttribute(IN_PARAM_ID);
			DatasetAdapterUtils.getAdapterCache().remove(dsId);
			DatasetCacheEngineFactory.getInatance().getWritable().removeDataset(dsId);
		} else if (CMD_VALID.equals(cmd)) {
			service.validateSql(dd);
		} else if(CMD_USECHECK.equals(cmd)){
			// The Boolean result is returned under OUT_PARAM.
			boolean isUsed = service.isUsed((String) context.getAttribute(IN_PARAM_ID));
			context.setAttribute(OUT_PARAM, isUsed);
		} else if(CMD_UPDATETREE.equals(cmd)){
			String action = (String) context.getAttribute(IN_PARAM_ACTION);
			// Any action other than del, add or mod does nothing. A catalog is deleted only when
			// canCatalogDel allows it; otherwise RPW0209 is thrown.
			if("del".equals(action)){
				String catalogId = (String) context.getAttribute(IN_PARAM_ID);
				if(service.canCatalogDel(catalogId)){
					service.delCatalog(catalogId);
				}else{
					ExceptionUtil.throwCommonException("RPW0209");
				}
			}else if("add".equals(action)){
				TRpDatasetCatalog catalog = (TRpDatasetCatalog) context.getAttribute(IN_PARAM_CATALOG);
				// A catalog with the same parent and name causes RPW0214. The id is cleared so
				// addCatalog stores a new row, and its id is returned under OUT_PARAM.
				List<TRpDatasetCatalog> list =
					service.getTRpDatasetCatalogList(catalog.getParentId(), catalog.getName());
				if(list!=null&&list.size()>0){
					ExceptionUtil.throwCommonException("RPW0214");
				}else{
					catalog.setId(null);
					catalog.setCreatedTime(DateUtil.get14Date());
					service.addCatalog(catalog);
					context.setAttribute(OUT_PARAM, catalog.getId());
				}
			}else if("mod".equals(action)){
				TRpDatasetCatalog catalog = (TRpDatasetCatalog) context.getAttribute(IN_PARAM_CATALOG);
				// The same parent-and-name check runs as for add. The stored catalog is then
				// loaded by id and only its name is changed, so other submitted values are not
				// written.
				List<TRpDatasetCatalog> list =
					service.getTRpDatasetCatalogList(catalog.getParentId(), catalog.getName());
				if(list!=null&&list.size()>0){
					ExceptionUtil.throwCommonException("RPW0214");
				}else{
					TRpDatasetCatalog od = (TRpDatasetCatalog) ROOTDAOUtils.getROOTDAO().
						query(TRpDatasetCatalog.class, catalog.getId());
					od.setName(catalog.getName());
					service.modCatalog(od);
				}
			}
		} else if(CMD_SYNC.equals(cmd)){//采集

			// Sync writes nothing to the database. It regenerates fields and params from the
			// dataset and merges them with the submitted lists by name.
			service.validateSql(dd);
			List<TRpDatasetField> fields = (List<TRpDatasetField>) context
					.getAttribute(IN_PARAM_FIELDS);

			List<TRpDatasetParam> params = (List<TRpDatasetParam>) context
					.getAttribute(IN_PARAM_PARAMS);

			List<TRpDatasetParam> paramsNew =
					service.genParams(dd);
			List<TRpDatasetField> fieldsNew =
					service.genFields(dd);

			List<TRpDatasetField> listf = new ArrayList<TRpDatasetField>();
			List<TRpDatasetParam> listp = new ArrayList<TRpDatasetParam>();
			// The result follows the generated order. A submitted entry with a matching name
			// replaces the generated one, so its values are kept. Submitted entries whose names
			// are not generated are dropped. For example, generated X,Y and submitted Y',Z give
			// X,Y'.
			for(TRpDatasetField f:fieldsNew){
				boolean find = false;//如果没找到，新建该字段信息
				for(TRpDatasetField f2:fields){
					if(f2.getName()!=null && f2.getName()
							.equals(f.getName())){
						find = true;
						listf.add(f2);
						break;
					}
				}
				if(!find){
					listf.add(f);
				}
			}

			for(TRpDatasetParam p:paramsNew){
				boolean find = false;//如果没找到，新建该参数信息
				for(TRpDatasetParam p2:params){
					if(p2.getName()!=null && p2.getName().equals(p.getName())){
						find = true;
						listp.add(p2);
						break;
					}
				}
				if(!find){
					listp.add(p);
				}
			}

			HttpSession session = (HttpSession) context
					.getAttribute(IN_PARAM_SESSION);

			// The session must be present in the context, because the merged lists are stored
			// under these keys.
			session.setAttribute("_SYNC_FIELDS", listf);
			session.setAttribute("_SYNC_PARAMS", listp);

		}else if(CMD_CUSTOM_SYNC.equals(cmd)){
            String datasetId = (String) context
                    .getAttribute(IN_PARAM_ID);


            List<TRpDatasetParam> paramsNew = (List<TRpDatasetParam>) context.getAttribute(IN_PARAM_PARAMS);
            // Only the stored params of type "2" for the dataset are matched against the submitted
            // ones.
            List<TRpDatasetParam> params = service.getParams(datasetId, "2");

            List<TRpDatasetParam> listp = new ArrayList<TRpDatasetParam>();
            ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
            // A matched submitted param takes the stored id and is saved. A stored param with no
            // submitted match is deleted. Submitted params with no stored match are neither saved
            // nor added to listp.
            for(TRpDatasetParam p:params){
                boolean find = false;//如果没找到，删除该字段信息
                for(TRpDatasetParam pnew:paramsNew){
                    if(pnew.getName()!=null&&pnew.getName().equals(p.getName())){
                        find = true;
                        pnew.setId(p.getId());
                        dao.saveOrUpdate(pnew);
                        listp.add(pnew);
                        break;
                    }
                }
                if(!find){
                    dao.delete(p);
                    listp.remove(p);
                }
            }

            HttpSession session = (HttpSession) context
                    .getAttribute(IN_PARAM_SESSION);
            // Only the matched and saved params are placed in the session, under the same
            // _SYNC_PARAMS key that sync uses.
            session.setAttribute("_SYNC_PARAMS", listp);
        }
	}


	/**
	 * 后处理
	 *
	 * @param context
	 * @throws CommonException
	 */
	public void afterProc(OperationContext context) throws CommonException {

	}

}
