// Stand-in for the one-key phone login (operator number verification) SDK: auth page events.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int code, String message);
}
