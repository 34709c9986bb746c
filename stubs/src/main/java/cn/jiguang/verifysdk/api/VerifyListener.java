// Stand-in for the one-key phone login (operator number verification) SDK: login result listener.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    /** code 6000 = success, content is then the login token to send to the game server. */
    void onResult(int code, String content, String operator);
}
