/*
 * Runs the conduit's sync and configure entry points against in-process palm.conduit classes and a
 * local HTTP server with one page. Each test starts with an empty 2 MB handheld, preferences that
 * log to hotsync.log, and one saved channel pointing at the server. sync opens LocalSync on that
 * folder, which fetches the channel and writes the records. Helpers read back the handheld
 * records, the sequence cookie and the log, and a background thread clicks dialog buttons so that
 * dialogs shown during a sync or configure do not block.
 */
package welroren.pilot;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import palm.conduit.ConfigureConduitInfo;
import palm.conduit.Handheld;
import palm.conduit.SyncProperties;
import welroren.chew.Channel;
import welroren.chew.ChannelManager;
import welroren.core.Connection;
import welroren.core.CoreUtils;
import welroren.core.Preferences;
import welroren.sync.SequenceCookie;
import welroren.util.Hashtable;
import welroren.win32.Windows;

/** The HotSync conduit against the HotSync Manager and handheld stand-ins. */
class LocalSyncTest {
	/**
	 * The handheld databases that the sync writes channels and documents to.
	 */
	static final String CLUSTERS = "BombSightClusterDB", DOCUMENTS = "BombSightDocumentDB";

	@TempDir
	File dir;
	String path;
	HttpServer server;
	/**
	 * JUnit makes a new instance for each test, so this starts null; only cancelEndsTheFetch sets
	 * it.
	 */
	CountDownLatch release; // when set, the page is served only after it is counted down

	@BeforeEach
	void setUp() throws Exception {
		// databases is static, so it must be cleared to keep the tests apart.
		Handheld.databases.clear();
		Handheld.ramSize = 2 * 1024 * 1024;
		path = dir.getPath() + File.separator;
		CoreUtils.initArgs(new String[] { "-appDir", System.getProperty("welroren.appDir", "target/app") });
		Preferences.setUserDir(path);
		Preferences.setValueForKey("LOG_FILE", "hotsync.log");
		Preferences.writePreferences();
		// Serves the page, or a 304 whenever the request carries If-Modified-Since, whatever its
		// value.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			if (release != null) {
				// Posts clicks to button 1062 once its dialog shows, then holds the reply until
				// the test counts the latch down.
				clickWhenShown(1062);
				await(release);
			}
			byte[] page = "<html><head><title>Root</title></head><body><p>Hello handheld</p></body></html>".getBytes();
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.getResponseHeaders().set("Last-Modified", "Tue, 01 Sep 1998 10:00:00 GMT");
			boolean same = ex.getRequestHeaders().containsKey("If-Modified-Since");
			ex.sendResponseHeaders(same ? 304 : 200, same ? -1 : page.length);
			if (!same)
				ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		ChannelManager channels = new ChannelManager(path);
		Hashtable h = new Hashtable();
		h.put(Channel.URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		h.put(Channel.TITLE_KEY, "Test");
		h.put(Channel.DEPTH_KEY, "1");
		channels.addChannel(Channel.channelFromHashtable(h));
		channels.save();
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	void sync() {
		SyncProperties p = new SyncProperties();
		p.pathName = path;
		new LocalSync().open(p);
	}

	String log() throws Exception {
		File f = new File(dir, "hotsync.log");
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	static List<Handheld.Rec> records(String db) {
		// A database that was never created counts as empty.
		return Handheld.database(db) == null ? List.of() : Handheld.database(db).records;
	}

	/** The records on the handheld: ids, and the documents' bytes (a channel's record counts its fetches). */
	static String handheld() {
		StringBuilder sb = new StringBuilder();
		for (String db : new String[] { CLUSTERS, DOCUMENTS })
			for (Handheld.Rec r : records(db))
				sb.append(db).append(r.id).append(db == DOCUMENTS ? Arrays.toString(r.data) : "");
		return sb.toString();
	}

	int cookie() throws Exception {
		// Compares the cookie file saved on the desktop with the appInfo of the channel database
		// on the handheld.
		return new SequenceCookie(path + LocalSync.sequenceFilename, LocalSync.SOURCE_ID).compare(Handheld.database(CLUSTERS).appInfo);
	}

	static void await(CountDownLatch latch) {
		try {
			// Gives up after ten seconds, so a reply that is never released does not hang the
			// test.
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/** Clicks the buttons (BM_CLICK) of the active dialog once the first of them is shown. */
	static void clickWhenShown(int... ids) {
		new Thread(() -> {
			int dlg = 0;
			// Polls every 20 ms, for up to ten seconds, for an active window that has the first
			// button.
			for (int i = 0; i < 500 && dlg == 0; i++) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				int active = Windows.GetActiveWindow();
				if (active != 0 && Windows.GetDlgItem(active, ids[0]) != 0)
					dlg = active;
			}
			for (int id : ids)
				Windows.PostMessage(Windows.GetDlgItem(dlg, id), 0xF5, 0, 0);
		}).start();
	}

	@Test
	void firstSyncWritesTheRecordsAndSavesTheState() throws Exception {
		sync();
		assertEquals(1, records(CLUSTERS).size());
		assertFalse(records(DOCUMENTS).isEmpty());
		for (String f : new String[] { LocalSync.channelFilename, LocalSync.documentFilename, LocalSync.sequenceFilename })
			assertTrue(new File(dir, f).exists(), f);
		// After a clean sync the cookie on the handheld matches the desktop's.
		assertEquals(SequenceCookie.IN_SEQUENCE, cookie());
		assertTrue(log().contains("OK WelroRen"), log());
	}

	@Test
	void secondSyncTakesTheFastPathAndWritesNothingNew() throws Exception {
		sync();
		String before = handheld();
		assertEquals(SequenceCookie.IN_SEQUENCE, cookie());
		sync();
		// Identical records and cookie show that the second sync found everything in step, while
		// the server's 304 kept the page as it was.
		assertEquals(before, handheld());
		assertEquals(SequenceCookie.IN_SEQUENCE, cookie());
	}

	@Test
	void aRecordDeletedOnTheHandheldIsNoticed() throws Exception {
		sync();
		// Deletes the channel record as a user would on the handheld.
		Handheld.userDeletes(CLUSTERS, records(CLUSTERS).get(0).id);
		sync();
		assertTrue(records(CLUSTERS).isEmpty());
		// The deletion reaches the desktop's channel list too.
		assertEquals(0, new ChannelManager(path).channels().count());
	}

	@Test
	void tooLittleFreeMemoryWritesNothing() throws Exception {
		// RAM of exactly MIN_FREE_BYTES is expected to be too little for the sync to go on.
		Handheld.ramSize = LocalSync.MIN_FREE_BYTES;
		sync();
		assertEquals("", handheld());
		assertFalse(new File(dir, LocalSync.channelFilename).exists());
		assertTrue(log().contains("Insufficient Device Memory"), log());
	}

	@Test
	void cancelEndsTheFetch() throws Exception {
		release = new CountDownLatch(1);
		// The server holds the page until a dialog button is clicked, after which the sync ends
		// with nothing written.
		sync();
		// Releases the server thread that is still waiting after sync has returned.
		release.countDown();
		assertEquals("", handheld());
		assertTrue(log().contains("update canceled"), log());
	}

	@Test
	void configureNoSyncAsDefault() {
		ConfigureConduitInfo info = new ConfigureConduitInfo();
		// The clicks are posted in this order once the dialog shows, and the chosen settings come
		// back in info.
		clickWhenShown(ConfigureDialog.NOSYNC_BUTTON, ConfigureDialog.SET_AS_DEFAULT, 1);
		new LocalSync().configure(info);
		assertEquals(6, info.syncNew);
		assertEquals(1, info.syncPref);
	}

	@Test
	void withTheDesktopRunningTheOutputGoesToIt() throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		// Acts as the Desktop's server on port 12342, which the sync connects to while the Desktop
		// is running.
		Connection desktop = new Connection(12342);
		desktop.setTarget((command, arg) -> {
			got.add(command + " " + arg);
			if (command.equals("hotsyncStarted"))
				try {
					// The delayed ack must come out as the second event, which shows that the sync
					// waits for hotsyncStartedAck before it goes on.
					Thread.sleep(300);
					got.add("ack");
					desktop.sendCommand("hotsyncStartedAck", "");
				} catch (Exception e) {
				}
		});
		assertTrue(desktop.createServer());
		desktop.connect();
		try {
			sync();
			// Waits up to five seconds for the sync's connection to close.
			for (int i = 0; i < 250 && !got.contains("connectionClosed " + desktop); i++)
				Thread.sleep(20);
		} finally {
			desktop.destroy();
		}
		assertEquals(List.of("hotsyncStarted ", "ack"), got.subList(0, 2));
		assertTrue(got.contains("logToConsole OK WelroRen" + System.lineSeparator()), got.toString());
		assertTrue(got.contains("hotSyncFinished "), got.toString());
		// While the Desktop receives the output, the log file does not.
		assertFalse(log().contains("OK WelroRen"), log());
	}
}
