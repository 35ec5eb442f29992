// Stand-in for the second-screen SDK's tv.belsario.core.apps.controllers.base.common.EcpAppService:
// what a TV-box app controller offers.
package tv.belsario.core.apps.controllers.base.common;

import java.util.Map;

import tv.belsario.utils.ICommandCallback;

public interface EcpAppService {
    void isAppInstalled(ICommandCallback<Boolean> callback);

    String getAppId();

    void launchApp(ICommandCallback<Boolean> callback);

    void launchAppWithParams(Map<String, String> params, ICommandCallback<Boolean> callback);

    void launchAppStore(ICommandCallback<Boolean> callback);

    void launchAppStoreWithContentId(ICommandCallback<Boolean> callback);

    void sendKeypress(String keyCode, ICommandCallback<Boolean> callback);

    void pressLitZ(ICommandCallback<Boolean> callback);
}
