// Stand-in for the support library's android.support.v7.app.MediaRouteButton (mediarouter-v7): an
// image button (a framework video icon when the layout gives none); CastButtonFactory sets its click.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

    /**
     * Nothing here reacts to a click or shows routes; the library's button opens the route chooser
     * dialog itself.
     */
    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.presence_video_online);
        setContentDescription("Cast");
    }
}
