/*
 * Shows a plain alert whose message and up to three button labels come from the fragment
 * arguments, and reports which button was pressed to a callback. newInstance stores the message id
 * and labels in the arguments, where onCreateDialog reads them, and sets the listener and mode on
 * the instance. Button positions map in fixed order onto the positive, negative and neutral slots,
 * and each click passes the dialog's mode with the 0-based position, so one callback can serve
 * several dialogs told apart by mode.
 */
package com.tellavio.instafake.funsta.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

public class ChoiceDialogFragment extends BaseDialog
{
    /**
     * Held only in this field, not in the arguments, so a fragment that the system recreates from
     * its arguments has a null listener, and the click handlers then do nothing.
     */
    private ChoiceCallback listener;

    public interface ChoiceCallback
    {
        /**
         * mode is the value given to newInstance; button is the label's index in the BUTTON array,
         * from 0 to 2.
         */
        void onButtonClicked(int mode, int button);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setFullscreen(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        // The builder needs the activity as its context, and the message comes from the arguments;
        // if either is missing, the base class's dialog is returned instead.
        if (getActivity() != null && getArguments() != null)
        {
            // Passed to setMessage(int), so TEXT is a string resource id rather than literal text.
            int text = getArguments().getInt("TEXT");
            String[] buttons = getArguments().getStringArray("BUTTON");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(text);
            if (buttons != null)
            {
                // Position picks the button slot: labels {"Yes","No"} make Yes the positive button
                // reporting 0 and No the negative button reporting 1. Labels past index 2 match no
                // case and are dropped, and an empty array adds no buttons.
                for (int i = 0; i < buttons.length; i++)
                {
                    switch (i)
                    {
                        case 0:
                            builder.setPositiveButton(buttons[i], new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (listener != null)
                                    {
                                        // The which argument is ignored; the fixed index lets the
                                        // caller match the click to its label.
                                        listener.onButtonClicked(getMode(), 0);
                                    }
                                }
                            });
                            break;
                        case 1:
                            builder.setNegativeButton(buttons[i], new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (listener != null)
                                    {
                                        listener.onButtonClicked(getMode(), 1);
                                    }
                                }
                            });
                            break;
                        case 2:
                            builder.setNeutralButton(buttons[i], new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (listener != null)
                                    {
                                        listener.onButtonClicked(getMode(), 2);
                                    }
                                }
                            });
                            break;
                    }
                }
            }
            else
            {
                // Without buttons the dialog can only be dismissed by cancelling it
                setCancelable(true);
            }
            return builder.create();
        }
        else
        {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Stores text and buttons in the arguments, then sets the listener and mode directly on the
     * new instance.
     */
    public static ChoiceDialogFragment newInstance(int mode, int text, String[] buttons, ChoiceCallback listener)
    {
        ChoiceDialogFragment instance = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("TEXT", text);
        args.putStringArray("BUTTON", buttons);
        instance.setArguments(args);
        instance.setListener(listener);
        instance.setMode(mode);
        return instance;
    }

    public void setListener(ChoiceCallback listener)
    {
        this.listener = listener;
    }
}
