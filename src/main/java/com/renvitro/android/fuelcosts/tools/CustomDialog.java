/*
 * Builds in-app dialogs from the custom_dialog layout on top of a platform Dialog: untitled, not
 * cancelable by default, with a custom window animation. Each setter looks up one view in that
 * layout, fills it and makes it visible, so only the parts that are set appear. Call
 * setTripleButton(true) before any button setter, because the button setters pick the two-layout
 * or triple-layout button ids from the flag at the time they run; then call show.
 */
package com.renvitro.android.fuelcosts.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.R;

public class CustomDialog 
{
    private final Dialog dialog;
    private final Context context;
    
    /**
     * Chooses which set of button ids the button setters use.
     */
    private boolean buttonLayoutTriple = false;

    public CustomDialog(Context context) 
    {
        this.dialog = new Dialog(context);
        this.context = context;
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.custom_dialog);
        this.dialog.setCancelable(false);
        // Sets the animation style on the window's layout attributes before the dialog is first
        // shown.
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.custom_dialog_animation;
    }
    
    public void setCancelable(boolean cancelable)
    {
    	this.dialog.setCancelable(cancelable);
    }
    
    /**
     * Passing true hides the default button row and shows the triple one; passing false only
     * stores the flag and leaves both rows as they are.
     */
    public void setTripleButton(boolean tripleButton)
    {
    	this.buttonLayoutTriple = tripleButton;
    	
    	if (this.buttonLayoutTriple)
    	{
            LinearLayout buttonLayout = (LinearLayout)this.dialog.findViewById(R.id.buttonLayout);
            buttonLayout.setVisibility(View.GONE);   
            
            buttonLayout = (LinearLayout)this.dialog.findViewById(R.id.buttonLayoutTriple);
            buttonLayout.setVisibility(View.VISIBLE);   
    	}
    }

    public void setIcon(int iconid) 
    {
        ImageView icon = (ImageView)this.dialog.findViewById(R.id.icon);
        icon.setImageResource(iconid);
        icon.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the string resource through the stored context and delegates to the CharSequence
     * overload.
     */
    public void setTitle(int title) 
    {
        setTitle(this.context.getResources().getString(title));
    }

    public void setTitle(CharSequence title) 
    {
        RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(R.id.titleLayout);
        TextView titleTxt = (TextView) this.dialog.findViewById(R.id.title);

        titleLayout.setVisibility(View.VISIBLE);
        titleTxt.setText(title);
    }

    public void setMessage(int message) 
    {
        setMessage(this.context.getResources().getString(message));
    }

    public void setMessage(CharSequence message) {
        TextView messageTxt = (TextView)this.dialog.findViewById(R.id.message);
        messageTxt.setVisibility(View.VISIBLE);
        messageTxt.setText(message);
    }

    public void setPositiveButton(int resid, View.OnClickListener listener) 
    {
    	// Reads the flag now, so a later setTripleButton call does not move a button that is
    	// already set.
    	int ButtonId = this.buttonLayoutTriple ? R.id.positiveButtonTriple : R.id.positiveButton; 
        Button button = (Button)this.dialog.findViewById(ButtonId);
        button.setVisibility(View.VISIBLE);
        button.setText(resid);
        button.setOnClickListener(listener);
    }
    
    public void setNeutralButton(int resid, View.OnClickListener listener) 
    {
    	int ButtonId = this.buttonLayoutTriple ? R.id.neutralButtonTriple : R.id.neutralButton; 
        Button button = (Button)this.dialog.findViewById(ButtonId);
        button.setVisibility(View.VISIBLE);
        button.setText(resid);
        button.setOnClickListener(listener);
    }

    public void setNegativeButton(int resid, View.OnClickListener listener)
    {
    	int ButtonId = this.buttonLayoutTriple ? R.id.negativeButtonTriple : R.id.negativeButton; 
        Button button = (Button)this.dialog.findViewById(ButtonId);
        button.setVisibility(View.VISIBLE);
        button.setText(resid);
        button.setOnClickListener(listener);
    }

    public void show() 
    {
        this.dialog.show();
    }
    
    public void dismiss() 
    {
        this.dialog.dismiss();
    }
    
    /**
     * Unlike dismiss, the platform cancel also notifies any cancel listener before dismissing.
     */
    public void cancel() 
    {
        this.dialog.cancel();
    }
}
