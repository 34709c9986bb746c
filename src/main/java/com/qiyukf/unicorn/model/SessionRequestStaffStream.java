package com.qiyukf.unicorn.model;

/**
 * A request for a staff member in a session: human staff only or not, the chosen staff-group
 * entry and the scene of the request (the entry's type).
 */
public class SessionRequestStaffStream {

    /**
     * Fixed at construction; the other fields stay false, null or 0 until their setters run.
     */
    private final String sessionId;
    private boolean humanOnly;
    private ConsultCategory category;
    /**
     * Not kept in step with category: setCategory leaves it unchanged, so callers set both.
     */
    private int requestStaffScenes;

    public SessionRequestStaffStream(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isHumanOnly() {
        return humanOnly;
    }

    public void setHumanOnly(boolean humanOnly) {
        this.humanOnly = humanOnly;
    }

    /**
     * Null when no entry was chosen.
     */
    public ConsultCategory getCategory() {
        return category;
    }

    public void setCategory(ConsultCategory category) {
        this.category = category;
    }

    public int getRequestStaffScenes() {
        return requestStaffScenes;
    }

    /**
     * Takes any int; the value is not checked against the entry's type.
     */
    public void setRequestStaffScenes(int requestStaffScenes) {
        this.requestStaffScenes = requestStaffScenes;
    }
}
