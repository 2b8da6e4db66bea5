package dual2.accountw.com.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for a PIN whose length is the layout's android:maxLength. The listener hears the PIN
 * once all its digits are typed.
 */
public class PinEntryEditText extends EditText {

    int pinLength;
    OnPinEnteredListener onPinEnteredListener;

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        onPinEnteredListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onPinEnteredListener != null && text.length() == pinLength) {
            onPinEnteredListener.onPinEntered(text);
        }
    }

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }
}
