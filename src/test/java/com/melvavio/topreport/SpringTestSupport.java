/*
 * Base class for integration tests, run by the Spring JUnit runner with applicationContext.xml.
 * Before each test it sets a GlobalInfo as the current instance, and after each test it clears it.
 * query and update call the common query and update servlets directly with mock requests and parse
 * the bodies as JSON, so no server is needed.
 */
package com.melvavio.topreport;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.web.commQuery.CommQueryServlet;
import com.melvavio.ebank.framework.web.commQuery.CommUpdateServlet;

import java.util.Date;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Runs a test in the application context, on the test database, as the teller "admin" of branch
 * "0001".
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public abstract class SpringTestSupport {

	@Before
	public void signIn() {
		// Sets the GlobalInfo that code under test reads; AdhocDesignerTest also calls this
		// mid-test to return to admin after acting as another teller.
		GlobalInfo.setCurrentInstance(new GlobalInfo("admin", "0001", new Date()));
	}

	@After
	public void signOut() {
		// Cleared so no test leaves its user for the next one.
		GlobalInfo.setCurrentInstance(null);
	}

	/**
	 * @return a name no earlier run has used
	 */
	protected static String unique(String prefix) {
		// Example: unique("ds") gives "ds" followed by the current nanoTime digits, such as
		// ds81234567890.
		return prefix + System.nanoTime();
	}

	/**
	 * Runs /commQuery?CQId=id with the parameters given as name, value, ...
	 */
	protected static JSONObject query(String id, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/commQuery");
		request.addParameter("CQId", id);
		// Parameters come as name, value pairs; an odd count makes params[i + 1] run past the end
		// and throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A new servlet per call, serviced directly without init; its whole response body must
		// parse as one JSON object.
		new CommQueryServlet().service(request, response);
		return JSONObject.fromObject(response.getContentAsString());
	}

	/**
	 * Posts updateData to /commUpdate?CQId=id.
	 */
	protected static JSONObject update(String id, String updateData) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/commUpdate");
		request.addParameter("CQId", id);
		// The whole JSON payload travels as the text of a single form parameter.
		request.addParameter("updateData", updateData);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new CommUpdateServlet().service(request, response);
		return JSONObject.fromObject(response.getContentAsString());
	}
}
