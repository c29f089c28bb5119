package com.melvavio.topreport;

import com.melvavio.ebank.business.common.GlobalInfo;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
		GlobalInfo.setCurrentInstance(new GlobalInfo("admin", "0001", new Date()));
	}

	@After
	public void signOut() {
		GlobalInfo.setCurrentInstance(null);
	}

	/**
	 * @return a name no earlier run has used
	 */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime();
	}
}
