/*
 * Base for bot request templates; each concrete subclass must supply its template data as a
 * JSONObject.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot.request;

import com.qiyukf.unicorn.api2.msg.attachment.bot.BotTemplateBase;

import org.json.JSONObject;

public abstract class BotRequestTemplateBase extends BotTemplateBase {

    /**
     * @return JSONObject格式的模板数据
     */
    public abstract JSONObject getTemplate();
}
