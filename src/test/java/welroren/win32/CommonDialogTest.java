/*
 * Tests MessageBox and FileDialog in two modes. Run in-process without the console, a message box
 * returns its default button: 6 for YESNO, 7 with DEFBUTTON2. A cancelled file dialog returns
 * false and keeps the name it was given, even one over 300 characters. Through withConsole, a
 * child JVM runs main with the console flag. Lines written to its stdin pick the button and type
 * the file name, and main prints both results.
 */
package welroren.win32;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** Message boxes and file dialogs answer. */
class CommonDialogTest {
	/** Run with the console: asks a question, then for a file. */
	public static void main(String[] args) {
		// Each result is printed on its own line so the console test can find it in the child's
		// output.
		System.out.println("answer " + new MessageBox("Import", "Install the Channels now?", MessageBox.YESNO).show());
		FileDialog fd = new FileDialog();
		fd.setFilters(new String[] { "Channels (*.SUB)", "*.SUB" });
		System.out.println("chosen " + fd.getOpenFileName("*.SUB") + " " + fd.getFileName() + " " + fd.getFileTitle());
	}

	@Test
	void withoutTheConsoleTheDefaultButtonAnswersAndTheFileDialogIsCancelled() {
		assertEquals(6, new MessageBox(null, "Import", "Install now?", MessageBox.YESNO).show());
		assertEquals(7, new MessageBox(null, "Import", "Install now?", MessageBox.YESNO | MessageBox.DEFBUTTON2).show());
		FileDialog fd = new FileDialog();
		assertFalse(fd.getOpenFileName("news.SUB"));
		assertEquals("news.SUB", fd.getFileName());
		String longName = "C:\\subs\\" + "n".repeat(300) + ".SUB";
		assertFalse(fd.getSaveFileName(longName));
		assertEquals(longName, fd.getFileName());
	}

	/** Runs the class's main with the J/Direct agent and the console. */
	static Process withConsole(Class<?> main) throws Exception {
		String agent = null;
		// Copies this JVM's -javaagent argument so the child gets the same J/Direct binding;
		// without one, agent stays null.
		for (Object a : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if (((String)a).startsWith("-javaagent:")) agent = (String)a;
		return new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				agent, "-Dwelroren.console=true", "-cp", System.getProperty("java.class.path"), main.getName())
				.redirectErrorStream(true).start();
	}

	@Test
	void theConsoleAnswersAndChoosesTheFile() throws Exception {
		Process p = withConsole(getClass());
		// "click 7" answers the message box with button 7, then the "type" line gives the path the
		// file dialog returns.
		p.getOutputStream().write("click 7\ntype 0 C:\\subs\\news.SUB\n".getBytes(StandardCharsets.UTF_8));
		// Closing stdin ends the console input after these two commands.
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		assertTrue(out.contains("answer 7\n"), out);
		assertTrue(out.contains("chosen true C:\\subs\\news.SUB news.SUB\n"), out);
	}
}
