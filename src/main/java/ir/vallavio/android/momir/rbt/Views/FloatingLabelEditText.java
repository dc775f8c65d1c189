/*
 * Wraps a single EditText child with a label TextView that floats above it and shows the field's
 * hint once text is entered. The constructors inflate the label and add it first, so it already
 * exists and has layout params when an EditText later arrives through addView. addView pushes the
 * EditText down by the label's height and passes it to setEditText, which copies the hint into the
 * label and installs listeners. Text changes drive setShowHint, which slides and fades the label
 * in or out. Focus changes drive animateLabel, which only dims a visible label to a third of its
 * opacity or brightens it back.
 */
package ir.vallavio.android.momir.rbt.Views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import app.util.DisplayUtils;

public class FloatingLabelEditText extends FrameLayout {

	/**
	 * Kept for styled attributes and dp conversion; each constructor assigns it before
	 * setAttributes because that method reads it.
	 */
	private Context context;

	private TextView label;

	private EditText editText;

	/**
	 * Layout width taken from the EditText's params and copied to the label so both span the same
	 * width; it can be a MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
	 */
	private int editTextWidth = 0;

	public FloatingLabelEditText(Context context) {
		super(context);
		this.context = context;
		setAttributes(null);
	}

	public FloatingLabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FloatingLabelEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setAttributes(attrs);
	}

	/**
	 * Only changes alpha and never visibility, so a hidden label stays hidden and setShowHint
	 * alone decides whether it appears. Gaining focus fades 0.33 to 1, losing focus fades 1 to
	 * 0.33.
	 */
	private void animateLabel(boolean hasFocus) {
		ObjectAnimator animator = null;

		if (hasFocus && label.getVisibility() == View.VISIBLE) {
			animator = ObjectAnimator.ofFloat(label, "alpha", .33f,
					1f);
		} else if (label.getVisibility() == View.VISIBLE) {
			animator = ObjectAnimator.ofFloat(label, "alpha", 1f, .33f);
		} else {
			return;
		}

		animator.start();
	}

	/**
	 * Inflates the label and applies the styled attributes. A nonzero floatLabelPadding sets one
	 * padding for all sides and overrides the per-side values.
	 */
	private void setAttributes(AttributeSet attributeSet) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		label = (TextView) layoutInflater.inflate(
				R.layout.floatinghint_edittext, this, false);
		TypedArray attributes = context
				.obtainStyledAttributes(attributeSet, R.styleable.FloatLabeledEditText);

		int padding = attributes.getDimensionPixelSize(R.styleable.FloatLabeledEditText_floatLabelPadding, 0);

		// Default left padding of 2dp in pixels; for example, at density 2.0 this is 4px.
		int defaultHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		int paddingLeft = attributes.getDimensionPixelSize(R.styleable.FloatLabeledEditText_floatLabelPaddingLeft,
				defaultHorizontalPadding);
		int paddingTop = attributes.getDimensionPixelSize(R.styleable.FloatLabeledEditText_floatLabelPaddingTop, 0);
		int paddingRight = attributes.getDimensionPixelSize(R.styleable.FloatLabeledEditText_floatLabelPaddingRight, 0);
		int paddingBottom = attributes.getDimensionPixelSize(R.styleable.FloatLabeledEditText_floatLabelPaddingBottom, 0);

		Drawable hintBackground = attributes.getDrawable(R.styleable.FloatLabeledEditText_floatLabelBackground);

		if (padding != 0) {
			label.setPadding(padding, padding, padding, padding);
		} else {
			label.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
		}

		if (hintBackground != null) {
			setHintBackground(hintBackground);
		}

		int hintTextAppearance = attributes.getResourceId(R.styleable.FloatLabeledEditText_floatLabelTextAppearance,
				android.R.style.TextAppearance_Small);
		label.setTextAppearance(context, hintTextAppearance);

		// Starts hidden; setEditText shows it at once if the field already holds text.
		label.setVisibility(View.INVISIBLE);

		// This two-size overload reaches the overridden addView below, where a non-EditText child
		// passes straight through.
		addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		attributes.recycle();
	}

	/**
	 * Called once, from addView. It replaces the EditText's padding with zero sides and 10dp top
	 * and bottom.
	 */
	private void setEditText(EditText editText) {
		this.editText = editText;
		this.editText.setTypeface(AppController.getInstance().regularTypeface);
		int topPadding = DisplayUtils.dpToPx(context, 10);
		this.editText.setPadding(0, topPadding, 0, topPadding);

		this.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the label and non-empty text shows it; setShowHint does nothing
				// when the label is already in the requested state, so each keystroke does not
				// restart the animation.
				setShowHint(!TextUtils.isEmpty(s));
			}
		});

		this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				animateLabel(hasFocus);
			}
		});

		// Copies the hint only at attach time; later hint changes must go through setHint to keep
		// both in step.
		label.setText(this.editText.getHint());

		if (!TextUtils.isEmpty(this.editText.getText())) {
			label.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void setHintBackground(Drawable hintBackground) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			label.setBackground(hintBackground);
		} else {
			label.setBackgroundDrawable(hintBackground);
		}
	}

	/**
	 * Builds an animation only on a real transition. Hiding slides the label from 0 down to
	 * height/8 while fading 1 to 0. Showing slides back from height/8 to 0 and fades to 1 if
	 * focused, or to 0.33 if not, matching animateLabel's dimmed level. For example, a 40px label
	 * moves 5px.
	 */
	private void setShowHint(final boolean show) {
		AnimatorSet set = null;

		if (label.getVisibility() == View.VISIBLE && !show) {
			set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(label, "translationY",
					0, label.getHeight() / 8), ObjectAnimator.ofFloat(label,
					"alpha", 1, 0));

		} else if (label.getVisibility() != View.VISIBLE && show) {
			set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(label, "translationY", label.getHeight() / 8, 0),
					editText.isFocused() ? ObjectAnimator.ofFloat(label, "alpha", .0f, 1f)
							: ObjectAnimator.ofFloat(label, "alpha", .0f,
									.33f));

		}

		if (set != null) {
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The final state is applied only at the end; INVISIBLE rather than GONE keeps
					// the label's space, so the EditText's top margin stays valid.
					label.setVisibility(show ? View.VISIBLE
							: View.INVISIBLE);
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// Made visible at the start even when hiding, so the fade-in is seen rather
					// than popping in at the end.
					label.setVisibility(View.VISIBLE);
				}
			});
			set.start();
		}
	}

	/**
	 * Final, so every child added from layout XML or code passes through this check. A second
	 * EditText throws.
	 */
	@Override
	public final void addView(View child, int index,
                              ViewGroup.LayoutParams params) {
		if (child instanceof EditText) {
			if (editText != null) {
				throw new IllegalArgumentException(
						"Can only have one Edittext subview");
			} else {
				FrameLayout.LayoutParams modifiedParams = new FrameLayout.LayoutParams(
						params);
				modifiedParams.gravity = Gravity.BOTTOM;
				// Reserves the label's text size plus its vertical padding above the field; for
				// example, 14px text with 2px top and bottom padding gives an 18px margin.
				modifiedParams.topMargin = (int) (label.getTextSize()
						+ label.getPaddingBottom() + label.getPaddingTop());
				editTextWidth = modifiedParams.width;
				params = modifiedParams;
				setEditText((EditText) child);
				// The label's params exist here because setAttributes added the label before any
				// child could arrive.
				label.getLayoutParams().width = editTextWidth;
				label.setTypeface(AppController.getInstance().regularTypeface);
			}
		}

		super.addView(child, index, params);
	}

	public EditText getEditText() {
		return editText;
	}

	public CharSequence getHint() {
		return label.getText();
	}

	/**
	 * Needs the EditText child to be attached first, since editText is null until addView has run.
	 */
	public void setHint(String hint) {
		editText.setHint(hint);
		label.setText(hint);
	}

}
