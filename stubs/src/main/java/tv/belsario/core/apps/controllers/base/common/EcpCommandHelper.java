// Stand-in for the second-screen SDK's tv.belsario.core.apps.controllers.base.common.EcpCommandHelper:
// launches the app when the box has it, else opens it in the box's app store.
package tv.belsario.core.apps.controllers.base.common;

import java.util.HashMap;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

public class EcpCommandHelper {
    private final EcpAppService mService;

    public EcpCommandHelper(EcpAppService service) {
        mService = service;
    }

    public void launchApp(final ICommandCallback<Boolean> callback) {
        mService.isAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean installed) {
                if (installed) {
                    mService.launchAppWithParams(new HashMap<String, String>(), callback);
                } else {
                    mService.launchAppStoreWithContentId(callback);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }
}
