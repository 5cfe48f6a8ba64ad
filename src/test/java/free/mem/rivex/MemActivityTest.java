/*
 * Checks that the app's launcher entry opens MemActivity with its four game buttons, and that a
 * game button starts Examples with the shared example and level fields set from saved progress.
 */
package free.mem.rivex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemActivityTest {

	private MemActivity openMenu() throws Exception {
		// The launcher activity is looked up by the MAIN action and LAUNCHER category in this
		// package, so the test fails if the manifest sends the launcher elsewhere.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), launch).setup().get();
		return (MemActivity) activity;
	}

	@Test
	public void launcherOpensTheMenu() throws Exception {
		MemActivity menu = openMenu();
		assertEquals("Dominoes", ((Button) menu.findViewById(R.id.Domino)).getText().toString());
		assertEquals("Sticks", ((Button) menu.findViewById(R.id.Sticks)).getText().toString());
		assertEquals("Balls", ((Button) menu.findViewById(R.id.Balls)).getText().toString());
		assertEquals("Mixed", ((Button) menu.findViewById(R.id.Mixed)).getText().toString());
	}

	@Test
	public void choosingAGameStartsItAtItsSavedLevelOrLevelOne() throws Exception {
		ScoreModel scoreModel = new ScoreModel(RuntimeEnvironment.getApplication(), null);
		// Sticks (example 2) get a saved level 3 before the menu opens; balls (3) have no row.
		scoreModel.add(2, 3, 100);
		scoreModel.close();
		MemActivity menu = openMenu();

		menu.findViewById(R.id.Sticks).performClick();
		assertEquals(Examples.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, MemActivity.example);
		// With no saved row, getLevel gives 1 for balls.
		assertEquals(3, MemActivity.level);

		menu.findViewById(R.id.Balls).performClick();
		assertEquals(Examples.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, MemActivity.example);
		assertEquals(1, MemActivity.level);
	}
}
