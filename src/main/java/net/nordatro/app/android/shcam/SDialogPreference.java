/*
 * Passes both XML-inflation constructors straight to DialogPreference, so a preference dialog can
 * be declared in preference XML without adding behaviour.
 */
package net.nordatro.app.android.shcam;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class SDialogPreference extends DialogPreference{
    public SDialogPreference(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public SDialogPreference(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
}
