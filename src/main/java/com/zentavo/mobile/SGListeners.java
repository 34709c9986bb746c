/*
 * Holder for three single-method listener interfaces that screens use to signal a phone password
 * change, phone binding and Fcm success.
 */
package com.zentavo.mobile;

/**
 * 界面之间的回调
 */
public class SGListeners {

    public interface OnChangePwdUsePhoneListener {
        void onChangePwdUsePhoneListener();
    }

    public interface OnBindPhoneSucListener {
        void onBindPhoneSucListener();
    }

    public interface OnFcmSucListener {
        void onFcmSucListener();
    }
}
