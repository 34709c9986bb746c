/*
 * Chooses which view holder class renders a chat message and keeps the tables that choice reads.
 * Three static maps hold the choices: built-in holders per attachment class, customized holders
 * per attachment class that win over built-in ones, and holders per message type that replace the
 * defaults for text and tips rows. The static block fills the built-in map when the class loads,
 * and later register calls add or replace entries, since each map keeps one holder per key. Lookup
 * goes by message type first, then walks up the attachment's class hierarchy, and ends at an
 * unknown-message holder.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import com.qiyukf.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.qiyukf.nimlib.sdk.msg.attachment.VideoAttachment;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.customization.msg_list.MessageHandlerFactory;
import com.qiyukf.unicorn.api.customization.msg_list.UnicornMessageHandler;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.AudioAttachment;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.api.msg.attachment.ImageAttachment;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.MixReplyTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActionListTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActivityTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.CardTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.LogisticTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.MixTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderDetailTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderListTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderStatusTemplate;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationBubbleAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InQueueAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.RobotAnswerAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionCloseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.StaffGroupAttachment;
import com.qiyukf.unicorn.protocol.attach.request.EvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotQuestionAttachment;
import com.qiyukf.unicorn.ui.viewholder.MsgViewHolderEvaluationBubble;
import com.qiyukf.unicorn.ui.viewholder.MsgViewHolderEventEvaluator;
import com.qiyukf.unicorn.ui.viewholder.MsgViewHolderEventInQueue;
import com.qiyukf.unicorn.ui.viewholder.MsgViewHolderRobotAnswer;
import com.qiyukf.unicorn.ui.viewholder.MsgViewHolderRobotQuestion;
import com.qiyukf.unicorn.ui.viewholder.MsgViewHolderStaffGroup;
import com.qiyukf.unicorn.ui.viewholder.MsgViewholderEventCloseSession;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderActionList;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderActivity;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderCard;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderLogistic;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderMix;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderMixReply;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderOrderDetail;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderOrderList;
import com.qiyukf.unicorn.ui.viewholder.bot.TemplateHolderOrderStatus;

import java.util.HashMap;

public class MsgViewHolderFactory {

	/**
	 * Built-in holders keyed by exact attachment class, filled by the static block and by register
	 * with customized false; its size also feeds getViewTypeCount.
	 */
	private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

	/**
	 * Customized holders keyed by exact attachment class; at each step of the class walk this map
	 * is read before the built-in one, so an entry here overrides a built-in entry for the same
	 * class.
	 */
	private static HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> customViewholder = new HashMap<>();

	/**
	 * Holders keyed by message type; lookup reads only the text and tips keys, and notification
	 * messages also use the tips entry.
	 */
	private static HashMap<MsgTypeEnum, Class<? extends MsgViewHolderBase>> customeTypeViewHolders = new HashMap<>();

	/**
	 * Stays null until setMessageHandlerFactory is called, and while it is null
	 * getMsgHandlerByType returns null.
	 */
	private static MessageHandlerFactory messageHandlerFactory;

	static {
		// Runs once when the class loads; a later register with the same attachment class and
		// customized false replaces any of these defaults.
		register(ImageAttachment.class, MsgViewHolderPicture.class, false);
		register(AudioAttachment.class, MsgViewHolderAudio.class, false);
        register(NotificationAttachment.class, MsgViewHolderNotification.class, false);
		register(FileAttachment.class, MsgViewHolderFile.class, false);
		register(VideoAttachment.class, MsgViewHolderVideo.class, false);
		// the customer-service rows, each for the attachment its bind code reads
		register(RobotAnswerAttachment.class, MsgViewHolderRobotAnswer.class, false);
		register(RobotQuestionAttachment.class, MsgViewHolderRobotQuestion.class, false);
		register(StaffGroupAttachment.class, MsgViewHolderStaffGroup.class, false);
		register(InQueueAttachment.class, MsgViewHolderEventInQueue.class, false);
		register(SessionCloseAttachment.class, MsgViewholderEventCloseSession.class, false);
		register(EvaluationAttachment.class, MsgViewHolderEventEvaluator.class, false);
		register(EvaluationBubbleAttachment.class, MsgViewHolderEvaluationBubble.class, false);
		register(ActionListTemplate.class, TemplateHolderActionList.class, false);
		register(ActivityTemplate.class, TemplateHolderActivity.class, false);
		register(CardTemplate.class, TemplateHolderCard.class, false);
		register(LogisticTemplate.class, TemplateHolderLogistic.class, false);
		register(MixTemplate.class, TemplateHolderMix.class, false);
		register(MixReplyTemplate.class, TemplateHolderMixReply.class, false);
		register(OrderDetailTemplate.class, TemplateHolderOrderDetail.class, false);
		register(OrderListTemplate.class, TemplateHolderOrderList.class, false);
		register(OrderStatusTemplate.class, TemplateHolderOrderStatus.class, false);
	}

    /**
     * A second call for the same class replaces the earlier holder, but only in the map chosen by
     * customized.
     */
    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder, boolean customized) {
        if (customized) {
            customViewholder.put(attach, viewHolder);
        } else {
            viewHolders.put(attach, viewHolder);
        }
    }

    public static void register(MsgTypeEnum type, Class<? extends MsgViewHolderBase> viewHolder) {
        customeTypeViewHolders.put(type, viewHolder);
    }

	/**
	 * Same as register with customized false, so it fills the built-in map.
	 */
	@Deprecated
	public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase>
			viewHolder) {
        register(attach, viewHolder, false);
	}

	public static void setMessageHandlerFactory(MessageHandlerFactory messageHandlerFactory) {
		MsgViewHolderFactory.messageHandlerFactory = messageHandlerFactory;
	}

    /**
     * Gives the next class to try in the walk: the superclass if it is a MsgAttachment, else the
     * first directly implemented interface that extends MsgAttachment, else null, which ends the
     * walk. Only one parent is followed, so interfaces are searched only when the superclass is
     * not an attachment, and later matching interfaces are never tried.
     */
    private static Class<? extends MsgAttachment> getSuperClass(Class<? extends MsgAttachment> c) {
        Class<?> superclass = c.getSuperclass();
        if (superclass != null && MsgAttachment.class.isAssignableFrom(superclass)) {
            return (Class<? extends MsgAttachment>) superclass;
        }
        Class<?>[] interfaces = c.getInterfaces();
        for (int i = 0, len = interfaces.length; i < len; i++) {
            Class<?> cls = interfaces[i];
            if (MsgAttachment.class.isAssignableFrom(cls)) {
                return (Class<? extends MsgAttachment>) cls;
            }
        }
        return null;
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        // Text and tips rows skip the attachment tables and use the type override when one is
        // registered, else the default holder.
        if (message.getMsgType() == MsgTypeEnum.text) {
            return customeTypeViewHolders.get(MsgTypeEnum.text) == null ?
                    MsgViewHolderText.class : customeTypeViewHolders.get(MsgTypeEnum.text);
        } else if (message.getMsgType() == MsgTypeEnum.tips || message.getMsgType() == MsgTypeEnum
                .notification) {
            return customeTypeViewHolders.get(MsgTypeEnum.tips) == null ?
                    MsgViewHolderTips.class : customeTypeViewHolders.get(MsgTypeEnum.tips);
        } else {
            // Example: a subclass of ImageAttachment with no entry of its own misses both maps,
            // the walk moves to ImageAttachment, and the built-in map yields MsgViewHolderPicture.
            // A message with no attachment, or whose chain ends without a match, gets
            // MsgViewHolderUnknown.
            Class<? extends MsgViewHolderBase> viewHolderClazz = null;
            if (message.getAttachment() != null) {
                Class<? extends MsgAttachment> msgAttachmentClass = message.getAttachment().getClass();
                while (viewHolderClazz == null && msgAttachmentClass != null) {
                    viewHolderClazz = customViewholder.get(msgAttachmentClass);
                    if (viewHolderClazz == null) {
                        viewHolderClazz = viewHolders.get(msgAttachmentClass);
                    }
                    if (viewHolderClazz == null) {
                        msgAttachmentClass = getSuperClass(msgAttachmentClass);
                    }
                }
            }
            return viewHolderClazz == null ?
                    MsgViewHolderUnknown.class
                    : viewHolderClazz;
        }
    }

    /**
     * Delegates to the handler factory only when the message has an attachment and a factory has
     * been set.
     */
    public static UnicornMessageHandler getMsgHandlerByType(IMMessage message) {
        if (message.getAttachment() != null && messageHandlerFactory != null) {
            return messageHandlerFactory.handlerOf(message);
        }
        return null;
    }


    /**
     * Counts the built-in map's entries plus three; entries in the customized and type maps add
     * nothing, and replacing an existing key does not change the count.
     */
    public static int getViewTypeCount() {
        return viewHolders.size() + 3;
    }
}
