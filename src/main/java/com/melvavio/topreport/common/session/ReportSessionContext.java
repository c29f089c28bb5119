package com.melvavio.topreport.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * The live HTTP sessions by id, kept by ReportSessionListener, so that a request without the
 * session's cookie (e.g. an upload from a plug-in) can name its session.
 */
public class ReportSessionContext {

	private static final ReportSessionContext INSTANCE = new ReportSessionContext();

	private final Map<String, HttpSession> sessions = new ConcurrentHashMap<String, HttpSession>();

	public static ReportSessionContext getInstance() {
		return INSTANCE;
	}

	public void addSession(HttpSession session) {
		sessions.put(session.getId(), session);
	}

	public void delSession(HttpSession session) {
		sessions.remove(session.getId());
	}

	public HttpSession getSession(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}
}
