/*
 * Checks that the PowerCreatorFragment, opened inside SbMainActivity after sign-in, marks each
 * step with a check or a blank icon according to two values put in the default SharedPreferences.
 * The private flow is run twice, once with default resources and once with the landscape
 * qualifier. The recursive find helper locates rows by their exact text, both for waiting until
 * the screen has drawn and for the checks that follow.
 */
package com.calnorel.pcp;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.pcp.PowerCreatorFragment;
import com.calnorel.ui.recents.RecentsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PowerCreatorTest {

    /**
     * JUnit applies this rule around each test, and its signIn gives the account the main screen
     * starts with.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Depth-first search of the view tree that returns the first TextView whose text equals the
     * given text exactly, checking a view before its children.
     */
    private static TextView find(View view, CharSequence text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null means no match anywhere in this subtree, which the waits below read as "not shown
        // yet".
        return null;
    }

    /** Two decks made: the first step is checked, the second not, on the screen the main screen hosts. */
    private void showsStatusFromPreferences() {
        rule.signIn("pat@example.com", "secret1", "Pat", "Ray");
        // commit() writes synchronously, so both values are stored before the activity is built on
        // the next line and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("VIP_PROGRAM_ELIGIBLE", true).putInt("VIP_ELIGIBLE_COUNT", 2).commit();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // the main screen settles on its first screen before another one replaces it
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof RecentsFragment);
        // Swaps the content area to the PowerCreatorFragment, titled with its string resource.
        main.replaceFragment(new NavigationItem(PowerCreatorFragment.class, main.getString(R.string.powercreator)));
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof PowerCreatorFragment);
        // Looked up only after the wait above, so the cast-free reference is the
        // PowerCreatorFragment and not the first screen.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // The heading is waited for because the fragment's rows may appear after it is attached;
        // the lookups below would otherwise find nothing.
        StubServerRule.waitFor(() -> find(fragment.getView(), main.getString(R.string.pcp_heading2)) != null);

        TextView twoPieces = find(fragment.getView(), "Create two pieces of content");
        TextView spreadLove = find(fragment.getView(), "Spread the love");
        assertNotNull(twoPieces);
        // Each getDrawable call returns a new Drawable, but drawables from the same resource share
        // one ConstantState, so comparing states tells which icon is shown; index 0 is the left
        // compound drawable.
        assertEquals(drawable(R.drawable.ic_pcp_check).getConstantState(), twoPieces.getCompoundDrawables()[0].getConstantState());
        assertEquals(drawable(R.drawable.ic_pcp_blank).getConstantState(), spreadLove.getCompoundDrawables()[0].getConstantState());
    }

    /**
     * Loads the drawable from the application's resources, giving a reference state to compare row
     * icons against.
     */
    private static Drawable drawable(int id) {
        return RuntimeEnvironment.getApplication().getResources().getDrawable(id);
    }

    @Test
    public void portrait() {
        showsStatusFromPreferences();
    }

    /**
     * The "land" qualifier runs the same flow with landscape resources, so a layout that differs
     * by orientation is checked too.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscape() {
        showsStatusFromPreferences();
    }
}
