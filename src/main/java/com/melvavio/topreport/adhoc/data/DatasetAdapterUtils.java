/*
 * Builds one process-wide map from dataset id to DatasetAdapter when the class is first loaded,
 * and serves lookups from it. The static initializer reads the "adhoc.dataset.mode" setting: "db"
 * creates a database-backed DatasetAdapterImpl for each id the parameter service lists, and "xml"
 * builds adapters from the XML file named by "adhoc.dataset.testsql". With any other value, or
 * none, the map stays empty. A load failure is rethrown unchecked, so during static initialization
 * it makes the class itself fail to initialize.
 */
package com.melvavio.topreport.adhoc.data;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.adhoc.data.impl.DatasetAdapterImpl;
import com.melvavio.topreport.adhoc.data.impl.SqlDatasetAdapter;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jfree.util.Log;

/**
 * 
 * DatasetAdapter管理工具。
 * 
 */
public class DatasetAdapterUtils {

	/**
	 * Filled only by the static initializer; after that it is only read through the two accessors
	 * below.
	 */
	private static final Map<String, DatasetAdapter> DATASET_CACHE = new HashMap<String, DatasetAdapter>();
	
	static {
		final String mode=ReportConfigUtils.getConfiguration()
		.getString("adhoc.dataset.mode");
		// The mode is compared case-insensitively, so "DB" and "Xml" also match.
		if(StringUtils.equalsIgnoreCase("db", mode)){
			fillCacheByEntity();
		}else if(StringUtils.equalsIgnoreCase("xml", mode)){
			fillCacheBySAX();
		}
	}
	
	/**
	 * Returns the live map itself, so any change a caller makes to it also changes what getAdapter
	 * finds.
	 */
	public static Map<String, DatasetAdapter> getAdapterCache(){
		return DATASET_CACHE;
	}
	/**
	 * Returns null for an id that was not loaded.
	 */
	public static DatasetAdapter getAdapter(String datasetId){
		return DATASET_CACHE.get(datasetId);
	}
	/**
	 * 
	 * 加载数据到缓存。
	 */
	private static void fillCacheByEntity(){
		DatasetParamManageService service=DatasetParamManageService.getInstance();
		
		try {
			for(String id : service.listIds()){
				// Only the id is stored here; the adapter reads its dataset definition from the
				// dataset cache engine on every call.
				DatasetAdapter adapter=new DatasetAdapterImpl(id);
				DATASET_CACHE.put(id, adapter);
			}
		} catch (CommonException e) {
			if(Log.isErrorEnabled()){
				Log.error("load dataset adapter ERROR:", e);
			}
			// Wrapping in an unchecked exception lets this run inside the static initializer,
			// which cannot throw checked exceptions.
			throw new AdhocRuntimeException("load dataset adapter ERROR:", e);
		}
	}
	/**
	 * 
	 * 从XML文件加载数据到缓存。
	 */
	@Deprecated
	private static void fillCacheBySAX(){
		DATASET_CACHE.clear();
		final String location=ReportConfigUtils.getConfiguration()
		.getString("adhoc.dataset.testsql");
		
		InputStream in=null;
		
		// The "CLASSPATH:" prefix is matched in any case, and the text after it is trimmed and
		// resolved through the class loader; any other value is treated as a file path.
		if(location.toUpperCase().startsWith("CLASSPATH:")){
			in=DatasetAdapterUtils.class.getClassLoader().
				getResourceAsStream(StringUtils.strip(location.substring("CLASSPATH:".length())));
		}else{
			try {
				in=new FileInputStream(new File(StringUtils.strip(location)));
			} catch (FileNotFoundException e) {
				throw new AdhocRuntimeException(e);
			}
		}
			SAXReader saxReader=new SAXReader();
		try {
			// These two features stop the SAX reader from resolving external entities declared in
			// the file.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc=saxReader.read(in);
			List<Element> datasets=doc.getRootElement().elements("dataset");
			for(Element dataset:datasets){
				String id=dataset.attributeValue("id");
				DatasetAdapter instance=null;
				Element clazzElement=dataset.element("class");
				
				// A <class> child names an adapter class that is created through its no-argument
				// constructor; without one, the <query> and <meta> texts become a
				// SqlDatasetAdapter, whose constructor rejects blank query text.
				if(clazzElement!=null){
					String clazz=clazzElement.getTextTrim();
					instance=(DatasetAdapter)Class.forName(clazz).newInstance();
				}else{	
					Element metaElement=dataset.element("meta");
					Element queryElement=dataset.element("query");
					String qs=queryElement!=null?queryElement.getTextTrim():null;
					String ms=metaElement!=null?metaElement.getTextTrim():null;
					instance=new SqlDatasetAdapter(qs,ms,id);
				}
				
				// Entries with a blank id are dropped without an error.
				if(StringUtils.isNotBlank(id) && instance!=null){
					DATASET_CACHE.put(id, instance);
				}
			}
			
		} catch (Exception e) {
			throw new AdhocRuntimeException(e);
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					throw new AdhocRuntimeException(e);
				}
			}
		}
	}
	
	
	
}
