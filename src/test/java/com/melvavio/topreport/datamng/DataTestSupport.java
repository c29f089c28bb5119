package com.melvavio.topreport.datamng;

import static org.junit.Assert.assertTrue;

import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDatasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.servlet.http.HttpServlet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The report data of the datamng tests: the table t_sale and the procedure p_sale selecting its
 * rows from an id on in the database named after the test database plus "_data", and a MYSQL
 * datasource of that name pointing at it.
 */
public abstract class DataTestSupport extends SpringTestSupport {

	protected static final String ROOT = "00000000000000000000000000000000";

	protected static final String DATA_DB = String.valueOf(System.getProperty("jdbc.url", "/topreport_test?"))
			.replaceAll("^.*/([^/?]+)\\?.*$", "$1") + "_data";

	private static String datasourceId;

	protected static JSONObject row(Object... keysAndValues) {
		JSONObject row = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * {"name":{"params":params,"records":records}}
	 */
	protected static JSONObject dataset(String name, JSONObject params, JSONObject... records) {
		return row(name, row("params", params, "records", JSONArray.fromObject(records)));
	}

	/**
	 * Runs an operation line (or updater) of commquery.properties with one dataset.
	 */
	protected static JSONObject send(String id, JSONObject params, JSONObject... records) throws Exception {
		return update(id, dataset("data", params, records).toString());
	}

	protected static JSONObject datasourceRecord(String name, String password) {
		return row("recordState", "1", "name", name, "jndi", "false", "driverTypeName", "MYSQL", "configType", "1", "ip", "127.0.0.1",
				"port", "3306", "sid", DATA_DB, "username", "root", "password", password);
	}

	/**
	 * Runs a CommQuery servlet in a session, with the parameters given as name, value, ...
	 */
	protected static JSONObject call(HttpServlet servlet, MockHttpSession session, String id, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.setSession(session);
		request.addParameter("CQId", id);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return JSONObject.fromObject(response.getContentAsString());
	}

	protected static TRpDatasource datasourceNamed(String name) throws Exception {
		for (TRpDatasource ds : DatasourceManageService.getInstance().getAll()) {
			if (name.equals(ds.getName())) {
				return ds;
			}
		}
		return null;
	}

	/**
	 * @return the id of the datasource of the data database, made with its table when missing
	 */
	protected static String datasource() throws Exception {
		if (datasourceId == null) {
			Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
			Statement s = c.createStatement();
			s.execute("create database if not exists " + DATA_DB);
			s.execute("create table if not exists " + DATA_DB + ".t_sale (id int primary key, name varchar(40), amount double,"
					+ " qty int, price varchar(20), sold date, created datetime, paid boolean)");
			s.execute("insert ignore into " + DATA_DB + ".t_sale values (1, 'pen', 1234.5, 7, '12.345', '2024-03-01', '2024-03-01 10:20:30', true),"
					+ " (2, 'ink', 3, 2, '0.5', '2024-03-02', '2024-03-02 11:00:00', false), (3, 'pad', 8.25, 1, '2', '2024-03-03', '2024-03-03 12:00:00', true)");
			s.execute("create procedure if not exists " + DATA_DB + ".p_sale(in minId int) select id, name from t_sale where id >= minId");
			c.close();
			if (datasourceNamed(DATA_DB) == null) {
				assertTrue(send("DatasourceManageOperation", row(), datasourceRecord(DATA_DB, "")).getBoolean("success"));
			}
			datasourceId = datasourceNamed(DATA_DB).getId();
		}
		return datasourceId;
	}
}
