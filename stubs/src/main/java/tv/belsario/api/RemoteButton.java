// Stand-in for the second-screen SDK's tv.belsario.api.RemoteButton: a button that, while no other
// click listener is set, opens a picker to connect the stand-in TV or disconnect it.
package tv.belsario.api;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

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
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (sessionManager.getConnectedDevice() != null) {
            builder.setTitle(sessionManager.getConnectedDevice().friendlyName)
                    .setPositiveButton("Disconnect", (dialog, which) -> sessionManager.disconnect());
        } else {
            final DeviceInstance tv = DeviceSessionManager.STAND_IN_TV;
            builder.setItems(new CharSequence[]{tv.friendlyName}, (dialog, which) -> sessionManager.connect(tv));
        }
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }
}
