// Stand-in for the second-screen SDK's tv.belsario.api.RemoteButton: a button that, while no other
// click listener is set, opens a picker to connect the stand-in TV or the Cast stand-in's receiver,
// or disconnect the one connected.
package tv.belsario.api;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import tv.belsario.core.devices.model.DeviceInstance;
import tv.belsario.core.session.device.DeviceSessionManager;

public class RemoteButton extends ImageButton {

    public RemoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(null);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener != null ? listener : v -> showPicker());
    }

    private void showPicker() {
        final DeviceSessionManager sessionManager = DeviceSessionManager.getInstance();
        final SessionManager cast = CastContext.getSharedInstance(getContext()).getSessionManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (sessionManager.getConnectedDevice() != null) {
            builder.setTitle(sessionManager.getConnectedDevice().friendlyName)
                    .setPositiveButton("Disconnect", (dialog, which) -> sessionManager.disconnect());
        } else if (cast.getCurrentCastSession() != null) {
            builder.setTitle(cast.getCurrentCastSession().getCastDevice().getFriendlyName())
                    .setPositiveButton("Disconnect", (dialog, which) -> cast.endCurrentSession(true));
        } else {
            final DeviceInstance tv = DeviceSessionManager.STAND_IN_TV;
            builder.setItems(new CharSequence[]{tv.friendlyName, "Stand-in receiver"}, (dialog, which) -> {
                if (which == 0) sessionManager.connect(tv); else cast.startSession();
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }
}
