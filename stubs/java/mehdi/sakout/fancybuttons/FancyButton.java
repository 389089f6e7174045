// Small stand-in for a button library that the package registry does not serve. It is a plain
// Button: the app only uses setText, setBackgroundColor, setEnabled, setVisibility and click
// listeners, which Button already provides.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
