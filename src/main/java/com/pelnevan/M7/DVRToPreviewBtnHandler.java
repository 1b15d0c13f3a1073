/*
 * Attaches itself as the click listener of the given button, so a click calls
 * bringCameraPreviewOnTop on the Papago instance; show lets callers display or hide that button.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.papago.S1.Papago;

public class DVRToPreviewBtnHandler implements View.OnClickListener {
    Papago mPapago=null;
    public Button mButton=null;
    Context mContext=null;

    public DVRToPreviewBtnHandler(Button aButton, Papago aPapago, Context aContext) {
        super();
        mButton = aButton;
        mPapago = aPapago;
        mContext = aContext;
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("GavinTest", "to preview clicked!");
        mPapago.bringCameraPreviewOnTop();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    public void show(boolean bShow) {
        if(bShow) {
            mButton.setVisibility(View.VISIBLE);
        }
        else {
            mButton.setVisibility(View.GONE);
        }
    }
}
