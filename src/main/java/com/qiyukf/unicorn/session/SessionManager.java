package com.qiyukf.unicorn.session;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.cache.UnicornPreferences;
import com.qiyukf.unicorn.model.ConsultCategory;
import com.qiyukf.unicorn.model.SessionRequestStaffStream;
import com.qiyukf.unicorn.protocol.attach.notification.AssignStaffAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationCallbackAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InQueueAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionCloseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TrashWordsAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RequestStaffAttachment;
import com.qiyukf.unicorn.util.TrashHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer-service sessions, one per exchange (the Ysf session the user talks to the service
 * in): the staff request (cmd 1), the session id and staff type the server's staff assignment
 * (an AssignStaffAttachment message, cmd 2) gives until the session-close message (cmd 6), and
 * the evaluation manager, which gets the evaluation answers (cmd 55 notifications).
 */
public class SessionManager {

    /**
     * Created on first use under the class lock in getInstance, and kept for the process.
     */
    private static SessionManager instance;

    /**
     * Each map is keyed by exchange. Concurrent maps let the getters read while the observers
     * write. They take no null keys or values.
     */
    private final Map<String, Long> sessionIds = new ConcurrentHashMap<>();
    private final Map<String, Integer> staffTypes = new ConcurrentHashMap<>();
    private final Map<String, Long> inQueueRobotSessionIds = new ConcurrentHashMap<>();
    private final EvaluationManager evaluationManager = new EvaluationManager();

    /**
     * Only Ysf session messages count; messages of other session types are skipped.
     */
    private final Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage message : messages) {
                if (message.getSessionType() == SessionTypeEnum.Ysf) {
                    onMessage(message.getSessionId(), message.getAttachment(), message.getTime());
                }
            }
        }
    };

    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            if (notification.getSessionType() != SessionTypeEnum.Ysf) {
                return;
            }
            MsgAttachment attachment = notification.getAttachment();
            // Other attachment kinds in a Ysf notification are ignored here.
            if (attachment instanceof EvaluationCallbackAttachment) {
                evaluationManager.onEvaluationCallback((EvaluationCallbackAttachment) attachment);
            } else if (attachment instanceof TrashWordsAttachment) {
                TrashHelper.onHitTrashWords((TrashWordsAttachment) attachment);
            }
        }
    };

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Starts following the server's messages and notifications; UnicornImpl.init calls it once.
     */
    public void init() {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        // The flag true registers the observer; the same call with false would unregister it.
        observe.observeReceiveMessage(messageObserver, true);
        observe.observeCustomNotification(notificationObserver, true);
    }

    public EvaluationManager getEvaluationManager() {
        return evaluationManager;
    }

    /**
     * The exchange's open session, 0 when there is none.
     */
    public long getSessionId(String exchange) {
        Long sessionId = sessionIds.get(exchange);
        // Returns 0 for a missing entry instead of unboxing null.
        return sessionId == null ? 0 : sessionId;
    }

    /**
     * The staff of the exchange's open session: 0 human (also when there is none), 1 robot.
     */
    public int getStaffType(String exchange) {
        Integer staffType = staffTypes.get(exchange);
        return staffType == null ? 0 : staffType;
    }

    /**
     * The robot session the exchange's user left to queue for a person, 0 when not queueing; its
     * answers may still be evaluated while the user waits.
     */
    public long getInQueueRobotSessionId(String exchange) {
        Long sessionId = inQueueRobotSessionIds.get(exchange);
        return sessionId == null ? 0 : sessionId;
    }

    /**
     * Asks the server for staff in the stream's session; the assignment comes as a message.
     */
    public void requestStaff(SessionRequestStaffStream stream) {
        RequestStaffAttachment attachment = new RequestStaffAttachment();
        attachment.setHumanOnly(stream.isHumanOnly());
        ConsultCategory category = stream.getCategory();
        if (category != null) {
            attachment.setGroupId(category.getGroupId());
            attachment.setStaffId(category.getStaffId());
            attachment.setEntryId(category.entryId);
        }
        attachment.setScenes(stream.getRequestStaffScenes());
        // The stream's session id is the exchange. false keeps the request for a server side that
        // is offline.
        SessionHelper.sendCustomNotification(attachment, stream.getSessionId(), false);
    }

    private void onMessage(String exchange, MsgAttachment attachment, long time) {
        // Counting runs before the attachment is handled. The assignment that opens a session is
        // not counted unless another session was already open, and the close message is counted
        // because the session is still open. A negative stored count is never increased.
        int count = EvaluationManager.getLastSessionCount(exchange);
        if (getSessionId(exchange) != 0 && count >= 0) {
            EvaluationManager.saveLastSessionCount(exchange, count + 1);
        }
        if (attachment instanceof AssignStaffAttachment) {
            AssignStaffAttachment assign = (AssignStaffAttachment) attachment;
            // A new assignment ends any queueing and replaces the previous session's id and staff
            // type.
            inQueueRobotSessionIds.remove(exchange);
            sessionIds.put(exchange, assign.getSessionId());
            staffTypes.put(exchange, assign.getStaffType());
            evaluationManager.onSessionStart(exchange, assign.getSessionId(), assign.getEvaluationConfig());
        } else if (attachment instanceof InQueueAttachment) {
            // Only an open robot session is remembered as the one left for the queue; queueing
            // with a human session or none stores nothing.
            if (getStaffType(exchange) == 1 && getSessionId(exchange) != 0) {
                inQueueRobotSessionIds.put(exchange, getSessionId(exchange));
            }
        } else if (attachment instanceof SessionCloseAttachment) {
            inQueueRobotSessionIds.remove(exchange);
            sessionIds.remove(exchange);
            staffTypes.remove(exchange);
            // the evaluation timeout counts from the session's end
            UnicornPreferences.setMultiEvaluationTime(String.valueOf(EvaluationManager.getLastSessionId(exchange)), time);
        }
    }
}
