// Stand-in for the Palm HotSync Manager: loads a conduit by class name and, against one Handheld for the life of the
// process, syncs it as many times as asked or runs its configure dialog, printing what came of it.
package palm.conduit;

import java.io.File;

public class HotSyncManager {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: HotSyncManager CONDUIT-CLASS sync USER-FOLDER [TIMES [SYNC-TYPE]]\n"
					+ "       HotSyncManager CONDUIT-CLASS configure [SYNC-TEMPORARY]");
			return;
		}
		Conduit conduit = (Conduit) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		if (args[1].equals("configure")) {
			ConfigureConduitInfo info = new ConfigureConduitInfo();
			info.syncTemporary = args.length > 2 ? Integer.parseInt(args[2]) : 0;
			int result = conduit.configure(info);
			System.out.println(conduit.name() + " configure: " + result + ", syncNew " + info.syncNew + ", syncPref " + info.syncPref);
		} else {
			SyncProperties props = new SyncProperties();
			props.pathName = new File(args[2]).getAbsolutePath() + File.separator;
			props.syncType = args.length > 4 ? Integer.parseInt(args[4]) : 0;
			int times = args.length > 3 ? Integer.parseInt(args[3]) : 1;
			for (int i = 1; i <= times; i++) {
				System.out.println("HotSync " + i + " of " + times + ": " + conduit.name());
				conduit.open(props);
				System.out.print(Handheld.describe());
			}
		}
		System.exit(0);
	}
}
