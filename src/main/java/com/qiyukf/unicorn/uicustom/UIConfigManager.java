/*
 * Fetches company UI settings on a background thread and keeps the latest non-null result in one
 * shared instance. Reads go through getCompanySettingResponse, which supplies an empty default
 * until a fetch completes. The open flag decides whether views are tinted with the configured
 * dialog color. Real settings appear only after init or getUIConfigBody has run.
 */
package com.qiyukf.unicorn.uicustom;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.unicorn.model.CompanySettingResponse;
import com.qiyukf.unicorn.protocol.YSFClient;
import com.qiyukf.unicorn.util.AsyncExecutor;

public class UIConfigManager {
    public static final String TAG = "UIConfigManager";
    private static UIConfigManager instance;
    /**
     * Null until a fetch returns a result or the getter substitutes a default object.
     */
    private CompanySettingResponse companySettingResponse;

    public static UIConfigManager getInstance() {
        if (null == instance) {
            instance = new UIConfigManager();
        }
        return instance;
    }

    private UIConfigManager() {
    }

    public void init() {
        NimLog.i(TAG, "is init...");
        getUIConfigBody();
    }

    public void getUIConfigBody() {

        new AsyncExecutor<Void, CompanySettingResponse>("Unicorn-HTTP") {
            @Override
            protected CompanySettingResponse doInBackground(Void... params) {
                return YSFClient.getCompanySetting();
            }

            @Override
            protected void onPostExecute(CompanySettingResponse response) {
                if (null != response) {
                    // A null result, such as from a failed request, leaves the previous settings
                    // in place.
                    companySettingResponse = response;
                }
            }
        }.execute();

    }

    public CompanySettingResponse getCompanySettingResponse() {
        if(companySettingResponse == null)
            companySettingResponse = new CompanySettingResponse();
        return companySettingResponse;
    }


    public boolean isOpenUICustom() {
        return getCompanySettingResponse().getOpen() == 1;
    }

    public void processStyleColor(View view) {
        if (isOpenUICustom()) {
            if (view.getBackground() != null) {
                // SRC_IN keeps the background's shape and alpha but paints it in the configured
                // color.
                view.getBackground().setColorFilter(Color.parseColor(UIConfigManager.getInstance().getCompanySettingResponse().getDialogColor()), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
