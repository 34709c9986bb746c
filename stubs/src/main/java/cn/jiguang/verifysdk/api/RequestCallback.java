// Stand-in for the one-key phone login (operator number verification) SDK: result callback.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
