// The device runner (a stand-in for the phone): run by stubs/start as
// `mvn -q test -Dtest=Device -Ddevice.script=SCRIPT`. It starts the stand-in servers, points the app at them
// through the JVM's proxy settings, starts the manifest's launcher activity and plays the script's steps,
// printing the screen after each one. See the README for the steps.
import static org.robolectric.Shadows.shadowOf;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class Device {
	private final PrintStream out = System.out;
	private final List<Entry> stack = new ArrayList<Entry>();
	private Application app;
	public PayServer pay;
	public SsoServer sso;
	// intents for other apps (the installer, the dialer), which a phone would hand on
	public final List<Intent> outside = new ArrayList<Intent>();
	private String lastToast;
	// started services, one object a class until it stops itself
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;
	private static volatile boolean exited;

	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode = -1;
	}

	@Test
	public void run() throws Exception {
		String script = System.getProperty("device.script");
		if (script == null) {
			return;
		}
		watchExit();
		try {
			play(script);
		} finally {
			System.setSecurityManager(null);
		}
	}

	private void play(String script) throws Exception {
		boot();
		print();
		for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			step(line);
			if (exited) {
				out.println("== the process exited");
				return;
			}
			print();
		}
	}

	// Starts the servers and the launcher activity; tests drive the app through boot and step too.
	public void boot() throws Exception {
		pay = PayServer.start();
		sso = SsoServer.start();
		app = RuntimeEnvironment.getApplication();
		// the phone has an SD card: /sdcard is its external storage, here in Robolectric's folder
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File sd = android.os.Environment.getExternalStorageDirectory();
		org.robolectric.shadows.ShadowStatFs.registerStats(sd, 1 << 20, 1 << 19, 1 << 19);
		com.vallaBex.APConfig.downloadFilePath = new java.io.File(sd, "APPay/download").getPath();
		new java.io.File(com.vallaBex.APConfig.downloadFilePath).mkdirs();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		settle();
	}

	public void step(String line) throws Exception {
		step(line.trim().split("\\s+", 3));
		settle();
	}

	// System.exit would end the JVM: it is refused and the run ends after the step.
	@SuppressWarnings("removal")
	private static void watchExit() {
		try {
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(java.security.Permission p) {
				}

				public void checkExit(int status) {
					exited = true;
					throw new SecurityException("exit " + status);
				}
			});
		} catch (UnsupportedOperationException e) {
			// no exit guard on this JVM
		}
	}

	public String dialogMessage() {
		Dialog d = shownDialog();
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	public int depth() {
		return stack.size();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View v = id == 0 ? null : top().getWindow().getDecorView().findViewById(id);
		if (v == null && id != 0) {
			v = findIn(top().getWindow().getDecorView(), id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
		}
		return v;
	}

	// like findViewById, but also inside a tab's window
	private static View findIn(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findIn(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void step(String[] s) throws Exception {
		String cmd = s[0];
		if (cmd.equals("type")) {
			// {paycode}: the payment picture code PayServer made last, read off the picture for the user
			((EditText) find(s[1])).setText(s.length > 2 ? s[2].replace("{paycode}", String.valueOf(pay.lastVerifyCode())) : "");
		} else if (cmd.equals("click") || cmd.equals("check")) {
			find(s[1]).performClick();
		} else if (cmd.equals("touch")) {
			View v = find(s[1]);
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		} else if (cmd.equals("item")) {
			View v = find(s[1]);
			int n = Integer.parseInt(s[2]);
			if (v instanceof Spinner) {
				((Spinner) v).setSelection(n);
			} else if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				list.performItemClick(list.getAdapter().getView(n, null, (ViewGroup) list), n, list.getAdapter().getItemId(n));
			} else {
				v.getClass().getMethod("setCurrentItem", int.class).invoke(v, n);
			}
		} else if (cmd.equals("dialog")) {
			AlertDialog d = (AlertDialog) shownDialog();
			int which = s[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
					: s[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
			d.getButton(which).performClick();
		} else if (cmd.equals("menu")) {
			shadowOf(top()).clickMenuItem(Integer.parseInt(s[1]));
		} else if (cmd.equals("back")) {
			Dialog d = shownDialog();
			if (d != null) {
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (cmd.equals("wait")) {
			long ms = Long.parseLong(s[1]);
			for (long done = 0; done < ms; done += 50) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		} else if (cmd.equals("start")) {
			Intent intent = new Intent().setClassName(app, s[1].startsWith(".") ? app.getPackageName() + s[1] : s[1]);
			if (s.length > 2) {
				for (String kv : s[2].split("\\s+")) {
					int eq = kv.indexOf('=');
					intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
				}
			}
			launch(intent, null, -1);
		} else if (!cmd.equals("show")) {
			throw new IllegalArgumentException("unknown step " + cmd);
		}
	}

	// The newest showing dialog of the top activity (or of its current tab).
	public Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			android.content.Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			Activity a = (Activity) c;
			if (d.isShowing() && a != null && (a == top()
					|| top() instanceof TabActivity && a == ((TabActivity) top()).getCurrentActivity())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Unlike Android, the previous activity is stopped before the new one is created, and intent
	 * flags and launch modes are ignored, so every launch pushes a new entry. On a phone, the old
	 * activity stops only after the new one resumes, and flags such as FLAG_ACTIVITY_CLEAR_TOP can
	 * reuse or clear entries.
	 */
	private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
		Activity prev = top();
		if (prev != null && !prev.isFinishing()) {
			stack.get(stack.size() - 1).controller.pause().stop();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Entry e = new Entry();
		e.caller = caller;
		e.requestCode = requestCode;
		stack.add(e);
		e.controller = Robolectric.buildActivity(cls, intent).setup();
	}

	// Runs the main looper and follows what the app started or finished until nothing changes.
	private void settle() throws Exception {
		ShadowApplication sa = shadowOf(app);
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				Activity a = e.controller.get();
				// a tab's activity that finishes finishes its tab bar, as finishFromChild does
				if (a instanceof TabActivity && ((TabActivity) a).getCurrentActivity() != null
						&& ((TabActivity) a).getCurrentActivity().isFinishing() && !a.isFinishing()) {
					a.finish();
				}
				if (a.isFinishing() || a.isDestroyed()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					// The finished activity is destroyed before the one below restarts. Android
					// resumes the activity below first and only then stops and destroys the
					// finished one.
					if (!a.isDestroyed()) {
						e.controller.pause().stop().destroy();
					}
					if (e.caller != null && e.requestCode >= 0 && !e.caller.isDestroyed()) {
						// The result reaches the caller while it is still stopped, before its
						// restart. Android calls onActivityResult just before the caller's
						// onResume.
						ShadowActivity sa2 = shadowOf(a);
						deliver(e.caller, e.requestCode, sa2.getResultCode(), sa2.getResultIntent());
					}
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).controller.restart().resume();
					}
					changed = true;
				}
			}
			Intent next = sa.getNextStartedActivity();
			if (next != null) {
				ShadowActivity.IntentForResult r = sa.peekNextStartedActivityForResult();
				int requestCode = -1;
				if (r != null && r.intent == next) {
					sa.getNextStartedActivityForResult();
					requestCode = r.requestCode;
				}
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					Activity caller = top();
					if (caller instanceof TabActivity && ((TabActivity) caller).getCurrentActivity() != null) {
						caller = ((TabActivity) caller).getCurrentActivity();
					}
					launch(next, caller, requestCode);
				} else {
					out.println("intent: " + next.getAction() + " " + next.getData());
					outside.add(next);
				}
				changed = true;
			}
			// as a phone's window does, give the first focusable view the focus
			if (!stack.isEmpty() && !top().getWindow().getDecorView().hasFocus()) {
				top().getWindow().getDecorView().requestFocus(View.FOCUS_FORWARD);
			}
			for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
				ServiceController<? extends Service> running = it.next();
				// A service that stopped itself is destroyed at once. On Android, bound clients
				// would keep it alive.
				if (shadowOf(running.get()).isStoppedBySelf()) {
					running.destroy();
					it.remove();
				}
			}
			Intent service = sa.getNextStartedService();
			if (service != null) {
				String name = service.getComponent().getClassName();
				ServiceController<? extends Service> running = services.get(name);
				if (running == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
					running = Robolectric.buildService(cls, service).create();
					services.put(name, running);
				}
				// startId counts across every service started here, while Android numbers each
				// service's start requests from 1. Flags are always 0, so redelivery flags never
				// appear.
				running.get().onStartCommand(service, 0, ++startId);
				changed = true;
			}
		}
	}

	private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(caller, requestCode, resultCode, data);
	}

	private void print() {
		Activity a = top();
		out.println("== " + (a == null ? "(no activity)" : a.getClass().getName()));
		if (a != null) {
			printView(a.getWindow().getDecorView(), "  ");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(lastToast)) {
			out.println("  toast: " + toast);
		}
		lastToast = toast;
		ShadowToast.reset();
		Dialog d = shownDialog();
		if (d != null) {
			out.print("  dialog:");
			if (d instanceof AlertDialog) {
				ShadowAlertDialog sd = shadowOf((AlertDialog) d);
				out.print(" title=" + sd.getTitle() + " message=" + sd.getMessage());
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
						DialogInterface.BUTTON_NEUTRAL }) {
					View b = ((AlertDialog) d).getButton(which);
					if (b != null && b.getVisibility() == View.VISIBLE) {
						out.print(" [" + ((TextView) b).getText() + "]");
					}
				}
			}
			out.println();
			printView(d.getWindow().getDecorView(), "    ");
		}
	}

	private void printView(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() != View.NO_ID && v.getId() > 0
				&& app.getPackageName().equals(v.getResources().getResourcePackageName(v.getId()))) {
			out.println(indent + v.getResources().getResourceEntryName(v.getId()) + " " + v.getClass().getSimpleName()
					+ describe(v));
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			if (ad != null && !(v instanceof Spinner)) {
				for (int i = 0; i < ad.getCount(); i++) {
					out.println(indent + "  row " + i + ": " + texts(ad.getView(i, null, (ViewGroup) v)));
				}
			}
			return;
		}
		if (v instanceof ViewGroup && !v.getClass().getSimpleName().equals("WheelView")) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printView(g.getChildAt(i), indent);
			}
		}
	}

	private static String describe(View v) {
		if (v instanceof CompoundButton) {
			return " \"" + ((TextView) v).getText() + "\" " + (((CompoundButton) v).isChecked() ? "checked" : "unchecked");
		} else if (v instanceof TextView) {
			return " \"" + ((TextView) v).getText() + "\"";
		} else if (v instanceof ImageView) {
			// what it holds: a drawable of res/ by name, else a decoded picture's size
			Drawable d = ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
			int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
			if (d == null) {
				return " (empty)";
			} else if (res > 0) {
				return " " + v.getResources().getResourceEntryName(res);
			} else if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				return " bitmap " + b.getWidth() + "x" + b.getHeight();
			}
			return " (image)";
		} else if (v instanceof Spinner) {
			Object sel = ((Spinner) v).getSelectedItem();
			return " selected=" + sel;
		} else if (v instanceof ProgressBar) {
			return " " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
		} else if (v.getClass().getSimpleName().equals("WheelView")) {
			try {
				return " current=" + v.getClass().getMethod("getCurrentItem").invoke(v) + " items: " + texts(v);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		} else if (v.getClass().getSimpleName().equals("WebView")) {
			return " url=" + shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
		}
		return "";
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(" | ");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
