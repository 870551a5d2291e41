package welroren.directdesktop;

import static org.junit.jupiter.api.Assertions.*;

import com.ms.dll.DllLib;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import palm.conduit.Handheld;
import palm.conduit.SyncProperties;
import welroren.chew.Channel;
import welroren.chew.ChannelManager;
import welroren.chew.Document;
import welroren.core.Connection;
import welroren.core.CoreUtils;
import welroren.core.Install;
import welroren.core.Performer;
import welroren.core.Preferences;
import welroren.pilot.LocalSync;
import welroren.util.Hashtable;
import welroren.win32.Application;
import welroren.win32.ListView;
import welroren.win32.ResourceFile;
import welroren.win32.Window;
import welroren.win32.WindowMessage;
import welroren.win32.Windows;

/** The Desktop: its start as installed, then the main window behind the evaluation check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DesktopTest {
	static File dir;
	/**
	 * Absolute, since it goes into a registry file and a second process.
	 */
	static String pilotDir, appDir = new File(System.getProperty("welroren.appDir")).getAbsolutePath();
	static Desktop desktop;

	/** A Palm folder with two users and their folders; Ada has a channel. */
	static void makePalmFolder() throws Exception {
		pilotDir = new File(dir, "palm").getPath();
		ByteArrayOutputStream users = new ByteArrayOutputStream();
		String[][] entries = { { "Ada", "Ada1" }, { "Bob", "Bob2" } };
		for (int i = 0; i < entries.length; i++) {
			// Each entry is a four-byte user id (Ada 1, Bob 2), then the user name and its folder,
			// each after a one-byte length.
			users.write(new byte[] { (byte)(i + 1), 0, 0, 0 });
			new File(pilotDir, entries[i][1]).mkdirs();
			for (String s : entries[i]) {
				users.write(s.length());
				users.write(s.getBytes());
			}
		}
		Files.write(new File(pilotDir + "\\users.dat").toPath(), users.toByteArray());
	}

	static String writeSub(String title, String more) throws Exception {
		File sub = new File(dir, title + ".SUB");
		Files.write(sub.toPath(), ("( { title = " + title + "; url = \"http://127.0.0.1/" + title + "/\"; depth = 1; }" + more + " )").getBytes());
		return sub.getPath();
	}

	@BeforeAll
	static void behindTheCheck() throws Exception {
		dir = Files.createTempDirectory("desktop").toFile();
		makePalmFolder();
		CoreUtils.initArgs(new String[] { "-appDir", appDir, "-pilotDir", pilotDir });
		// Ada is the current user, so setupUserInfo starts with her.
		CoreUtils.setRegistry(CoreUtils.appReg(), "CurrentUser", "Ada");
		Hashtable h = new Hashtable();
		h.put(Channel.TITLE_KEY, "Ada's News");
		h.put(Channel.URL_KEY, "http://127.0.0.1/news/");
		new File(pilotDir + "\\Ada1\\WelroRen").mkdirs();
		ChannelManager cm = new ChannelManager(pilotDir + "\\Ada1\\WelroRen");
		// Ada starts with one channel; Bob has none.
		cm.addChannel(Channel.channelFromHashtable(h));
		cm.save();

		// the Desktop object without its constructor, registered as the Application, then what the constructor does after the check
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		desktop = (Desktop)((sun.misc.Unsafe)unsafe.get(null)).allocateInstance(Desktop.class);
		Field apps = Application.class.getDeclaredField("groupToApp");
		apps.setAccessible(true);
		((java.util.Hashtable)apps.get(null)).put(Thread.currentThread().getThreadGroup(), desktop);
		// No arguments, so there is no file to hand over.
		Desktop.initArgs = new String[0];
		Method setup = Desktop.class.getDeclaredMethod("setupUserInfo");
		setup.setAccessible(true);
		setup.invoke(desktop);
		Install.runFirstInstallIfNecessary();
		ListView.InitCommonControls();
		Performer.init();
		desktop.mainWindow = new DesktopDialog();
		desktop.mainWindow.mainFrame(true);
		desktop.mainWindow.create();
		desktop.mainWindow.center(null);
		desktop.mainWindow.show();
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Only the hotsync test creates the conduit connection, so it may be null.
		if (desktop.conduitConnection != null)
			desktop.conduitConnection.destroy();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps on another thread, as a person would act, while this thread runs what waits for them. */
	static void acting(Steps steps, Steps meanwhile) throws Exception {
		// An array lets the lambda keep the failure; it is thrown after join so the test fails.
		Throwable[] failed = new Throwable[1];
		Thread person = new Thread(() -> {
			try {
				steps.run();
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		person.start();
		// The windows were created on this thread, so whatever waits on their messages must run
		// here.
		meanwhile.run();
		person.join();
		if (failed[0] != null)
			throw new Exception(failed[0]);
	}

	/** The steps while the Desktop's message loop runs; the loop ends when they do. */
	static void whileRunning(Steps steps) throws Exception {
		acting(() -> {
			try {
				steps.run();
			} finally {
				// Exit in finally, so the loop ends even when a step fails; otherwise run would
				// never return and join would hang.
				desktop.exit();
			}
		}, desktop::run);
	}

	static String text(int hwnd) {
		StringBuffer b = new StringBuffer(256);
		Windows.GetWindowText(hwnd, b, 256);
		return b.toString();
	}

	/** The active dialog once one holding that control is shown. */
	static int dialogWith(int id) throws InterruptedException {
		// Tries for up to 500 × 10 ms = 5 s.
		for (int i = 0; i < 500; i++) {
			int active = Windows.GetActiveWindow();
			if (active != 0 && Windows.GetDlgItem(active, id) != 0)
				return active;
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog with control " + id);
	}

	static void click(int dlg, int id) {
		// Posted, not sent, so the person's thread never blocks on the window's thread.
		Windows.PostMessage(Windows.GetDlgItem(dlg, id), 0xF5, 0, 0); // BM_CLICK
	}

	static void pick(int dlg, int id, String item) {
		int combo = Windows.GetDlgItem(dlg, id);
		// Setting the selection tells the dialog nothing, so CBN_SELCHANGE is posted as a person's
		// pick would send it.
		Windows.PostMessage(combo, Windows.CB_SETCURSEL, Windows.SendMessage(combo, Windows.CB_FINDSTRING, -1, item), 0);
		Windows.PostMessage(dlg, Windows.WM_COMMAND, Windows.MAKELPARAM(id, Windows.CBN_SELCHANGE), combo);
	}

	static void type(int dlg, int id, String text) {
		// The text lives in global memory, since the message is handled after PostMessage returns.
		Windows.PostMessage(Windows.GetDlgItem(dlg, id), 0x000C, 0, DllLib.stringToHGlobalUni(text)); // WM_SETTEXT
	}

	/** Waits until the condition holds, on the person's thread. */
	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Gives up after about 5 s and fails on the last check.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	static boolean enabled(int hwnd) {
		return (Windows.GetWindowLong(hwnd, Windows.GWL_STYLE) & 0x08000000) == 0; // WS_DISABLED
	}

	static int channels(String userDir) throws Exception {
		return new ChannelManager(pilotDir + "\\" + userDir + "\\WelroRen").channels().count();
	}

	@Test
	@Order(1)
	void startsAsInstalledThenExpires() throws Exception {
		// The second process reads its registry from this file: the app's home and the Palm path.
		File registry = new File(dir, "registry.properties");
		try (FileOutputStream out = new FileOutputStream(registry)) {
			java.util.Properties p = new java.util.Properties();
			p.setProperty("3\\Software\\WelroRen\\Home", appDir);
			p.setProperty("3\\Software\\U.S. Robotics\\Pilot Desktop\\Core\\Path", pilotDir);
			p.store(out, null);
		}
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + "/bin/java");
		// An agent given to this JVM runs in the child as well.
		for (String arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (arg.startsWith("-javaagent"))
				command.add(arg);
		// With the console property the child prints its dialogs and takes clicks on standard
		// input, as the rest of this test uses.
		Collections.addAll(command, "-Dwelroren.registry=" + registry, "-Dwelroren.console=true", "-cp", System.getProperty("java.class.path"),
				Desktop.class.getName());
		Process first = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream()));
		StringBuilder shown = new StringBuilder();
		String line;
		// If the output ends before the expiry message, line is null and what was shown becomes
		// the failure message.
		while ((line = out.readLine()) != null && !line.contains("has expired"))
			shown.append(line).append('\n');
		assertNotNull(line, shown.toString());
		// While the expiry message is up, the first instance already holds both ports.
		for (int port : new int[] { 12343, 12342 })
			assertThrows(java.net.BindException.class, () -> new ServerSocket(port).close());

		// The SUB path becomes the second instance's argument, to be handed over.
		command.add(writeSub("Handed", ""));
		Process second = new ProcessBuilder(command).redirectErrorStream(true).start();
		assertTrue(new String(second.getInputStream().readAllBytes()).contains("Already running"));
		// The second instance hands over and exits with 0.
		assertEquals(0, second.waitFor());

		first.getOutputStream().write("click 6\n".getBytes()); // Yes, visit the website
		first.getOutputStream().flush();
		StringBuilder rest = new StringBuilder();
		while ((line = out.readLine()) != null)
			rest.append(line).append('\n');
		assertTrue(rest.toString().contains("[shell] open http://www.vendor.example/"), rest.toString());
		assertEquals(0, first.waitFor());
		// The evaluation has expired, so the main window is never shown.
		assertFalse(rest.toString().contains("WelroRen Desktop\n"), "the main window was shown");
	}

	@Test
	@Order(2)
	void mainWindowShowsTheUsersAndTheCurrentUsersChannels() throws Exception {
		DesktopDialog w = desktop.mainWindow;
		assertEquals("Ada", w.userCombo.getText());
		assertEquals(1, w.channelList.itemCount());
		whileRunning(() -> {
			pick(w.getHandle(), DesktopDialog.USER_COMBO, "Bob");
			await(() -> "Bob".equals(Desktop.currentUser()));
			await(() -> w.channelList.itemCount() == 0);
			pick(w.getHandle(), DesktopDialog.USER_COMBO, "Ada");
			await(() -> w.channelList.itemCount() == 1);
		});
		// Switching back is kept as CurrentUser in the registry.
		assertEquals("Ada", CoreUtils.getRegistry(CoreUtils.appReg(), "CurrentUser", ""));
	}

	@Test
	@Order(3)
	void importsASubForTheUserPickedInUpdateDialog() throws Exception {
		// The second entry's depth is no number, so only one channel reaches Bob.
		String sub = writeSub("Imported", ", { title = Broken; url = \"http://127.0.0.1/b/\"; depth = deep; }");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Messages go to standard output, so it is captured and put back in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			acting(() -> {
				int dlg = dialogWith(UpdateDialog.USER_COMBO);
				pick(dlg, UpdateDialog.USER_COMBO, "Bob");
				click(dlg, 1);
			}, () -> new UpdateDialog(desktop.mainWindow, desktop.mainWindow.resourceFile(), sub));
		} finally {
			System.setOut(stdout);
		}
		assertEquals(1, channels("Bob2"));
		// the broken one: the marketing message, whose default answer visits the website
		assertTrue(printed.toString().contains("could not be imported"), printed.toString());
		assertTrue(printed.toString().contains("[shell] open http://www.vendor.example/"), printed.toString());
		// The import makes Bob the current user; Ada is put back for the later tests.
		assertEquals("Bob", Desktop.currentUser());
		Desktop.setCurrentUser("Ada");
	}

	@Test
	@Order(4)
	void aSubImportedForAUserIsFetchedByItsNextHotSync() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", ex -> {
			byte[] page = "<html><head><title>Café © News</title></head><body><p>Hello handheld</p></body></html>".getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		site.start();
		File sub = new File(dir, "Cafe.SUB");
		// Written in Cp1252, so the é in the title is read from a Windows-encoded file.
		Files.write(sub.toPath(), ("( { title = \"Café News\"; url = \"http://127.0.0.1:" + site.getAddress().getPort() + "/\"; depth = 1; } )").getBytes("Cp1252"));
		try {
			acting(() -> {
				int dlg = dialogWith(UpdateDialog.USER_COMBO);
				pick(dlg, UpdateDialog.USER_COMBO, "Bob");
				click(dlg, 1);
			}, () -> new UpdateDialog(desktop.mainWindow, desktop.mainWindow.resourceFile(), sub.getPath()));
			// Emptied so only this sync's records are counted.
			Handheld.databases.clear();
			SyncProperties props = new SyncProperties();
			props.pathName = pilotDir + "/Bob2/WelroRen/"; // as the HotSync Manager names the user's folder
			new LocalSync().open(props);
		} finally {
			site.stop(0);
			Desktop.setCurrentUser("Ada");
		}
		// Index 1: Bob's second channel, after the one imported before.
		Channel synced = (Channel)new ChannelManager(pilotDir + "\\Bob2\\WelroRen").channels().elementAt(1);
		assertEquals("Café News", synced.title());
		assertTrue(synced.fetched());
		assertEquals(2, Handheld.database("BombSightClusterDB").records.size());
		String titles = "";
		for (Handheld.Rec r : Handheld.database("BombSightDocumentDB").records) {
			Document d = new Document();
			d.readData(new DataInputStream(new ByteArrayInputStream(r.data)));
			titles += d.title() + "; ";
		}
		// The page title comes back through the document records with its non-ASCII characters.
		assertTrue(titles.contains("Café © News; "), titles);
	}

	@Test
	@Order(5)
	void prefsDialogSavesTheProxyAndAsksAboutOneThatDoesNotAnswer() throws Exception {
		// It never accepts; a backlog of one is enough to answer the check in the first round.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = proxy.getLocalPort();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			// The round is in an array so the lambda can read it: a listening proxy first, a
			// closed one second.
			for (int[] round = { 0 }; round[0] < 2; round[0]++) {
				whileRunning(() -> {
					desktop.mainWindow.postMessage(Windows.WM_COMMAND, DesktopDialog.PREFS_BUTTON, 0);
					int dlg = dialogWith(PrefsDialog.HOST_FIELD);
					type(dlg, PrefsDialog.HOST_FIELD, "127.0.0.1");
					type(dlg, PrefsDialog.PORT_FIELD, "" + port);
					// Only in the first round: the box keeps its state and PROXY_USES_AUTH must
					// end as TRUE.
					if (round[0] == 0)
						click(dlg, PrefsDialog.USE_PROXY_AUTH);
					type(dlg, PrefsDialog.PROXY_USER_FIELD, "ada");
					type(dlg, PrefsDialog.PROXY_PASSWORD_FIELD, "secret");
					click(dlg, 1);
					await(() -> Windows.GetActiveWindow() != dlg);
				});
				// The warning appears only in the round where nothing listens.
				assertEquals(round[0] == 1, printed.toString().contains("is not a valid proxy"), printed.toString());
				// Rereading from disk proves the dialog saved the values.
				Preferences.resetPreferences();
				assertEquals("" + port, Preferences.valueForKey("PROXY_PORT"));
				proxy.close(); // nothing answers there now
			}
		} finally {
			System.setOut(stdout);
		}
		assertEquals("127.0.0.1", Preferences.valueForKey("PROXY_HOST"));
		assertEquals("ada", Preferences.valueForKey("PROXY_NAME"));
		assertEquals("secret", Preferences.valueForKey("PROXY_PASSWORD"));
		assertEquals("TRUE", Preferences.valueForKey("PROXY_USES_AUTH"));
	}

	@Test
	@Order(6)
	void bulletinComesThroughTheProxy() throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		List<String> asked = Collections.synchronizedList(new ArrayList<>());
		proxy.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			// 5 is the bulletin version kept afterwards; 7 equals the stored channels version, so
			// that button stays disabled.
			byte[] motd = "5 2 http://127.0.0.1/software 7 http://127.0.0.1/channels Read all about it.".getBytes();
			ex.sendResponseHeaders(200, motd.length);
			ex.getResponseBody().write(motd);
			ex.close();
		});
		proxy.start();
		Preferences.setValueForKey("PROXY_HOST", "127.0.0.1");
		Preferences.setValueForKey("PROXY_PORT", "" + proxy.getAddress().getPort());
		Preferences.writePreferences();
		// Older than the bulletin's 5, which it must hold afterwards.
		CoreUtils.setRegistry(CoreUtils.appReg(), "MOTD_VERSION", 4);
		CoreUtils.setRegistry(CoreUtils.appReg(), "MOTD_CHANNELS_VERSION", 7);
		try {
			MotdBackground background = new MotdBackground(desktop.mainWindow, "showMotd");
			String[] shown = new String[1];
			boolean[] buttons = new boolean[2];
			whileRunning(() -> {
				background.start();
				int dlg = dialogWith(MotdDialog.MOTD_EDIT);
				int edit = Windows.GetDlgItem(dlg, MotdDialog.MOTD_EDIT);
				await(() -> !text(edit).startsWith("Retrieving"));
				shown[0] = text(edit);
				buttons[0] = enabled(Windows.GetDlgItem(dlg, MotdDialog.GET_NEW_SOFTWARE));
				buttons[1] = enabled(Windows.GetDlgItem(dlg, MotdDialog.GET_NEW_CHANNELS));
				// Turns automatic bulletins off; finally turns them back on.
				click(dlg, MotdDialog.MOTD_DISABLE_CHECK);
				click(dlg, 1);
				await(() -> Windows.GetActiveWindow() != dlg);
			});
			// A proxy gets the full bulletin address as the request URI, which shows the fetch
			// went through it.
			assertEquals("http://www.vendor.example/motd/1.1", asked.get(0));
			assertEquals("Read all about it.", shown[0]);
			assertTrue(buttons[0], "new software");
			assertFalse(buttons[1], "same channels version");
			assertEquals(5, CoreUtils.getRegistry(CoreUtils.appReg(), "MOTD_VERSION", 0));
			assertFalse(MotdDialog.automaticBulletins());
		} finally {
			proxy.stop(0);
			MotdDialog.setAutomaticBulletins(true);
			// The proxy is cleared so later tests go direct.
			Preferences.setValueForKey("PROXY_HOST", "");
			Preferences.setValueForKey("PROXY_PORT", "");
			Preferences.writePreferences();
		}
	}

	@Test
	@Order(7)
	void aBulletinThatCouldNotBeCreatedIsShownTheNextTime() throws Exception {
		// This resource file has no bulletin dialog, so the first showMotd cannot create it.
		ResourceFile withoutIt = new ResourceFile(appDir + "\\Conduit.res");
		withoutIt.open();
		MotdBackground background = new MotdBackground(desktop.mainWindow, "showMotd");
		background.showMotd = true;
		MotdDialog.showMotd(desktop.mainWindow, withoutIt, background);
		acting(() -> click(dialogWith(MotdDialog.MOTD_EDIT), 1),
				() -> MotdDialog.showMotd(desktop.mainWindow, desktop.mainWindow.resourceFile(), background));
		// Once closed, no bulletin dialog is left showing.
		assertNull(MotdDialog.showingDialog);
	}

	@Test
	@Order(8)
	void ddeClientImportsASub() throws Exception {
		String sub = writeSub("Dropped", "");
		List<String> acks = Collections.synchronizedList(new ArrayList<>());
		Window client = new Window() {
			protected void windowProc(WindowMessage m) {
				// Records each ACK and TERMINATE with its wParam, the sender's window.
				if (m.msg == WM_DDE_ACK || m.msg == WM_DDE_TERMINATE)
					acks.add(m.msg + " " + m.wParam);
				else
					super.windowProc(m);
			}
		};
		client.create();
		whileRunning(() -> {
			// The application and topic atoms go packed in lParam.
			short app = com.ms.win32.Kernel32.GlobalAddAtom("WelroRenDesktop"), topic = com.ms.win32.Kernel32.GlobalAddAtom("System");
			Windows.PostMessage(desktop.mainWindow.getHandle(), Windows.WM_DDE_INITIATE, client.getHandle(), Windows.MAKELPARAM(app, topic));
			await(() -> acks.size() == 1);
			// The first ACK's wParam is the window that carries on the conversation.
			int server = Integer.parseInt(acks.get(0).split(" ")[1]);
			// The execute string is the SUB path.
			Windows.PostMessage(server, Windows.WM_DDE_EXECUTE, client.getHandle(), DllLib.stringToHGlobal(sub));
			int dlg = dialogWith(UpdateDialog.USER_COMBO);
			pick(dlg, UpdateDialog.USER_COMBO, "Ada");
			click(dlg, 1);
			// The second ACK answers the execute once the import is done.
			await(() -> acks.size() == 2);
			Windows.PostMessage(server, Windows.WM_DDE_TERMINATE, client.getHandle(), 0);
			// The Desktop answers TERMINATE with TERMINATE.
			await(() -> acks.size() == 3);
		});
		assertTrue(acks.get(1).startsWith(Windows.WM_DDE_ACK + " "));
		assertTrue(acks.get(2).startsWith(Windows.WM_DDE_TERMINATE + " "));
		// Ada's one channel plus the dropped one, and the list shows both.
		assertEquals(2, channels("Ada1"));
		assertEquals(2, desktop.mainWindow.channelList.itemCount());
		client.destroy();
	}

	@Test
	@Order(9)
	void hotsyncIsAckedAndItsEndRefreshesTheWindow() throws Exception {
		// Set up here because the Desktop was built without its constructor.
		desktop.conduitConnection = new Connection(12342);
		desktop.conduitConnection.setTarget(desktop.performer(desktop));
		assertTrue(desktop.conduitConnection.createServer());
		desktop.conduitConnection.connect();
		Connection conduit = new Connection(12342);
		boolean[] disabled = new boolean[1];
		whileRunning(() -> {
			conduit.connect();
			// Waits for hotsyncStartedAck; the main window is disabled during the sync.
			conduit.sendCommandSync("hotsyncStarted", "", "hotsyncStartedAck");
			disabled[0] = !enabled(desktop.mainWindow.getHandle());
			ChannelManager cm = new ChannelManager(pilotDir + "\\Ada1\\WelroRen");
			// A channel removed during the sync makes the refresh visible: the list goes from 2 to
			// 1.
			cm.removeChannel((Channel)cm.channels().elementAt(0));
			cm.save();
			conduit.sendCommand("hotSyncFinished", "");
			await(() -> enabled(desktop.mainWindow.getHandle()));
		});
		conduit.destroy();
		assertTrue(disabled[0]);
		assertEquals(1, desktop.mainWindow.channelList.itemCount());
	}

	@Test
	@Order(10)
	void closingTheMainWindowEndsTheProgram() throws Exception {
		// Posted before run, so run handles it and returns on the quit message.
		desktop.mainWindow.postMessage(Windows.WM_CLOSE, 0, 0);
		desktop.run(); // returns on the quit message
		// The window is destroyed, so its control is no longer found.
		assertEquals(0, Windows.GetDlgItem(desktop.mainWindow.getHandle(), DesktopDialog.USER_COMBO));
	}
}
