/*
 * Tests the floating label edit text. The container's first child is a label copied from the edit
 * text's hint. The label is hidden while the field is empty, shown at 0.33 alpha when there is
 * text but no focus, and at full alpha when the field is focused. Some checks use the registration
 * dialog layout; others build the view in code to check layout params, prefilled text and the
 * one-edit-text limit. The dialog's text views must take the app's bold and regular typefaces.
 */
package ir.vallavio.android.momir.rbt.Views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import static ir.vallavio.android.momir.rbt.AppTestSupport.idle;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FloatingLabelEditTextTest {

    private static View registrationForm() {
        // The layout is inflated with no parent and attached to no window, so focus cannot be
        // tested on it until it is set as an activity's content.
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_registration, null);
    }

    @Test
    public void registrationFormLabelsFollowTextAndTakeTheAppFonts() {
        View form = registrationForm();
        FloatingLabelEditText field = form.findViewById(R.id.dialog_registration_float_edit_user_name);
        EditText number = form.findViewById(R.id.dialog_registration_login_edit_user_name);
        // The label is always child 0, ahead of the edit text that the layout adds.
        TextView label = (TextView) field.getChildAt(0);
        assertEquals(number.getHint().toString(), label.getText().toString());
        assertEquals(View.INVISIBLE, label.getVisibility());

        number.setText("912");
        // Half a second lets the show or hide animation finish before visibility and alpha are
        // read.
        idle(500);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(.33f, label.getAlpha(), 0.01f);
        number.setText("");
        idle(500);
        assertEquals(View.INVISIBLE, label.getVisibility());

        AppController app = AppController.getInstance();
        // The title is the second child of the form's first group and must use the bold typeface,
        // while the other texts use the regular one.
        TextViewMir title = (TextViewMir) ((ViewGroup) ((ViewGroup) form).getChildAt(0)).getChildAt(1);
        assertSame(app.boldTypeface, title.getTypeface());
        assertSame(app.regularTypeface, ((TextView) form.findViewById(R.id.dialog_registration_title_plz_wait)).getTypeface());
        assertSame(app.regularTypeface, number.getTypeface());
    }

    @Test
    public void labelFollowsFocusAndHintAndShowsAtOnceForPrefilledText() {
        View form = registrationForm();
        // Attaching the form to an activity window lets requestFocus take effect.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(form);
        FloatingLabelEditText field = form.findViewById(R.id.dialog_registration_float_edit_user_name);
        EditText number = field.getEditText();
        TextView label = (TextView) field.getChildAt(0);
        number.setText("912");
        idle(500);
        number.requestFocus();
        idle(500);
        assertEquals(1f, label.getAlpha(), 0.01f);
        // The pin field starts hidden. Making it visible lets its edit text take focus from the
        // number field, which drops the label back to 0.33.
        form.findViewById(R.id.dialog_registration_float_edit_pin_code).setVisibility(View.VISIBLE);
        form.findViewById(R.id.dialog_registration_login_edit_pin_code).requestFocus();
        idle(500);
        assertEquals(.33f, label.getAlpha(), 0.01f);
        // setHint updates the label, the edit text and the container's own hint together.
        field.setHint("شماره");
        assertEquals("شماره", label.getText().toString());
        assertEquals("شماره", number.getHint().toString());
        assertEquals("شماره", field.getHint().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) number.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        // The edit text sits at the bottom, with a top margin equal to the label's height: text
        // size plus top and bottom padding, cast to int. For example, 14.0 + 4 + 4 gives 22.
        assertEquals((int) (label.getTextSize() + label.getPaddingTop() + label.getPaddingBottom()), params.topMargin);

        Context context = RuntimeEnvironment.getApplication();
        // When the added edit text already holds text, the label is visible at once, without
        // idling for an animation.
        FloatingLabelEditText prefilled = new FloatingLabelEditText(context, Robolectric.buildAttributeSet().build());
        EditText text = new EditText(context);
        text.setText("0912");
        prefilled.addView(text, new ViewGroup.LayoutParams(-1, -2));
        assertEquals(View.VISIBLE, prefilled.getChildAt(0).getVisibility());
        // A second EditText is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> prefilled.addView(new EditText(context)));
        // The constructor without an attribute set also works, and an empty edit text leaves the
        // label hidden.
        FloatingLabelEditText plain = new FloatingLabelEditText(context);
        plain.addView(new EditText(context));
        assertEquals(View.INVISIBLE, plain.getChildAt(0).getVisibility());
    }
}
