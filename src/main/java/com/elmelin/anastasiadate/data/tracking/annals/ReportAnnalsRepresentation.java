package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A member's report on another member, with the file that backs it.
 */
public class ReportAnnalsRepresentation {
    /**
     * The reporter's id is a String while the reported id is a long; callers must pass each in its
     * own form.
     */
    private final String _reporterUserId;
    private final long _reportedUserId;
    private final String _filePath;

    public ReportAnnalsRepresentation(String reporterUserId, long reportedUserId, String filePath) {
        _reporterUserId = reporterUserId;
        _reportedUserId = reportedUserId;
        _filePath = filePath;
    }
}
