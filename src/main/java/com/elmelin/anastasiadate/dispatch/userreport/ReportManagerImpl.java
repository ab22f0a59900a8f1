/*
 * Submits a user report for a file path to the API server, tagging it with the reporting user's id
 * fixed at construction and the reported user's id.
 */
package com.elmelin.anastasiadate.dispatch.userreport;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.tracking.annals.ReportAnnalsRepresentation;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.welrotec.mdtlib.operation.Operation;

public class ReportManagerImpl implements ReportManager {
	private ApiServer _server;
	private String _userId;

	public ReportManagerImpl(ApiServer server, long userId) {
		_server = server;
		// Stored as text once, since both server call arguments take the id as a string.
		_userId = String.valueOf(userId);
	}

	@Override
	public Operation sendReport(long userId, final String filePath, ApiReceiver<EmptyResponse> receiver) {
		// The constructor's _userId fills both the first argument and the representation's first
		// field; the method's userId parameter is passed only as the second field.
		return _server.trackReportToAnnals(_userId, new ReportAnnalsRepresentation(_userId, userId, filePath), receiver).inBackGround();
	}
}
