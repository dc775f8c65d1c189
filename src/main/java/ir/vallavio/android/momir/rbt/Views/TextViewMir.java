/*
 * Text view that takes its typeface from the shared app instance, picked by the typeFace
 * attribute: 0 or absent gives the regular face, 1 gives the bold one, and any other value keeps
 * the default face. The one-argument constructor applies no typeface.
 */
package ir.vallavio.android.momir.rbt.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.vallavio.android.momir.rbt.config.AppController;

import ir.vallavio.android.momir.rbt.R;

public class TextViewMir extends AppCompatTextView {
    public TextViewMir(Context context) {
        super(context);
    }

    public TextViewMir(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context,attrs);
    }

    public TextViewMir(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context,attrs);
    }

    public void applyTypeface(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.typeFace);
        try {
            // The default of 0 makes the regular face apply whenever the attribute is left out of
            // the XML.
            switch (ta.getInt(R.styleable.typeFace_typeFace, 0)) {
                case 0:
                    setTypeface(AppController.getInstance().regularTypeface);
                    break;
                case 1:
                    setTypeface(AppController.getInstance().boldTypeface);
                    break;
            }
        } finally {
            ta.recycle();
        }

    }
};
