package com.ralnetra.haoyun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralnetra.haoyun.util.FirstRunUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: finds what a user sees on a screen, and walks the home menu as a user does.
 */
public final class Screens {

	private Screens() {
	}

	/** The first view under view that shows exactly text, or null. */
	public static View byText(View view, String text) {
		// TextView.class also matches its subclasses, such as buttons.
		return byText(view, text, TextView.class);
	}

	/** The first view of that type under view that shows exactly text, or null. */
	public static <T extends TextView> T byText(View view, String text, Class<T> type) {
		// Depth-first, the view itself before its children, and only on the whole text, never a
		// part of it.
		if (type.isInstance(view) && text.equals(((TextView) view).getText().toString())) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = byText(((ViewGroup) view).getChildAt(i), text, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a menu icon of the home screen (its help already seen) and returns where it leads. */
	public static Intent tapHomeMenu(int icon) {
		// Without this the home help dialog would show over the menu on a first run.
		FirstRunUtils.alreadyRun(RuntimeEnvironment.getApplication(), FirstRunUtils.ACTIVITY_MAIN);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Gallery menu = (Gallery) home.findViewById(R.id.menu_gallery);
		int position = 0;
		// No bound: icon must be one of the menu's item ids.
		while (menu.getAdapter().getItemId(position) != icon) {
			position++;
		}
		// icon is passed as the item id; the loop stopped where the adapter's id equals it.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, icon);
		return shadowOf(home).getNextStartedActivity();
	}
}
