/*
 * Configures the engine activity for this game and adds its platform hooks. Before the base
 * initialization runs, it fills the engine's identity and feature fields. It places the game view
 * full-screen inside a FrameLayout. It opens URLs in an external viewer and shows yes/cancel
 * dialogs whose answers go back to native code, tagged with the caller's id.
 */
package com.tordeno.dev.yachtydeluxe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.tordeno.dev.raz0r.Raz0rActivity;

public class YachtyActivity extends Raz0rActivity
{
    /**
     * Every field is assigned before super.initEngine() is called, so anything the base method
     * reads from them already holds these values.
     */
    @Override protected final void initEngine()
    {
        libraryName = "yachtyDeluxe";
        gameName = "Yachty";
        displayName = "YOUR_APP_ID";
        productKey = "YOUR_PRODUCT_KEY";
        productSecret = "YOUR_PRODUCT_SECRET";
        notificationsEnabled = false;
        sdkReady = true;

        super.initEngine();
    }

    @Override protected final void showGameView()
    {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(getGameView());
        setContentView(frameLayout);
    }

    protected void openURL(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // If no activity can handle the URL, the exception is swallowed and the call returns
        // silently.
        try
        {
            startActivity(i);
        }
        catch (Exception e)
        {
        }
    }

    protected void presentDialogBox(final String title, final String message, final int resultId)
    {
        // The dialog is posted to the UI thread, so this method returns before the user answers;
        // the answer arrives later through the native callback.
        runOnUiThread(new Runnable()
        {
            @Override public final void run()
            {
                new AlertDialog.Builder(YachtyActivity.this)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(message)
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @Override public final void onClick(DialogInterface dialog, int which)
                        {
                            // The caller's resultId is passed back unchanged so native code can
                            // match the answer to its request; yes maps to true and cancel to
                            // false.
                            yachty_HandleDialogBoxResult(resultId, true);
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override public final void onClick(DialogInterface dialog, int which)
                        {
                            yachty_HandleDialogBoxResult(resultId, false);
                        }
                    })
                    .show();
            }
        });
    }

    protected final native void yachty_HandleDialogBoxResult(int resultId, boolean result);
}
