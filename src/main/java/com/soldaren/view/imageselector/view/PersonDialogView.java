/*
 * Builds a wrap-content panel from the person dialog layout with two optional text labels. A tap
 * on the first label calls onetext and a tap on the second calls twotext, so setPersonListener
 * must run before either label can be tapped.
 */
package com.soldaren.view.imageselector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.R;

public class PersonDialogView extends LinearLayout {
    /**
     * Stays null until setPersonListener runs. The click handlers read it when a tap happens, not
     * when the view is built.
     */
    private IPersonListener listener;

    public PersonDialogView(Context context) {
        this(context, null, null, null);
    }

    public PersonDialogView(Context context, String title, String text1, String text2) {
        super(context);
        View perasonDialogView = LayoutInflater.from(context).inflate(R.layout.view_component_person_dialog_layout, null);
        TextView text1TextView = (TextView) perasonDialogView.findViewById(R.id.text1);
        // A null label text keeps the layout's own text and attaches no click handler. The
        // one-argument constructor does this for both labels.
        if(text1 != null) {
            text1TextView.setText(text1);
            text1TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    listener.onetext();
                }
            });
        }
        TextView text2TextView = (TextView) perasonDialogView.findViewById(R.id.text2);
        if(text2 != null) {
            text2TextView.setText(text2);
            text2TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    listener.twotext();
                }
            });
        }
        addView(perasonDialogView);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPersonListener(IPersonListener listener) {
        this.listener = listener;
    }

    public interface IPersonListener {
        void onetext();
        void twotext();
    }
}
