/*
 * Command-line entry that starts the Spring context from applicationContext.xml, runs one import
 * or export of demo content, and closes the context in the finally block whether or not that step
 * fails. Import reads one file into DemoContext under an optional policy; export resolves each id
 * to an entity, then writes them all in one call.
 */
package com.melvavio.topreport.demo;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpReport;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Imports or exports demo content through DemoContext, in the application context:
 * "import FILE [OVERWRITE|RECREATE|SKIP]" or "export FILE ID..." (ids of reports, ad-hoc reports
 * or datasets).
 */
public class DemoMain {

	public static void main(String[] args) throws Exception {
		// Only the verb and the argument count are checked; export with no ids passes and exports
		// an empty list.
		if (args.length < 2 || !(args[0].equals("import") || args[0].equals("export"))) {
			throw new IllegalArgumentException("usage: import FILE [OVERWRITE|RECREATE|SKIP] | export FILE ID...");
		}
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		try {
			if (args[0].equals("import")) {
				InputStream in = new FileInputStream(args[1]);
				try {
					// The policy name is upper-cased, so skip works like SKIP; an unknown name
					// throws from valueOf, and no third argument passes null.
					new DemoContext(null, null, null, args.length > 2 ? ImportEnum.valueOf(args[2].toUpperCase()) : null).importCascade(in);
				} finally {
					in.close();
				}
			} else {
				ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
				List<Object> entities = new ArrayList<Object>();
				for (int i = 2; i < args.length; i++) {
					// Each id is tried as a report, then an ad-hoc report, then a dataset; the
					// first hit wins, so an id found as two kinds exports the report.
					Object entity = dao.query(TRpReport.class, args[i]);
					if (entity == null) {
						entity = dao.query(TRpAdhoc.class, args[i]);
					}
					if (entity == null) {
						entity = dao.query(TRpDataset.class, args[i]);
					}
					if (entity == null) {
						throw new IllegalArgumentException("no report, ad-hoc report or dataset " + args[i]);
					}
					entities.add(entity);
				}
				// The output file is opened only after every id has resolved, so an unknown id
				// leaves no file behind.
				OutputStream out = new FileOutputStream(args[1]);
				try {
					DemoContext.getDefault().exportCascade(out, entities);
				} finally {
					out.close();
				}
			}
		} finally {
			context.close();
		}
	}
}
