/*
 * Performs the first-run install of the handheld program files and data for every desktop user.
 * `runFirstInstallIfNecessary` acts only when the INSTALL_CLIENT registry value is "YES", clears
 * it, then handles each user found by UserDirInfo. For a user with no saved channels it reads
 * old-format channels, deletes stale files, calls `panic`, copies default data files and re-adds
 * the old channels marked unfetched. Every handled user has the PRC files copied into their
 * desktop Install folder and a HotSync install registry entry set.
 */
package welroren.core;

import welroren.chew.Channel;
import welroren.chew.ChannelManager;
import welroren.chew.DocumentManager;
import welroren.chew.PDB;
import welroren.util.Vector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Install {

    /**
     * These names are resolved against `CoreUtils.appDir()`; the user's Install folder is the
     * destination.
     */
    static final String PRC_PATH = "\\prc";	// \AvantGo\prc
    static final String PRC_NAME = "welroren_main.prc";
    static final String COMP_PRC_NAME = "welroren_comp.prc";
    static final String CORE_PRC_NAME = "welroren_core.prc";
    static final String HTML_PRC_NAME = "welroren_html.prc";
    static final String FORM_PRC_NAME = "welroren_form.prc";

    static final String CHANNELS_PDB_NAME = "channels.pdb";
    static final String DOCUMENTS_PDB_NAME = "documents.pdb";

    static final String CHANNELS_DATA_NAME = "channels.data";
    static final String DOCUMENTS_DATA_NAME = "documents.data";

	/**
	 * Deletes documents.data, sequence.data and both .bak files but keeps channels.data, then
	 * writes a one-byte panic.del, replacing any earlier one. An IOException is thrown only if
	 * panic.del cannot be written.
	 */
	public static void panic(String dataDir) throws IOException {
		File file = new File(dataDir + "\\" + DOCUMENTS_DATA_NAME);
		if (file.exists())
			file.delete();
		file = new File(dataDir + "\\" + "sequence.data");
		if (file.exists())
			file.delete();
		file = new File(dataDir + "\\channels.bak");
		if (file.exists())
			file.delete();
		file = new File(dataDir + "\\documents.bak");
		if (file.exists())
			file.delete();
		FileOutputStream out = new FileOutputStream(dataDir + "\\panic.del");
		out.write(0);
		out.close();
	}

    /**
     * With pilot true, PDBs are not copied and any already in Install are deleted; with pilot
     * false, they are copied. A user who already has channels only gets the PRCs again and keeps
     * their data.
     */
    public static void runFirstInstallForUser(UserDirInfo info, String user, boolean pilot)  throws IOException {
		int oldChannelCount = 0;

		String dataDir = dataDirForUser(info, user);
		File f = new File(dataDir);
		// create WelroRen dir if necessary:
		if (!f.exists() || !f.isDirectory())
			f.mkdir();

		try {
			// A failure reading existing channels counts as zero, so unreadable data takes the
			// first-run path.
			oldChannelCount = new ChannelManager(dataDir).channels().count();
		} catch (Exception e) {
			oldChannelCount = 0;
		}

		if (oldChannelCount == 0) {
			// We only want to install if this is the users first time through...
			// Read and destroy any old channel files:
			Vector oldChannels = readAndDestroyOldChannels(dataDir);
			int count = 0;
            if (oldChannels == null) {
				count = 0;
            } else {
				count = oldChannels.count();
			}

			// Clear the data files and write panic.del
			panic(dataDir);
			
			if (pilot) {
				installPRCsForUser(info, user, false);
				destroyPDBsForUser(info, user);
			} else {
				installPRCsForUser(info, user, true);
			}


			try {
				// A failed copy is ignored; the manager then opens whatever files remain.
				copyDefaultDataFiles(dataDir);
			} catch (IOException e) {}
			ChannelManager collection = new ChannelManager(dataDir);

			for (int i = 0; i < count; i++) {
				Channel cluster = (Channel)oldChannels.elementAt(i);
				// Don't show content until a sync has completed!
				cluster.setFetched(false);				
                cluster.clearAllUrlStrings();
				collection.addChannel((Channel)oldChannels.elementAt(i));
			}
			collection.save();
		} else {
			installPRCsForUser(info, user, false);
		}
	}
	
    public static void deleteFile(String name) {
        File f = new File(name);
        if (f.exists()) {
            f.delete();
        }
	}

	public static String dataDirForUser(UserDirInfo info, String user) {
		// For example, pilotDir "C:\\P" and user dir "Bob" give "C:\\P\\Bob\\WelroRen".
		return CoreUtils.pilotDir() + "\\" + info.dirForUser(user) + "\\" + CoreUtils.PILOT_DIRECTORY_DATA_LOCATION;
	}

    /**
     * Returns false if the user's directory is missing or a required PRC copy fails. The form PRC
     * and the PDBs are optional, and a failed copy of them still returns true.
     */
    public static boolean installPRCsForUser(UserDirInfo info, String user, boolean pilot) {
        try {
            String thisPrcDir  =  CoreUtils.appDir() + PRC_PATH + "\\";
            String installDir = CoreUtils.pilotDir() + "\\" + info.dirForUser(user) + "\\Install\\";
            String HotSyncKey = CoreUtils.pilotReg() + "\\HotSync Manager";
            String HotSyncKeyEntry = "Install" + info.idForUser(user);
            File f = new File(CoreUtils.pilotDir() + "\\" + info.dirForUser(user));
            // only copy files if there's a PalmDesktop user dir
            if (!f.exists() || !f.isDirectory()) {
                Log.out("Could not install prcs for user: " + info.dirForUser(user) + " - invalid dir " + CoreUtils.pilotDir() + "\\" + info.dirForUser(user));
                return false;
            }
            // create the Install dir if it doesn't exist:
            File installFolder = new File(installDir);
            if (!installFolder.exists() || !installFolder.isDirectory())
                installFolder.mkdir();
            // The registry entry is written before any copy, so it stays set even if a later copy
            // fails.
            CoreUtils.setRegistry(HotSyncKey, HotSyncKeyEntry, 1);
            copyFile(thisPrcDir + PRC_NAME, installDir + PRC_NAME);
            copyFile(thisPrcDir + COMP_PRC_NAME, installDir + COMP_PRC_NAME);
            copyFile(thisPrcDir + CORE_PRC_NAME, installDir + CORE_PRC_NAME);
            copyFile(thisPrcDir + HTML_PRC_NAME, installDir + HTML_PRC_NAME);
            try {
                copyFile(thisPrcDir + FORM_PRC_NAME, installDir + FORM_PRC_NAME);
            } catch (IOException e) {
				// Form PRC was not required.
            }

			// Only copy the PDBs when asked to.
            try { 
				if (pilot) {
					copyFile(thisPrcDir + CHANNELS_PDB_NAME, installDir + CHANNELS_PDB_NAME);
					copyFile(thisPrcDir + DOCUMENTS_PDB_NAME, installDir + DOCUMENTS_PDB_NAME);
				}
            } catch (IOException e) {}

            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    public static void destroyPDBsForUser(UserDirInfo info, String user) {
        String installDir = CoreUtils.pilotDir() + "\\" + info.dirForUser(user) + "\\Install\\";
		deleteFile(installDir + CHANNELS_PDB_NAME);
		deleteFile(installDir + DOCUMENTS_PDB_NAME);
    }

    public static void copyDefaultDataFiles(String dataDir) throws IOException {
        String thisPrcDir  =  CoreUtils.appDir() + PRC_PATH + "\\";
        String targetDir = dataDir + "\\";
        copyFile(thisPrcDir + CHANNELS_DATA_NAME, targetDir + CHANNELS_DATA_NAME);
        copyFile(thisPrcDir + DOCUMENTS_DATA_NAME, targetDir + DOCUMENTS_DATA_NAME);
    }

    public static void runFirstInstallIfNecessary() {
		// Uses pilot false, so the PDBs are copied during install.
		runFirstInstallIfNecessary(false);
	}

    public static void runFirstInstallIfNecessary(boolean pilot) {
		// A missing value reads as "NO", so the install runs only on an explicit "YES", compared
		// without case.
		if (!CoreUtils.getRegistry(CoreUtils.appReg(), "INSTALL_CLIENT", "NO").equalsIgnoreCase("YES")) {
			return;
		}
		// Only install once....
		CoreUtils.setRegistry(CoreUtils.appReg(), "INSTALL_CLIENT", "NO");

        // First, find out who the users for this machine are:
		UserDirInfo info;
        try {
            info = new UserDirInfo(CoreUtils.pilotDir());
        } catch (Exception e) {
            System.err.println("Unable to read userInfo.");
            e.printStackTrace(System.err);
			return;
        }
		Vector users = info.users();
		int count = users.count();
		for (int i = 0; i < count; i++) {
			try {
				// A failure for one user is printed and the loop moves on to the next user.
				runFirstInstallForUser(info, (String)users.elementAt(i), pilot);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * `panic` leaves channels.data in place, so the manager's channels are marked unfetched,
	 * cleared of URLs and saved back.
	 */
	public static void panicAndResetChannels(ChannelManager manager) throws IOException {
		panic(manager.dataDir());
		for (int i = manager.channels().count(); i-- > 0; ) {
			Channel c = (Channel)manager.channels().elementAt(i);
			// Don't show content until a sync has completed!
			c.setFetched(false);				
            c.clearAllUrlStrings();
		}
		manager.save();
	}

	/**
	 * Returns an empty Vector when clusters.dat is absent or cannot be read. The old cluster and
	 * document files are deleted whether or not the read succeeded.
	 */
	public static Vector readAndDestroyOldChannels(String dataDir) {
		Vector oldChannels = new Vector();
		if ((new File(dataDir + "\\clusters.dat")).exists()) {
			try {
				oldChannels = PDB.readChannels(dataDir + "\\clusters.dat");
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		}
		deleteFile(dataDir + "\\clusters.dat");
		deleteFile(dataDir + "\\documents.dat");
		deleteFile(dataDir + "\\clusters.bak");
		deleteFile(dataDir + "\\documents.bak");
		deleteFile(dataDir + "\\clusters.pdb");
		deleteFile(dataDir + "\\documents.pdb");
		return oldChannels;
	}

    public static void installPDBsIfNecessary(UserDirInfo info, String user, ChannelManager channelMgr, DocumentManager docMgr) {
	}

    /**
     * Deletes the destination before opening the source, so a missing source throws
     * FileNotFoundException and leaves no destination file. A SecurityException during the delete
     * is only printed; otherwise the method returns true or throws.
     */
    public static boolean copyFile(String inpath, String outpath) throws IOException {
        // remove old one of the same name!
        try { 
            File f = new File(outpath);
            if (f.exists())
                f.delete();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        FileInputStream fi = new FileInputStream(inpath);
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(outpath);
            int bytesread;
            byte [] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns 0 or -1, and the finally block closes
			// both streams even when a write fails.
			while ((bytesread = fi.read(buf, 0, 1024)) > 0) {
				fo.write(buf, 0, bytesread);
			}
			fo.flush();
		} finally {
			if (fo != null)
				fo.close();
			fi.close();
		}
		return true;
	}
}
