/*
 * Carries the outcome of the auth token command: a foreign id, the token, an int result and a
 * message, each tied to a JSON key by AttachTag and readable only through getters.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.AUTH_TOKEN_RESULT)
public class AuthTokenResultAttachment extends YsfAttachmentBase {
  /**
   * The JSON key is all lowercase, unlike the field name.
   */
  @AttachTag("foreignid")
  private String foreignId;
  @AttachTag("authToken")
  private String authToken;
  @AttachTag("result")
  private int result;
  @AttachTag("message")
  private String message;

  public String getForeignId() {
    return foreignId;
  }

  public String getAuthToken() {
    return authToken;
  }

  public int getResult() {
    return result;
  }

  public String getMessage() {
    return message;
  }
}
