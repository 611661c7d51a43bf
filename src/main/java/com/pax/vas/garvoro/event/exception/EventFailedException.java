/*
 * Unchecked exception for failed event handling that can carry an error code and the list of
 * events behind the failure. The message constants and the code constants are listed in matching
 * order, running from 1001 to 1003.
 */
package com.pax.vas.garvoro.event.exception;

import com.pax.vas.garvoro.event.bean.EventInfo;

import java.util.List;

public class EventFailedException extends RuntimeException {

    public static String EXCEPTION_NOT_MATCH = "The event list is not configured";
    public static String EXCEPTION_PARTIAL_MATCH = "Exist unconfigured event list";
    public static String EXCEPTION_SIZE_LIMIT = "Event parameter size exceeds limit";

    public static int CODE_NOT_MATCH = 1001;
    public static int CODE_PARTIAL_MATCH = 1002;
    public static int CODE_SIZE_LIMIT = 1003;

    private List<EventInfo> notMatchList;
    private int errCode;

    /**
     * Leaves errCode at 0 and notMatchList null.
     */
    public EventFailedException(String message) {
        super(message);
    }

    public EventFailedException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    /**
     * Only this constructor fills notMatchList, and it stores the list reference as passed.
     */
    public EventFailedException(String message, int errCode, List<EventInfo> notMatchList) {
        super(message);
        this.errCode = errCode;
        this.notMatchList = notMatchList;
    }

    public List<EventInfo> getNotMatchList() {
        return notMatchList;
    }

    public int getErrCode() {
        return errCode;
    }
}
