// Robolectric replaces TabActivity, ActivityGroup, TabHost and TabSpec with shadows that keep tab specs
// but start no tab content. These empty shadows (named in robolectric.properties) let the real
// framework code run, and RealLocalActivityManager starts each tab's activity with Robolectric, so the
// tab's screen is created and shown inside the tab bar as on a phone.
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.app.TabActivity;
import android.widget.TabHost;

/**
 * Robolectric shadows that let the framework's tab code run, with tab activities driven through
 * ActivityControllers and only the current one resumed.
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
		@RealObject
		private TabActivity tabActivity;

		// the focused view of the window, a tab's included
		@Implementation
		protected View getCurrentFocus() {
			return tabActivity.getWindow().getDecorView().findFocus();
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class RealLocalActivityManager {
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			if (currentId != null && !currentId.equals(id) && resumed) {
				children.get(currentId).pause();
				resumed = false;
			}
			// An id already started keeps its activity and ignores the new intent, whereas
			// Android's LocalActivityManager may deliver a changed intent or relaunch the
			// activity.
			ActivityController<? extends Activity> c = children.get(id);
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				children.put(id, c);
			}
			currentId = id;
			if (!resumed) {
				c.resume();
				resumed = true;
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		/**
		 * Child state is neither restored nor saved in this shadow, unlike Android's
		 * LocalActivityManager.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			if (currentId != null && !resumed) {
				children.get(currentId).resume();
				resumed = true;
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (currentId != null && resumed) {
				children.get(currentId).pause();
				resumed = false;
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (ActivityController<? extends Activity> c : children.values()) {
				c.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : children.values()) {
				c.destroy();
			}
			children.clear();
		}
	}
}
