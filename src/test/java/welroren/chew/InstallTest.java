/*
 * Runs the first install against folders in a temporary directory. It first writes a users.dat
 * naming one user, empty program files to copy and an old clusters.dat channel file. It then
 * checks that the install flag is cleared, the programs are queued for the user and the old
 * channels are carried into the new store with their fetch state reset. The pilot and app folders
 * are global, so they are restored in finally.
 */
package welroren.chew;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import welroren.core.CoreUtils;
import welroren.core.Install;
import welroren.util.Vector;

/** The first install for a Palm user. Paths are joined with "\\" as the program joins them. */
class InstallTest {
    @Test
    void firstInstallForPalmUser(@TempDir File tmp) throws Exception {
        String oldPilot = CoreUtils.pilotDir(), oldApp = CoreUtils.appDir();
        String pilot = tmp + "/Palm", app = tmp + "/App";
        // The user folder AnnD comes from users.dat, so the data folder lies under it.
        String data = pilot + "\\AnnD\\WelroRen";
        CoreUtils.initArgs(new String[] { "-pilotDir", pilot, "-appDir", app });
        try {
            // users.dat: id 5, user "Ann" in folder "AnnD"
            new File(app + "\\prc").mkdirs();
            new File(data).mkdirs();
            try (FileOutputStream users = new FileOutputStream(pilot + "\\users.dat")) {
                users.write(new byte[] { 5, 0, 0, 0, 3, 'A', 'n', 'n', 4, 'A', 'n', 'n', 'D' });
            }
            // Four empty program files; the test checks only that main is queued.
            for (String prc : new String[] { "main", "comp", "core", "html" })
                new FileOutputStream(app + "\\prc\\welroren_" + prc + ".prc").close();
            Channel old = new Channel();
            old.title = "Old";
            old.rootUrlString = "http://a.example/";
            old.setFetched(true);
            old.htmlUrlStrings().addElement("http://a.example/");
            old.setId(3);
            Vector olds = new Vector();
            olds.addElement(old);
            // Written as the old clusters.dat, which the install must read and then delete.
            PDB.writeChannels(data + "\\clusters.dat", olds);
            // Sets the flag that the install is expected to clear; the test checks that it reads
            // NO afterwards.
            CoreUtils.setRegistry(CoreUtils.appReg(), "INSTALL_CLIENT", "YES");

            Install.runFirstInstallIfNecessary(true);

            assertEquals("NO", CoreUtils.getRegistry(CoreUtils.appReg(), "INSTALL_CLIENT", ""));
            // Install5 goes with the user id 5 written to users.dat.
            assertEquals(1, CoreUtils.getRegistry(CoreUtils.pilotReg() + "\\HotSync Manager", "Install5", 0));
            assertTrue(new File(pilot + "\\AnnD\\Install\\welroren_main.prc").exists());
            assertTrue(new File(data + "\\panic.del").exists());
            assertFalse(new File(data + "\\clusters.dat").exists());
            Channel carried = (Channel)new ChannelManager(data).channels().elementAt(0);
            assertEquals("Old", carried.title());
            // Carried channels come back unfetched and with no URLs.
            assertFalse(carried.fetched());
            assertEquals(0, carried.htmlUrlStrings().count());
        } finally {
            CoreUtils.initArgs(new String[] { "-pilotDir", oldPilot, "-appDir", oldApp });
        }
    }
}
