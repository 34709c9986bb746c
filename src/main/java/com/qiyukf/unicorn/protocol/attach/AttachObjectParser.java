/*
 * Converts the attach text of custom messages into attachment objects, and converts them back, by
 * reflection. Two static tables are filled once when the class loads and are only read after that.
 * One maps a numeric "cmd" to an attachment class and the other maps a string "id" to a bot
 * template class, each keyed by the class's own annotation. parse picks the class and newObject
 * builds it, filling it through parseObject, which walks the tagged fields and converts each JSON
 * value with read, recursing into nested objects and lists. toJsonObject walks the same fields the
 * other way, and write turns nested objects and lists back into JSON.
 */
package com.qiyukf.unicorn.protocol.attach;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.api2.msg.attachment.bot.BotRequestAttachment;
import com.qiyukf.unicorn.api2.msg.attachment.bot.BotTemplateBase;
import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.CustomActionTemplate;
import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.MixReplyTemplate;
import com.qiyukf.unicorn.api2.msg.attachment.bot.request.GoodsTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.NotifyNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.RequestNotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActionListTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActivityTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.AutoWorkSheetTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.CardTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.FormNotifyTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.LogisticTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.MixTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderDetailTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderListTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderStatusTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.notification.RefundTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.FormRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.MixReplyRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.TextRequestTemplate;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.Tags;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;
import com.qiyukf.unicorn.protocol.attach.notification.AssignStaffAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.AuthTokenResultAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationBubbleAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationCallbackAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluationInvitationAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.EvaluatorOpenAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InQueueAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.InputingReceiveNotification;
import com.qiyukf.unicorn.protocol.attach.notification.LeaveMessageLocalAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.LeaveMsgRequestSuccessAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.NotifyMsgWithdrawalAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.ReceiveSessionAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.RichTextAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.RobotAnswerAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionCloseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionConfigAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionTimeoutAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SplitMessageAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.StaffGroupAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TrashMsgAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TrashWordsAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TypingConfigAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.UnReadMessageResponseAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.UploadLogAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.WorkSheetNotifyTmpAttachment;
import com.qiyukf.unicorn.protocol.attach.request.BuriedPointAttchament;
import com.qiyukf.unicorn.protocol.attach.request.EvaluationAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotEvaluateAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotEvaluateContentAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RequestStaffAttachment;
import com.qiyukf.unicorn.protocol.attach.request.RobotQuestionAttachment;
import com.qiyukf.unicorn.protocol.attach.request.UserInfoAttachment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义附件与 JSON 的互转。附件类按 "cmd" 选（@CmdId），机器人模版按 "id" 选（@TmpId），
 * 两张表都是下面列出的类。字段按 @AttachTag 直接读写（含 transient 字段），取值按字段类型转换：
 * 数字、布尔与字符串互相容错，String 字段收下对象或数组的 JSON 文本，AttachObject 字段和
 * List 元素（类型取自泛型）按嵌套对象解析
 */
public final class AttachObjectParser {

    private static final String TAG = "AttachObjectParser";

    private static final Map<Integer, Class<? extends YsfAttachmentBase>> ATTACHMENTS = new HashMap<>();
    private static final Map<String, Class<? extends BotTemplateBase>> TEMPLATES = new HashMap<>();

    static {
        // Every class listed here must carry @CmdId, or getAnnotation returns null and the static
        // initializer throws, leaving the parser class unusable.
        registerAttachments(AuthTokenResultAttachment.class, EvaluationCallbackAttachment.class,
                EvaluationInvitationAttachment.class, EvaluatorOpenAttachment.class, InQueueAttachment.class,
                InputingReceiveNotification.class, LeaveMessageLocalAttachment.class,
                LeaveMsgRequestSuccessAttachment.class, NotifyMsgWithdrawalAttachment.class,
                ReceiveSessionAttachment.class, SessionConfigAttachment.class, SessionTimeoutAttachment.class,
                SplitMessageAttachment.class, TypingConfigAttachment.class, UnReadMessageResponseAttachment.class,
                UploadLogAttachment.class, WorkSheetNotifyTmpAttachment.class, AssignStaffAttachment.class,
                SessionCloseAttachment.class, RichTextAttachment.class, TrashWordsAttachment.class,
                RobotAnswerAttachment.class, EvaluationBubbleAttachment.class, EvaluationAttachment.class,
                RobotQuestionAttachment.class, RobotEvaluateAttachment.class, RobotEvaluateContentAttachment.class,
                BuriedPointAttchament.class, BotRequestAttachment.class, RequestNotificationAttachment.class,
                NotifyNotificationAttachment.class, RequestStaffAttachment.class, UserInfoAttachment.class);
        // Every template listed here must carry @TmpId, for the same reason.
        registerTemplates(CustomActionTemplate.class, MixReplyTemplate.class, MixTemplate.class,
                LogisticTemplate.class, OrderDetailTemplate.class, OrderStatusTemplate.class, RefundTemplate.class,
                ActionListTemplate.class, ActivityTemplate.class, AutoWorkSheetTemplate.class, CardTemplate.class,
                FormNotifyTemplate.class, OrderListTemplate.class, TextRequestTemplate.class,
                FormRequestTemplate.class, MixReplyRequestTemplate.class, GoodsTemplate.class);
        // Separate calls act the same as listing these classes above; order matters only when two
        // classes share a cmd, and then the later one wins.
        registerAttachments(StaffGroupAttachment.class);
        registerAttachments(TrashMsgAttachment.class);
    }

    private AttachObjectParser() {
    }

    @SafeVarargs
    private static void registerAttachments(Class<? extends YsfAttachmentBase>... classes) {
        for (Class<? extends YsfAttachmentBase> cls : classes) {
            ATTACHMENTS.put(cls.getAnnotation(CmdId.class).value(), cls);
        }
    }

    @SafeVarargs
    private static void registerTemplates(Class<? extends BotTemplateBase>... classes) {
        for (Class<? extends BotTemplateBase> cls : classes) {
            TEMPLATES.put(cls.getAnnotation(TmpId.class).value(), cls);
        }
    }

    /**
     * 自定义消息的 attach 字符串 → 附件。cmd 203 与带已知模版的 cmd 202 得到模版本身
     * （202 的请求由模版的 setAttachment 带着）。不是 JSON、cmd 或模版 id 未知时为 null
     */
    public static MsgAttachment parse(String attach) {
        // The null check below handles a failed parse, which per the contract above covers attach
        // text that is not JSON.
        JSONObject json = JSONHelper.parse(attach);
        if (json == null) {
            return null;
        }
        // optInt gives 0 when "cmd" is missing or not numeric, so such text falls through to the
        // table lookup and ends as null unless some class declares cmd 0.
        int cmd = json.optInt(Tags.CMD);
        if (cmd == YsfCmd.BOT_NOTIFY) {
            // The template may arrive as a nested object or as its JSON text, and asObject accepts
            // both; no request attachment wraps the result on this path.
            return parseTemplate(asObject(json.opt(Tags.PRODUCT_TEMPLATE)));
        }
        Class<? extends YsfAttachmentBase> cls = ATTACHMENTS.get(cmd);
        if (cls == null) {
            return null;
        }
        // newObject returns null when construction fails; the instanceof test below is then false
        // and that null is returned.
        MsgAttachment attachment = (MsgAttachment) newObject(cls, json);
        // For a request attachment the embedded template is resolved: a known id returns the
        // template carrying the request, and an unknown id keeps the request attachment itself.
        if (attachment instanceof BotRequestAttachment) {
            BotTemplateBase template = parseTemplate(((BotRequestAttachment) attachment).getTemplate());
            if (template != null) {
                template.setAttachment((BotRequestAttachment) attachment);
                return template;
            }
        }
        return attachment;
    }

    /**
     * 按 json 的 "id" 选模版类并解析，id 未知时为 null
     */
    private static BotTemplateBase parseTemplate(JSONObject json) {
        // A class found here is built by newObject, which hands the JSON to the template's own
        // fromJson rather than to parseObject.
        Class<? extends BotTemplateBase> cls = TEMPLATES.get(JSONHelper.getString(json, Tags.ID));
        return cls == null ? null : (BotTemplateBase) newObject(cls, json);
    }

    /**
     * 把 json 里有的 @AttachTag 字段填进 target（target 可由调用方创建，如非静态内部类）。
     * 不调 afterParse
     */
    public static void parseObject(AttachObject target, JSONObject json) {
        // A null target or JSON leaves the target untouched, so callers can pass a parse result
        // that may be null straight in.
        if (target == null || json == null) {
            return;
        }
        for (Field field : taggedFields(target.getClass())) {
            String key = field.getAnnotation(AttachTag.class).value();
            // Keys absent from the JSON leave the field at its current value, so values set by a
            // constructor or by the caller survive.
            if (!json.has(key)) {
                continue;
            }
            try {
                // The generic type is passed so that List fields know their element type; a null
                // result, from an explicit JSON null or an unconvertible value, also leaves the
                // field as it was.
                Object value = read(field.getGenericType(), json.opt(key));
                if (value != null) {
                    field.set(target, value);
                }
            } catch (Exception e) {
                // One bad field is logged and skipped while the remaining fields are still filled,
                // so the target can end up partly populated.
                NimLog.w(TAG, "parse " + target.getClass().getName() + "." + field.getName(), e);
            }
        }
    }

    /**
     * 各 @AttachTag 字段写成的 JSON（null 字段不写），模版另带 "id"
     */
    public static JSONObject toJsonObject(AttachObject source) {
        JSONObject json = new JSONObject();
        // Only templates get the "id" key, which parseTemplate needs to pick the class when the
        // JSON is read back.
        if (source instanceof BotTemplateBase) {
            JSONHelper.put(json, Tags.ID, ((BotTemplateBase) source).getTmpId());
        }
        writeFields(source, json);
        return json;
    }

    /**
     * Adds to an existing JSON object rather than creating one. Fields whose converted value is
     * null are left out, and a field that fails is logged while the others are still written.
     */
    static void writeFields(AttachObject source, JSONObject json) {
        for (Field field : taggedFields(source.getClass())) {
            try {
                Object value = write(field.get(source));
                if (value != null) {
                    JSONHelper.put(json, field.getAnnotation(AttachTag.class).value(), value);
                }
            } catch (Exception e) {
                NimLog.w(TAG, "write " + source.getClass().getName() + "." + field.getName(), e);
            }
        }
    }

    /**
     * 本类及各父类中带 @AttachTag 的非静态字段
     */
    private static List<Field> taggedFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class itself up to, but not including, Object, so inherited tagged fields
        // are included after the subclass's own. Nothing is cached, so each call reflects again.
        for (; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Static fields are skipped even when tagged, while transient and private ones are
                // kept; setAccessible lets field.get and field.set reach the private ones.
                if (field.isAnnotationPresent(AttachTag.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * 新建 cls 的实例，填字段后调其 afterParse；失败时为 null
     */
    private static AttachObject newObject(Class<?> cls, JSONObject json) {
        AttachObject object;
        try {
            // Needs a no-arg constructor, and setAccessible allows a private one. A non-static
            // inner class has no such constructor, so its construction fails here, is logged and
            // yields null.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = (AttachObject) constructor.newInstance();
        } catch (Exception e) {
            NimLog.w(TAG, "new " + cls.getName(), e);
            return null;
        }
        // Templates fill themselves through their own fromJson. Other objects get the tagged-field
        // pass and then, for attachments, afterParse with the whole JSON, including keys that no
        // tagged field claimed.
        if (object instanceof BotTemplateBase) {
            ((BotTemplateBase) object).fromJson(json);
        } else {
            parseObject(object, json);
            if (object instanceof YsfAttachmentBase) {
                ((YsfAttachmentBase) object).afterParse(json);
            }
        }
        return object;
    }

    /**
     * JSON 值 → 字段类型的值，转换不了时为 null（字段保持原值）
     */
    private static Object read(Type type, Object value) {
        // A Java null and JSONObject.NULL both count as no value.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // type must be a Class or a ParameterizedType; any other Type kind throws
        // ClassCastException here, which parseObject catches and logs for that field. Only
        // primitive boolean and numeric types are matched below, so wrapper types such as Integer
        // reach the unsupported-type branch.
        Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (cls == String.class) {
            // Any value becomes text: 5 gives "5", and a nested object or array gives its JSON
            // text.
            return value.toString();
        }
        if (cls == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            // Text such as "TRUE" or "false" is matched without regard to case; other text, such
            // as "yes", is tried as a number and gives null when that fails.
            if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
                return Boolean.valueOf(value.toString());
            }
            // Numbers map by sign: "2" or 0.5 give true, and 0 or "0.0" give false.
            BigDecimal number = number(value);
            return number == null ? null : number.signum() != 0;
        }
        if (cls == int.class || cls == long.class || cls == float.class || cls == double.class) {
            BigDecimal number = number(value);
            if (number == null) {
                return null;
            }
            if (cls == int.class) {
                // intValue truncates and keeps only the low 32 bits, so "1.9" gives 1 and
                // 3000000000 gives -1294967296; longValue does the same at 64 bits.
                return number.intValue();
            } else if (cls == long.class) {
                return number.longValue();
            }
            // The casts to Object stop the conditional from widening the float to double; without
            // them a float field would receive a Double and field.set would fail.
            return cls == float.class ? (Object) number.floatValue() : (Object) number.doubleValue();
        }
        if (cls == JSONObject.class) {
            // Object and array fields also accept the JSON text of an object or an array.
            return asObject(value);
        }
        if (cls == JSONArray.class) {
            return asArray(value);
        }
        if (cls == List.class) {
            JSONArray array = asArray(value);
            // A raw List field has no element type and is left unset. Elements that convert to
            // null are dropped, so ["a", null, "b"] read as a List<String> gives ["a", "b"] and
            // later indexes shift.
            if (array == null || !(type instanceof ParameterizedType)) {
                return null;
            }
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // The recursion also covers nested lists such as List<List<T>>, because the
                // element type is then itself parameterized.
                Object element = read(elementType, array.opt(i));
                if (element != null) {
                    list.add(element);
                }
            }
            return list;
        }
        if (AttachObject.class.isAssignableFrom(cls)) {
            // Nested objects are built through newObject, so nested attachments get afterParse
            // too; a field declared as a concrete template class is built directly, without the id
            // lookup.
            JSONObject json = asObject(value);
            if (json == null) {
                return null;
            }
            // 声明为模版基类的字段按 id 选具体模版
            return cls == BotTemplateBase.class ? parseTemplate(json) : newObject(cls, json);
        }
        // An unsupported type is logged and gives null, which leaves the field untouched.
        NimLog.w(TAG, "unsupported field type " + type);
        return null;
    }

    /**
     * 字段值 → JSON 值：AttachObject 为对象，List 为数组，其余原样
     */
    private static Object write(Object value) {
        // Nested objects recurse through toJsonObject, so nested templates get their "id" as well.
        if (value instanceof AttachObject) {
            return toJsonObject((AttachObject) value);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                Object json = write(element);
                // Null elements, and elements that write to null, are left out of the array.
                if (json != null) {
                    array.put(json);
                }
            }
            return array;
        }
        // Strings, numbers, booleans, JSONObject and JSONArray values pass through unchanged.
        return value;
    }

    /**
     * 数字、数字字符串（"1.5"）或布尔（1/0）
     */
    private static BigDecimal number(Object value) {
        if (value instanceof Boolean) {
            // true and false count as 1 and 0, which is how a boolean reaches a numeric field.
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; anything BigDecimal cannot read,
            // such as "abc" or an object's JSON text, gives null.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 对象或其 JSON 文本
     */
    private static JSONObject asObject(Object value) {
        // A value that is neither null nor a JSONObject is parsed from its text, so a String
        // holding an object's JSON also works.
        return value instanceof JSONObject ? (JSONObject) value : value == null ? null : JSONHelper.parse(value.toString());
    }

    private static JSONArray asArray(Object value) {
        // There is no null check because the only caller, read, has already returned for null
        // values.
        return value instanceof JSONArray ? (JSONArray) value : JSONHelper.parseArray(value.toString());
    }
}
