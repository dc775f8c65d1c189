package app.rbt.mobile.client.core;

import ir.vallavio.android.momir.rbt.R;

/**
 * The app's styleable attribute arrays that the custom views read.
 */
public class StyleableIds {

    /**
     * Index 0 label background, 1 padding, 2 to 5 bottom, left, right and top padding, 6 label
     * text appearance.
     */
    public static final int[] FloatLabeledEditText = R.styleable.FloatLabeledEditText;

    /**
     * Index 0 typeface: 0 regular, 1 bold.
     */
    public static final int[] typeFace = R.styleable.typeFace;
}
